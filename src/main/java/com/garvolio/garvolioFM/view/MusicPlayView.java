/*
 * Runs the player screen: it shows the current song's title, time and album art, and turns taps
 * and swipes into play, pause, next, like, unlike and delete actions on the song at
 * `MediaService.songList.get(index)`. `init()` inflates the layout and wires every listener, so it
 * must run before any other method, because all view fields stay null until then. Network work
 * runs on background threads (`DeleteSong`, `UpdateThread`, the song-info thread and the favourite
 * threads), and each thread reports back by posting codes to `handler` or `myHandler`, which
 * update the views on the UI thread. Several fields are static, so `index`, `curRadioId`,
 * `removeSong`, the love button and the title view are shared by every instance.
 */
package com.garvolio.garvolioFM.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.garvolioFM.GarvolioFM;
import com.garvolio.garvolioFM.GarvolioFMSongInfo;
import com.garvolio.garvolioFM.GarvolioFM_ReLogin;
import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.appwidget.GarvolioFM_AppWidget;
import com.garvolio.garvolioFM.bean.FMSongDetailInfo;
import com.garvolio.garvolioFM.bean.FMSongExpandInfo;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMSongListInfo;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.SystemStru;
import com.garvolio.garvolioFM.config.WeiboConfig;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.db.LoveListResolver;
import com.garvolio.garvolioFM.media.MediaService;
import com.garvolio.garvolioFM.media.Player;
import com.garvolio.garvolioFM.model.GarvolioFM_CollectModel;
import com.garvolio.garvolioFM.model.GarvolioFM_ExpandInfo;
import com.garvolio.garvolioFM.model.GarvolioFM_SyncModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.protocol.ParseProtocol;
import com.garvolio.garvolioFM.util.AnimationUtil;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.Constants.CustomDialogId;
import com.garvolio.garvolioFM.util.DMUtil;
import com.garvolio.garvolioFM.util.Log;
import com.garvolio.garvolioFM.weibo.SinaWeiBoBindLoginTask;
import com.garvolio.garvolioFM.weibo.SinaWeiboTask;
import com.garvolio.garvolioFM.weibo.TaskCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 音楽再生画面を表し、再生・お気に入り・削除・スワイプ操作を担当するクラス。
 */
