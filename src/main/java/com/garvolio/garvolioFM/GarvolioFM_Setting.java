/*
 * Runs the settings screen: three on/off preferences, the sleep-mode timer label, account
 * switching and re-login, and a way to open or fetch a separate app for liked songs. Each toggle
 * click reads its flag from SystemConfig, stores the negated value and redraws its icon from that
 * value. Switching account shows progress dialog 0, and 1500 ms later settingHandler clears the
 * stored login, Weibo and radio state and opens GarvolioFM_ReLogin. The download offer only
 * requests a URL; a broadcast received by mSettingReceiverListener then hands that URL to
 * DownloadService. init registers the receiver and onDestroy unregisters it, and Weibo login
 * results return through cb as handler message 7.
 */
package com.garvolio.garvolioFM;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMSongListInfo;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.WeiboConfig;
import com.garvolio.garvolioFM.db.UserData;
import com.garvolio.garvolioFM.download.DownloadService;
import com.garvolio.garvolioFM.model.GarvolioFM_UserModel;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.Constants.CustomDialogId;
import com.garvolio.garvolioFM.util.DMUtil;
import com.garvolio.garvolioFM.view.FMCustomDialog;
import com.garvolio.garvolioFM.view.FMSleepModeView;
import com.garvolio.garvolioFM.weibo.SinaWeiBoBindLoginTask;
import com.garvolio.garvolioFM.weibo.TaskCallBack;

import java.io.File;
import java.util.Map;

/**
 * Activity that is both the screen and the click listener for its rows and toggle icons, so
 * onClick routes by view id.
 */
public class GarvolioFM_Setting extends Activity implements View.OnClickListener {
	private static final String TAG = "GarvolioFM_Setting";

	private TextView sleepModeState = null;
	private ImageView wifiOnlybtn = null; // wifi only switch button
	private ImageView highQualitybtn = null; // highQuality only switch button
	private ImageView useCableSwitch = null;
	private View login_state_layout = null, mylike_item = null;
	private RelativeLayout rl_wifi = null, rl_hightquen = null,
			rl_cableSwitch = null;
	private View sleepModeItem;
	private FMSleepModeView sleepView;
	public FMSleepModeView.OnSleepModeTimingListener sleepModeStatelistener = null;
	private BroadcastReceiver mSettingReceiverListener = null;
	
	/**
	 * Timestamps of ACTION_UP events on the sleep-mode row, used to drop taps that come within 500
	 * ms of the previous one.
	 */
	private long curClickTime = 0,lastClickTime = 0;
    private Context mContext = GarvolioFM_Setting.this;
    
    private View switch_account,setting_login;
    private TextView userinfo; 
	/**
	 * Handler message 7 dismisses both waitDialog and dialog on success, so both must have been
	 * assigned before a Weibo login result arrives.
	 */
	private FMCustomDialog dialog,waitDialog; // 显示弹出界面的提示框
	private FMCustomDialog downDialog = null;
	private SinaWeiBoBindLoginTask bindLoginTask;
	
