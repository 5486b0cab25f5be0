/*
 * Shows OK/Cancel alert dialogs described by the bundle in each incoming intent, and answers each
 * one by broadcasting that same bundle with a return code added. An intent that reaches onStart or
 * onNewIntent has its inner extras bundle posted to the handler as message 1. showDialog builds a
 * dialog with one ButtonClickListener, which adds itself to dialogListeners. A button press
 * dismisses the dialog, broadcasts the reply and removes the listener, and the activity finishes
 * once the list is empty.
 */
package com.zentezo.bracket.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.zentezo.bracket.define.BracketBundle;
import com.zentezo.util.LogAdapter;

import java.util.ArrayList;
import java.util.List;

public class BracketOkCancelDialog extends Activity 
{	
	/**
	 * Holds one ButtonClickListener per dialog still open, so an empty list means no dialog is
	 * showing.
	 */
	List dialogListeners;
	class ButtonClickListener implements DialogInterface.OnClickListener
	{
		private android.app.AlertDialog	dialog;
		private Bundle extras;
		
		public ButtonClickListener(AlertDialog dialog, Bundle extras) {
			this.dialog = dialog;
			this.extras = extras;
			
			// Registering here keeps the list size equal to the number of open dialogs, which
			// handleOk and handleCancel check before finishing.
			dialogListeners.add(this);
		}
		
		private void handleOk()
		{
			dialog.dismiss();
			
			// Receivers read the answer with the same return-code key as other results.
			extras.putInt("bracket_return_code", BracketBundle.KErrNone);
			Intent broadcast = new Intent("com.zentezo.bracket.DLG_RSP");
			broadcast.putExtra("bracket_dlg_extra_info", extras);
			// The bundle sent is the same object the dialog was built from, so receivers get the
			// request's own title, text and other extras back along with the code.
			sendBroadcast(broadcast);
			
			// Removal comes after the broadcast, and finishing waits until no other dialog is
			// open, so the activity stays up under any remaining dialog.
			dialogListeners.remove(this);
			if (dialogListeners.size() == 0)
				finish();
		}
		
		final void handleCancel()
		{
			dialog.dismiss();
			
			// Cancel answers with KErrCancel, -3, where OK answers with KErrNone, 0.
			extras.putInt("bracket_return_code", BracketBundle.KErrCancel);
			Intent broadcast = new Intent("com.zentezo.bracket.DLG_RSP");
			broadcast.putExtra("bracket_dlg_extra_info", extras);
			sendBroadcast(broadcast);
			
			dialogListeners.remove(this);
			if (dialogListeners.size() == 0)
				finish();
		}
		
		public void onClick(DialogInterface dialog, int whichButton)
		{
			// showDialog sets only the positive and negative buttons, and any other button value
			// is ignored here.
			switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				handleOk();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				handleCancel();
				break;
			}
		}
	}
	
	private Handler handler = new BracketDialogHandler(this);
	
	/**
	 * Stays true from onNewIntent until the next onPause.
	 */
	boolean newIntentPending = false;
	
	private void handleIntent(Intent intent)
	{
		// The intent must carry extras, because getExtras() returns null otherwise and this line
		// throws; a missing inner bundle is passed on as null.
		Bundle extras = intent.getExtras().getBundle("bracket_dlg_extra_info");
		// The bundle is posted to the handler as message 1 rather than acted on here.
		handler.obtainMessage(1, extras).sendToTarget();
	}
	
	private void showDialog(Bundle extras)
	{
		android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
		
		String dialogTitle = extras.getString("bracket_dlg_title");
		// A null or empty title falls back to a fixed default.
		dialog.setTitle((dialogTitle == null || dialogTitle.length() == 0) ? "托座对话框" : dialogTitle);
		dialog.setMessage(extras.getString("bracket_dlg_text"));
		// One listener serves both buttons and registers itself in dialogListeners as it is built.
		ButtonClickListener buttonListener = new ButtonClickListener(dialog, extras);
		// setButton sets the positive button and setButton2 the negative one, which matches the
		// two cases in onClick.
		dialog.setButton("确定", buttonListener);
		dialog.setButton2("取消", buttonListener);
		// Back would cancel the dialog without a reply: it closes through its buttons only.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		LogAdapter.d("BracketDialog", "onCreate");
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentLayout.setGravity(Gravity.CENTER);
		
		setContentView(contentLayout);
		
		// This runs at the end of onCreate, which always comes before onStart reads the list.
		dialogListeners = new ArrayList();
	}
	
	@Override
	protected void onDestroy()
	{
		LogAdapter.d("BracketDialog", "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The activity also swallows Back, so it can only be left by answering through a dialog
		// button.
		if (KeyEvent.KEYCODE_BACK == keyCode)
            return true;
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		LogAdapter.d("BracketDialog", "onNewIntent");
		super.onNewIntent(intent);
		
		newIntentPending = true;
		handleIntent(intent);
	}
	
	@Override
	protected void onPause()
	{
		LogAdapter.d("BracketDialog", "onPause");
		super.onPause();
		
		newIntentPending = false;
		// Each pause queues message 2 with no object attached, delayed by 100 ms.
		Message msg = handler.obtainMessage(2, null);
		handler.sendMessageDelayed(msg, 100);
	}
	
	@Override
	protected void onStart()
	{
		LogAdapter.d("BracketDialog", "onStart");
		super.onStart();
		
		// Each start re-reads the launching intent, so a restart after stop shows that request's
		// dialog again unless a dialog is still open.
		if (dialogListeners.isEmpty())
			handleIntent(getIntent());
	}
}