public class MusicPlayView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**ログ用タグ*/
	private static String TAG = "MusicPlayView";
	
	/** 削除ボタン*/
	private Button btn_playview_delete;
	/** 次の曲を再生*/
	private Button btn_playview_next;
	/** お気に入り*/
	private static Button btn_playview_love;
	/** 情報ボタン*/
	private Button btn_playview_info;
	/** 再生/停止ボタン*/
	private ImageButton btn_playview_play;
	
	/** 音量表示のSeekBar*/
	public SeekBar sb_playview_process;
	/** バッファリング中の表示*/
	public static TextView tv_playview_buffering; 
	/** 曲名と歌手名の表示*/
	private static TextView tv_playview_singer;
	/** ラジオ名と再生時間*/
	private TextView tv_playview_title, tv_playview_time;
	/** アルバム画像とその反射*/
	private ImageView iv_playview_album,album_shadow;
	/** 読み込み中のプログレスバー*/
	private ProgressBar pb;

	/**
	 * Set to true by `setRefreshFlag(true)` and by `DeleteSong` after a delete succeeds;
	 * `refresh()` sets it back to false once the screen has been rebuilt.
	 */
	private boolean playerneedRefresh=false;
		
	/** アルバム画像*/
	private Bitmap bitmap_album;
	/** お気に入りから外した曲*/
	private static FMSongDetailInfo removeSong=null;
	/** 再生中の曲のインデックス*/
	public static int index=0;
	/** 再生ボタンの背景*/
	private RelativeLayout play_bg;
	/** ボタン操作時の影*/
	private ImageView iv_button_shadow = null;
	/** 拡張音楽情報*/
	private FMSongExpandInfo expandinfo=null;	
	/** 再生する曲がないかどうか*/
	public static boolean nonePlay = true;
	/** 削除を許可するかどうか*/
	private boolean keyEnabled = true;
	/** 現在の曲のあるFMラジオID*/
	private static String curRadioId = null;
	/** 曲情報を取得するスレッド*/
	private Thread songInfoThread = null;
	/**ホーム画面ウィジェット*/
    private GarvolioFM_AppWidget mApp;

	/**音量制御*/
	private AudioManager amanager;
	
	/**
	 * The context passed to the constructor, used for system services, resources, dialogs,
	 * broadcasts, starting activities and every `SystemConfig` preference read.
	 */
	private Context context;
	
	/**表示中のダイアログ*/
	private FMCustomDialog dialog;
	/**待機ダイアログ*/
	private FMCustomDialog waitDialog=null;

	/**ダイアログ区別の変数*/
    private final int customDialog_delete_login = 0,customDialog_delete_delete = 5,customDialog_love_login = 1,
    customDialog_sina_login =2, customDialog_sina_bind = 3,customDialog_sina_share = 4;
    
    /**シナユーザー情報のAsyncTask*/
	private SinaWeiBoBindLoginTask bindLoginTask;
	/**シナウェイボーへの投稿タスク*/
	private SinaWeiboTask sinaTask;
	
	/**
	 * Message codes for `handler`, also posted through `saveSong`. The values 26 and 27 do not
	 * clash with the private codes 0–3 and 28–30, so all of them can share one switch.
	 */
	final static public int DELETE_LOVESONG_LOSE = 27;
	final static public int DELETE_LOVESONG_SUCCESS = 26;
	
	/** 曲削除スレッド*/
	private DeleteSong deleteThread;
	/** アルバム画像取得スレッド*/
	private UpdateThread albumThread;
	
	/**
	 * Codes handled by `handler`: `UPDATECONTROL` fades in a loaded album bitmap, `DOOK` and
	 * `DOLOSE` report the outcome of a save or delete (`msg.obj` tells which), and `NOIMAGE`
	 * restores the default art and hides the spinner.
	 */
	private static final int UPDATECONTROL = 0;
	private static final int DOOK = 1;
	private static final int DOLOSE = 2;
	private static final int NOIMAGE = 3; 
	/**
	 * `REFRESH_DEFAULT_INFO` broadcasts `ALL_PLAY_DONE`; `RESET_BUTTON` and `RESET_DELETE` disable
	 * the buttons, run the shadow animation and then play the next song or delete the current one.
	 */
	private static final int REFRESH_DEFAULT_INFO = 28;
	private static final int RESET_BUTTON = 29;
	private static final int RESET_DELETE = 30;
	
	/**表示中の曲名*/
	private String singerString = null;
	
	/**
	 * Created in `init()` and handed to `FMSleepModeView`; its callback switches the play button
	 * to the paused look.
	 */
	private FMSleepModeView.OnResetPlayStateListener resetPlayStateListener = null;

	/**
	 * Each constructor only stores the context. Nothing is inflated here, so `init()` has to be
	 * called before the view is used.
	 */
	public MusicPlayView(Context context) {
		super(context);
		this.context = context;
	}

	public MusicPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MusicPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * お気に入りボタンの表示を設定
	 */
	private void setLoveButtonStatus(boolean love){
		// Changes only the drawable and the home-screen widget, not the tag. Callers set the tag
		// to "1" or "0" themselves, and `likesong`, `DeleteSong` and `setCurrentPosition` read the
		// liked state from that tag.
		if(love){
			btn_playview_love.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_favorites_f));
			mApp.setLikeButton(context, true);
		}else{
			btn_playview_love.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_favorites));
			mApp.setLikeButton(context, false);
		}
	}
	
	/**再生ボタンを設定*/
	public void setplayButtonStatus(boolean play){
		// `true` shows the play icon (nothing playing) and `false` shows the suspend icon
		// (playing). The animation runs only when `Player`'s pause state still differs from the
		// target. Example: `playButtonOnClick` calls `setplayButtonStatus(true)` before
		// `pause(true)`, so `isPausing()` is still false and the full fade starts. A periodic call
		// from `setCurrentPosition(…)` during playback passes `false` while `isPausing()` is
		// false, so nothing animates.
		if (play) 
		{
			btn_playview_play.setBackgroundResource(R.drawable.playview_play);
			if (!Player.isPausing())
			{
				// Every control is disabled here; only the `onAnimationEnd` of the animation
				// started next enables them again with `setButtonEnable(1)`.
				setButtonEnable(0);
				setAnimationButton(R.id.btn_playview_play);
			}
			mApp.setPlayButton(context, true);
		}
		else 
		{
			btn_playview_play.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.play_suspend));
			if (Player.isPausing())
			{
				setButtonEnable(0);
				setAnimationButton(R.id.play_background);
			}
			mApp.setPlayButton(context, false);
		}
	}
	
	/**再生ボタンを設定*/
	public void setplayButtonStatus2(){
		// Unlike `setplayButtonStatus(true)`, this always runs the full fade-in on `play_bg`,
		// whatever the player state. It does not disable the buttons first.
		btn_playview_play.setBackgroundResource(R.drawable.playview_play);
		setAnimationButton(R.id.btn_playview_play);
		mApp.setPlayButton(context, true);
	}
	
	/**一時停止中でなければ再生ボタンの表示に戻す*/
	public void setPlayButtonGone()
	{
		// Treats a missing `MediaPlayer` the same as "not paused", showing the play icon and
		// fading `play_bg` out. If the player is paused, the view is left unchanged.
		if(Player.mediaPlayer==null || !Player.isPausing()) 
		{
			btn_playview_play.setBackgroundResource(R.drawable.playview_play);
			setAnimationButton(R.id.play_background);
		}
	}
	
	/**再生状態に合わせてボタンの表示を設定*/
	public void setPlayButtonAutoPlayGone()
	{
		// Shows the suspend icon only when a player exists and is paused, otherwise the play icon.
		// In both cases it then fades `play_bg` out.
		if(Player.mediaPlayer!=null && Player.isPausing()) 
		{
			btn_playview_play.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.play_suspend));
		}
		else
		{
			btn_playview_play.setBackgroundResource(R.drawable.playview_play);
		}
		setAnimationButton(R.id.play_background);
	}
	
	/**UIの状態を初期設置*/
	public void initViewState()
	{
		// Restores the start-up look: zero time, play icon, love off, the fixed greeting text and
		// the bundled default album art and reflection.
		tv_playview_time.setText("00:00/00:00");
		setplayButtonStatus(false);
		setLoveButtonStatus(false);
		tv_playview_singer.setText("欢迎使用");
		iv_playview_album.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album1_2));
		album_shadow.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album_4));
	}
	
	public void init()
	{
		// Starts with no playable song, so taps on play show the "no songs" toast until
		// `refresh()` clears the flag.
		nonePlay = true;
		
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.playview, this);
        // The widget singleton has to be set before the first `setplayButtonStatus` or
        // `setLoveButtonStatus` call, because both mirror their state to it. That includes the
        // call at the end of this method.
        mApp = GarvolioFM_AppWidget.getInstance();
		tv_playview_title = (TextView) findViewById(R.id.tv_playview_title);
		tv_playview_singer = (TextView) findViewById(R.id.tv_playview_singer);
		tv_playview_time = (TextView) findViewById(R.id.tv_playview_time);
		tv_playview_buffering = (TextView) findViewById(R.id.play_buffering);
		btn_playview_info = (Button)findViewById(R.id.btn_playview_information);
		iv_playview_album = (ImageView)findViewById(R.id.iv_playview_album);
		album_shadow = (ImageView)findViewById(R.id.album_shadow);
		play_bg = (RelativeLayout)findViewById(R.id.play_background);
		btn_playview_play = (ImageButton)findViewById(R.id.btn_playview_play);
		btn_playview_love = (Button)findViewById(R.id.btn_playview_love);
		btn_playview_delete = (Button)findViewById(R.id.btn_playview_delete);
		btn_playview_next = (Button)findViewById(R.id.btn_playview_next);
		sb_playview_process = (SeekBar)findViewById(R.id.pb_playview_prgoress);
		iv_button_shadow = (ImageView)findViewById(R.id.iv_button_shadow);
		pb = (ProgressBar)findViewById(R.id.pb_playview_wait);
		
		amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The bar is scaled to the music stream's own range. Example: with a maximum of 15 and a
		// current volume of 7, the bar is set to 7 of 15, so each bar step equals one system
		// volume step.
		sb_playview_process.setMax(amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		sb_playview_process.setProgress(amanager.getStreamVolume(AudioManager.STREAM_MUSIC));
		sb_playview_process.setOnSeekBarChangeListener(this);
		
		btn_playview_delete.setOnClickListener(this);
		btn_playview_info.setOnClickListener(this);
		btn_playview_love.setOnClickListener(this);
		btn_playview_next.setOnClickListener(this);
		btn_playview_play.setOnClickListener(this);
		
		// When the sleep mode resets playback, this listener shows the paused state. The null
		// check guards against the callback firing before the views exist.
		resetPlayStateListener = new FMSleepModeView.OnResetPlayStateListener()
		{
			public void resetPlayState()
			{
				if (btn_playview_play != null)
				{
					setplayButtonStatus(true);
				}
			}
		};
		FMSleepModeView.setResetPlayStateListener(resetPlayStateListener);
		
		/**アルバム画像を横にスワイプすると次の曲、タップすると再生/一時停止*/
		iv_playview_album.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A horizontal gesture is measured only between ACTION_DOWN and ACTION_UP.
				// Example: down at x=50, up at x=200 gives 150 > 100, so the next song plays. Down
				// at 50 and up at 55 gives 5 < 10, so play and pause toggle. A move of 10 to 100
				// pixels does nothing.
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN :
						touch_album_first_x = event.getX();
						break;
					case MotionEvent.ACTION_UP :
						touch_album_last_x = event.getX();
						if(Math.abs(touch_album_first_x - touch_album_last_x) > 100){
							playNextButtonOnClick(false);
						}else if(Math.abs(touch_album_first_x - touch_album_last_x) < 10){
							// A tap toggles playback only if the shared song list has entries;
							// otherwise the user gets the "no songs" toast.
							if(MediaService.songList!=null&&MediaService.songList.size()>0){
								playButtonOnClick(false);
							}else
								Toast.makeText(context, context.getString(R.string.yetsongs), Toast.LENGTH_SHORT).show();
						}
						break ;
				}
				// Returning true consumes every touch event, so the album image never gets a
				// normal click.
				return true;
			}
		});
		
		// Shows the paused look at start-up; `Player` decides whether the fade animation runs.
		setplayButtonStatus(true);
	}
	
	private float touch_album_first_x = 0, touch_album_last_x = 0;
	
	/**ラジオ名を設定*/
	public void setRadioName(String name)
	{
		tv_playview_title.setText(name);
	}

	/**
	 * Static, so the 500 ms guard is shared by all instances and is counted from the last accepted
	 * click.
	 */
	private static long clickTime = 0;
	
    public void onClick(View v) {
        long time = System.currentTimeMillis();
		// A click less than 500 ms after the last accepted one is dropped without any action.
		// Example: clicks at 0, 400 and 800 ms run at 0 and 800 only, because the click at 400
		// does not move `clickTime`.
		if (time - clickTime < 500) 
		{

		}
		else
		{
			clickTime = time;

			switch(v.getId()){
				case R.id.btn_playview_information :
					
					// The info screen opens only once a song list exists. If the extended info has
					// not been loaded yet, it receives an empty bundle under "expandinfo".
					if (MediaService.songList != null) 
					{
						Intent intent = new Intent(); 
						intent.setClass(context, GarvolioFMSongInfo.class);
						Bundle bundle = new Bundle();
						
						if (expandinfo != null) 
						{
							bundle.putSerializable("info", expandinfo);
						}
						intent.putExtra("expandinfo", bundle);
						context.startActivity(intent);
					}
					else
					{
						Toast.makeText(context, context.getString(R.string.yetsongs), Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_playview_play:
					playButtonOnClick(false);
					break;
				case R.id.btn_playview_love :
					likesong(false);
					break;
				case R.id.btn_playview_delete :
					deleteKeyClick(false);
					break;
				case R.id.btn_playview_next :
					playNextButtonOnClick(false);
					break;
				default:
					break;
			}
		}
	}

	/**FMラジオIDを設定*/
	public void setCurRadioId(String radioId){
		curRadioId = radioId;
	}
	
	/**FMラジオIDを取得*/
	public String getCurRadioId(){
		return curRadioId;
	}
	
	/**お気に入りボタンの実装*/
	public void likesong(boolean widget){
		// When the call comes from the home-screen widget, the app is first brought to its player
		// screen, so the dialog that follows is shown there.
		if(!NetWork.isNetworkerConnect(context)){
			if(widget){
				context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_ACTIVITY));
				GarvolioFM.changetToPlayer();
			}
			DMUtil.PopUpCheckNetWorkSettingDialog(context);
		}else{
			if(MediaService.songList==null||MediaService.songList.size()==0){
				Toast.makeText(context, context.getString(R.string.yetsongs), Toast.LENGTH_SHORT).show();
				return;
			}
		
			// Only an auto-login client can change favourites. Everyone else goes to the login
			// prompt branch below.
			if (SystemConfig.isAutoLoginClient(context)) 
			{
				if(MediaService.songList==null||MediaService.songList.size()==0){
					Toast.makeText(context, context.getString(R.string.yetsongs), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Shows a one-time hint for stations other than the private (favourites) station.
				// The "y"/"n" flag is stored per user under the user id plus "love", and is set to
				// "n" right after the toast.
				if(curRadioId!=null&&!curRadioId.trim().equals(SystemStru.PRIVATE_RADIOID)
						&&SystemConfig.getLoveLoginPrompt(context,
								SystemConfig.getUserId(context).trim()
								+ "love").trim().equals("y")){
					Toast.makeText(context, context.getString(R.string.loveloginprompt), Toast.LENGTH_SHORT).show();
					SystemConfig.setLoveLoginPrompt(context, SystemConfig.getUserId(context).trim()
							+ "love", "n"); 
				}
				
				// Continues if the current index is inside a non-empty list, or if the favourites
				// are empty in the database while a removed song is still waiting to be re-added.
				if(MediaService.songList!=null&&MediaService.songList.size()>0&&index<MediaService.songList.size()||
						MediaService.songList!=null&&LoveListResolver.getCount(context, SystemConfig.getUserId(context))==0&&
						removeSong!=null){

					// Rebuilds the private-station list from the database, so the check below
					// compares against what is stored now and not against an older cached list.
					FMSongListInfo loveList = new FMSongListInfo();
					loveList.setFMSongList(LoveListResolver.querySongInfoByUid(context, SystemConfig.getUserId(context)));
			        FMSongListContainer.instance().getfMSongListMap().put(SystemStru.PRIVATE_RADIOID, loveList);
					
					ArrayList<FMSongDetailInfo> songs = new ArrayList<FMSongDetailInfo>();
					songs.clear();
					songs.addAll(FMSongListContainer.instance().
							getfMSongListMap().get(SystemStru.PRIVATE_RADIOID).getFMSongList());
					
					// Tag "1" means the current song is liked, so this tap removes it from the
					// favourites.
					if(btn_playview_love.getTag()!=null&&btn_playview_love.getTag().toString().trim().equals("1")){
					//お気に入り済みなので、お気に入りから外す
						for(int i=0;i<songs.size();i++){
							if(MediaService.songList.get(index).getFMSongId().trim().
									equals(songs.get(i).getFMSongId().trim())){

								// The button stays disabled until `myHandler` handles one of the
								// result codes posted by the thread.
								btn_playview_love.setEnabled(false);
								
								// Remembering the removed song lets the next tap on the same song
								// take the re-add path that ends in code 333333.
								removeSong = songs.get(i);
								
								new Thread(){
									public void run() {
										// Runs off the UI thread. A parsed success posts 444444
										// and any failure posts 222222, so the UI is only changed
										// on the handler's thread.
										String xml = GarvolioFM_CollectModel.delFavor(context, MediaService.songList.get(index).getFMSongId());

										boolean isSuccess = ParseProtocol.parseFavor(context, xml);
										if(isSuccess)
											myHandler.sendEmptyMessage(444444);
										else 
											myHandler.sendEmptyMessage(222222);
									};
								}.start();
								
								// Stops after the first match. If the song is not found, no thread
								// starts and the button stays enabled.
								return ;
							}

						}
					}else {
					//お気に入りに追加する
						if ((LoveListResolver.getCount(context, SystemConfig.getUserId(context)))>=0&&removeSong==null){
							btn_playview_love.setEnabled(false);
							
							new Thread(){
								public void run() {
									String xml = GarvolioFM_CollectModel.addFavor(context, MediaService.songList.get(index).getFMSongId());

									Log.d(TAG, xml);

									boolean isSuccess = ParseProtocol.parseFavor(context, xml);
									if(isSuccess)
										myHandler.sendEmptyMessage(111111);
									else 
										myHandler.sendEmptyMessage(222222);
								};
							}.start();
							

						}else if ((LoveListResolver.getCount(context, SystemConfig.getUserId(context)))>=0&&removeSong!=null) {
						//外した曲をお気に入りに戻す
							btn_playview_love.setEnabled(false);
							
							// A song unliked earlier on this screen is added back by its own id.
							// Success posts 333333, which also clears `removeSong`.
							new Thread(){
								public void run() {
									String xml = GarvolioFM_CollectModel.addFavor(context, removeSong.getFMSongId());

									Log.d(TAG, xml);
									
									boolean isSuccess = ParseProtocol.parseFavor(context, xml);
									if(isSuccess)
										myHandler.sendEmptyMessage(333333);
									else 
										myHandler.sendEmptyMessage(222222);
								};
							}.start();

						}
					}
				}
				
			}
			else { 

				// For users who are not logged in, the login or register dialog appears while the
				// stored love prompt flag is "y". The dialog's dismiss listener sets it to "n", so
				// later taps show only the "not logged in" toast.
				if (SystemConfig.getLovePrompt(context).trim().equals("y")) 
				{
					LayoutInflater inflate = (LayoutInflater) context. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflate.inflate( R.layout.prompt, null);
					final TextView textView = (TextView) view.findViewById(R.id.tv_prompt);
					textView.setText(R.string.loveprompt);
					
					if(widget){
						context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_ACTIVITY));
						GarvolioFM.changetToPlayer();
					}
					showCustomDialog(customDialog_love_login);
				}
				else 
				{
					Toast.makeText(context, context.getString(R.string.yetlogin), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 削除ボタンを実現
	 */
	public void deleteKeyClick(boolean widget){
		// Follows the same checks as `likesong`: no network opens the network-settings dialog, and
		// a user who is not auto-logged-in gets the login prompt or a toast.
		if(!NetWork.isNetworkerConnect(context)){
			if(widget){
				context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_ACTIVITY));
				GarvolioFM.changetToPlayer();
			}
			DMUtil.PopUpCheckNetWorkSettingDialog(context);
		}
		
		else if (SystemConfig.isAutoLoginClient(context)) 
		{
			// Continues if the current index is inside a non-empty list, or if the list is
			// non-empty, the favourites are empty and a removed song is pending. Otherwise the "no
			// songs" toast is shown.
			if(MediaService.songList!=null&&MediaService.songList.size()>0&&index<MediaService.songList.size()||
					MediaService.songList!=null&&MediaService.songList.size()!=0&&
					LoveListResolver.getCount(context, SystemConfig.getUserId(context))==0&&removeSong!=null) {
				// The first delete per user asks for confirmation (flag key: user id plus
				// "delete"). After that the delete runs at once through `RESET_DELETE`.
				if (SystemConfig.getDeleteLoginPrompt(
						context, SystemConfig.getUserId(context).trim()
						+ "delete").trim().equals("y")) {
					if(widget){
						context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_ACTIVITY));
						GarvolioFM.changetToPlayer();
					}
					showCustomDialog(customDialog_delete_delete);
					
				} else {
					if (MediaService.songList.size()!=0) {
						handler.sendEmptyMessage(RESET_DELETE);
					} else if (MediaService.songList.size() == 0&&curRadioId.trim().equals(SystemStru.PRIVATE_RADIOID)) {
						Toast.makeText(context, context.getString(R.string.yetsave), Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}else{
				Toast.makeText(context, context.getString(R.string.yetsongs), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{

			// Not logged in: while the delete prompt flag is "y", the login or register dialog is
			// shown; once it has been dismissed, only a toast remains.
			if (SystemConfig.getDeletePrompt(context).trim().equals("y")) {
				LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflate.inflate(R.layout.prompt, null);
				if(widget){
					context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_ACTIVITY));
					GarvolioFM.changetToPlayer();
				}
				showCustomDialog(customDialog_delete_login);
			}
			else 
			{
				Toast.makeText(context, context.getString(R.string.yetlogin), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**音楽シナウェイボーのシェア*/
	private void shareKeyClick(boolean widget) 
	{
		// Share flow: network check first, then a logged-in user with an empty token or secret
		// gets the account-bind dialog. A user with both gets the share dialog if a song is
		// loaded, and a user who is not logged in gets the login prompt.
		if(!NetWork.isNetworkerConnect(context))
		{
			if(widget){
				context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_ACTIVITY));
				GarvolioFM.changetToPlayer();
			}
			DMUtil.PopUpCheckNetWorkSettingDialog(context);
		}
		else if (SystemConfig.isAutoLoginClient(context))
		{
			if("".equals(WeiboConfig.getToken(context)) || "".equals(WeiboConfig.getSecret(context)))
			{
				showCustomDialog(customDialog_sina_bind);												//SINAアカウントのログインダイアログ
				return;
			}
			if(MediaService.songList!=null&&MediaService.songList.size()!=0){
				showCustomDialog(customDialog_sina_share);
			}else{
				Toast.makeText(context, context.getString(R.string.yetsongs), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			showCustomDialog(customDialog_sina_login);												//ログインしていないお知らせダイアログ
		}
	}
	
	/**ダイアログを表示*/
	private void showCustomDialog(int id) {
		
		// Each case replaces the `dialog` field. The shared listeners (`loginListener`,
		// `registerListener`, `sina_bt`, `sina_share`) act on that field, so they always work on
		// the dialog opened last.
		switch (id) {
		case customDialog_delete_login:
			dialog = new FMCustomDialog(context,CustomDialogId.BOTH_BUTTON_DIALOG);
			dialog.show();
			// Dismissing the dialog in any way stores "n", so this login prompt appears only once.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SystemConfig.setDeletePrompt(context, "n");
				}
			});
			dialog.setMessage(R.string.deleteprompt);
			
			dialog.buttonSetListener(R.id.both_dialog_button_1, loginListener);
			dialog.buttonSetListener(R.id.both_dialog_button_2, registerListener);
			
			break;
		case customDialog_delete_delete:
			dialog = new FMCustomDialog(context,CustomDialogId.BOTH_BUTTON_DIALOG);
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SystemConfig.setDeleteLoginPrompt(context,
							SystemConfig.getUserId(context).trim()
							+ "delete", "n");
				}
			});
			dialog.setMessage(R.string.deleteloginprompt);
			// Both buttons mark the per-user delete prompt as seen, so the confirmation is never
			// shown again. Only button 2 goes on to delete.
			dialog.setButton(R.id.both_dialog_button_1, R.string.canceldelete,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SystemConfig.setDeleteLoginPrompt(context,
							SystemConfig.getUserId(context).trim()
							+ "delete", "n");
					dialog.dismiss();
				}
			});
			dialog.setButton(R.id.both_dialog_button_2, R.string.neverplay,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SystemConfig.setDeleteLoginPrompt(context,
								SystemConfig.getUserId(context).trim()
								+ "delete", "n");
						dialog.dismiss();

						// Starts the delete through `handler`, so the button lock and animation
						// run on the UI thread before `deleteSong()`.
						if (MediaService.songList.size()!=0) {
							handler.sendEmptyMessage(RESET_DELETE);
						} else if (MediaService.songList.size() == 0&&curRadioId.trim().equals(SystemStru.PRIVATE_RADIOID)) {
							Toast.makeText(context, context.getString(R.string.yetsave), Toast.LENGTH_SHORT).show();
							return;
						}
					}
				});
			break;
		case customDialog_love_login:
			dialog = new FMCustomDialog(context,CustomDialogId.BOTH_BUTTON_DIALOG);
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SystemConfig.setLovePrompt(context, "n");
				}
			});
			dialog.setMessage(R.string.loveprompt);
			dialog.buttonSetListener(R.id.both_dialog_button_1, loginListener);
			dialog.buttonSetListener(R.id.both_dialog_button_2, registerListener);
			break;
		case customDialog_sina_login:
			dialog = new FMCustomDialog(context,CustomDialogId.BOTH_BUTTON_DIALOG);
			dialog.show();
			dialog.setMessage(R.string.sina_tip);
			dialog.buttonSetListener(R.id.both_dialog_button_1, loginListener);
			dialog.buttonSetListener(R.id.both_dialog_button_2, registerListener);
			break;
		case customDialog_sina_bind:
			dialog = new FMCustomDialog(context,CustomDialogId.SINA_BIND_DIALOG);
			dialog.show();
			dialog.setUserName(context);
			dialog.buttonSetListener(R.id.sina_login_button, sina_bt);
			break;
		case customDialog_sina_share:
			dialog = new FMCustomDialog(context,CustomDialogId.SINA_SHARE_DIALOG);
			dialog.show();
			dialog.buttonSetListener(R.id.sina_share_button, sina_share);
			
			// The share dialog's title is "singer - song name" for the song at the current index.
			String name = MediaService.songList.get(index).getFMSongSinger();
			String song = MediaService.songList.get(index).getFMSongName();
			dialog.setShareTitle(name+" - "+ song);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the login screen in "login" mode and closes the dialog that launched it;
	 * `registerListener` below does the same with "register".
	 */
	private View.OnClickListener loginListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, GarvolioFM_ReLogin.class);
			intent.putExtra("select", "login");
			context.startActivity(intent);
			dialog.dismiss();
		}
	};
	
	private View.OnClickListener registerListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, GarvolioFM_ReLogin.class);
			intent.putExtra("select", "register");
			context.startActivity(intent);
			dialog.dismiss();
		}
	};
	
	/**
	 * Turns task callbacks into `myHandler` messages so results are handled on the UI thread. Ids
	 * 1–4 are ignored, 7 carries the login result as a Boolean in `msg.obj`, 200 and 40025 are
	 * forwarded as they are, and any other id becomes a code that reaches `myHandler`'s default
	 * toast.
	 */
	private TaskCallBack cb = new TaskCallBack() {
		@Override
		public void onExcuteFinished(int id, boolean excuteFinished) {
			switch (id) {
			case 1:
			case 2:
			case 3:
			case 4:
				break;
			case 7:
				Message msg = myHandler.obtainMessage(7);
				msg.obj = excuteFinished;
				myHandler.sendMessage(msg);
				break;
			case 200:
				myHandler.sendEmptyMessage(200);
				break;
			case 40025:
				myHandler.sendEmptyMessage(40025);
				break;
			default:
				myHandler.sendEmptyMessage(1234567890);
			}
		}
	};
	
	/**
	 * Handles both the share and login results from `cb` and the favourite codes (111111, 222222,
	 * 333333, 444444) posted by the threads in `likesong`.
	 */
	private Handler myHandler = new Handler() {
		private AlertDialog verifyErrorDialog;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(context, R.string.reinput_sinauser_info_msg, Toast.LENGTH_SHORT).show();
				break;
			case 7:							//SINA ログイン結果
				// Unboxes the Boolean placed in `msg.obj` by `cb` for id 7. `waitDialog` is the
				// one opened by `sina_bt`, and the bind dialog is closed only when login succeeds.
				boolean flag = (Boolean) msg.obj;
				if(flag)
				{
					waitDialog.dismiss();
					dialog.dismiss();
					Toast.makeText(context, R.string.weibo_login_success, Toast.LENGTH_SHORT).show();
				}
				else{
					waitDialog.dismiss();
					Toast.makeText(context, R.string.sina_username_pwd_error_prompt, Toast.LENGTH_SHORT).show();
				}
				break;
			case 99:
			case 100:
			case 999:
			case 1000:
			case 1001:
			case 1002:
			case 1100:
			case 10011:
			case 40107:
			case 40111:
			case 40112:
			case 40113:
				break;
			case 200:							//シェア成功
				waitDialog.dismiss();
				dialog.dismiss();
				Toast.makeText(context, R.string.weibo_share_success, Toast.LENGTH_SHORT).show();
				break;
			case 250:
				Toast.makeText(context, R.string.conntect_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 500:
			case 502:
			case 503:
				Toast.makeText(context, R.string.weibo_share_server_error, Toast.LENGTH_SHORT).show();
				break;
			case 40025:
				waitDialog.dismiss();
				Toast.makeText(context, R.string.weibo_re_update, Toast.LENGTH_SHORT).show();
				break;
			case 40038:
			case 40076:
				Toast.makeText(context, R.string.weibo_content_illlegal, Toast.LENGTH_SHORT).show();
				break;
			case 40308:
				Toast.makeText(context, R.string.weibo_share_server_busyness, Toast.LENGTH_SHORT).show();
				break;
			case 40309:
				Toast.makeText(context, R.string.sina_username_pwd_error_prompt, Toast.LENGTH_SHORT).show();
				break;
			case 111111:
				// Each favourite case first removes any queued messages with its own code, so a
				// duplicate post is not applied twice.
				myHandler.removeMessages(111111);
				setLoveButtonStatus(true);
				
				String uid = SystemConfig.getUserId(context);
				
				// After the server accepted the add, the current song is stored in the local
				// favourites for this user. `saveSong("", 1)` then sets the tag to "1" through
				// `DOOK`.
				LoveListResolver.insert(context, MediaService.songList.
						get(index),uid);
				saveSong("", 1);
				
				btn_playview_love.setEnabled(true);
				
				break;
			case 222222:
				myHandler.removeMessages(222222);
				
				btn_playview_love.setEnabled(true);
				
				break;
			case 333333:
				myHandler.removeMessages(333333);
				setLoveButtonStatus(true);
				
				String removedUid = SystemConfig.getUserId(context);
				
				// Re-inserts the song removed earlier, then clears `removeSong` so the next tap
				// goes back to the normal add and remove paths.
				LoveListResolver.insert(context, removeSong,removedUid);
				saveSong("", 1);
				
				removeSong = null;
				
				btn_playview_love.setEnabled(true);
				break;
			case 444444:
				myHandler.removeMessages(444444);
				// Removes the current song from the local favourites. `saveSong("", 0)` sets the
				// tag to "0` through `DELETE_LOVESONG_SUCCESS`. `removeSong` is kept, so tapping
				// again re-adds it.
				LoveListResolver.deleteSong(context, SystemConfig.getUserId(context), 
						MediaService.songList.get(index).getFMSongId());
				
				setLoveButtonStatus(false);
				saveSong("", 0);
				
				btn_playview_love.setEnabled(true);
				
				break;
			default:
				Toast.makeText(context, "未发送成功！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Shows a wait dialog, reads the account fields from the bind dialog and starts the bind task.
	 * Its id-7 callback closes the wait dialog.
	 */
	private View.OnClickListener sina_bt = new View.OnClickListener() {						//SINA ログインを実行
		public void onClick(View v) {
			waitDialog = new FMCustomDialog(context,CustomDialogId.NONE_BUTTON_DIALOG);
			waitDialog.show();
			waitDialog.setTitle(R.string.tip);
			waitDialog.setMessage(R.string.waitfor);
			
			String[] accountInfo = dialog.getSinaAccountInfo();
			
			bindLoginTask = new SinaWeiBoBindLoginTask(context,accountInfo,cb);					//ユーザー情報AsyncTask
			bindLoginTask.excute();
		}
	};
	
	/**
	 * Builds the post from the current song and the user's text, then starts the share task.
	 * Callback id 200 closes both dialogs.
	 */
	private View.OnClickListener sina_share = new View.OnClickListener() {
		public void onClick(View v) {
			waitDialog = new FMCustomDialog(context,CustomDialogId.NONE_BUTTON_DIALOG);
			waitDialog.show();
			waitDialog.setTitle(R.string.tip);
			waitDialog.setMessage(R.string.waitfor);
			
			String name = MediaService.songList.get(index).getFMSongSinger();
			String song = MediaService.songList.get(index).getFMSongName();
			String songId = MediaService.songList.get(index).getFMSongId();
			songId = DMUtil.DMSIDEncode(songId);
			
			String text = dialog.getUserInput();
			
			// The text is the user input followed by "♫singer - 《song》", a link built from the
			// encoded song id, and a fixed hashtag.
			String shareText = text + " ♫"+ name +" - 《" + song +"》" +
				" http://s.music.example/s/"+ songId + " #多米音乐#";
			sinaTask = new SinaWeiboTask(cb,shareText,context);
			sinaTask.excute();
		}
	};
	
	
	
	/**
	 * 音量条
	 */
	public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
		// Sets the volume on every change, including changes the app makes itself through
		// `refreshVolumeBar`.
		amanager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Flag 0 means no system volume UI is shown.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		amanager.setStreamVolume(AudioManager.STREAM_MUSIC,
				sb_playview_process.getProgress(), 0);
	}

	
	/**再生した音楽のUI情報を更新*/
	public void refreshSongInfoData(ArrayList<FMSongDetailInfo> fmSongList) {
		// Shows the spinner and the default art while the album loader runs. `UPDATECONTROL` or
		// `NOIMAGE` hides the spinner again.
		pb.setVisibility(View.VISIBLE);
		iv_playview_album.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.radio_album1_2));
		album_shadow.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album_4));
	
	}

	/**
	 * Stored by `setSongId`.
	 */
	private String songid = "";
	
	/**曲IDを設定*/
	public void setSongId(String songid) {
		this.songid = songid;
	}

	/**指定の音楽を削除*/
	public void deleteSong(){
		// Deletes the song at the current index on a background thread, which posts `DOOK` or
		// `DOLOSE` to `handler`. Callers check first that the list is non-empty, because
		// `get(index)` is used right away.
		if (keyEnabled) {
			
			String songId = MediaService.songList.get(index).getFMSongId();
			deleteThread = new DeleteSong(songId);
			deleteThread.start();
		}
	}

	/**次の曲の再生を要求*/
	public void playNext(){
		// Next-song requests go out only as a broadcast with the `PLAYER_PLAY_NEXT` action; this
		// view does not change `index` itself.
		Intent it = new Intent();
		it.setAction(Constants.PLAYER_PLAY_NEXT);	
		context.sendBroadcast(it);	
	}
	
	/**再生中の曲のインデックスを設定*/
	public void setIndex(int index) {
		// `index` is static, so setting it changes the current song for every instance and for
		// every later `get(index)` in this class.
		MusicPlayView.index = index;
	}
	
	/**再描画フラグを設定*/
	public void setRefreshFlag(boolean flag)
	{
		this.playerneedRefresh = flag;
	}

	/**リフレッシュする*/
	public void refresh() {
		
		// Default art and the spinner are shown first; `getSongInfo` replaces them later from its
		// thread.
		iv_playview_album.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album1_2));
		album_shadow.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album_4));
		pb.setVisibility(View.VISIBLE);
		
		// The love button is synced to the database before `removeSong` is cleared, so a pending
		// re-add never carries over to a new song.
		refreshSave();
		removeSong=null;
			
		if (MediaService.songList!=null&&MediaService.songList.size() > 0&&index <MediaService.songList.size()) {
			
			getSongInfo();
			
			String singer = MediaService.songList.get(index).getFMSongSinger();
			// Matches any character from U+4E00 to U+9FA5 (CJK ideographs).
			String uniChineseRegex = "[\u4e00-\u9fa5]+";
			
			if (singer == null || singer.trim().length() == 0) 
			{
				String text = MediaService.songList.get(index).getFMSongName();
				
				if(!Pattern.compile(uniChineseRegex).matcher(text).find())
				{
					
					tv_playview_singer.setText("　" + text + "　");
				}
				else
				{
					tv_playview_singer.setText(text);
				}
				singerString = text;
				// The same text goes to the widget, and `singerString` keeps it for
				// `setCurrentPosition`, which re-sends it on each tick.
				mApp.reflash(context, text);
			} else {
				
				String text = MediaService.songList.get(index).getFMSongName()
				 					+ "-" + singer.trim();
				
				if(!Pattern.compile(uniChineseRegex).matcher(text).find())
				{
					
					tv_playview_singer.setText("　" + text + "　");
				}
				else
				{
					tv_playview_singer.setText(text);
				}
				
				singerString = text;
				
				mApp.reflash(context, text);
			}
			tv_playview_singer.requestFocus();
		} else {
			// No valid song at the current index: the screen falls back to the empty state, which
			// also stops playback.
			setDefaultInfo();
		}
		playerneedRefresh = false;
		nonePlay = false;
	}
	
	/**バッファリング状態を設定*/
	public void setPlayBufferStatus(boolean buffering) 
	{
		// Buffering hides the time and shows the buffering label; otherwise the reverse.
		if (buffering) 
		{	
			tv_playview_time.setVisibility(View.GONE);
			tv_playview_buffering.setVisibility(View.VISIBLE);
			
		} 
		else 
		{
			tv_playview_time.setVisibility(View.VISIBLE);
			tv_playview_buffering.setVisibility(View.GONE);
		}
		
		// The button follows the player: a live, non-paused player shows the suspend icon, and
		// every other case shows the play icon.
		if(!Player.isPausing()&&Player.mediaPlayer!=null){
			setplayButtonStatus(false);
		}else{
			setplayButtonStatus(true);
		}
		
		
	}
	
	/**曲がない時の表示に戻して再生を止める*/
	public void setDefaultInfo() {

		// `nonePlay` is set to true here, so play taps show the "no songs" toast until `refresh()`
		// runs again.
		pb.setVisibility(View.GONE);
		
		nonePlay = true;
		if(curRadioId!=null&&curRadioId.trim().equals(SystemStru.PRIVATE_RADIOID)
				&&LoveListResolver.getCount(context, SystemConfig.getUserId(context))==0){
		}
		setplayButtonStatus(true);
		tv_playview_title.setText(getResources().getString(R.string.playview));
		tv_playview_singer.setText(getResources().getString(R.string.playview_title));
		singerString = getResources().getString(R.string.playview_title);
		mApp.reflash(context, getResources().getString(R.string.welcome_state_Hello_garvolioFM));
		iv_playview_album.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album1_2));
		album_shadow.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album_4));
		tv_playview_buffering.setVisibility(View.GONE);
		tv_playview_time.setVisibility(View.VISIBLE);
		tv_playview_time.setText("00:00/00:00");
		setLoveButtonStatus(false);
		// Tag "0" marks the empty screen as not liked, so a later like tap takes the add path.
		btn_playview_love.setTag("0");
		album_shadow.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album_4));
		
		// Empties the shared list in place, so every reader of `MediaService.songList` sees no
		// songs from now on.
		if(MediaService.songList!=null)
			MediaService.songList.clear();
		try {
			// Tells the player service to stop. A `RemoteException` is only printed and the reset
			// goes on.
			GarvolioFM.IService.playStop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		expandinfo=null;
		// Interrupts the running song-info thread and drops its reference. That thread may still
		// post `NOIMAGE` or start an album thread once its blocking calls return.
		if(songInfoThread!=null){
			songInfoThread.interrupt();
			songInfoThread=null;
		}
	}
	
	/**再生開始前の時間表示*/
	public void setPrePlay() {
		// Before playback starts, shows zero elapsed time and the song's listed length in seconds.
		// Example: "215" gives "00:00/03:35"; an empty duration gives "00:00/" (trimmed).
		if(MediaService.songList!=null&&index<MediaService.songList.size()){
			StringBuilder builder = new StringBuilder();
			builder.append(format(0));
			builder.append("/");
			
			String sDuration = MediaService.songList.get(index).getFMSongDurationTime();
			if(index<MediaService.songList.size()) {
				if(!DMUtil.isEmpty(sDuration)) 
				{
					builder.append(format(Integer.parseInt(sDuration)));
				}
			}
			tv_playview_time.setText(builder.toString().trim());
			
			if(!Player.isPausing() &&Player.mediaPlayer!=null)
			{
				setplayButtonStatus(false);
			}
			else
			{
				setplayButtonStatus(true);
			}
		}else{
			tv_playview_time.setText("00:00/00:00");
		}
		
		// While a list exists, the buffering label takes the place of the time until
		// `setCurrentPosition` or `setPlayBufferStatus(false)` switches it back.
		if (MediaService.songList!=null&&MediaService.songList.size()>0) 
		{
			tv_playview_time.setVisibility(View.GONE);
			tv_playview_buffering.setVisibility(View.VISIBLE);
		} 
		else 
		{
			tv_playview_time.setVisibility(View.VISIBLE);
			tv_playview_buffering.setVisibility(View.GONE);
		}
	}

	/**再生位置と時間表示を更新*/
	public void setCurrentPosition(int curent, int duration) 
	{
		// Called with `curent` and `duration` in milliseconds. It clears buffering, re-syncs the
		// widget's like button from the tag and the widget's text from `singerString`, then
		// rebuilds the time label.
		setPlayBufferStatus(false);
		if(btn_playview_love.getTag() != null && 
				btn_playview_love.getTag().toString().trim().equals("1"))
		{
			mApp.setLikeButton(context, true);
		}
		else
		{
			mApp.setLikeButton(context, false);
		}
		
		// The empty-screen title is replaced on the widget by the greeting string; any other song
		// text is passed on as it is.
		if(singerString.equals(getResources().getString(R.string.playview_title))){
			mApp.reflash(context, getResources().getString(R.string.welcome_state_Hello_garvolioFM));
		}else{
			mApp.reflash(context,singerString);
		}
		
		// When the current index is valid and `curent` is not negative, the listed duration is
		// used as the total; otherwise both values come straight from the arguments.
		if(curent>=0&&MediaService.songList!=null&&index<MediaService.songList.size()){
			StringBuilder builder = new StringBuilder();
			builder.append(format(curent / 1000));
			builder.append("/");
			
			String sDuration = MediaService.songList.get(index).getFMSongDurationTime();
			if(index<MediaService.songList.size()) 
			{
				// Shows the larger of the player's length and the listed length. Example:
				// `curent`=65000, `duration`=200000 and a listed "180" give 200 > 180, so
				// "01:05/03:20". With a listed "240", the result is "01:05/04:00".
				if(!DMUtil.isEmpty(sDuration) && duration / 1000 <=  Integer.parseInt(sDuration))
				{
					builder.append(format(Integer.parseInt(MediaService.songList.get(index).getFMSongDurationTime())));
				}
				else
				{
					builder.append(format(duration / 1000));
				}
			}
			tv_playview_time.setText(builder.toString().trim());
			
			if(!Player.isPausing() && Player.mediaPlayer != null)
			{
				setplayButtonStatus(false);
			}
			else
			{
				setplayButtonStatus(true);
			}
		}else{
			String curentText = format(curent / 1000);
			String durationText = format(duration / 1000);
			tv_playview_time.setText((curentText + "/"+durationText).trim());
			
			if(!Player.isPausing()&&Player.mediaPlayer!=null)
			{
				setplayButtonStatus(false);
			}
			else
			{
				setplayButtonStatus(true);
			}
		}
		
	}

	/**秒数をmm:ss形式に変換*/
	private String format(int time) {
		// Splits whole seconds into minutes and seconds and pads each to two digits. Example: 125
		// gives "02:05", and 6000 gives "100:00", because minutes are never capped.
		String minute = String.valueOf(time / 60);
		String second = String.valueOf(time % 60);

		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		if (second.length() == 1) {
			second = "0" + second;
		}
		return minute + ":" + second;
	}
	
	/**お気に入り状態の変更をUIに通知*/
	private boolean saveSong(String songid,int flag) {
		// Flag 1 posts `DOOK` with "save" (liked tag set) and flag 0 posts
		// `DELETE_LOVESONG_SUCCESS` (tag cleared). Other flags post nothing, and every path
		// returns false.
		Message msg = new Message();
		if (flag == 1) 
		{
			
			msg.obj = "save";
			msg.what = DOOK;
			handler.sendMessage(msg);
			
		}
		
		else if (flag == 0) 
		{
			handler.sendEmptyMessage(DELETE_LOVESONG_SUCCESS);
			
		}
		return false;
	}
	
	/**
	 * Created in a field initializer, so it binds to the thread that builds the view. The
	 * background threads post here to change views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch(msg.what) {
				case UPDATECONTROL:
					
					if (MediaService.songList != null&&MediaService.songList.size() > 0 ) {
						iv_playview_album.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_in));
						iv_playview_album.setImageBitmap(bitmap_album);
						album_shadow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_in));
						// The reflection is made from the same bitmap at the shadow view's current
						// height, so it depends on the view already being laid out.
						album_shadow.setImageBitmap(DMUtil.createReflectedImage(
								bitmap_album, album_shadow.getHeight())); 
						pb.setVisibility(View.GONE);
					}else{
						iv_playview_album.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_in));
						iv_playview_album.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album1_2));
						album_shadow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_in));
						album_shadow.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album_4));
						pb.setVisibility(View.GONE);
					}
					break;
				case DOOK:
					
					// A delete confirmation (obj "delete") must not mark the song as liked. Both
					// save and delete mark the current station's cached list as having deleted
					// songs.
					if (!msg.obj.toString().trim().equals("delete"))
					{
						btn_playview_love.setTag("1");
					}
					String rId = getCurRadioId();
					if(!DMUtil.isEmpty(rId)){
						FMSongListInfo fmRadioSongList = FMSongListContainer.instance().getfMSongListMap().get(rId);
						if(fmRadioSongList!=null){
							fmRadioSongList.setIsDeletedSomeSongsFlag(true);
						}
					}
					
					break;
				case DOLOSE:
					// A failed delete only shows a toast. Any other failure also turns the love
					// button off.
					if (msg.obj.toString().trim().equals("delete"))
					{
						Toast.makeText(context, context.getString(R.string.dolose), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(context, context.getString(R.string.dolose1), Toast.LENGTH_SHORT).show();
						setLoveButtonStatus(false);
					}
									
					break;
					
				case DELETE_LOVESONG_SUCCESS:
					btn_playview_love.setTag("0");
					break;
					
				case DELETE_LOVESONG_LOSE:
					setLoveButtonStatus(true);
					Toast.makeText(context, R.string.cancelsavelose, Toast.LENGTH_SHORT).show();
					break;
					
				case NOIMAGE:
					iv_playview_album.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album1_2));
					album_shadow.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radio_album_4));
					pb.setVisibility(View.GONE);
					
					break;
				case REFRESH_DEFAULT_INFO:
					context.sendBroadcast(new Intent(Constants.ALL_PLAY_DONE));
					break;
					
				// Locks all controls for the 2500 ms shadow animation, then asks for the next
				// song. This is what stops repeated next taps.
				case RESET_BUTTON:
					setButtonEnable(0);
					setAnimationButton(R.id.btn_playview_next);
					playNext();
					break;
					
				case RESET_DELETE:
					setButtonEnable(0);
					setAnimationButton(R.id.btn_playview_delete); 
					// The list is checked again because it can be emptied between the time the
					// message is posted and the time it is handled.
					if(MediaService.songList!=null&&MediaService.songList.size()>0)
						deleteSong();
					break;
				default:
					break;
				}
			}
	};
	
	/**曲の拡張情報を取得し、アルバム画像の取得を始める*/
	private void getSongInfo(){
		
		// Fetches the extended info for the song at `index` when the thread runs, not when it was
		// started; an album URL then hands off to `UpdateThread`.
		songInfoThread=new Thread(){
			
			// Looper.prepare() and Looper.loop() give this thread its own message queue. Nothing
			// waits on it, so its looper is quit before loop() and the thread ends with its work.
			public synchronized void run() {
				Looper.prepare();
				
				if(MediaService.songList!=null && MediaService.songList.size() > 0)
				{
					expandinfo=null;
				}
				
				if(MediaService.songList!=null) {
					// `get(index)` is not range-checked here; `refresh()` starts this thread only
					// after checking that `index` is in range.
					expandinfo = GarvolioFM_ExpandInfo.parseSongExpandInfo(context, MediaService.songList.get(index).getFMSongId());
				}
				
				if(expandinfo!=null&&
						!expandinfo.getAlbumimg().trim().equals("")){
				
					// Any album thread still running is interrupted and replaced, so only the
					// latest song's loader is referenced.
					if(albumThread!=null){
						albumThread.interrupt();
						albumThread=null;
					}
				
					albumThread= new UpdateThread(expandinfo.getAlbumimg());
					albumThread.start();
				}else {
					// With no album URL, the thread waits 1400 ms before posting `NOIMAGE`, so the
					// spinner shows for that time before the default art returns.
					try{
						Thread.sleep(1400);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					handler.sendEmptyMessage(NOIMAGE);
				}
				Looper.myLooper().quit();
				Looper.loop();
			};
		};
		songInfoThread.start();
	}
	
	/** アルバム画像の取得*/
	private class UpdateThread extends Thread {
		
		/**
		 * Loads one album picture: from the disk cache if present, otherwise over the network. It
		 * stores it in the shared `bitmap_album` and then posts `UPDATECONTROL` or `NOIMAGE`.
		 */
		private String iconUrl = "";
		
		public UpdateThread(String iconUrl) {
			
			this.iconUrl = iconUrl;
			
		}

		public synchronized void run() {

			
			// Exits without posting anything if the extended info was cleared meanwhile or the URL
			// is blank, so the spinner stays until another message arrives.
			if(expandinfo!=null&&!iconUrl.trim().equals("")){
					// The URL is adapted to the screen width. Its MD5 names the cache file, so the
					// same URL for the same width always maps to one file.
					String splicedIconUrl = ListDataResolver.instance(context).getPlayerViewIconUrl(context, 
							iconUrl.trim(),DMUtil.getWindowswidth(context));
					String path = Preferences.downLoadAlbumPath + "/"+ 
					DMUtil.getMd5(splicedIconUrl.trim());
					File file = new File(path);
					// A missing cache file means a download; `getRemoteBitMap` is given the URL as
					// its last argument. An `IOException` leaves the bitmap null.
					if(!file.exists()){
						try {
							bitmap_album = NetWork.getRemoteBitMap(splicedIconUrl, context, true, splicedIconUrl);
						} catch (IOException e) {
							bitmap_album = null;
							e.printStackTrace();
						}
					}else{
						bitmap_album = BitmapFactory.decodeFile(path);
					}
					// A picture that could not be loaded posts NOIMAGE, which keeps the default
					// art; only a loaded one posts UPDATECONTROL.
					if(bitmap_album == null)
					{
						handler.sendEmptyMessage(NOIMAGE);
					}
					else
						handler.sendEmptyMessage(UPDATECONTROL);
			}
		}
	}
	
	/**プログレスバーを隠す*/
	public void setPbGone()
	{
		// Safe to call before `init()`: it does nothing while the spinner has not been inflated.
		if( pb != null)
		{
			pb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 曲名表示のTextViewを返す。
	 * */
	public static TextView getPlayViewTitle()
	{
		// Returns the static title view, which stays null until some instance has run `init()`.
		return tv_playview_singer;
	}
	
	/**ボタンを設定*/
	private void setButtonEnable(int key)
	{
		// Key 1 enables the three buttons, the play button and the album image; any other value
		// disables all five.
		if (key == 1) 
		{
			btn_playview_delete.setEnabled(true);
			btn_playview_next.setEnabled(true);
			btn_playview_love.setEnabled(true);
			btn_playview_play.setEnabled(true);
			iv_playview_album.setEnabled(true);
		}
		else
		{
			btn_playview_delete.setEnabled(false);
			btn_playview_next.setEnabled(false);
			btn_playview_love.setEnabled(false);
			btn_playview_play.setEnabled(false);
			iv_playview_album.setEnabled(false);
		}
	}
	
	/**ボタンに応じたアニメーションを開始*/
	private void setAnimationButton(int buttonId)
	{
		// Each case runs an animation whose end enables the controls again. An id with no case
		// starts nothing, so controls disabled just before would stay disabled.
		switch (buttonId) {
		case R.id.play_background:
			// A 1000 ms fade after which `play_bg` is hidden; this shows the playing state.
			AnimationUtil.alphaAnimation(context, play_bg, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					setButtonEnable(1);
					play_bg.setVisibility(View.GONE);
				}
			}, 1000);
			break;
			
		case R.id.btn_playview_play:
			// A 1000 ms fade after which `play_bg` stays visible; this shows the paused state.
			AnimationUtil.fullAlphaAnimation(context, play_bg, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setButtonEnable(1);
					play_bg.setVisibility(View.VISIBLE);
				}
			}, 1000);

			break;
		case R.id.btn_playview_delete:
			// Next and delete share one 2500 ms shadow overlay; it is shown at the start and
			// hidden at the end, when the controls come back.
			AnimationUtil.alphaAnimation(context, iv_button_shadow, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					iv_button_shadow.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					iv_button_shadow.setVisibility(View.GONE);
					setButtonEnable(1);
				}
			}, 2500);
			break;
		case R.id.btn_playview_next:
			AnimationUtil.alphaAnimation(context, iv_button_shadow, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					iv_button_shadow.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					iv_button_shadow.setVisibility(View.GONE);
					setButtonEnable(1);
				}
			}, 2500);
			break;
		default:
			break;
		}
	}
	
	public void refreshVolumeBar()
	{
		// Re-reads the system music volume into the bar; the bar's change listener then writes
		// that same value back.
		if( sb_playview_process != null )
		{
			sb_playview_process.setProgress(amanager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}
	
	
	/**再生/一時停止ボタン*/
	public void playButtonOnClick(boolean widget){
		try
		{
			// Network and wifi-only checks apply only when starting playback. Pausing works
			// offline.
			if(!Player.isPlaying()){
				if(!NetWork.isNetworkerConnect(context)){
					if(widget){
						context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_ACTIVITY));
						GarvolioFM.changetToPlayer();
					}
					DMUtil.PopUpCheckNetWorkSettingDialog(context);
					return;
				}
				
				// With the wifi-only setting on and no wifi connection, a limit dialog is shown
				// and playback does not start.
				if(NetWork.isNetworkerConnect(context)&&
					!NetWork.isWifiNetConnect(context)&&
					SystemConfig.isWifiOnly(context)){
					if(widget){
						context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_ACTIVITY));
						GarvolioFM.changetToPlayer();
					}
					DMUtil.PopUpCheckWifiOnlyLimitNetUseDialog(context);
					return;
				}
			}
			
			// `nonePlay` is set by `init()` and `setDefaultInfo()` and cleared by `refresh()`, so
			// a tap before any song is loaded only shows a toast.
			if (nonePlay)  
			{
				Toast.makeText(context, context.getString(R.string.yetsongs), Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				// Restart and pause go through the service. The icon is changed first so that
				// `setplayButtonStatus` still sees the old pause state and starts the matching
				// animation.
				if (Player.mediaPlayer == null || Player.isPausing()) 
				{
					setplayButtonStatus(false);
					GarvolioFM.IService.restartPlay();
				} 
				else 
				{
					setplayButtonStatus(true);
					GarvolioFM.IService.pause(true);
				}
			}
		}
		catch (RemoteException e)
		{
			// A failed service call is only printed, and the icon keeps the state it was just
			// given.
			e.printStackTrace();
		}
	}
	
	/**次のボタンを実装*/
	public void playNextButtonOnClick(boolean widget){
		// Only the wifi-only branch brings the app forward for widget calls; the no-network dialog
		// is shown without that step.
		if(!NetWork.isNetworkerConnect(context)){
			DMUtil.PopUpCheckNetWorkSettingDialog(context);
		}else
		if(NetWork.isNetworkerConnect(context)&&
			!NetWork.isWifiNetConnect(context)&&
			SystemConfig.isWifiOnly(context)){
			if(widget){
				context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_ACTIVITY));
				GarvolioFM.changetToPlayer();
			}
			DMUtil.PopUpCheckWifiOnlyLimitNetUseDialog(context);
		}else{
			if(MediaService.songList==null||MediaService.songList.size()<=0){
				Toast.makeText(context, context.getString(R.string.yetsongs), Toast.LENGTH_SHORT).show();
				return;
			}
			// Clearing `removeSong` means a pending re-add from the previous song cannot be
			// applied to the next one.
			removeSong=null;
			setplayButtonStatus(false);
			// The switch to the next song runs through `handler`'s `RESET_BUTTON`, which locks the
			// controls for the shadow animation.
			handler.sendEmptyMessage(RESET_BUTTON);
		}
	}
	
	/**
	 * Marks one song id as "do not play again" on the server. If that succeeds, it removes the
	 * song from the local favourites and moves playback on.
	 */
	private class DeleteSong extends Thread{
		
		String songId;
		
		public DeleteSong(String songid) {
			
			this.songId = songid;
		}
		
		@Override
		public void run() {
			Message msg = new Message();
			// Sends the "not play anymore" request first. If the love tag is "1", it also removes
			// the favourite on the server and does not check that result.
			String xmlData = GarvolioFM_SyncModel.requestSongNotPlayAnymore(context,songId);
			if("1".equals(btn_playview_love.getTag())) {
				GarvolioFM_CollectModel.delFavor(context, songId);
			}
			// A null response, or a response that does not parse as success, posts `DOLOSE` with
			// "delete", which only shows a toast.
			if(xmlData == null){
				msg.obj = "delete";
				msg.what = DOLOSE;
				handler.sendMessage(msg);
			}else{
				Boolean result = ParseProtocol.parseSongNotPlayAnymore(context, xmlData);
				if(result) {
					// On success the song leaves the local favourites. `DOOK` with "delete" marks
					// the station list as changed without setting the liked tag.
					LoveListResolver.deleteSong(context, SystemConfig.getUserId(context), songId);
					
					playerneedRefresh=true;
					msg.obj = "delete";
					msg.what = DOOK;
					handler.sendMessage(msg);
					// If the private station has just lost its last favourite,
					// `REFRESH_DEFAULT_INFO` broadcasts that all play is done; otherwise the next
					// song is requested by broadcast.
					if((LoveListResolver.getCount(context, SystemConfig.getUserId(context)))==0&&
							curRadioId.trim().equals(SystemStru.PRIVATE_RADIOID)){
						handler.sendEmptyMessage(REFRESH_DEFAULT_INFO);
					}else{
						Intent it = new Intent();
						it.setAction(Constants.PLAYER_PLAY_NEXT);	
						context.sendBroadcast(it);	
					}
					
				}else{
					msg.obj = "delete";
					msg.what = DOLOSE;
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**お気に入り状態を更新*/
	public void refreshSave()
	{
		// For a logged-in user, the private-station cache is replaced with the database contents
		// and read back. The current song's id is then looked for in it.
		if (SystemConfig.isAutoLoginClient(context)) 
		{
			
			FMSongListInfo info = new FMSongListInfo();
			info.setFMSongList(LoveListResolver.querySongInfoByUid(context, SystemConfig.getUserId(context)));
	        FMSongListContainer.instance().getfMSongListMap().put(SystemStru.PRIVATE_RADIOID, info);
	        FMSongListInfo radioSongListInfo = FMSongListContainer.instance().getfMSongListMap().get(SystemStru.PRIVATE_RADIOID);
			if(radioSongListInfo != null) 
			{
				ArrayList<FMSongDetailInfo> songs = radioSongListInfo.getFMSongList();
				int flag = 0;
				
				// An empty favourites list or an index out of range leaves `flag` at 0, so the
				// button ends up off with tag "0".
				if(songs != null && songs.size() > 0 && 
						MediaService.songList != null && index < MediaService.songList.size())
				{
					for(int i=0; i<songs.size();i++)
					{
						if(MediaService.songList.get(index).getFMSongId().trim().
								equals(songs.get(i).getFMSongId().trim()))
						{
							setLoveButtonStatus(true);
							btn_playview_love.setTag("1");
							flag = 1;
							break ;
						}
					}
				}
				
				// Without a match the love state is turned off, so the drawable, the widget and
				// the tag always agree after this call.
				if(flag != 1)
				{
					setLoveButtonStatus(false);
					btn_playview_love.setTag("0");
				}
			}
		} else {
			setLoveButtonStatus(false);
			btn_playview_love.setTag("0");
		}
	}
}