	/**
	 * Handler created with the no-argument constructor, so it runs messages on the looper of the
	 * thread that builds the activity. Message 0 completes an account switch and message 7 reports
	 * a Weibo login result.
	 */
	private Handler settingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			if(msg.what == 0 ){// 切换账户
				// Message 0 is sent 1500 ms after showDialog(0). The progress dialog is removed
				// before state is cleared, and finish() keeps the old settings screen off the back
				// stack.
				removeDialog(0);
				changeAccount();
				Intent inte = new Intent(GarvolioFM_Setting.this,GarvolioFM_ReLogin.class);
				inte.putExtra("select", "login");
				startActivity(inte);
				GarvolioFM_Setting.this.finish();
			}else if(msg.what == 7){ // 登陆微博返回
				// The Boolean is boxed into msg.obj by cb from the task's succeeded flag.
				boolean flag = ((Boolean)msg.obj).booleanValue();
				if(flag){//  微博账户登陆成功时
					waitDialog.dismiss();
					dialog.dismiss();
					Toast.makeText(mContext, R.string.weibo_login_success, Toast.LENGTH_SHORT).show(); 
				}else {//  微博账户或密码错误
					waitDialog.dismiss();
					Toast.makeText(mContext, R.string.sina_username_pwd_error_prompt, Toast.LENGTH_SHORT).show(); 
				}
			}
		}
	};
	
	/**
	 * Logs the user out locally: stops playback, wipes the stored login and Weibo credentials,
	 * resets the love and delete prompts to "y", drops the cached private radio entry and clears
	 * the selected radio.
	 */
	private void changeAccount(){
		try {
			// The service and the play view are static fields of GarvolioFM and may be null when this
			// screen was opened without them; each is checked before use.
			if (GarvolioFM.IService != null) {
				GarvolioFM.IService.playStop();
			}
			if(GarvolioFM.musicPlayView != null){
				GarvolioFM.musicPlayView.setDefaultInfo();
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		SystemConfig.setAutoLoginClient(mContext, false);
    	SystemConfig.setUserLoginInfo(mContext, null, null,null);
    	WeiboConfig.setS_Uid(mContext, "");
    	WeiboConfig.setSecret(mContext, "");
    	WeiboConfig.setToken(mContext, "");
    	WeiboConfig.setWeiboAccount(mContext, "", "");
    	SystemConfig.setLovePrompt(mContext, "y");
    	SystemConfig.setDeletePrompt(mContext, "y");
    	
    	// 删除缓存的私人电台信息
    	Map<String, FMSongListInfo> map = FMSongListContainer.instance().getfMSongListMap();
    	FMSongListInfo privateRadio = null;
    	// The song-list map may be null; the entry under "100000000" is removed only when the map
    	// exists and holds it.
    	if(map != null){
    		privateRadio = map.get("100000000");
    	}
    	if(privateRadio != null){
    		FMSongListContainer.instance().getfMSongListMap().remove("100000000");
    	}
    	// 清空电台选中状态
    	if(GarvolioFM.mmenu1!=null){
    		GarvolioFM.mmenu1.setCurRadioId(null);
    	}
    	GarvolioFM.curPlayRadioId = null; 
    	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		init();
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only when init did not reach registerBroadcastReceiver.
		if(mSettingReceiverListener != null){
			unregisterReceiver(mSettingReceiverListener);
		}
	}
	/*
	 * 初始化
	 */
	private void init() {
		rl_hightquen = (RelativeLayout) findViewById(R.id.rl_hightquenti);
		rl_hightquen.setOnClickListener(this);
		rl_wifi = (RelativeLayout) findViewById(R.id.rl_wifi);
		rl_wifi.setOnClickListener(this);

		wifiOnlybtn = (ImageView) findViewById(R.id.wifiOnly_toggleBtn);
		// 选中wifi时与系统配置相同
		if (SystemConfig.isWifiOnly(this)) {
			wifiOnlybtn.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_on));
		} else {
			wifiOnlybtn.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_off));
		}
		wifiOnlybtn.setOnClickListener(this);

		highQualitybtn = (ImageView) findViewById(R.id.highQualityonly_toggleBtn);

		if (SystemConfig.isHighQualityOnly(this)) {
			highQualitybtn.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_on));
		} else {
			highQualitybtn.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_off));
		}
		highQualitybtn.setOnClickListener(this);
		
		useCableSwitch = (ImageView) findViewById(R.id.cableswitch_toggleBtn);

		if (SystemConfig.isUseCableSwitch(this)) {
			useCableSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_on));
		} else {
			useCableSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_off));
		}
		useCableSwitch.setOnClickListener(this);
		
		rl_cableSwitch = (RelativeLayout) findViewById(R.id.rl_usecableswitch);
		rl_cableSwitch.setOnClickListener(this);
		// When isEbenChnanel is true the cable-switch row is hidden, though its click handler is
		// still set.
		if(SystemConfig.isEbenChnanel(this)){
			rl_cableSwitch.setVisibility(View.GONE);
		}

		// 设置睡眠模式
		sleepView = new FMSleepModeView();
		sleepModeItem = findViewById(R.id.set_sleepmode_item);
		// Consumes every touch event (returns true) and opens the sleep dialog only on ACTION_UP.
		// lastClickTime is updated even for ignored taps, so taps at 1000, 1300 and 1600 ms open
		// the dialog once, at 1000.
		sleepModeItem.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					curClickTime = System.currentTimeMillis();
					if((curClickTime-lastClickTime) > 500){
						sleepView.showSleepModeDialog(GarvolioFM_Setting.this);
					}
					lastClickTime = curClickTime;
				}
				return true;
			}
		});

		sleepModeState = (TextView) findViewById(R.id.sleepmode_state);
		// If sleep mode is flagged on but no timing string is returned, the label shows closed and
		// sleep mode is also closed, keeping the stored state in line with the label.
		if (SystemConfig.isSleepmodeEnabled(this)) {
			String text = FMSleepModeView.getSleepmodeTimmingString(this);
			if (text != null) {
				sleepModeState.setText(text);
			} else {
				sleepModeState.setText(getResources().getString(
						R.string.state_closed));
				FMSleepModeView.closeSleepMode();
			}
		} else {
			sleepModeState.setText(getResources().getString(
					R.string.state_closed));
		}
		// Registered on FMSleepModeView through a static setter, so timer ticks and closing update
		// this screen's label while it is alive.
		sleepModeStatelistener = new FMSleepModeView.OnSleepModeTimingListener() {
			
			@Override
			public void sleepmodeTimmingUpdate(String timeString) { 
				sleepModeState.setText(timeString);
				sleepModeState.invalidate();
			}
			
			@Override
			public void sleepmodeClosed() { 
				sleepModeState.setText(getResources().getString(
						R.string.state_closed));
			}
		};
		FMSleepModeView.setSleepModeStateListener(sleepModeStatelistener);
		
		// 切换帐号
		switch_account = findViewById(R.id.set_switch_account_item);
		switch_account.setOnClickListener(this);
		// 重新登陆/注册
		setting_login = findViewById(R.id.set_login_item);
		setting_login.setOnClickListener(this);
		userinfo = (TextView)findViewById(R.id.account_info);
		login_state_layout = findViewById(R.id.set_login_state_item);
		// 我的喜欢
		mylike_item = findViewById(R.id.set_mylike_item);
		mylike_item.setOnClickListener(this);
		
		// Logged-in layout when auto login is set. The name falls back from UserData's login name
		// to the first element of the latest stored username/password pair, then to the
		// account_empty string when both are empty.
		if (SystemConfig.isAutoLoginClient(this)) {
			setting_login.setVisibility(View.GONE);
			login_state_layout.setVisibility(View.VISIBLE); 
			switch_account.setVisibility(View.VISIBLE);
			String name = UserData.instance().getLoginName(); 
			if(DMUtil.isEmpty(name)){
				name = SystemConfig.getLatestUsernamePasswd(this)[0];				
			}
			if (DMUtil.isEmpty(name)){
				userinfo.setText(getResources().getString(R.string.account_empty));
			}else {
				userinfo.setText(name);
			}			
		} else {
			login_state_layout.setVisibility(View.GONE);
			switch_account.setVisibility(View.GONE);
			setting_login.setVisibility(View.VISIBLE);			
		}
		
		registerBroadcastReceiver();
	}

	/*
	 * 切换按钮状态
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.rl_wifi:
		case R.id.wifiOnly_toggleBtn:
			// Negates the stored flag: true becomes false and false becomes true. The new value is
			// saved first and then drawn, so icon and config agree.
			boolean wifiOnly = SystemConfig.isWifiOnly(this)?false:true;
			SystemConfig.setWifiOnly(this, wifiOnly);
			if(wifiOnly == true){
				wifiOnlybtn.setImageDrawable(getResources().getDrawable(
						R.drawable.radio_on));
			}else{
				wifiOnlybtn.setImageDrawable(getResources().getDrawable(
						R.drawable.radio_off));
			}
			break;
		case R.id.rl_usecableswitch:
		case R.id.cableswitch_toggleBtn:
			boolean cableSwitch = SystemConfig.isUseCableSwitch(this)?false:true;
			SystemConfig.setUseCableSwitch(this, cableSwitch); 
			
			if(cableSwitch == true){
				useCableSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.radio_on));
			}else{
				useCableSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.radio_off));
			}
			break;
		case R.id.rl_hightquenti:
		case R.id.highQualityonly_toggleBtn:
			boolean highQuality = SystemConfig.isHighQualityOnly(this)?false:true;
			SystemConfig.setHighQualityOnly(this, highQuality); 
			
			if(highQuality == true){
				highQualitybtn.setImageDrawable(getResources().getDrawable(
						R.drawable.radio_on));
			}else{
				highQualitybtn.setImageDrawable(getResources().getDrawable(
						R.drawable.radio_off));
			}
			break;
		case R.id.set_mylike_item:
			entryGarvolioAppForLike();
			break;
		case R.id.set_switch_account_item: // 切换账户
			// Shows the non-cancelable progress dialog from onCreateDialog, then queues handler
			// message 0 to do the actual switch 1500 ms later.
			showDialog(0);
			settingHandler.sendEmptyMessageDelayed(0, 1500);
			break;
		case R.id.set_login_item: // 重新登陆/注册
			// Re-login path goes to the same GarvolioFM_ReLogin screen with "select"="login",
			// without clearing any stored state first.
			Intent intent = new Intent();
			intent.setClass(this, GarvolioFM_ReLogin.class);
			intent.putExtra("select", "login");
			startActivity(intent);
			GarvolioFM_Setting.this.finish();
			break;
		default:
			break;
		}
	}
	
	private void showDownloadDialogForMyLike(){
		// Keeps at most one download prompt: a prompt already showing makes this a no-op, and one
		// no longer showing is replaced by a new dialog.
		if(downDialog != null ){
			if(downDialog.isShowing()){
				return;
			}else {
				downDialog = null;
			}
		}
		downDialog = new FMCustomDialog(mContext, CustomDialogId.BOTH_BUTTON_DIALOG);
		downDialog.show(); 
		downDialog.setTitle(getResources().getString(R.string.download_garvolio_app));
		downDialog.setMessage(R.string.see_mylike_songs);
		downDialog.setButton(R.id.both_dialog_button_1,R.string.sure, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Only requests the download URL; the download itself starts when the
				// GET_GARVOLIO_MUSIC_URL_SUCCESS broadcast arrives in the receiver below.
				GarvolioFM_UserModel.requestGarvolioApkDownloadUrl(mContext);
				downDialog.dismiss();
			}
		});
		downDialog.setButton(R.id.both_dialog_button_2,R.string.cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				downDialog.dismiss();
			}
		});
		
	}
	
	private void entryGarvolioAppForLike(){
 	  	String packageName = "com.garvolio.android";
 	  	// Three outcomes: a result above 0 from isInstallByread launches the installed package, an
 	  	// APK already in Preferences.downloadPath opens the package installer, and otherwise the
 	  	// download prompt is shown.
 	  	if(DMUtil.isInstallByread(this , packageName,0)>0){//如果手机已经安装了
 	   		Intent intent =getPackageManager().getLaunchIntentForPackage(packageName);
 	   		startActivity(intent);
 	  	}else {
 	  		File downlaodFolder = new File(Preferences.downloadPath);
 	  		// Creates the download folder if needed before checking for the APK file inside it.
 	  		if(!downlaodFolder.exists()){
 	  			downlaodFolder.mkdirs();
 	  		}
 	  		String name = SystemConfig.getGarvolioMusicApkDefaultName(mContext);  
 	  		File apkFile = new File(Preferences.downloadPath+"/"+name);
 	  		if(!apkFile.exists()){
 	  			showDownloadDialogForMyLike();
 	  		}else{ 
 	  			Intent intent = new Intent();  
 	  			intent.setDataAndType(Uri.fromFile(new File(downlaodFolder+"/"+SystemConfig.getGarvolioMusicApkDefaultName(mContext))), "application/vnd.android.package-archive");
 	  			// Targets the installer activity by explicit component name instead of letting the
 	  			// system resolve the view intent.
 	  			ComponentName componentName = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
 	  			intent.setComponent(componentName); 
                startActivity(intent);
 	  		}
 	  	} 
	}
	/**
	 * 开始下载：下载多米音乐APP
	 * */
	private void startDownloading(String url,String downloadFileName,String downloadTitle) {
		if (DMUtil.isEmpty(url) || DMUtil.isEmpty(downloadFileName)) {
			return;
		}
		
		Intent intent = new Intent(GarvolioFM_Setting.this,DownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("fileName", downloadFileName);
		intent.putExtra("downloadTitle", downloadTitle);
		intent.putExtra("downloadType", 2);
		GarvolioFM_Setting.this.startService(intent);
    }
	/***
	 * 注册广播接收者
	 * */
	private void registerBroadcastReceiver() {
		// The filter below admits only four actions, so getAction() here is one of them. Quit
		// actions close this screen, URL success starts the download and URL error shows a long
		// toast.
		mSettingReceiverListener = new BroadcastReceiver() {

			@Override 
		    public void onReceive(Context context, Intent intent) { 
		    	String action = intent.getAction();
		    	if(action.equals(Constants.DUOMIFM_QUIT_APP) || action.equals(Constants.DUOMIFM_QUIT_ACTIVITY)){
		    		GarvolioFM_Setting.this.finish(); 
		    	}else if(action.equals(Constants.GET_GARVOLIO_MUSIC_URL_SUCCESS)){
 					// The URL comes from SystemConfig, not from the broadcast's extras, and is
 					// saved under the default APK name so entryGarvolioAppForLike can find the
 					// file later.
 					String url = SystemConfig.getUrlForDownloadGarvolioMusicApp(mContext); 
 					startDownloading(url,SystemConfig.getGarvolioMusicApkDefaultName(mContext),getResources().getString(R.string.downloading_garvolio_app));
		    	}else if(action.equals(Constants.GET_GARVOLIO_MUSIC_URL_ERROR)){
		    		Toast.makeText(mContext, getResources().getString(R.string.get_garvolio_music_url_error), Toast.LENGTH_LONG).show();
		    	}
		    }
			
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.DUOMIFM_QUIT_APP);
		filter.addAction(Constants.DUOMIFM_QUIT_ACTIVITY);
		filter.addAction(Constants.GET_GARVOLIO_MUSIC_URL_ERROR);
		filter.addAction(Constants.GET_GARVOLIO_MUSIC_URL_SUCCESS);
		registerReceiver(mSettingReceiverListener, filter); 

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: // 切换账户
			ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage(getResources().getString(R.string.changeaccount_wait));
			pd.setCancelable(false);
			return pd; 
		default:
			return super.onCreateDialog(id);
		}
	}
	
	/**
	 * Turns the task id 7 callback into handler message 7 carrying the success flag, so the
	 * dialogs and toasts are handled on settingHandler's thread. Other task ids are ignored.
	 */
	private TaskCallBack cb = new TaskCallBack(){
		public void onExcuteFinished(int taskId, boolean succeeded){
			switch(taskId){
			case 7: // 登陆微博
				Message msg = settingHandler.obtainMessage(7);
	        	msg.obj = Boolean.valueOf(succeeded);
	        	settingHandler.sendMessage(msg);
	        	break;
			}
			
		}
	};
		
	// 重新登陆微博按钮
	private View.OnClickListener sina_bt = new View.OnClickListener(){
		@Override
		public void onClick(View v) { 
			waitDialog = new FMCustomDialog(mContext, CustomDialogId.NONE_BUTTON_DIALOG);
			waitDialog.show();
			waitDialog.setTitle(R.string.tip);
			waitDialog.setMessage(R.string.waitfor);
			String[] accountInfo = dialog.getSinaAccountInfo();
			bindLoginTask = new SinaWeiBoBindLoginTask(mContext, accountInfo, cb);
			bindLoginTask.excute();
		}
	};
}
