/*
 * The main activity that drives the radio player. It builds a welcome page, then a ViewFlipper
 * with four pages (player, history, channel, search) and three option menus, and it binds and
 * starts MediaService. Almost every background result arrives as a broadcast action, and the
 * status receiver turns each one into a Message on MainRefreshHandler, so UI work runs on the main
 * looper in the order the results arrive. The welcome sequence is a chain: service info, then
 * update check, pre-register, auto login and love-list sync, then the homepage request, and
 * finally the channel homepage is shown. Static fields such as page, vf, menubar, IService,
 * curPlayRadioId, musicPlayView and mmenu1 are shared with other classes, and onDestroy unbinds
 * and stops the service, unregisters the receivers and ends the process.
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
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garvolio.garvolioFM.appwidget.GarvolioFM_AppWidget;
import com.garvolio.garvolioFM.bean.FMChildNodeInfo;
import com.garvolio.garvolioFM.bean.FMListDetailContainer;
import com.garvolio.garvolioFM.bean.FMListDetailInfo;
import com.garvolio.garvolioFM.bean.FMNodeInfo;
import com.garvolio.garvolioFM.bean.FMNodeInfoContainer;
import com.garvolio.garvolioFM.bean.FMSongDetailInfo;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMSongListInfo;
import com.garvolio.garvolioFM.bean.FMSongSearchContainer;
import com.garvolio.garvolioFM.config.FeatureConfig;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.SystemStru;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.db.LoveListResolver;
import com.garvolio.garvolioFM.media.IMusicService;
import com.garvolio.garvolioFM.media.MediaService;
import com.garvolio.garvolioFM.model.GarvolioFM_CollectModel;
import com.garvolio.garvolioFM.model.GarvolioFM_ListModel;
import com.garvolio.garvolioFM.model.GarvolioFM_LogReportModel;
import com.garvolio.garvolioFM.model.GarvolioFM_UserModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.protocol.ParseProtocol;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.Constants.AppWidgetHandlerID;
import com.garvolio.garvolioFM.util.Constants.DialogID;
import com.garvolio.garvolioFM.util.Constants.MTHdrMessageId;
import com.garvolio.garvolioFM.util.DMUtil;
import com.garvolio.garvolioFM.view.FMCustomInterface;
import com.garvolio.garvolioFM.view.FMSleepModeView;
import com.garvolio.garvolioFM.view.FMUpdateDialog;
import com.garvolio.garvolioFM.view.MusicChannel;
import com.garvolio.garvolioFM.view.MusicHistoryView;
import com.garvolio.garvolioFM.view.MusicMenu;
import com.garvolio.garvolioFM.view.MusicMenuBar;
import com.garvolio.garvolioFM.view.MusicPlayView;
import com.garvolio.garvolioFM.view.MusicSearchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * garvolioFM的主类
 */
public class GarvolioFM extends Activity{
	private static String TAG = "GarvolioFM";
	/**
	 * Static so that the static changetToPlayer can switch pages. Both are assigned only in
	 * initMainPage, so they stay null until the first instance has built its views.
	 */
	private static MusicMenuBar menubar;
	private static ViewFlipper vf;
	/**
	 * Menu shown on the player page when the private radio is playing, and on every page except
	 * the player and channel pages. It is static because other classes read it, and it also holds
	 * the current radio id.
	 */
	public static MusicMenu mmenu1 = null;
	private MusicMenu mmenu2 = null;
	private MusicMenu mmenu3 = null;
	/**
	 * Static so that the widget handler, the media-button handler and other classes can drive the
	 * player page. The key handlers read it only after initMainPage has assigned it.
	 */
	public static MusicPlayView musicPlayView;
	private MusicHistoryView historyView;
	private MusicSearchView musicSearchView;
	private MusicChannel musicchannel;
	private Context mContext = this;
	private View mWelcomeTipsLayout = null;
	private Button mWelcomeTryAgainBtn = null;
	private TextView mWelcomeStateText = null;
	private ProgressBar mWelcomeProgressBar = null;
	private ViewFlipper mMainPage_layout = null;
	/**
	 * Index of the flipper child that is shown: 0 player, 1 history, 2 channel, 3 search. It stays
	 * -1 until the homepage result arrives, and while it is -1 the menu key is ignored.
	 */
	public static int page = -1;
	/**
	 * Set by mConnection when the bind completes and cleared on disconnect. Calls made before the
	 * bind completes see null.
	 */
	public static IMusicService IService;
	/**
	 * Radio id last handed to the service by playList, or null after an empty list. The menu key
	 * reads it to choose between mmenu1 and mmenu2 on the player page.
	 */
	public static String curPlayRadioId = null;
	private MainRefreshHandler mMainRefreshHandler = null;
	private BroadcastReceiver mStatusReceiverListener;
	/**
	 * Non-null only after initData has bound the service. onDestroy checks it to decide whether to
	 * unbind and stop MediaService.
	 */
	ServiceConnection mConnection = null ;
	/**
	 * Welcome progress code: 0 at start, 2 after a service-info error, 5 after a homepage error.
	 * The retry button repeats the request that matches the code and does nothing for any other
	 * value.
	 */
	private int mWelcomeProcessState = 0;

	private DMFMMediaReceiver mMediaReceiver = null;
	private IntentFilter mMediaFilter = null;

	private DM_Widget_Receiver mWidgetReceiver = null;
	private IntentFilter mWidFilter = null;
	/**
	 * Assigned only after the single-instance check in onCreate passes, so a null value in
	 * onDestroy marks an instance that was finished at once.
	 */
	private View mWelcomePage = null;
	private RelativeLayout productLogoLay = null;
	/**
	 * Assigned to the song-list singleton the first time playList runs. The more-songs branch of
	 * MainRefreshHandler reads it later.
	 */
	private FMSongListContainer fMSongListContainer;
	/**
	 * Jumps to the player page by moving the flipper and the menu bar to index 0 together, so the
	 * selected tab always matches the shown child.
	 */
	public static void changetToPlayer(){
		page =0;
		vf.setDisplayedChild(page);
		menubar.selectMenuItem(page);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application-wide flag is set by the first instance that gets past this check. A
		// later launch finishes and returns before setContentView, so it never builds views or
		// binds the service. The flag is cleared only when the quit message is handled.
		if(GarvolioFMApplication.applictionRuning ){
			finish();
			return;
		}
		GarvolioFMApplication.applictionRuning = true;
		setContentView(R.layout.main);
		mWelcomePage = findViewById(R.id.welcome_layout);
		if(FeatureConfig.getWelcom_flash()){
		}
		productLogoLay = (RelativeLayout)findViewById(R.id.product_logo_layout);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float mScale = dm.density;
		// The logo width is a third of the screen width scaled by the density. For example, 480
		// pixels at density 1.5 gives 480*1.5/3 = 240.
		int width = (int)(dm.widthPixels*mScale/3);
		RelativeLayout.LayoutParams laypram = new RelativeLayout.LayoutParams(width,RelativeLayout.LayoutParams.WRAP_CONTENT);
		laypram.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		laypram.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// A 5-unit margin scaled by the density and cut to an int: at density 1.5 it is 7, from
		// 7.5.
		int padding = (int)(5f*mScale);
		laypram.setMargins(0, padding, padding, 0);
		productLogoLay.setLayoutParams(laypram);
		// The logo is laid out here but then hidden.
		productLogoLay.setVisibility(View.GONE);
		// Config defaults are reset before init() builds the views and sends the first network
		// request.
		initSysconfigData();
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mWelcomePage == null){//a second instance, finished in onCreate: the running one keeps the app
			return;
		}
		// Puts the home-screen widget back to its idle greeting, with the like button off and the
		// play button state set to true, because the player goes away with this activity.
		GarvolioFM_AppWidget appWidget = GarvolioFM_AppWidget.getInstance();
		appWidget.reflash(mContext,getResources().getString(R.string.welcome_state_Hello_garvolioFM));
		appWidget.setLikeButton(mContext, false);
		appWidget.setPlayButton(mContext, true);
		// The service was both bound and started in initData, so it is unbound and then stopped
		// explicitly. It does not end on either call alone.
		if(mConnection != null){
			unbindService(mConnection);
			mConnection = null;
			stopService(new Intent(GarvolioFM.this, MediaService.class));
		}
		if(mStatusReceiverListener != null){
			unregisterReceiver(mStatusReceiverListener);
		}
		// The sleep-mode values are reset here as well as at startup, so no sleep timer state
		// carries over to the next run.
		SystemConfig.setSleepmodeState(mContext, false);
		SystemConfig.setSleepmodeType(mContext, -1);
		// Mirrors initData: the media-button receiver exists only when isEbenChnanel is false, so
		// it is unregistered only in that case.
		if(!SystemConfig.isEbenChnanel(mContext)){
			if(mMediaReceiver != null){
				unregisterReceiver(mMediaReceiver);
				mMediaReceiver = null;
				mMediaFilter = null;
			}
		}
		if(mWidgetReceiver != null){
			unregisterReceiver(mWidgetReceiver);
			mWidgetReceiver = null;
			mWidFilter = null;
		}
		
