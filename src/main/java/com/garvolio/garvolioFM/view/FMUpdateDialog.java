/*
 * Decides whether the app needs an update by comparing the client version with the fields held in
 * the shared FMUpdateInfoData singleton, and shows the matching dialog. startUpdate stores the
 * Activity, download title and auto-check flag in static fields, then runs serviceInfo on a
 * background thread. serviceInfo only posts a message code to updateHandler, which builds the
 * dialog. A forced update downloads and quits, while exit or cancel calls exitApp; an optional
 * update only downloads. isNeedForceUpdate and isNeedOptionalUpdate repeat the same tests without
 * any UI.
 */
package com.garvolio.garvolioFM.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.garvolio.garvolioFM.GarvolioFMApplication;
import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMUpdateInfoData;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.SystemStru;
import com.garvolio.garvolioFM.download.DownloadService;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.Constants.CustomDialogId;
import com.garvolio.garvolioFM.util.DMUtil;

public class FMUpdateDialog {
	
	protected static final String TAG = "FMUpdateDialog";
	
	/**
	 * Message codes for updateHandler: 0 shows a buttonless "already newest" dialog, 1 the
	 * forced-update dialog and 2 the optional-update dialog.
	 */
	private static final int FRESH_DIALOG = 0;
	private static final int SHOW_UPDATA_FORCE_DIALOG = 1;
	private static final int SHOW_UPDATA_NO_FORCE_DIALOG = 2;
	
	/**
	 * Written by every startUpdate call and read later by the handler and exitApp, so the most
	 * recent caller's Activity is the one the dialogs attach to and the one that gets finished.
	 */
	private static Activity context = null;
	
	/**
	 * True for an automatic check, which suppresses the "already newest" dialog so the check only
	 * speaks up when an update exists.
	 */
	static boolean auto_check_update = false;
	
	/**
	 * Taken once when the class loads; its fields are read again on each check, so they must
	 * already be filled when startUpdate runs.
	 */
	private static FMUpdateInfoData updatetInfoData = FMUpdateInfoData.instance();
	
	private static String downloadTitle = null;
	private static FMCustomDialog updateDialog = null;
	
	public static void startUpdate(Activity mContext, String downTitle, boolean is_auto_check)
	{
		context = mContext;
		downloadTitle = downTitle;
		auto_check_update = is_auto_check;
		
		// With no connection only the network-settings dialog appears and no check is made.
		if (!NetWork.isNetworkerConnect(context)) {
			DMUtil.PopUpCheckNetWorkSettingDialog(context);	
		}else {
			new Thread(serviceInfo).start();
		}
	}
	
	
	/**
	 * Only run() is used, handed to a new Thread by startUpdate; it sends message codes and leaves
	 * every UI step to updateHandler.
	 */
	private static Runnable serviceInfo = new Thread(){
	
		@Override
		public void run() {
			//处理检查升级消息
			if (!SystemConfig.getClientVersion().equals(updatetInfoData.getVer()))
			{
				String url = updatetInfoData.getUrl();
				if(null != url && url.startsWith("http"))
				{
					if ("1".equals(updatetInfoData.getFce()))
					{
						//1强制升级,弹出提示窗口
						updateHandler.sendEmptyMessage(SHOW_UPDATA_FORCE_DIALOG);
					}
					else
					{
						//非强制升级
						updateHandler.sendEmptyMessage(SHOW_UPDATA_NO_FORCE_DIALOG);
					}
				}else
				{
					if (!auto_check_update) {
						updateHandler.sendEmptyMessage(FRESH_DIALOG);//未升级
					}
				}
				
			}else
			{
				if (!auto_check_update) {
					updateHandler.sendEmptyMessage(FRESH_DIALOG);//未升级
				}
			} 
		}
	};
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that initialises this class.
	 */
	private static Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case FRESH_DIALOG:
				updateDialog = new FMCustomDialog(context, CustomDialogId.NONE_BUTTON_DIALOG);
				updateDialog.show();
				updateDialog.setTitle(context.getResources()
						.getString(R.string.version_update));
                updateDialog.setMessage(R.string.version_newst_tips);
				break;
			
