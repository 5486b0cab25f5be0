/*
 * Runs a background music service that plays a shared static queue of songs one index at a time
 * through a single Player and exposes play control to clients through the IMusicService binder
 * stub. play replaces the queue, playNext advances playId and asks for the next page of the
 * radio's list shortly before the queue runs out, and addMoreSong appends songs to it. Each move
 * to a new song reports the outgoing song, resolves a stream URL, broadcasts the new index to the
 * player screen and refreshes an ongoing foreground notification. Incoming calls, headphone
 * unplugging and music command broadcasts pause playback, and a call ending resumes it.
 */
package com.garvolio.garvolioFM.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.garvolio.garvolioFM.GarvolioFM;
import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.bean.FMSongDetailInfo;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMSongListInfo;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.SystemStru;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.model.GarvolioFM_ListModel;
import com.garvolio.garvolioFM.model.GarvolioFM_LogReportModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.DMUtil;
import com.garvolio.garvolioFM.view.MusicPlayView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MediaService extends Service {

	private static String TAG = MediaService.class.getSimpleName();

	/**
	 * Static and shared: play replaces the contents, addMoreSong appends to them, and playId
	 * indexes into them.
	 */
	public static List<FMSongDetailInfo> songList = new ArrayList<FMSongDetailInfo>();
	private static final int SAVE_LAST_RADIOID = 1;
	private static final int GET_NEXT_LIST = 2;

	private Player player;

	/**
	 * Index of the current song in songList; the service only resets it to 0 or increments it, so
	 * it never goes negative here.
	 */
	public static int playId = 0;
	public static String songID;
	public static String radioID;
	public static String zId;
	public static long total_length; // 总歌曲时间
	/**
	 * Cached play track ids sent with each play report; loaded on the first report and reloaded
	 * six seconds after each later one.
	 */
	private String RadioPlayIds = null;
	private boolean isFirstPlay = true;
	private boolean playLast = false;// 是否是最后一首

	/**
	 * Set only when a call paused playback that was running, so the call ending resumes just that
	 * playback and not a song the user paused.
	 */
	private boolean isPhoneClose = false;

	public static boolean runing = false;

	/**
	 * lockMp is held for all of playNext; lockObj is taken inside it around the advance steps.
	 */
	private Object lockObj = new Object();
	private Object lockMp = new Object();

	private NotificationManager mNM;

	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	private static final Class<?>[] mSetForegroundSignature = new Class[] { boolean.class };
	private static final Class<?>[] mStartForegroundSignature = new Class[] {
			int.class, Notification.class };
	private static final Class<?>[] mStopForegroundSignature = new Class[] { boolean.class };

	/**
	 * Failures from the reflected call are logged and swallowed, so a foreground start or stop
	 * that fails leaves the service running as it was.
	 */
	void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			Log.w("ApiDemos", "Unable to invoke method", e);
		} catch (IllegalAccessException e) {
			Log.w("ApiDemos", "Unable to invoke method", e);
		}
	}

	/**
	 * Uses startForeground when onCreate resolved it; otherwise calls setForeground(true) and
	 * posts the notification through the manager, which the newer API does by itself.
	 */
	void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeMethod(mStartForeground, mStartForegroundArgs);
			return;
		}
		// Fall back on the old API.
		mSetForegroundArgs[0] = Boolean.TRUE;
		invokeMethod(mSetForeground, mSetForegroundArgs);
		mNM.notify(id, notification);
	}

	/**
	 * Mirrors startForegroundCompat: stopForeground(true) removes the notification, while the
	 * older path cancels it and clears the foreground flag.
	 */
	void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (mStopForeground != null) {
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
			return;
		}
		// Fall back on the old API.
		mNM.cancel(id);
		mSetForegroundArgs[0] = Boolean.FALSE;
		invokeMethod(mSetForeground, mSetForegroundArgs);
	}

	/**
	 * Delayed work: SAVE_LAST_RADIOID reloads the cached track ids, and GET_NEXT_LIST fetches the
	 * next page of the current radio's list.
	 */
	private Handler serviceHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SAVE_LAST_RADIOID:
				RadioPlayIds = SystemConfig
						.getRadioPlayTrackIds(getBaseContext());
				break;
			case GET_NEXT_LIST:
				String lastRadio = (String) msg.obj;
				// The message carries the radio id that was current when it was queued, so a fetch
				// for a radio the user has already left is dropped. Removing the other queued
				// fetches avoids repeat requests. The request uses songList.size()-1 as the start,
				// the last song id parsed as an int and a page size of 30; parseInt throws if that
				// id is not numeric.
				if (lastRadio.equals(radioID)) {
					serviceHandler.removeMessages(GET_NEXT_LIST);
					FMSongListInfo info = FMSongListContainer.instance()
							.getfMSongListMap().get(radioID);
					GarvolioFM_ListModel.requestFMRadioInfoSongListNoThread(
							getBaseContext(), zId, radioID, songList.size() - 1,
							Integer.parseInt(info.getFMLastSongIdOfSongList()),
							30);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Static flag that other code can read to tell whether the service is alive; onDestroy
		// clears it.
		runing = true;
		// 获得管理对象
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		player = Player.instance(getBaseContext());
		registrePhoneListener();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.android.music.musicservicecommand");
		iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		// The receiver handles both pause triggers and is unregistered in onDestroy.
		registerReceiver(commandReceiver, iFilter);
		// Both new-style methods are looked up in one try. If either is missing, both are nulled
		// and setForeground is tried, and with neither API the service cannot run in the
		// foreground, so it fails with IllegalStateException.
		try {
			mStartForeground = getClass().getMethod("startForeground",
					mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground",
					mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			mStartForeground = mStopForeground = null;
			try {
				mSetForeground = getClass().getMethod("setForeground",
						mSetForegroundSignature);
			} catch (NoSuchMethodException e1) {
				throw new IllegalStateException(
						"OS doesn't have Service.startForeground OR Service.setForeground!");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		runing = false;
		// Drops a pending list fetch so it cannot run after the service is gone; id 1 is the same
		// id showNotification posts with.
		serviceHandler.removeMessages(GET_NEXT_LIST);
		stopForegroundCompat(1);
		player.stop();
		unRegistrePhoneListener();
		unregisterReceiver(commandReceiver);
	}

	/**
	 * 取消电话监听
	 */
	private void unRegistrePhoneListener() {
		TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * 电话监听
	 */
	private void registrePhoneListener() {
		TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing followed by off-hook pauses only once: by the second event isPlaying is
			// false, and isPhoneClose stays true until the call goes idle.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
			case TelephonyManager.CALL_STATE_OFFHOOK:// 通话状态
				try {
					if (stub.isPlaying()) {
						stub.pause(false);
						isPhoneClose = true;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:// 电话挂机状态
				try {
					if (isPhoneClose) {
						stub.restartPlay();
					}
					isPhoneClose = false;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
		};

	};

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}

	/**
	 * Binder handed to clients in onBind; every playback command from outside the service goes
	 * through these methods.
	 */
	IMusicService.Stub stub = new IMusicService.Stub() {

		@Override
		public boolean isPlaying() throws RemoteException {
			return Player.isPlaying();
		}

		@Override
		public void playNext() throws RemoteException {
			synchronized (lockMp) {
				if (songList != null && songList.size() > 0) {

					// With the queue at ten or fewer songs, size-10 is zero or less. Since playId
					// is never negative, this branch only fires at index 0 of exactly ten songs,
					// so shorter queues just advance by the next branch. Example: 30 songs, playId
					// 20, a total count of 100: report, schedule a fetch in 2 s, and play index
					// 21.
					if (playId == songList.size() - 10 && !playLast) {
						if (radioID.equals(SystemStru.PRIVATE_RADIOID)) {
							// The private radio advances here without a play report or list fetch.
							playId++;
							playURL(playId);
							songID = songList.get(playId).getFMSongId();
							sendBroadcast();
							showNotification();
						} else {
							FMSongListInfo info = FMSongListContainer
									.instance().getfMSongListMap().get(radioID);
							// The next page is asked for only while the radio's known total count
							// exceeds the queue; otherwise, or with the info or count missing, it
							// just advances.
							if (info != null
									&& (info.getFMSongTotalCount() != null)
									&& Integer.parseInt(info.getFMSongTotalCount()) != songList
											.size()
									&& (songList.size() <= Integer
											.parseInt(info
													.getFMSongTotalCount()))) {
								synchronized (lockObj) {
									songReport(null);
									Message msg = Message
											.obtain(serviceHandler);
									msg.what = GET_NEXT_LIST;
									msg.obj = radioID;
									serviceHandler.sendMessageDelayed(msg,
											2000);
									songID = songList.get(playId)
											.getFMSongId();
									playId++;
									playURL(playId);
									songID = songList.get(playId)
											.getFMSongId();
									sendBroadcast();
									showNotification();
								}
							} else {
								synchronized (lockObj) {
									songReport(null);
									playId++;
									playURL(playId);
									songID = songList.get(playId)
											.getFMSongId();
									sendBroadcast();
									showNotification();
								}
							}
						}
					} else if (playId < songList.size() - 1 && playId >= 0) {
						songReport(null);
						playId++;
						playURL(playId);
						songID = songList.get(playId).getFMSongId();
						sendBroadcast();
						showNotification();
					} else if (songList.size() == 1) {
						if (radioID.equals(SystemStru.PRIVATE_RADIOID)) {
							Intent its = new Intent();
							its.setAction(Constants.PRIVATE_LIST_PLAYDONE);
							getBaseContext().sendBroadcast(its);
						} else {
							player.stop();
							playLast = false;
							songList.clear();
							Intent it = new Intent();
							it.putExtra("zid", zId);
							it.putExtra("radioid", radioID);
							it.setAction(Constants.ALL_PLAY_DONE);
							getBaseContext().sendBroadcast(it);
						}
					} else if (playId == songList.size() - 1) {
						// 最后一首：私人电台发送列表播放完毕广播，公共电台停止播放并发送全部播放完毕广播
						if (radioID.equals(SystemStru.PRIVATE_RADIOID)) {
							Intent it = new Intent();
							it.setAction(Constants.PRIVATE_LIST_PLAYDONE);
							getBaseContext().sendBroadcast(it);
						} else {
							songReport(null);
							player.stop();
							playLast = false;
							songList.clear();
							Intent it = new Intent();
							it.putExtra("zid", zId);
							it.putExtra("radioid", radioID);
							it.setAction(Constants.ALL_PLAY_DONE);
							getBaseContext().sendBroadcast(it);
						}
					}
				} else {
					playId = 0;
					player.stop();
					sendBroadcast();
				}
			}
		}

		@Override
		public void play(List<FMSongDetailInfo> list, String radioId,
				String zid) throws RemoteException {
			// The report must run before the queue is cleared because it reads the outgoing song
			// at the old playId. radioID and zId are set before playURL and showNotification,
			// which both read radioID. With an empty list nothing plays and the previous radio ids
			// are kept.
			serviceHandler.removeMessages(GET_NEXT_LIST);
			songReport(zid);
			songList.clear();
			songList.addAll(list);
			playId = 0;
			if (songList != null) {
				if (playId < songList.size()) {
					radioID = radioId;
					zId = zid;
					songID = songList.get(playId).getFMSongId();
					sendBroadcast();
					showNotification();
					playURL(playId);
				} else {
					playId = 0;
				}
			}
		}

		@Override
		public void restartPlay() throws RemoteException {
			// A null mediaPlayer means there is no player to resume, so the current index is
			// loaded and played again from its URL; otherwise playback resumes where it was
			// paused.
			if (Player.mediaPlayer == null) {
				if (playId >= 0 && songList != null
						&& songList.size() > playId) {
					playURL(playId);
					sendBroadcast();
					showNotification();
				}
			} else {
				player.play();
			}
		}

		@Override
		public int getCurrentPosition() {
			return player.getCurrentPosition();
		}

		@Override
		public int getDuration() {
			return player.getDuration();
		}

		@Override
		public long getPrepareTimeBeforeRealPlay() {
			return player.getPrepareTimeBeforeRealPlay();
		}

		@Override
		public int getPlayBlockNums() {
			return player.getPlayBlockNums();
		}

		// Empties the queue and removes notification id 1, so a later restartPlay finds no song to
		// play.
		@Override
		public void playStop() throws RemoteException {
			player.stop();
			songList.clear();
			mNM.cancel(1);
		}

		@Override
		public void pause(boolean isUser) throws RemoteException {
			player.pause(isUser);
		}

	};

	/**
	 * 歌曲播放日志统计
	 * 
	 * @param zid
	 * @throws RemoteException
	 */
	private void songReport(String zid) throws RemoteException {
		// Reports a song only after it has played for at least 5 seconds and while the buffering
		// indicator is hidden. Example: a position of 65400 ms gives playedSeconds 65.4 and
		// current 65, so it is reported; 4500 ms gives 4.5 and is skipped. Duration and prepare
		// time are truncated to whole seconds.
		if (isFirstPlay) {
			RadioPlayIds = SystemConfig.getRadioPlayTrackIds(getBaseContext());
			isFirstPlay = false;
		}
		if (songList != null && playId < songList.size() && playId >= 0) {
			/** 记录被打断前已经播放了多少秒 */
			float playedSeconds = stub.getCurrentPosition() * 1.0f / 1000f;
			/** 记录被打断前已经播放到多少时间 **/
			int current = stub.getCurrentPosition() / 1000;
			/** 歌曲总时间 **/
			int duration = stub.getDuration() / 1000;
			/** 缓冲总时间 **/
			long prepareTime = stub.getPrepareTimeBeforeRealPlay() / 1000;
			/** 中间加载次数 **/
			int blockNum = stub.getPlayBlockNums();
			if (playedSeconds >= 5
					&& MusicPlayView.tv_playview_buffering.getVisibility() == View.GONE) {
				songID = songList.get(playId).getFMSongId();
				Message msg = serviceHandler.obtainMessage();
				msg.what = SAVE_LAST_RADIOID;
				// Reloading the ids after the report lets the next report carry the updated
				// history.
				serviceHandler.sendMessageDelayed(msg, 6000);// 延迟六秒后重新读取电台播放记录
				GarvolioFM_LogReportModel.musicPlayLogReport(getBaseContext(),
						songID, songList.get(playId).getFMSongName(), songList
								.get(playId).getFMSongSinger(), null,
						RadioPlayIds, duration, prepareTime, current, blockNum);
			}
		}
	}

	/**
	 * 根据id获取音乐资源
	 * 
	 * @param id
	 */
	private void playURL(final int id) {
		// Reads the song at playId, not at the id argument; every caller here passes playId. The
		// first slash of each audition path is removed before the path is joined to the base URL
		// saved under "url".
		SharedPreferencesHelper sp = new SharedPreferencesHelper(
				getBaseContext(), Preferences.MODLES[Preferences.MUP]);
		String highUrl = songList.get(playId).getFMSongAuditionUrl();
		if (!DMUtil.isEmpty(highUrl)) {
			highUrl = songList.get(playId).getFMSongAuditionUrl()
					.replaceFirst("/", "");
		}
		String lowUrl = songList.get(playId).getFMSongLQAuditionUrl();
		if (!DMUtil.isEmpty(lowUrl)) {
			lowUrl = songList.get(playId).getFMSongLQAuditionUrl()
					.replaceFirst("/", "");
		}
		// With neither URL available, a PLAYER_PLAY_NEXT broadcast asks for the song to be skipped
		// instead of playing anything.
		if (DMUtil.isEmpty(highUrl) && DMUtil.isEmpty(lowUrl)) {
			Intent it = new Intent();
			it.setAction(Constants.PLAYER_PLAY_NEXT);
			getBaseContext().sendBroadcast(it);
		} else {
			String url;
			// High quality is chosen on Wi-Fi, when the high-quality-only setting is on, or for
			// the private radio; on mobile data a public radio with both URLs plays the
			// low-quality one.
			if (!DMUtil.isEmpty(highUrl)
					&& (NetWork.isWifiNetConnect(getBaseContext())
							|| SystemConfig
									.isHighQualityOnly(getBaseContext()) || radioID
								.equals(SystemStru.PRIVATE_RADIOID))) {// 根据情况选择播放的音质
				url = sp.getValue("url") + highUrl;
			} else if (!DMUtil.isEmpty(lowUrl)) {
				url = sp.getValue("url") + lowUrl;
			} else {
				// Reached only when lowUrl is empty, and so highUrl is not, since the both-empty
				// case was handled above.
				url = sp.getValue("url") + highUrl;
			}
			player.playUrl(url);
		}

	}

	/**
	 * 新获取的列表添加进去
	 * 
	 * @param list
	 */
	public static void addMoreSong(List<FMSongDetailInfo> list) {
		// Null or empty pages are ignored; a non-empty page is added after the songs already
		// queued.
		if (list != null && list.size() > 0) {
			songList.addAll(list);
		}
	}

	/**
	 * 发送广播到播放页
	 */
	private void sendBroadcast() {
		Intent intent = new Intent(Constants.SERVICE_REFRESH_PLAYERVIEW);
		// An empty queue sends an empty SONG_ID, since there is no entry at playId to read.
		if (songList.size() > 0) {
			intent.putExtra("SONG_ID", songList.get(playId).getFMSongId());
		} else {
			intent.putExtra("SONG_ID", "");
		}
		intent.putExtra("PLAY_ID", playId);
		getBaseContext().sendBroadcast(intent);
	}

	/**
	 * 启用Notification
	 */
	private void showNotification() {
		// The title is the app name plus the private radio label, the radio's name from the list
		// container, or the public radio label if the container has no entry.
		if (songList != null && playId < songList.size()) {
			// 设置通知栏标题
			CharSequence contentTitle;
			if (radioID.equals(SystemStru.PRIVATE_RADIOID))
				contentTitle = getString(R.string.app_name) + "-"
						+ getString(R.string.private_radio);
			else {
				FMSongListInfo radio = FMSongListContainer.instance()
						.getfMSongListMap().get(radioID);
				String radioName;
				if (radio != null) {
					radioName = radio.getFMRadioName();
				} else {
					radioName = getString(R.string.public_radio);
				}
				contentTitle = getString(R.string.app_name) + "-"
						+ radioName;
			}
			CharSequence contentText = songList.get(playId).getFMSongName() + "-"
							+ songList.get(playId).getFMSongSinger();

			Notification notification = new Notification(
					R.drawable.icon_notify, contentText,
					System.currentTimeMillis());
			// Ongoing, so the user cannot swipe away the notification while the song plays.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			// 设置通知栏点击跳转
			Intent it = new Intent(this, GarvolioFM.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 1 with FLAG_CANCEL_CURRENT replaces the previous pending intent on each
			// song change, and SINGLE_TOP reuses the activity if it is already on top.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
					it, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.contentIntent = contentIntent;
			// 绑定通知栏View
			RemoteViews notifyContentview = new RemoteViews(getApplication()
					.getPackageName(), R.layout.media_notification);
			notifyContentview.setTextViewText(
					R.id.media_notify_text_firstline, contentTitle);// 标题
			notifyContentview.setTextViewText(
					R.id.media_notify_text_secondline, contentText);// 歌名和歌手

			notification.contentView = notifyContentview;
			// Id 1 is reused for every song, so each call replaces the previous notification.
			startForegroundCompat(1, notification);

		}
	}

	/**
	 * Both actions pause through the activity's bound GarvolioFM.IService rather than the local
	 * stub, and nothing happens until that reference is set. pause(false) marks the pause as not
	 * requested by the user.
	 */
	BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 监听线控是暂停的广播
			if ("com.android.music.musicservicecommand".equals(action)) {
				try {
					// 如果处于播放状态，那么就暂停
					if (GarvolioFM.IService != null && GarvolioFM.IService.isPlaying()) {
						GarvolioFM.IService.pause(false);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				try {
					// 如果处于播放状态，那么就暂停
					if (GarvolioFM.IService != null && GarvolioFM.IService.isPlaying()) {
						GarvolioFM.IService.pause(false);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}

		}
	};

}