		try{
    		// After cleanup the process ends itself, so static state such as page, IService, the
    		// running flag and the data containers starts fresh on the next launch.
    		int pid = android.os.Process.myPid();
    		android.os.Process.killProcess(pid);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The volume bar is redrawn only while the player page is shown, because the volume may
		// have changed while the activity was in the background.
		if(page == 0 && musicPlayView != null){
			musicPlayView.refreshVolumeBar();
		}
	}
	private void initView(){
		mMainPage_layout = (ViewFlipper)findViewById(R.id.mainPage_layout);
		mWelcomeTipsLayout = findViewById(R.id.welcome_tips_layout);
		mWelcomeStateText = (TextView)mWelcomeTipsLayout.findViewById(R.id.welcome_stateinfo);
		mWelcomeTryAgainBtn = (Button)mWelcomeTipsLayout.findViewById(R.id.request_again_btn);
		// Resetting the code to 0 disarms the retry button until an error branch sets it to 2 or
		// 5.
		mWelcomeProcessState = 0;
		mWelcomeTryAgainBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each retry resends only the failed request, shows the spinner and hides the
				// tips. The result comes back as a broadcast, and MainRefreshHandler handles it as
				// before.
				if(mWelcomeProcessState == 2){
					GarvolioFM_UserModel.requestServiceInfo(mContext);
					mWelcomeProgressBar.setVisibility(View.VISIBLE);
					mWelcomeTipsLayout.setVisibility(View.GONE);
				}else if(mWelcomeProcessState == 5){
					GarvolioFM_ListModel.requestHomepage(mContext);
					mWelcomeProgressBar.setVisibility(View.VISIBLE);
					mWelcomeTipsLayout.setVisibility(View.GONE);
				}
			}
		});

		mWelcomeProgressBar = (ProgressBar)findViewById(R.id.welcome_progressbar);
		// The spinner shows and the error tips stay hidden while the first request is running.
		mWelcomeProgressBar.setVisibility(View.VISIBLE);
		mWelcomeTipsLayout.setVisibility(View.GONE);
		// The numbers passed to the constructor and to setFlag are the same for each menu.
		mmenu1 = new MusicMenu(this, 1);
		mmenu2 = new MusicMenu(this, 2);
		mmenu3 = new MusicMenu(this, 3);
		mmenu1.setFlag(1);
		mmenu2.setFlag(2);
		mmenu3.setFlag(3);
		// Only mmenu1 gets the volume listener, and it redraws the play view's volume bar only
		// while page 0 is shown.
		mmenu1.setRefreshVolumeBarListener(new FMCustomInterface.OnRefreshVolumeBarListener() {
			@Override
			public void refreshPlayViewVolumeBar() {
				if(page == 0 && musicPlayView != null){
					musicPlayView.refreshVolumeBar();
				}
			}
		});
		initMainPage();
	}
	
	private void init() {
		// Channel data is set up before any view or request reads it.
		SystemConfig.initChannleAndLC(mContext);
		initView();
		initData();
		// This is the first request of the welcome chain. It is sent only after initData has
		// registered the status receiver, so its success or error broadcast cannot be missed.
		GarvolioFM_UserModel.requestServiceInfo(mContext);
	}
	
	/**
	 * 初始化页面
	 */
	private void initMainPage() {
		// Each page view is created and initialised before it is added, except MusicChannel, whose
		// init() runs later when the homepage arrives.
		historyView = new MusicHistoryView(this);
		musicPlayView = new MusicPlayView(this);
		musicSearchView = new MusicSearchView(this);
		musicchannel =  new MusicChannel(this);
		historyView.init();
		musicPlayView.init();
		musicSearchView.init();
		vf = (ViewFlipper) this.findViewById(R.id.vf);	
		// The order in which the views are added fixes the page indices used everywhere: 0 player,
		// 1 history, 2 channel, 3 search.
		vf.addView(musicPlayView);	
		vf.addView(historyView);
		vf.addView(musicchannel);
		vf.addView(musicSearchView);
		// The flipper starts on the channel page, which matches page = 2 being set when the
		// homepage loads.
		vf.setDisplayedChild(2);
		menubar = (MusicMenuBar) this.findViewById(R.id.menubar);
		// The menu bar gets the flipper and the play view so that tab taps can switch pages.
		menubar.setViewFlipper(vf);
		menubar.setMusicPlayView(musicPlayView);
	}
	
	private void initSysconfigData(){
		// init sleepmode state
		SystemConfig.setSleepmodeState(mContext, false);
		// These are the same reset values that onDestroy writes.
		SystemConfig.setSleepmodeType(mContext, -1);
		// A uid of "0" leads to recording an install code here. The same "0" test later triggers
		// the pre-register requests.
		if(SystemConfig.getUid(mContext).equals("0")){
			SystemConfig.setInstallCode(mContext);
		}
		// init love and delete prompts
		SystemConfig.setLovePrompt(mContext, "y");
		// Both prompt flags are set to "y" on every launch.
		SystemConfig.setDeletePrompt(mContext, "y");
	}
	
	private void initData(){
		// The handler is tied to the main looper, so messages sent from the broadcast receiver run
		// on the UI thread in the order they were sent.
		mMainRefreshHandler = new MainRefreshHandler(this.getMainLooper(), null);
		// The receiver is registered before the service bind and before the first request in init,
		// so early results reach the handler.
		registerStatusBroadcastReceiver();
		if(!SystemConfig.isEbenChnanel(mContext)){
	    	mMediaReceiver = new DMFMMediaReceiver();
	    	mMediaFilter = new IntentFilter();
	    	// The highest priority places this receiver first for the ordered media-button
	    	// broadcast. When DMFMMediaReceiver recognises a key, it aborts the broadcast so
	    	// lower-priority receivers do not get it.
	    	mMediaFilter.setPriority(Integer.MAX_VALUE);
	    	mMediaFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
	    	registerReceiver(mMediaReceiver, mMediaFilter);
		}
		// Widget buttons arrive as these four custom actions, and each is forwarded to
		// widgetHandler.
		mWidgetReceiver = new DM_Widget_Receiver();
		mWidFilter = new IntentFilter();
		mWidFilter.addAction("WIDGET_TO_PLAYVIEW_DELETE"); 
		mWidFilter.addAction("WIDGET_TO_PLAYVIEW_LIKE");
		mWidFilter.addAction("WIDGET_TO_PLAYVIEW_PLAY");
		mWidFilter.addAction("WIDGET_TO_PLAYVIEW_NEXT");
		registerReceiver(mWidgetReceiver, mWidFilter);
		
		// The binder is wrapped into the static IService that the rest of the activity uses for
		// remote playback calls.
		mConnection = new ServiceConnection(){
			public void onServiceConnected(ComponentName className,IBinder service) {
	            IService = IMusicService.Stub.asInterface(service);
	        }
			
	        public void onServiceDisconnected(ComponentName className) {
	            IService = null;
	        }
		};
		// The bind creates the service if needed, and startService keeps it running independently
		// of the bind until onDestroy stops it.
		bindService(new Intent(GarvolioFM.this.getApplicationContext(), MediaService.class), mConnection, Context.BIND_AUTO_CREATE);
		startService(new Intent(GarvolioFM.this, MediaService.class));
	}
	
	private void registerStatusBroadcastReceiver()
	{
		// The receiver object is created once and reused if this method runs again. The filter
		// below is built and registered on every call.
		if(mStatusReceiverListener == null){	
			mStatusReceiverListener = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) { 
					// Each action is turned into a handler message. Success and error share one
					// what code and differ by the action string placed in obj, which the handler
					// compares.
					String action = intent.getAction();
					if(action.equals(Constants.NETWORK_CONNECTION_TIME_OUT)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.NETWORK_UNAVAILABLE;
						msg.obj = Constants.NETWORK_CONNECTION_TIME_OUT;
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.NETWORK_CONNECTION_INTERRUPT)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.NETWORK_UNAVAILABLE;
						msg.obj = Constants.NETWORK_CONNECTION_INTERRUPT;
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.NETWORK_NONE_CONNECTION)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.NETWORK_UNAVAILABLE;
						msg.obj = Constants.NETWORK_NONE_CONNECTION;
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.SERVICE_INFO_SUCCESS)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.WELCOME_FINISH_GET_SERVICE_INFO;
						msg.obj = Constants.SERVICE_INFO_SUCCESS;
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.SERVICE_INFO_ERROR)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.WELCOME_FINISH_GET_SERVICE_INFO;
						msg.obj = Constants.SERVICE_INFO_ERROR;
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.WELCOME_FINISH_USAGE_STATISTICS)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.WELCOME_FINISH_USAGE_STATISTICS;
						// In this branch obj holds a Boolean result, not an action string.
						msg.obj = intent.getBooleanExtra("result", false);
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.OFFICIAL_HOMEPAGE_SUCCESS)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.WELCOME_FINISH_GET_OFFICIAL_HOMEPAGE;
						msg.obj = Constants.OFFICIAL_HOMEPAGE_SUCCESS;
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.OFFICIAL_HOMEPAGE_ERROR)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.WELCOME_FINISH_GET_OFFICIAL_HOMEPAGE;
						msg.obj = Constants.OFFICIAL_HOMEPAGE_ERROR;
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.OFFICIAL_RADIO_LIST_SUCCESS)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.OFFICIAL_RADIO_LIST_FINISH_GET;
						msg.obj = Constants.OFFICIAL_RADIO_LIST_SUCCESS;
						Bundle data = new Bundle();
						// Only the success message carries the node id, which the handler uses to
						// find the children to show.
						data.putString("nodeId", intent.getStringExtra("nodeId"));
						msg.setData(data);
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.OFFICIAL_RADIO_LIST_ERROR)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.OFFICIAL_RADIO_LIST_FINISH_GET;
						msg.obj = Constants.OFFICIAL_RADIO_LIST_ERROR;
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.RADIO_SEARCH_SUCCESS)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.IRADIO_SEARCH;
						msg.setData(intent.getBundleExtra("search"));
						msg.obj = Constants.RADIO_SEARCH_SUCCESS;
						mMainRefreshHandler.sendMessage(msg);
					}else if (action.equals(Constants.RADIO_SEARCH_ERROR)) {
						Message msg = new Message();
						msg.what = MTHdrMessageId.IRADIO_SEARCH;
						msg.obj = Constants.RADIO_SEARCH_ERROR;
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.RADIO_SONG_LIST_SUCCESS)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.MUSICCHANNEL_FINISH_GET_RADIO_SONGLIST;
						msg.obj = Constants.RADIO_SONG_LIST_SUCCESS;
						Bundle data = new Bundle();
						// The array holds the zid at index 0 and the radio id at index 1, which is
						// the order the play-page branch reads.
						data.putStringArray("zIdAndRadioId", intent.getStringArrayExtra("zIdAndRadioId"));
						msg.setData(data);
						mMainRefreshHandler.sendMessage(msg);
					}else if(action.equals(Constants.RADIO_SONG_LIST_ERROR)){
						Message msg = new Message();
						msg.what = MTHdrMessageId.MUSICCHANNEL_FINISH_GET_RADIO_SONGLIST;
						msg.obj = Constants.RADIO_SONG_LIST_ERROR;
						mMainRefreshHandler.sendMessage(msg);
					}else if (action.equals(Constants.RADIO_RECENT_LIST_SUCCESS)) {
						Message msg = new Message();
						msg.what = MTHdrMessageId.FINISH_GET_RECENT_LISTEN_LIST;
						msg.obj = Constants.RADIO_RECENT_LIST_SUCCESS;
						mMainRefreshHandler.sendMessage(msg);					
					}else if (action.equals(Constants.RADIO_RECENT_LIST_ERROR)) {
						Message msg = new Message();
						msg.what = MTHdrMessageId.FINISH_GET_RECENT_LISTEN_LIST;
						msg.obj = Constants.RADIO_RECENT_LIST_ERROR;
						mMainRefreshHandler.sendMessage(msg);						
					}else if(action.equals(Constants.COMMON_JUMPTO_MYPRIVATEPAGE)){
						mMainRefreshHandler.sendEmptyMessage(MTHdrMessageId.MAINPANEL_CHANGE_TO_SHOW_MYPRIVATEPAGE);
					}else if (action.equals(Constants.RECENT_LISTEN_RADIO_SYNC_SUCCESS)) {
						Message msg = new Message();
						msg.what = MTHdrMessageId.RECENT_LISTEN_RADIO_FINISH_SYNC;
						msg.obj = Constants.RECENT_LISTEN_RADIO_SYNC_SUCCESS;
						Bundle data = new Bundle();
						data.putString("radioId", intent.getStringExtra("radioId"));
						msg.setData(data);
						mMainRefreshHandler.sendMessage(msg);						
					}else if (action.equals(Constants.RECENT_LISTEN_RADIO_SYNC_ERROR)) {
						Message msg = new Message();
						msg.what = MTHdrMessageId.RECENT_LISTEN_RADIO_FINISH_SYNC;
						msg.obj = Constants.RECENT_LISTEN_RADIO_SYNC_ERROR;
						Bundle data = new Bundle();
						data.putString("radioId", intent.getStringExtra("radioId"));
						msg.setData(data);
						mMainRefreshHandler.sendMessage(msg);						
					}else if(action.equals(Constants.SERVICE_REFRESH_PLAYERVIEW)){
						// Message.obtain takes a message from the global pool rather than
						// allocating a new one.
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putString("SONG_ID", intent.getStringExtra("SONG_ID"));
						data.putInt("PLAY_ID", intent.getIntExtra("PLAY_ID", 0));
						msg.setData(data);
						msg.what = MTHdrMessageId.SERVICE_REFRESH_PLAYERVIEW;
						mMainRefreshHandler.sendMessage(msg);						
					}else if (action.equals(Constants.SERVICE_REFRESH_CURRENTPOSITION)) {
						if(intent != null){
							// Obtaining with the handler sets it as the target. The message is
							// still sent with sendMessage.
							Message msg = Message.obtain(mMainRefreshHandler);
							Bundle data = new Bundle();
							data.putInt(Constants.SERVICE_REFRESH_CURRENTPOSITION,
									intent.getIntExtra(Constants.SERVICE_REFRESH_CURRENTPOSITION, 0));
							data.putInt(
									Constants.SERVICE_REFRESH_DURATION,
									intent.getIntExtra(Constants.SERVICE_REFRESH_DURATION, 0));
							// The buffering-ok flag travels with the position. When it is true,
							// the handler clears the play view's buffering indicator.
							data.putBoolean(Constants.PLAYER_BUFFERING_OK, intent.getBooleanExtra(Constants.PLAYER_BUFFERING_OK, false));
							msg.setData(data);
							msg.what = MTHdrMessageId.SERVICE_REFRESH_CURRENTPOSITION;
							mMainRefreshHandler.sendMessage(msg);
						}
					}else if(action.equals(Constants.PLAYER_PLAY_NEXT)){
						try {
							// Play-next is handled here directly. With no network it shows the
							// settings dialog, on a mobile connection under the Wi-Fi-only setting
							// it shows the limit dialog, and otherwise it asks the service for the
							// next song.
							if(!NetWork.isNetworkerConnect(context)){
								DMUtil.PopUpCheckNetWorkSettingDialog(context);
							}else if(NetWork.isNetworkerConnect(context) &&
									!NetWork.isWifiNetConnect(context) && 
									SystemConfig.isWifiOnly(context)){
								DMUtil.PopUpCheckWifiOnlyLimitNetUseDialog(context);
							}else{
								IService.playNext();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}else if(action.toString().trim().equals(Constants.LONGIN_CANCEL)){
						// The login actions are compared after trimming the action string.
						mMainRefreshHandler.sendEmptyMessage(MTHdrMessageId.LONG_CANCEL);
					}else if(action.toString().trim().equals(Constants.LONGIN_SUCCESSED)){
						mMainRefreshHandler.sendEmptyMessage(MTHdrMessageId.LONG_SUCCESSED);
					}else if(action.equals(Constants.SERVICE_REQUEST_MORE_SONGS)){
						Message msg = Message.obtain();
						msg.what = MTHdrMessageId.SERVICE_REQUEST_MORE_SONGS;
						msg.obj = intent.getStringArrayExtra("radioMoreInfo");
						mMainRefreshHandler.sendMessage(msg);		
					}else if(action.equals(Constants.DUOMIFM_QUIT_APP)){
						mMainRefreshHandler.sendEmptyMessage(MTHdrMessageId.DUOMIFM_QUIT_APP);
					}else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
						// The dialog check and the toast happen only when a connection is present.
						// Removing the pending message before sending one means a burst of changes
						// produces a single toast.
						if(NetWork.isNetworkerConnect(mContext)){
							DMUtil.checkAndDismissNetDialog(mContext);
						
							mMainRefreshHandler.removeMessages(MTHdrMessageId.ANDROID_NETWORK_CONNECTIVITY_CHANGE);
							mMainRefreshHandler.sendEmptyMessage(MTHdrMessageId.ANDROID_NETWORK_CONNECTIVITY_CHANGE);
						}
					}else if(action.toString().trim().equals(Constants.UPDATE_PLAYLIST)){
						// Only a non-empty list is forwarded. The handler then looks only at the
						// service's own song list.
						ArrayList<FMSongDetailInfo> songdetails = intent.getParcelableArrayListExtra("update_list");
						if(songdetails.size() > 0){
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("update_list", songdetails);
							msg.setData(bundle);
							msg.what = MTHdrMessageId.UPDATE_PLAYLIST;
							mMainRefreshHandler.sendMessage(msg);
						}
					}else if(action.toString().trim().equals(Constants.REFRESH_LOGIN_LOVE_BUTTON)){
						mMainRefreshHandler.sendEmptyMessage(MTHdrMessageId.REFRESH_LOGIN_LOVE_BUTTON);
					}else if(action.equals(Constants.AUTO_LOGIN_ERROR)){
						Toast.makeText(mContext, getResources().getString(R.string.auto_login_error), Toast.LENGTH_SHORT).show();
						SystemConfig.setAutoLoginClient(mContext, false);
					}else if(action.equals(Constants.ALL_PLAY_DONE)){
						// When radioid is null, the user is told and playback stops with the view
						// reset. Otherwise playList restarts the same radio, which also reshuffles
						// it.
						String zid = intent.getStringExtra("zid");
						String radioid = intent.getStringExtra("radioid");
						if(radioid == null){
							Toast.makeText(context, getResources().getString(R.string.yetsave), Toast.LENGTH_SHORT).show();
							try {
								IService.playStop();
								musicPlayView.initViewState();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}else{
							playList(zid, radioid);
						}
						
					}else if(action.equals(Constants.PRIVATE_LIST_PLAYDONE)){
						mMainRefreshHandler.sendEmptyMessage(MTHdrMessageId.PRIVATE_LIST_PLAYDONE);
					}else if(action.equals(Constants.DEVICES_NOSPACE)){
						Toast.makeText(mContext, R.string.no_space_ondrives, Toast.LENGTH_SHORT).show();
					}else if(action.equals(Constants.PLAYER_BUFFERING)){
						// This and the next few branches update the play view straight from the
						// receiver instead of posting a message. Receivers registered without a
						// handler run on the main thread.
						musicPlayView.setPlayBufferStatus(true);
					}else if(action.equals(Constants.PLAYER_BUFFERING_OK)){
					}else if(action.equals(Constants.PLAYER_PRE_PLAY)){
						//预播放界面更改                      
						musicPlayView.setPrePlay();
										
					}else if(action.equals(Constants.DUOMIFM_CHANGED_ACCOUNT)){
						// Removing the pending message first folds repeated account changes into a
						// single re-init message.
						mMainRefreshHandler.removeMessages(MTHdrMessageId.GOBACK_TO_REINIT_STATE);
						mMainRefreshHandler.sendEmptyMessage(MTHdrMessageId.GOBACK_TO_REINIT_STATE);
					}else if(action.equals(Constants.REFRESH_PALY_PAUSE_BUTTON)){
						musicPlayView.setplayButtonStatus2();
					
					}
				}
				
			};
		}
		
		// The filter lists the actions this receiver accepts. An action that is not added here
		// never reaches onReceive.
		IntentFilter filter = new IntentFilter();  
		filter.addAction(Constants.NETWORK_CONNECTION_TIME_OUT);  
		filter.addAction(Constants.NETWORK_CONNECTION_INTERRUPT);  
		filter.addAction(Constants.NETWORK_NONE_CONNECTION);  
		filter.addAction(Constants.SERVICE_INFO_SUCCESS);  
		filter.addAction(Constants.SERVICE_INFO_ERROR);
		filter.addAction(Constants.WELCOME_FINISH_USAGE_STATISTICS);
		filter.addAction(Constants.OFFICIAL_RADIO_LIST_SUCCESS);
		filter.addAction(Constants.OFFICIAL_RADIO_LIST_ERROR);
		filter.addAction(Constants.RADIO_SEARCH_SUCCESS);
		filter.addAction(Constants.RADIO_SEARCH_ERROR);
		filter.addAction(Constants.RADIO_SONG_LIST_SUCCESS);
		filter.addAction(Constants.RADIO_SONG_LIST_ERROR);
		filter.addAction(Constants.RADIO_SEARCH_BACKPLAYER);
		filter.addAction(Constants.RADIO_RECENT_LIST_SUCCESS);
		filter.addAction(Constants.RADIO_RECENT_LIST_ERROR);
		filter.addAction(Constants.COMMON_JUMPTO_MYPRIVATEPAGE);
		filter.addAction(Constants.RECENT_LISTEN_RADIO_SYNC_SUCCESS);
		filter.addAction(Constants.RECENT_LISTEN_RADIO_SYNC_ERROR);
		filter.addAction(Constants.SERVICE_REFRESH_PLAYERVIEW);
		filter.addAction(Constants.SERVICE_REFRESH_CURRENTPOSITION);
		filter.addAction(Constants.PLAYER_PLAY_NEXT);
		filter.addAction(Constants.LONGIN_CANCEL);
		filter.addAction(Constants.LONGIN_SUCCESSED);	
		filter.addAction(Constants.SERVICE_REQUEST_MORE_SONGS);
		filter.addAction(Constants.DUOMIFM_QUIT_APP);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Constants.UPDATE_PLAYLIST);
		filter.addAction(Constants.REFRESH_LOGIN_LOVE_BUTTON);
		filter.addAction(Constants.AUTO_LOGIN_ERROR);
		filter.addAction(Constants.ALL_PLAY_DONE);
		filter.addAction(Constants.PRIVATE_LIST_PLAYDONE);
		filter.addAction(Constants.DEVICES_NOSPACE);
		filter.addAction(Constants.PLAYER_BUFFERING);
		filter.addAction(Constants.PLAYER_BUFFERING_OK);
		filter.addAction(Constants.PLAYER_PRE_PLAY);
		filter.addAction(Constants.DUOMIFM_CHANGED_ACCOUNT);
		filter.addAction(Constants.OFFICIAL_HOMEPAGE_SUCCESS);
		filter.addAction(Constants.OFFICIAL_HOMEPAGE_ERROR);
		filter.addAction(Constants.REFRESH_PALY_PAUSE_BUTTON);
		registerReceiver(mStatusReceiverListener, filter);
	}
	public void playList(String zid,String radioId) {
		// The cached list for this radio is shuffled in place before it is read below, so the
		// service receives it in the shuffled order.
		disorderingRadioSonglist(radioId);
		page =0;
		vf.setDisplayedChild(page);
		menubar.selectMenuItem(page);
		// This dismisses and discards the song-list progress dialog shown while the channel page
		// fetched the list.
		removeDialog(DialogID.MUSICCHANNEL_GET_SONGLIST_TIPS);
		// The start time is stored as text in the pattern yyyyMMdd HH:mm:ss, using the device's
		// time zone.
		SimpleDateFormat monthfmat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		String timeString = monthfmat.format(new Date());
		SystemConfig.setPlayRadioStartTime(mContext, timeString);
		fMSongListContainer = FMSongListContainer.instance();
		// Only non-private radios are recorded in the recent-radio table. The record is keyed by
		// uid and taken from the detail map.
		if(!SystemStru.PRIVATE_RADIOID.equals(radioId.toString().trim())){
			if(SystemConfig.isAutoLoginClient(mContext)){
				String userName = SystemConfig.getLatestUsernamePasswd(mContext)[0];
			}
			FMListDetailContainer fMListDetailContainer = FMListDetailContainer.instance();
			ListDataResolver.instance(mContext).insertOneRecentRadioUnderUserName(
					fMListDetailContainer.getfMListDetailInfoMap().get(radioId), SystemConfig.getUid(mContext));
		}
		// For the private radio, the cached list is rebuilt on every play from the playable love
		// songs in the local database for the current user id.
		if(radioId.toString().trim().equals(SystemStru.PRIVATE_RADIOID)){
			FMSongListInfo songlist = new FMSongListInfo();
			songlist.setFMSongList(LoveListResolver.queryPlayableSongsByUid(mContext, SystemConfig.getUserId(mContext)));
			FMSongListContainer.instance().getfMSongListMap().put(SystemStru.PRIVATE_RADIOID, songlist);
		}
		// Without a cached list for the radio nothing is played, and only an error toast is shown.
		if(fMSongListContainer.getfMSongListMap().get(radioId) != null){
			FMListDetailContainer fMListDetailContainer = FMListDetailContainer.instance();
			String radioname;
			// The name comes from the detail map first and from the song list second. A null or
			// blank name falls back to the private-radio string.
			if(fMListDetailContainer.getfMListDetailInfoMap().get(radioId)!=null){
				radioname = fMListDetailContainer.getfMListDetailInfoMap().get(radioId).getFMDetailName();
			}else{			
				radioname = fMSongListContainer.getfMSongListMap().get(radioId).getFMRadioName();
			}
			if(radioname == null || radioname.toString().trim().equals("")){
				musicPlayView.setRadioName(getResources().getString(R.string.privatefm));			
			}else{
				musicPlayView.setRadioName(radioname);
			}
			musicPlayView.setCurRadioId(radioId);
			musicPlayView.refreshSongInfoData(fMSongListContainer.getfMSongListMap().get(radioId).getFMSongList());
			musicPlayView.setPlayButtonAutoPlayGone();
			mmenu1.setCurRadioId(radioId);
			curPlayRadioId = radioId;
			List<FMSongDetailInfo> list = fMSongListContainer.getfMSongListMap().get(radioId).getFMSongList();
			try {
				// The refresh flag is set on the play view before the service is asked to play.
				musicPlayView.setRefreshFlag(true);
				// An empty list stops playback, resets the view and clears the radio id in mmenu1
				// and in the static field, so the menu key then picks mmenu2 on the player page.
				if(list != null && list.size()>0){
					IService.play(list,radioId,zid);
				}else{
					Toast.makeText(mContext, R.string.musicchannel_get_songlist_error, Toast.LENGTH_SHORT).show();
					if(musicPlayView != null){
						musicPlayView.setPbGone();
					}
					IService.playStop();
					musicPlayView.setDefaultInfo();
					if(mmenu1 != null){
						mmenu1.setCurRadioId(null);
					}
					curPlayRadioId = null;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(mContext, R.string.musicchannel_get_songlist_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void syncLoveInfo(){
		// Runs only for auto-login users, and only when no private list is cached yet. It first
		// stores an empty private entry so that later setFMSongList calls have an object to
		// update.
		if(SystemConfig.isAutoLoginClient(GarvolioFM.this)){
			if(FMSongListContainer.instance().getfMSongListMap() == null ||
					FMSongListContainer.instance().getfMSongListMap().get(SystemStru.PRIVATE_RADIOID) == null){
				
				
				Cursor cursor = getContentResolver().query(
						Uri.parse("content://com.garvolio.garvolioFM.db/love_song_radio"), null, "userid=? ",
						new String[]{SystemConfig.getUserId(mContext)}, null);
				Vector<String> syncsongs = new Vector<String>();
				
				// Creating the entry here means that, even if every fetch below fails, later
				// playList calls find a private list, possibly empty.
				if(FMSongListContainer.instance().getfMSongListMap().get(SystemStru.PRIVATE_RADIOID) == null){
					FMSongListInfo songinfo = new FMSongListInfo();
					songinfo.setFMSongList(new ArrayList<FMSongDetailInfo>());
					Map<String,FMSongListInfo> maps = FMSongListContainer.instance().getfMSongListMap();
					maps.put(SystemStru.PRIVATE_RADIOID, songinfo);
					FMSongListContainer.instance().setfMSongListMap(maps);
				}
				
				if(cursor != null && cursor.getCount() > 0){
					String id;
					while(cursor != null && cursor.moveToNext()){
						id = cursor.getString(2);
						syncsongs.add(id);
					}
					cursor.close();
					
					
					// Remote favourites are fetched only when local rows exist. A null reply
					// leaves both the local table and the cached list unchanged.
					String syncresult = GarvolioFM_CollectModel.getFavor(this,null);
					ArrayList<FMSongDetailInfo> songs = null;
					if(syncresult != null){
						songs = ParseProtocol.parseMyFavorList(GarvolioFM.this, syncresult,0,null);
					}
					if(songs != null){
						// An empty remote list clears the cached private list and deletes all of
						// this user's rows in the love table.
						if (songs.size() == 0) {
							FMSongListInfo info = FMSongListContainer.instance().getfMSongListMap().get(SystemStru.PRIVATE_RADIOID);
							if (info != null) {
								info.setFMSongList(new ArrayList<FMSongDetailInfo>());
								mContext.getContentResolver().delete(
										Uri.parse("content://com.garvolio.garvolioFM.db/love_song_radio"),
										"userid=? ",
										new String[] { SystemConfig.getUserId(mContext) });
							}
						} else {
							// The user's rows are deleted before SYNC_DB writes the remote songs,
							// so no stale favourite survives. The cached list is then reloaded
							// from the database.
							getContentResolver().delete(
									Uri.parse("content://com.garvolio.garvolioFM.db/love_song_radio"),
									"userid=? ",
									new String[] { SystemConfig.getUserId(mContext) });
							LoveListResolver.SYNC_DB(GarvolioFM.this, songs);
							FMSongListContainer.instance()
									.getfMSongListMap()
									.get(SystemStru.PRIVATE_RADIOID)
									.setFMSongList(LoveListResolver
											.queryPlayableSongsByUid(mContext,
													SystemConfig
															.getUserId(mContext)));
						}
					}
					
				}else{
					if(cursor != null){
						cursor.close();
					}
					// With no local rows, the remote list is parsed and stored only when it is
					// non-empty, and then the cached private list is reloaded.
					String xmlData = GarvolioFM_CollectModel.getFavor(GarvolioFM.this,null);
					ArrayList<FMSongDetailInfo> songsdetail = ParseProtocol.parseMyFavorList(GarvolioFM.this, xmlData,1,null);
					if(songsdetail != null && songsdetail.size()> 0){
						LoveListResolver.SYNC_DB(GarvolioFM.this, songsdetail);
						FMSongListContainer c = FMSongListContainer.instance();
						Map<String, FMSongListInfo> map = c.getfMSongListMap();
						FMSongListInfo li = map.get(SystemStru.PRIVATE_RADIOID);
						if (c != null && map != null && li != null) {
							li.setFMSongList(LoveListResolver
									.queryPlayableSongsByUid(mContext,
											SystemConfig
													.getUserId(mContext)));
						}
					}
				}
			}
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { 
		// Auto-repeat events from a held key are consumed here, so holding a button acts only
		// once.
		if(event.getRepeatCount()>0){
			return true;
		}
		return super.dispatchKeyEvent(event);
    } 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before initView has created the menus, every key is consumed and ignored.
		if(mmenu1 == null)return true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// While page is -1 the menu key does nothing. A first press closes whichever menu is
			// open. Otherwise the menu chosen depends on the page, and it is anchored to the rvf
			// view and offset by the menu bar height.
			if(page != -1){
				if (mmenu1.isShowing()) {
					mmenu1.dismiss();
				}
				else if(mmenu2.isShowing()){
					mmenu2.dismiss();
				}
				else if(mmenu3.isShowing()){
					mmenu3.dismiss();
				}
				else{
					if(page == 0){
						if(curPlayRadioId!= null && curPlayRadioId.equals(SystemStru.PRIVATE_RADIOID)){
							mmenu1.show(findViewById(R.id.rvf), menubar.getHeight());
						}else{
							mmenu2.show(findViewById(R.id.rvf), menubar.getHeight());
						}
					}else if(page == 2)
						mmenu3.show(findViewById(R.id.rvf), menubar.getHeight()); 
					else
						mmenu1.show(findViewById(R.id.rvf), menubar.getHeight());
				}
			}
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && page == 0){
			// On the player page while audio plays, volume down lowers the play view's
			// sb_playview_process progress by one and consumes the key. When nothing is playing,
			// the key goes to the default handling.
			try {
				if(IService.isPlaying()){
					musicPlayView.sb_playview_process.setProgress(musicPlayView.sb_playview_process.getProgress() -1);
					return true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && page == 0){
			try {
				if(IService.isPlaying()){
					musicPlayView.sb_playview_process.setProgress(musicPlayView.sb_playview_process.getProgress() +1);
					return true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && page != 0){
			return false;
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && page != 0){
			return false;
		}else if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back first closes any open menu. Only when no menu is showing does it move up a
			// channel level or ask whether to exit.
			if (mmenu1.isShowing()) {
				mmenu1.dismiss(); 
			}else if(mmenu2.isShowing()){
				mmenu2.dismiss();
			}else if(mmenu3.isShowing()){
				mmenu3.dismiss();
			}else if(page == 2){//In the channel page, 'Back' returns to the parent node list
				if(musicchannel.isOfficialPageShowHomePage() == true)
					mmenu1.showExitAppDialog();
				else
     				musicchannel.goBackToParentNodeListView();
			}else{//Otherwise 'Back' shows the exit prompt
                mmenu1.showExitAppDialog();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
		// Every branch that reaches this point consumes the key.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the four loading dialogs on demand. None can be cancelled by the user, so each
		// stays up until a result branch calls removeDialog, which also drops the cached instance
		// so the next show builds it again.
		Dialog dialog = null;

		switch (id) {
		case DialogID.MUSICCHANNEL_GET_SONGLIST_TIPS:
			ProgressDialog songListDialog = new ProgressDialog(mContext);
			songListDialog.setMessage(getResources().getString(R.string.musicchannel_get_songlist_tips));  
			songListDialog.setCancelable(false);
			dialog = songListDialog;
			break;
		case DialogID.MUSICSEARCH_GET_SONGLIT_TIPS:
			ProgressDialog searchDialog = new ProgressDialog(mContext);
			searchDialog.setMessage(getResources().getString(R.string.music_search_waiting));  
			searchDialog.setCancelable(false);
			dialog = searchDialog;
			break;
		case DialogID.MUSICPRIVATE_SYNC_RECENT_TIPS:
			ProgressDialog syncDialog = new ProgressDialog(mContext);
			syncDialog.setMessage(getResources().getString(R.string.recent_listen_radiolist_sync_tips));  
			syncDialog.setCancelable(false);
			dialog = syncDialog;
			break;
		case DialogID.MUSICCHANNEL_GET_LISTNODE_TIPS:
			ProgressDialog radioListDialog = new ProgressDialog(mContext);
			radioListDialog.setMessage(getResources().getString(R.string.musicchannel_get_radiolist_tips));  
			radioListDialog.setCancelable(false);
			dialog = radioListDialog;
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	/**
	 * 根据用户名进入私人电台
	 */
	private void gotoMyPrivatePage() {
		// Without auto login the history page hides its list. With auto login it loads the recent
		// radios stored under the uid, but only when a stored username exists.
		if(!SystemConfig.isAutoLoginClient(mContext)){
			historyView.setHistoryDisplayList(false);
		}else{
			historyView.setHistoryDisplayList(true);
			
			String userName = SystemConfig.getLatestUsernamePasswd(GarvolioFM.this)[0];
			if(userName != null)
			{
				// The query is keyed by uid even though the branch is chosen by the username.
				ArrayList<FMListDetailInfo> list = ListDataResolver.instance(mContext).queryAllRecentRadioByUserName(SystemConfig.getUid(mContext));
				historyView.setList(list);
			}
			else
			{
				historyView.setList(null);
			}
			historyView.reflash();

		}		
		page =1;
		vf.setDisplayedChild(page);
		menubar.selectMenuItem(page);
	}
	
	
	/**
	 * 将radioid对应的电台打乱
	 */
	private void disorderingRadioSonglist(String RadioId){
		
		// Shuffles the cached list for the radio in place by swapping each position i with a
		// random position j in [0, size). For example, with 3 songs: i=0 and j=2 swap the ends,
		// i=1 and j=1 leave the list unchanged, and i=2 and j=0 swap the ends back. A missing or
		// empty list is left alone.
		FMSongListInfo Radiosonlist = FMSongListContainer.instance().getfMSongListMap().get(RadioId);
		if(Radiosonlist !=null){
		ArrayList<FMSongDetailInfo> sourceData = Radiosonlist.getFMSongList();
		if(sourceData !=null && sourceData.size()>0){
		Random r = new Random();
		int sourceSize = sourceData.size();	
		FMSongDetailInfo temp;
		int j;
	    for (int i = 0; i < sourceSize; i++) {
	      j = r.nextInt(sourceSize);
	      temp = sourceData.get(j);
	      sourceData.set(j, sourceData.get(i));
	      sourceData.set(i, temp);
	    	}
		}		
	  }
	}
	private void disorderingTheGivenPartSonglist(List<FMSongDetailInfo> sourceData){
		
		// Uses the same swap loop on any list it is given. When the list is a subList view, the
		// swaps write through to the backing list.
		if(sourceData !=null && sourceData.size()>0){
		Random r = new Random();
		int sourceSize = sourceData.size();	
		FMSongDetailInfo temp;
		int j;
	    for (int i = 0; i < sourceSize; i++) {
	      j = r.nextInt(sourceSize);
	      temp = sourceData.get(j);
	      sourceData.set(j, sourceData.get(i));
	      sourceData.set(i, temp);
	    	}
		}		
	  }
	
	/**
	 * Widget actions are forwarded to widgetHandler as empty messages, so the play view is changed
	 * from a handler callback and not inside onReceive.
	 */
	class DM_Widget_Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("WIDGET_TO_PLAYVIEW_DELETE".equals(action)){
				widgetHandler.sendEmptyMessage(AppWidgetHandlerID.HANDLER_WIDGET_DELETE);
			}else if("WIDGET_TO_PLAYVIEW_LIKE".equals(action)){
				widgetHandler.sendEmptyMessage(AppWidgetHandlerID.HANDLER_WIDGET_LIKE);
			}else if("WIDGET_TO_PLAYVIEW_PLAY".equals(action)){
				widgetHandler.sendEmptyMessage(AppWidgetHandlerID.HANDLER_WIDGET_PLAY);
			}else if("WIDGET_TO_PLAYVIEW_NEXT".equals(action)){
				widgetHandler.sendEmptyMessage(AppWidgetHandlerID.HANDLER_WIDGET_NEXT);
			}
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper.
	 */
	private Handler widgetHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Widget-triggered calls pass true, while media-button calls pass false.
			case AppWidgetHandlerID.HANDLER_WIDGET_PLAY:musicPlayView.playButtonOnClick(true);break;
			case AppWidgetHandlerID.HANDLER_WIDGET_DELETE:musicPlayView.deleteKeyClick(true);break;
			case AppWidgetHandlerID.HANDLER_WIDGET_LIKE:musicPlayView.likesong(true);break;
			case AppWidgetHandlerID.HANDLER_WIDGET_NEXT:musicPlayView.playNextButtonOnClick(true);break;
			}
		};
	};
	
	class DMFMMediaReceiver extends BroadcastReceiver {
		private static final String MMTAG = "DMFMMediaReceiver";
	
		/**
		 * Event time of the first press since the last release, or 0 when no press is pending.
		 */
		private long mLastClickTime = 0;
    	/**
    	 * True between a key's down and up events, so repeated down events do not reset the press
    	 * time.
    	 */
    	private boolean mDown = false;
    	private boolean mLaunched = false;
    	public static final String CMDPLAY = "cmdplay";	
        public static final String CMDPAUSE = "cmdpause";
        public static final String CMDNEXT = "cmdnext";
        public static final String CMDPREVIOUS = "cmdprevious";
        
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)  ) {
				// Headset buttons are acted on only when the cable-switch setting is on. Otherwise
				// the broadcast is not aborted.
				if(SystemConfig.isUseCableSwitch(context)){
					control_play(context, intent);
				}
			}
		}

		private void control_play(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Buttons are handled only when no call is active or ringing, so headset presses
			// during a call are left to the system.
			if(tm.getCallState() == TelephonyManager.CALL_STATE_IDLE){
				//前提：无电话
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		        if (event == null) {
		            return;
		        }
		        
		        int keycode = event.getKeyCode();
		        int action = event.getAction();
		        String command = null;
		        long eventtime = event.getEventTime();
		        
		        // The hook and play/pause keys map to play, and next and previous map to their own
		        // commands. Any other key leaves command null, and the broadcast then continues to
		        // other receivers.
		        switch (keycode ){
		            case KeyEvent.KEYCODE_HEADSETHOOK:
		            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		            	command = CMDPLAY;
		            	break;
		            
		            case KeyEvent.KEYCODE_MEDIA_NEXT:
		            	command = CMDNEXT;
		            	break;
		            
		            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		            	command = CMDPREVIOUS;
		            	break;
		        }
		        
	            // Only recognised keys update the press state and abort the broadcast.
	            if (command != null) {
	            
	            	// Only the first down of a press records the time. Repeats are skipped while
	            	// mDown is true.
	            	if (action == KeyEvent.ACTION_DOWN){
	                    if (!mDown) {
	                    	if ( mLastClickTime == 0) {   //记录按下的时间
	                            mLastClickTime = eventtime;
	                        }
	                        mLaunched = false;
	                        mDown = true;
	                    }
	                } else {
	                	if (action == KeyEvent.ACTION_UP) {
	                		if(keycode == KeyEvent.KEYCODE_HEADSETHOOK){
	                    		// A hook released less than 1500 ms after the press toggles play,
	                    		// while a longer hold skips to the next song. For example, a press
	                    		// at 10000 released at 10800 gives 800 and toggles, and a release
	                    		// at 12000 gives 2000 and skips.
	                    		if (eventtime - mLastClickTime < 1500) {
	                    			//短按：播放/暂停
	                    			Message msg = mMediaButtonHandler.
	                    			obtainMessage(1, context );
			    					Bundle bun = new Bundle();
			    					bun.putString("cmd", command);
			    					msg.setData(bun);
		    					
			    					mMediaButtonHandler.sendMessageDelayed(msg, 1);
	                    		}
	                    		else{
	                    			//长按：下一首
			    					Message msg = mMediaButtonHandler.
			    					obtainMessage(2, context );
			    					Bundle bun = new Bundle();
			    					bun.putString("cmd", command);
			    					msg.setData(bun);
	    					
			    					mMediaButtonHandler.sendMessageDelayed(msg, 1);
	                    		
	                    		}
	                    	}else{
	                    		// 其他媒体按键
		    					Message msg = mMediaButtonHandler.
		    					obtainMessage(1, context );
		    					// Keys other than the hook send their own command as a what-1
		    					// message, whatever the press length.
		    					Bundle bun = new Bundle();
		    					bun.putString("cmd", command);
		    					msg.setData(bun);
    						
		    					mMediaButtonHandler.sendMessageDelayed(msg, 1);
	                    	}
	                			// The press time is cleared on release so that the next press
	                			// records a fresh time.
	                			mLastClickTime = 0;
	                    }
	                	mDown = false;
	                }
	                // The down and up events of a recognised key are both aborted, so
	                // lower-priority receivers never see either one.
	                abortBroadcast();
	            }
			}
		}
		
		
		/**
		 * A what-1 message runs the command stored in the bundle, and a what-2 message always runs
		 * next. Each case then removes any queued messages with the same what.
		 */
		private Handler mMediaButtonHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg)
    		{
    			// obj holds the context passed to obtainMessage, and the command is read from the
    			// bundle.
    			Context context = (Context)msg.obj;
    			String command = msg.getData().getString("cmd");
				switch (msg.what) {	
					case 1:
						startMusicService(context, command);
						removeMessages(1);
						break;		
					case 2:
							startMusicService(context,CMDNEXT);
						removeMessages(2);
						break;
				}
    		}
    		
    		
    		/*
    		 * 切换播放状态 */
    		private void startMusicService(Context context, String command) 
    		{
    				// An empty command does nothing. Next goes to the play view only when it
    				// exists.
    				if (!DMUtil.isEmpty(command)) {
    					if (CMDNEXT.equals(command)) {
							if (musicPlayView != null) {
								musicPlayView.playNextButtonOnClick(false);
							}
						} else if (CMDPLAY.equals(command)) {
							// Play and pause both go through the same play button handler, so each
							// acts as a toggle.
							musicPlayView.playButtonOnClick(false);
						} else if (CMDPAUSE.equals(command)) {
							musicPlayView.playButtonOnClick(false);
						}
    				}
    		}
    		
    	};
	}
	
	/**
	 * The main-looper handler that receives every message posted by the status receiver and
	 * advances the welcome chain and the page state.
	 */
	class MainRefreshHandler extends Handler{

		public MainRefreshHandler(Looper looper,Callback cal) {
			super(looper,cal);
		}

		@Override
		public void handleMessage(Message msg) {
			// Branches that compare msg.obj expect the action string that the receiver placed
			// there.
			switch(msg.what){
			case MTHdrMessageId.WELCOME_INIT:
				initView();
				break;
			case MTHdrMessageId.WELCOME_START_REFRESH_INFO:
				
				// When the welcome flash is enabled, the welcome background is set before service
				// info is requested again.
				if(FeatureConfig.getWelcom_flash()){
					mWelcomePage.setBackgroundResource(R.drawable.welcome);
				}
				GarvolioFM_UserModel.requestServiceInfo(mContext);
				break;
			case MTHdrMessageId.NETWORK_UNAVAILABLE://Check network state
				String requestErrorTips;
				// A timeout clears the buffering indicator and shows a toast. For any other
				// reason, the current network state is checked: offline shows the settings dialog,
				// a mobile link under Wi-Fi-only shows the limit dialog, and otherwise nothing
				// happens.
				if(msg.obj.equals(Constants.NETWORK_CONNECTION_TIME_OUT)){
					musicPlayView.setPlayBufferStatus(false);
					requestErrorTips = getResources().getString(R.string.app_net_connect_timeout);
					Toast.makeText(mContext, requestErrorTips, Toast.LENGTH_SHORT).show();
				}else if(!NetWork.isNetworkerConnect(mContext)){
					DMUtil.PopUpCheckNetWorkSettingDialog(mContext);
				}else if(NetWork.isNetworkerConnect(mContext) && 
							!NetWork.isWifiNetConnect(mContext) &&
							SystemConfig.isWifiOnly(mContext)){
					DMUtil.PopUpCheckWifiOnlyLimitNetUseDialog(mContext);
				}
				break;
			case MTHdrMessageId.WELCOME_FINISH_GET_SERVICE_INFO:
				if(msg.obj.equals(Constants.SERVICE_INFO_ERROR)){//service info request failed
					mWelcomeProgressBar.setVisibility(View.GONE);
					mWelcomeTipsLayout.setVisibility(View.VISIBLE);
					mWelcomeStateText.setText(getResources().getString(R.string.welcome_state_get_serviceinfo_error));
					// Code 2 arms the retry button to repeat the service-info request.
					mWelcomeProcessState = 2;
					
					if(FeatureConfig.getWelcom_flash()){
						if(!NetWork.isNetworkerConnect(GarvolioFM.this)){
							try {
								// Only with the welcome flash enabled and no network does this
								// wait one second on this thread before setting the welcome
								// background.
								Thread.sleep(1000);
								mWelcomePage.setBackgroundResource(R.drawable.welcome);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}else{ //service info received
					if(!SystemConfig.isEbenChnanel(mContext)){
						// A forced update stops the chain at this point: break skips pre-register,
						// login, the love sync and the homepage request.
						if(FMUpdateDialog.isNeedForceUpdate()){
							FMUpdateDialog.startUpdate(GarvolioFM.this, 
									getResources().getString(R.string.downloading_update_version),
									true);
							break;
						}
					}
					
					// A uid still at "0" triggers pre-registration.
					if(SystemConfig.getUid(mContext).equals("0")){
						GarvolioFM_UserModel.requestPreRegister(mContext);
					}
					if(!SystemConfig.isAutoLoginClient(mContext)){
						// For users without auto login, an abnormal-exit report is sent when the
						// last run did not set the normal-exit flag, and the flag is then cleared.
						// Only the quit message sets it to true again.
						if(!SystemConfig.isLastTimeExitNormal(mContext)){
							GarvolioFM_LogReportModel.exitAbnormalLogReport(mContext);
						}
						SystemConfig.setLastTimeExitNormalFlag(mContext, false);
					}
					
					if(SystemConfig.isAutoLoginClient(mContext)){
						String uNamePass[] = SystemConfig.getLatestUsernamePasswd(mContext);
						// Auto login runs only when both the stored username and password are
						// non-blank after trimming. Otherwise the user is told and auto login is
						// turned off.
						if(uNamePass[0].trim().length()>0 && uNamePass[1].trim().length()>0){
							GarvolioFM_UserModel.requestAutoLogin(
									mContext, 
									uNamePass[0].trim(), 
									uNamePass[1].trim());
						}else{
							Toast.makeText(mContext, getResources().getString(R.string.auto_login_error), Toast.LENGTH_SHORT).show();
							SystemConfig.setAutoLoginClient(mContext, false);
						}
					}
					
					// The love list is synced before the homepage is requested, so the private
					// list is in place before the channel page appears.
					syncLoveInfo();
					GarvolioFM_ListModel.requestHomepage(mContext);
				}
				break;
			case MTHdrMessageId.WELCOME_FINISH_USAGE_STATISTICS:
				if(SystemConfig.getUid(mContext).equals("0")){
					GarvolioFM_UserModel.requestNew_PreRegister(mContext);
				}
				break;
			case MTHdrMessageId.WELCOME_FINISH_GET_OFFICIAL_HOMEPAGE:
				if(msg.obj.toString().equals(Constants.OFFICIAL_HOMEPAGE_ERROR)){
					// Code 5 arms the retry button to repeat the homepage request.
					mWelcomeProgressBar.setVisibility(View.GONE);
					mWelcomeTipsLayout.setVisibility(View.VISIBLE);
					mWelcomeStateText.setText(getResources().getString(R.string.welcome_state_get_radiolist_error));
					mWelcomeProcessState = 5;//the error index 5 is get homepage error
				}else {
					mWelcomeProgressBar.setVisibility(View.GONE);
					mWelcomeTipsLayout.setVisibility(View.GONE);
					String homepageKey = "homepage";
					// The homepage node's child ids are looked up one by one in the node map. If
					// there are no children, fmNodeList stays null.
					FMNodeInfo homepageNode = FMNodeInfoContainer.instance().getfMNodeInfoMap().get(homepageKey);
					if(homepageNode != null){
						ArrayList<FMChildNodeInfo> childList = homepageNode.getfMChildList();
						Map<String,FMNodeInfo> fmNodeMap = FMNodeInfoContainer.instance().getfMNodeInfoMap();
						ArrayList<FMNodeInfo> fmNodeList = null;
						if(childList != null){
							int size = childList.size();
							if(size > 0){
								fmNodeList = new ArrayList<FMNodeInfo>();
								for(int i = 0 ; i < size; i++){
									String childId = childList.get(i).getFmNodeId();
									FMNodeInfo childNodeInfo = fmNodeMap.get(childId);
									fmNodeList.add(childNodeInfo);
								}
							}
						}
						musicchannel.init();
						musicchannel.reflashChannelHomePage(homepageKey,fmNodeList);
						// Child 1 of the outer flipper replaces the welcome content. page becomes
						// 2 because the inner flipper has shown the channel page since
						// initMainPage.
						mMainPage_layout.setDisplayedChild(1);
						page = 2;
					}
					if(!SystemConfig.isEbenChnanel(mContext)){
						if(FMUpdateDialog.isNeedOptionalUpdate()){
							// The optional-update prompt opens automatically only when its
							// auto-tip count is 0, and never for the channel where isEbenChnanel
							// is true.
							if(SystemConfig.getOptionalUpdateAutoTipTimes(mContext) == 0){
								FMUpdateDialog.startUpdate(GarvolioFM.this, 
										getResources().getString(R.string.downloading_update_version), 
										true);
							}
						}
					}
				}
				
				break;
			case MTHdrMessageId.MUSICCHANNEL_FINISH_GET_RADIO_SONGLIST:
				// On success the zid and radio id array is posted again as a play-page message, so
				// playList runs in a later pass of this handler. On error the loading dialog is
				// dismissed.
				if(msg.obj.toString().equals(Constants.RADIO_SONG_LIST_SUCCESS)){
					Message msg2 = new Message();
					msg2.what = MTHdrMessageId.MAINPANEL_CHANGE_TO_SHOW_PLAYPAGE;
					msg2.obj = msg.getData().getStringArray("zIdAndRadioId");
					mMainRefreshHandler.sendMessage(msg2);
				}else{
					removeDialog(DialogID.MUSICCHANNEL_GET_SONGLIST_TIPS);
					Toast.makeText(mContext,  getResources().getString(R.string.musicchannel_get_songlist_error), Toast.LENGTH_LONG).show();
				}	
				break;
			case MTHdrMessageId.MAINPANEL_CHANGE_TO_SHOW_PLAYPAGE:
				// A null obj means the song-list broadcast carried no id array, and this is
				// treated as a failed fetch.
				if(msg.obj == null){
					removeDialog(DialogID.MUSICCHANNEL_GET_SONGLIST_TIPS);
					Toast.makeText(mContext, R.string.musicchannel_get_songlist_error, Toast.LENGTH_SHORT).show();
				}else{
					String zid = ((String [])msg.obj)[0];
					String radioId = ((String [])msg.obj)[1];
					playList(zid, radioId);
				}
				break;
			case MTHdrMessageId.IRADIO_SEARCH:
				if(msg.obj.toString().equals(Constants.RADIO_SEARCH_SUCCESS)){
					// Results are read from the search container under the key "fmsongsearch". A
					// missing entry gives the view a null list.
					FMSongSearchContainer.FMSearchResultStru searchResult = FMSongSearchContainer.Instance().getMaps().get("fmsongsearch");
					if(searchResult != null){
						musicSearchView.setSongs((ArrayList)searchResult.getSearchedRadioList());
					}else{
						musicSearchView.setSongs(null);
					}
					musicSearchView.refresh();
				}else{
					Toast.makeText(GarvolioFM.this, getResources().getString(R.string.myprivate_get_search_error), Toast.LENGTH_SHORT).show();
					musicSearchView.reinitSearchContentLayout();
				}
				// The search dialog is removed on success and on failure alike.
				removeDialog(DialogID.MUSICSEARCH_GET_SONGLIT_TIPS);
				break;
			case MTHdrMessageId.MAINPANEL_CHANGE_TO_SHOW_MYPRIVATEPAGE:
				gotoMyPrivatePage();
				break;
			case MTHdrMessageId.SERVICE_REFRESH_PLAYERVIEW:
				musicPlayView.setSongId(msg.getData().getString("SONG_ID"));
				musicPlayView.setIndex(msg.getData().getInt("PLAY_ID"));
				musicPlayView.refresh();
				break;
			case MTHdrMessageId.LONG_CANCEL:
				gotoMyPrivatePage();
				break;
			case MTHdrMessageId.LONG_SUCCESSED:
				String userName = SystemConfig.getLatestUsernamePasswd(GarvolioFM.this)[0];
				try {
					// After login, a non-private radio that is playing is added to the recent
					// table under the uid, provided it is in the detail map. The history view is
					// then reloaded.
					if(IService.isPlaying() && !MediaService.radioID.equals(SystemStru.PRIVATE_RADIOID))
					{
						FMListDetailInfo radioInfo = FMListDetailContainer.instance().getfMListDetailInfoMap().get(MediaService.radioID);
						if(radioInfo != null){
							ListDataResolver.instance(mContext).insertOneRecentRadioUnderUserName(radioInfo, SystemConfig.getUid(mContext));
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(userName != null)
				{
					ArrayList<FMListDetailInfo> list = ListDataResolver.instance(mContext).queryAllRecentRadioByUserName(SystemConfig.getUid(mContext));
					historyView.setList(list);
				}
				else{
					historyView.setList(null);
				}					
				historyView.reflash();
				// The love-button refresh is queued behind this message instead of being run
				// inline.
				sendEmptyMessage(MTHdrMessageId.REFRESH_LOGIN_LOVE_BUTTON);
				break;
				
			case MTHdrMessageId.SERVICE_REQUEST_MORE_SONGS:
				String[] moreInfo;
				moreInfo = (String[])msg.obj;
				// obj is the radioMoreInfo array: index 1 is the radio id and index 2 is the start
				// index as text, which Integer.parseInt converts and which throws
				// NumberFormatException if it is not numeric.
				if(msg.obj == null){
					break;
				}else {
					if (fMSongListContainer.getfMSongListMap().get(moreInfo[1]) != null) {
						List<FMSongDetailInfo> radioSonglist = fMSongListContainer.getfMSongListMap().get(moreInfo[1]).getFMSongList();
						// The songs from the start index to the end are shuffled through a subList
						// view and sent to the service. For example, with 20 songs and a start of
						// 15, songs 15 to 19 are shuffled and added. A start of 20 or more adds
						// nothing.
						int moreStartIndex = Integer.parseInt(moreInfo[2]);
						if (moreStartIndex < radioSonglist.size()) {
							List<FMSongDetailInfo> morelist = radioSonglist.subList(moreStartIndex, radioSonglist.size());
							disorderingTheGivenPartSonglist(morelist);
							MediaService.addMoreSong(morelist);
						}
					}
				}
				
				break;
			case MTHdrMessageId.DUOMIFM_QUIT_APP:
				// A normal quit sets the exit flag checked on the next start, closes sleep mode
				// and clears the running flag before finish, which leads on to onDestroy.
				SystemConfig.setLastTimeExitNormalFlag(mContext, true);
				FMSleepModeView.closeSleepMode();
				GarvolioFMApplication.applictionRuning = false;
				finish();
				break;
			case MTHdrMessageId.UPDATE_PLAYLIST:
				// A toast appears only when the service has no song list or an empty one.
				if(MediaService.songList == null || MediaService.songList.size() ==0){
					Toast.makeText(mContext, R.string.yetsongs, Toast.LENGTH_SHORT).show();
				}
				break;
			case MTHdrMessageId.ANDROID_NETWORK_CONNECTIVITY_CHANGE:
				// The toast names the connection type only when a network is present.
				if(NetWork.isNetworkerConnect(mContext)){
					if(NetWork.isWifiNetConnect(mContext)){
						Toast.makeText(mContext, getResources().getString(R.string.network_current_use_wifi), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, getResources().getString(R.string.network_current_use_operators), Toast.LENGTH_SHORT).show();						
					}
				}	
				break;
			case MTHdrMessageId.REFRESH_LOGIN_LOVE_BUTTON:
				// The love button is refreshed only when the service holds a song list.
				if(MediaService.songList != null){
					musicPlayView.refreshSave();
				}
				break;
			case MTHdrMessageId.SERVICE_REFRESH_CURRENTPOSITION:
				if(musicPlayView != null){
					// The buffering indicator is cleared only when the service reports buffering
					// complete. The position and duration are always passed on.
					boolean ok = msg.getData().getBoolean(Constants.PLAYER_BUFFERING_OK);
					if(ok)
						musicPlayView.setPlayBufferStatus(false);
					musicPlayView.setCurrentPosition(msg.getData().getInt(
								Constants.SERVICE_REFRESH_CURRENTPOSITION),
								msg.getData().getInt(
										Constants.SERVICE_REFRESH_DURATION));
				}
				break;
			case MTHdrMessageId.PRIVATE_LIST_PLAYDONE:
				ArrayList<FMSongDetailInfo> list = 
						LoveListResolver.queryPlayableSongsByUid(mContext, SystemConfig.getUserId(mContext));
				if(list != null && list.size()> 0){
					try {
						musicPlayView.setRefreshFlag(true);
						// The private radio is restarted from the playable love songs in the local
						// database. If there are none, a toast is shown instead.
						IService.play(list,SystemStru.PRIVATE_RADIOID,"204");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(mContext, R.string.yetsongs, Toast.LENGTH_SHORT).show();
				}
				break;
			case MTHdrMessageId.OFFICIAL_RADIO_LIST_FINISH_GET:
					// The node-list dialog is removed before the result is checked, so it closes
					// on success and on error.
					removeDialog(DialogID.MUSICCHANNEL_GET_LISTNODE_TIPS);
					if(msg.obj.toString().equals(Constants.OFFICIAL_RADIO_LIST_ERROR)){
						Toast.makeText(mContext,  getResources().getString(R.string.musicchannel_get_radiolist_error), Toast.LENGTH_LONG).show();
					}else{
						// The child nodes of the returned node are resolved the same way as the
						// homepage's. A missing node or an empty child list passes null to
						// reflashContent.
						String nodeId = msg.getData().getString("nodeId");
						Map<String,FMNodeInfo> fmNodeMap = FMNodeInfoContainer.instance().getfMNodeInfoMap();
						FMNodeInfo nodeInfo = fmNodeMap.get(nodeId);
						ArrayList<FMNodeInfo> fmNodeList = null;
						if(nodeInfo != null){
							ArrayList<FMChildNodeInfo> childList = nodeInfo.getfMChildList();
							if(childList != null){
								int size = childList.size();
								if(size > 0){
									fmNodeList = new ArrayList<FMNodeInfo>();
									for(int i = 0 ; i < size; i++){
										String childId = childList.get(i).getFmNodeId();
										FMNodeInfo childNodeInfo = fmNodeMap.get(childId);
										fmNodeList.add(childNodeInfo);
									}
								}
							}
						}
						musicchannel.reflashContent(nodeId,fmNodeList);
					}
				break;
				
			}
		}
		
	}
}
