/*
 * Collects a contact and a feedback message, checks that both are non-blank and that the network
 * is up, then shows a progress dialog the user cannot cancel and sends the encoded
 * "contact|content" text through GarvolioFM_UserModel.requestReport. Results arrive as broadcasts:
 * the receiver registered in init turns each action into a Message for mFeedBackRefreshHandler.
 * The handler removes the dialog and shows the outcome, finishing the activity on success.
 * Network-failure broadcasts show a toast, and the quit broadcasts finish the activity. onDestroy
 * unregisters the receiver.
 */
package com.garvolio.garvolioFM;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvolio.garvolioFM.model.GarvolioFM_UserModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.Constants.DialogID;
import com.garvolio.garvolioFM.util.Constants.MTHdrMessageId;
import com.garvolio.garvolioFM.util.DMUtil;

/**
 *  用户反馈
 */
public class GarvolioFM_Feedback extends Activity implements View.OnClickListener {
	/**
	 * Created once in registerStatusBroadcastReceiver and unregistered in onDestroy only when
	 * non-null.
	 */
	private BroadcastReceiver mStatusReceiverListener=null;//反馈页面广播接收者
	
	private EditText et_feedback_conn;//用户联系方式
	private EditText et_feedback_content;//用户反馈内容
	
	private Button btn_feedback_submit;//提交用户反馈信息
	private Button btn_feedback_cancel;//取消用户的反馈信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feekback);
		init();
	}
	
	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mStatusReceiverListener!=null){
			unregisterReceiver(mStatusReceiverListener);
		}
	}
	
	private void init(){
		et_feedback_conn=(EditText)findViewById(R.id.et_feedback_conn);
		et_feedback_content=(EditText)findViewById(R.id.et_feedback_content);
		
		btn_feedback_submit=(Button)findViewById(R.id.btn_feekback_submit);
		btn_feedback_cancel=(Button)findViewById(R.id.btn_feekback_cancel);
		btn_feedback_cancel.setOnClickListener(this);
		btn_feedback_submit.setOnClickListener(this);
		registerStatusBroadcastReceiver();
	}
	@Override
	public void onClick(View v) {
		// Dispatches by view id; clicks from any other view fall through the switch and do
		// nothing.
		switch (v.getId()) {
		case R.id.btn_feekback_submit://提交用户反馈
			submitFeedBack();
			break;
		case R.id.btn_feekback_cancel://取消用户反馈
			finish();
			break;
		}
	}

	/**
	 * 用户反馈意见验证
	 */
	private void submitFeedBack(){
		// Content is checked before contact, so with both blank only the content toast appears;
		// whitespace-only input counts as blank because of trim.
		if(et_feedback_content.getText()==null||et_feedback_content.getText().toString().trim().equals("")){
			Toast.makeText(this, getResources().getString(R.string.feedback_content_empty), Toast.LENGTH_SHORT).show();
		}else{
			if(et_feedback_conn.getText()==null||et_feedback_conn.getText().toString().trim().equals("")){
				Toast.makeText(this, getResources().getString(R.string.feedback_contacts_empty), Toast.LENGTH_SHORT).show();
			}else{
				// A request is made only when connected; otherwise the network-settings dialog is
				// shown and no progress dialog appears.
				if (NetWork.isNetworkerConnect(this)) {
					// The first call builds the dialog through onCreateDialog.
					showDialog(DialogID.FEEDBACK_SUBMITTING_TIPS);
					GarvolioFM_UserModel.requestReport("dum", DMUtil.encode(et_feedback_conn.getText().toString()+"|"+et_feedback_content.getText().toString()), this);
				}else{
					DMUtil.PopUpCheckNetWorkSettingDialog(this);
				}
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids fall through to the default Activity implementation.
		Dialog dialog = null;
		switch (id) {
		case DialogID.FEEDBACK_SUBMITTING_TIPS:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setTitle(getResources().getString(R.string.tip));
			progress.setMessage(getResources().getString(R.string.feedback_submitting));
			// Back cannot dismiss the dialog; it is cleared by removeDialog when a submit-finish
			// message arrives.
			progress.setCancelable(false);
			dialog = progress;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Created with the activity on the main thread, so its messages run on the UI thread where
	 * toasts and dialog calls are allowed.
	 */
	private Handler mFeedBackRefreshHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTHdrMessageId.NETWORK_UNAVAILABLE:
				// msg.obj holds the action string the receiver set; a value matching none of the
				// three shows no toast.
				if(msg.obj.equals(Constants.NETWORK_CONNECTION_TIME_OUT)){
					Toast.makeText(GarvolioFM_Feedback.this,getResources().getString(R.string.app_net_connect_timeout),Toast.LENGTH_SHORT).show();
				}else if(msg.obj.equals(Constants.NETWORK_CONNECTION_INTERRUPT)){
					Toast.makeText(GarvolioFM_Feedback.this,getResources().getString(R.string.app_net_interrupt),Toast.LENGTH_SHORT).show();
				}else if(msg.obj.equals(Constants.NETWORK_NONE_CONNECTION)){
					Toast.makeText(GarvolioFM_Feedback.this,getResources().getString(R.string.app_net_error),Toast.LENGTH_SHORT).show();
				}
				break;
			case MTHdrMessageId.FEEDBACK_SUBMIT_FINISH:
				// removeDialog discards the dialog instance so a later submit builds a fresh one.
				removeDialog(DialogID.FEEDBACK_SUBMITTING_TIPS);
				if(msg.obj.equals(Constants.FEEDBACK_SUBMIT_SUCCESS)){
					Toast.makeText(GarvolioFM_Feedback.this,getResources().getString(R.string.feedback_submit_ok),Toast.LENGTH_SHORT).show();
					finish();
				}else{
					//意见反馈失败
					String errorReason=msg.getData().getString("errorReason");
					if(errorReason!=null){
						Toast.makeText(GarvolioFM_Feedback.this,errorReason,Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(GarvolioFM_Feedback.this,getResources().getString(R.string.feedback_submit_fail),Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Both quit broadcasts arrive under this one id.
			case MTHdrMessageId.DUOMIFM_QUIT_APP://退出
				finish();
				break;
			}
		}
	};
	/**
	 * 注册广播侦听者
	 */
	private void registerStatusBroadcastReceiver(){
		// Only one receiver object is ever created, but the registration below runs on every call;
		// init calls this once.
		if(mStatusReceiverListener==null){
			mStatusReceiverListener=new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action=intent.getAction();
					if(action.equals(Constants.NETWORK_CONNECTION_TIME_OUT)){
						Message msg=new Message();
						msg.what=MTHdrMessageId.NETWORK_UNAVAILABLE;
						msg.obj=Constants.NETWORK_CONNECTION_TIME_OUT;
						mFeedBackRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.NETWORK_CONNECTION_INTERRUPT)){
						Message msg=new Message();
						msg.what=MTHdrMessageId.NETWORK_UNAVAILABLE;
						msg.obj=Constants.NETWORK_CONNECTION_INTERRUPT;
						mFeedBackRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.NETWORK_NONE_CONNECTION)){
						Message msg=new Message();
						msg.what=MTHdrMessageId.NETWORK_UNAVAILABLE;
						msg.obj=Constants.NETWORK_NONE_CONNECTION;
						mFeedBackRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.FEEDBACK_SUBMIT_SUCCESS)){
						//提交用户意见成功
						Message msg=new Message();
						msg.what=MTHdrMessageId.FEEDBACK_SUBMIT_FINISH;
						msg.obj=Constants.FEEDBACK_SUBMIT_SUCCESS;
						mFeedBackRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.FEEDBACK_SUBMIT_ERROR)){
						//提交用户意见失败
						Message msg=new Message();
						msg.what=MTHdrMessageId.FEEDBACK_SUBMIT_FINISH;
						msg.obj=Constants.FEEDBACK_SUBMIT_ERROR;
						Bundle bundle=new Bundle();
						// The extra is copied into the Message's bundle because the handler sees
						// only the Message, not the original intent.
						bundle.putString("errorReason", intent.getStringExtra("errorReason"));
						msg.setData(bundle);
						mFeedBackRefreshHandler.sendMessage(msg);
					} else if(action.equals(Constants.DUOMIFM_QUIT_APP) ||  action.equals(Constants.DUOMIFM_QUIT_ACTIVITY)){
						//退出
						mFeedBackRefreshHandler.sendEmptyMessage(MTHdrMessageId.DUOMIFM_QUIT_APP);
					}
				}
			};
		}
		// Every action tested in onReceive must be added here; an action left out would never
		// reach its branch.
		IntentFilter filter=new IntentFilter();
		filter.addAction(Constants.NETWORK_CONNECTION_TIME_OUT);
		filter.addAction(Constants.NETWORK_CONNECTION_INTERRUPT);
		filter.addAction(Constants.NETWORK_NONE_CONNECTION);
		filter.addAction(Constants.FEEDBACK_SUBMIT_SUCCESS);
		filter.addAction(Constants.FEEDBACK_SUBMIT_ERROR);
		filter.addAction(Constants.DUOMIFM_QUIT_APP);
		filter.addAction(Constants.DUOMIFM_QUIT_ACTIVITY);
		registerReceiver(mStatusReceiverListener, filter);
	}
}