			case SHOW_UPDATA_FORCE_DIALOG:
					updateDialog = new FMCustomDialog(context, CustomDialogId.BOTH_BUTTON_DIALOG);
					updateDialog.show();
					updateDialog.setTitle(context.getResources()
							.getString(R.string.version_update));
					updateDialog.setMessage(updatetInfoData.getDes());
					updateDialog.setButton(R.id.both_dialog_button_1, R.string.update,
							new View.OnClickListener() {
								
								public void onClick(View v) {
									Intent intent = new Intent(context, DownloadService.class);
									intent.putExtra("url", updatetInfoData.getUrl());
									// The file is named after the server version, so ver "2.1"
									// becomes "2.1.apk".
									intent.putExtra("fileName", updatetInfoData.getVer() + ".apk");
									intent.putExtra("downloadTitle", downloadTitle);
									intent.putExtra("downloadType", 3);
									context.startService(intent);
									// Broadcasts the quit action and finishes the Activity while
									// the started DownloadService keeps downloading.
									context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_APP));
									updateDialog.dismiss();
									context.finish();
								}
							});
					updateDialog.setButton(R.id.both_dialog_button_2,R.string.exit,
							new View.OnClickListener() {
								public void onClick(View v) {
									updateDialog.dismiss();
									exitApp();
								}
							});
					// Cancelling the forced dialog, for example with back, also exits, so the app
					// cannot keep running on the old version.
					updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							updateDialog.dismiss();
							exitApp();
						}
					});
				break;
				
			case SHOW_UPDATA_NO_FORCE_DIALOG:
					updateDialog = new FMCustomDialog(context, CustomDialogId.BOTH_BUTTON_DIALOG);
					updateDialog.show();
					updateDialog.setTitle(context.getResources()
							.getString(R.string.version_update));
					updateDialog.setMessage(updatetInfoData.getDes());
					updateDialog.setButton(R.id.both_dialog_button_1,
							R.string.version_update_now,
							new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(context, DownloadService.class);
									intent.putExtra("url", updatetInfoData.getUrl());
									intent.putExtra("fileName", updatetInfoData.getVer() + ".apk");
									intent.putExtra("downloadTitle", downloadTitle);
									intent.putExtra("downloadType", 3);
									context.startService(intent);
									updateDialog.dismiss();
								}
							});
					updateDialog.setButton(R.id.both_dialog_button_2,
							R.string.version_update_later,
							new View.OnClickListener() {
								public void onClick(View v) {
									updateDialog.dismiss();
								}
							});
					// Returns true for every key, so back only dismisses and all other keys are
					// consumed.
					updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
							}
							return true;
						}
					});
					
					// Records in SystemConfig that an optional-update prompt was shown.
					SystemConfig.setOptionalUpdateAutoTipTimes(context);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 退出应用程序
	 */
	public static void exitApp()
	{
		// Depends on context set by startUpdate. Marks a normal exit, stops sleep mode, clears the
		// cached album and radio-icon folders, drops the private radio's song list, clears the
		// app-wide running flag, then broadcasts quit and finishes the Activity.
		SystemConfig.setLastTimeExitNormalFlag(context, true);
		//close the sleep mode
		FMSleepModeView.closeSleepMode();
		//clear temp image files
		DMUtil.clearDirFiles(Preferences.downLoadAlbumPath);
		DMUtil.clearDirFiles(Preferences.radiolistIconPath);
		if (FMSongListContainer.instance().getfMSongListMap().get(SystemStru.PRIVATE_RADIOID) != null)
		{
			FMSongListContainer.instance().getfMSongListMap().remove(SystemStru.PRIVATE_RADIOID);
		}
		
		if(FMSongListContainer.instance().getfMSongListMap().get(SystemStru.PRIVATE_RADIOID) != null)
		{
			FMSongListContainer.instance().getfMSongListMap().remove(SystemStru.PRIVATE_RADIOID);
		}
		GarvolioFMApplication.applictionRuning = false;
		context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_APP));
		context.finish();
	}
	
	/**
	 * 判断当前版本是否需要进行强制升级
	 */
	public static Boolean isNeedForceUpdate() {
		// Same test as serviceInfo: true only when the versions differ, url starts with "http" and
		// fce is exactly "1".
		if (!SystemConfig.getClientVersion().equals(updatetInfoData.getVer()))
		{
			String url = updatetInfoData.getUrl();
			if(null != url && url.startsWith("http"))
			{
				if ("1".equals(updatetInfoData.getFce()))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 判断当前版本是否需要可选进行升级
	 */
	public static Boolean isNeedOptionalUpdate() {
		if (!SystemConfig.getClientVersion().equals(updatetInfoData.getVer()))
		{
			String url = updatetInfoData.getUrl();
			if(null != url && url.startsWith("http"))
			{
				// An fce that DMUtil.isEmpty accepts, or exactly "0", counts as optional; a value
				// such as "2" makes both this method and isNeedForceUpdate return false.
				if (DMUtil.isEmpty(updatetInfoData.getFce()))
				{
					return true;
				} else if("0".equals(updatetInfoData.getFce())) {
					return true;
				}
				
			}
		}
		return false;
	}
}
