/*
 * Streams one audio track at a time from an HTTP URL into a local cache file, and plays that file
 * with a shared MediaPlayer while the download is still running. playUrl resets the shared static
 * counters and starts a PlayThread, which writes the response into fm.dat and, once more than 64
 * KB has arrived, posts PLAYER_SET_DATA so the handler calls setPath. setPath prepares the player
 * asynchronously, onPrepared seeks to current, and onSeekComplete starts playback and begins a
 * PLAYER_SET_TIME loop that broadcasts progress and reports listening at the halfway point. When
 * playback completes before the download has finished, onCompletion switches to buffering, and
 * PLAYER_SEEK_DATA reopens the file once 64 KB more has arrived. All state is static and shared by
 * the download thread, the handler and the player callbacks, and results reach the app only as
 * broadcasts on the context last passed to instance.
 */
package com.garvolio.garvolioFM.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.garvolio.garvolioFM.GarvolioFM;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.model.GarvolioFM_ListModel;
import com.garvolio.garvolioFM.model.GarvolioFM_LogReportModel;
import com.garvolio.garvolioFM.model.GarvolioFM_UpdataModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.Constants.PlayMessageId;
import com.garvolio.garvolioFM.util.DMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;

public class Player implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {
	
	private static String TAG = "Player";

	/**
	 * Refreshed from the player by every isPlaying call and cleared by stop; nothing else sets it.
	 */
	public static boolean isStart = false;
	
	/**
	 * The running download thread; while it is non-null the PLAYER_SET_TIME loop keeps
	 * rescheduling itself, and stop tears down only when both it and mediaPlayer exist.
	 */
	private static PlayThread pt = null;
	
	/**
	 * When true, onSeekComplete does not start playback and PLAYER_SEEK_DATA does nothing, so a
	 * paused track stays paused across reloads of the cache file.
	 */
	private static boolean isPause = false;
	
	/**
	 * Replaced by setPath and playUrl and set to null by stop, so every use checks for null;
	 * instance builds a new Player when it is null.
	 */
	public static MediaPlayer mediaPlayer = null;
	
	private static RandomAccessFile ranOut;

	/**
	 * The cache file fm.dat in the app files directory; it is rewritten for each track and deleted
	 * by stop.
	 */
	private static File download_file;

	/**
	 * Replaced on every instance call; all broadcasts and system lookups use the latest context.
	 */
	private static Context mContext;

	private static Intent intent;

	private static Player pl;

	/**
	 * Playback position in milliseconds that onPrepared seeks to; 0 also makes setPath reuse the
	 * reset player instead of building a new one.
	 */
	private static int current = 0;

	/**
	 * Keeps the download loop running; playUrl sets it, and stop, the reconnect timeout and a
	 * finished download clear it.
	 */
	private static boolean flag;
	
	/**
	 * True from playUrl until the first 64 KB threshold posts PLAYER_SET_DATA; it also selects the
	 * 100 ms sleep between reads instead of 500 ms.
	 */
	private static boolean isOnline;
	
	/**
	 * Read buffer sizes in KB; high gives 128 * 1024 = 131072 bytes per read.
	 */
	private int high = 128; 
	
	private int low = 64;
	
    private Handler playHandler = new Handler() {
    	public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
            
            case PlayMessageId.PLAYER_SET_DATA:
            	// A newly opened cache file starts from position 0, which also makes setPath reuse
            	// the player.
            	current = 0;
        		setPath((String)msg.obj);
            	break;
            	
            case PlayMessageId.PLAYER_SET_TIME:
        		if (!prepared) {
        			// Both ratios are integer divisions, so each is 0 until its numerator reaches
        			// the denominator: position 5001 of duration 180001 gives 0, and 100000 of
        			// 3000000 downloaded bytes gives 0. prepared becomes true only when neither
        			// clause holds.
        			if (getCurrentPosition() > 1000 && current == 0 || (getDuration() > 0 && video_length > 0 && (getCurrentPosition() / getDuration() > total_read / video_length))) {
            	    	playHandler.removeMessages(PlayMessageId.PLAYER_SET_TIME);
            		} else {
        				prepared = true;
        			}
        		}
        		
        		// Progress broadcasts and the listen reports below run only after prepared is set
        		// and the player is actually playing.
        		if (prepared && isPlaying()) {
        			if (pt != null && mediaPlayer != null) {
        				int length = getCurrentPosition();
        				
        				intent = sharedIntent();
        				intent.setAction(Constants.SERVICE_REFRESH_CURRENTPOSITION);
        				intent.putExtra(Constants.SERVICE_REFRESH_CURRENTPOSITION, length);
        				intent.putExtra(Constants.SERVICE_REFRESH_DURATION, getDuration());
        				intent.putExtra(Constants.PLAYER_BUFFERING_OK, true);
        				mContext.sendBroadcast(intent);
        			}
        			
        			// Fires once per radio id after half the track has played: with getDuration
        			// 180001 and a divisor of 90003 the quotient is 1, below 2; with a divisor of
        			// 60002 it is 2, so nothing is sent yet.
        			if (((curRadioId != null && !curRadioId.equals(MediaService.radioID)) || curRadioId == null) && (getDuration() / (getCurrentPosition() + 1) < 2)) {
        				curRadioId = MediaService.radioID;
        				if (SystemConfig.isAutoLoginClient(mContext)) {
        					GarvolioFM_ListModel.requestSyncRecentListenRadio(mContext, MediaService.zId, MediaService.radioID);
        				}
        				
        				// Every occurrence of a dot followed by the current radio id is removed
        				// from the stored track ids before the log report.
        				String playRa = SystemConfig.getRadioPlayTrackIds(mContext);
            			if (playRa != null) {
            				GarvolioFM_LogReportModel.radioListenLogReport(mContext, MediaService.radioID, playRa.replace("." + MediaService.radioID, ""), 
                					SystemConfig.getPlayRadioStartTime(mContext));
            			}
        			}
        			
        			// Same halfway rule, keyed on the song id, so a song is reported again only
        			// after the current song id has changed.
        			if (((cursongID != null && !cursongID.equals(MediaService.songID)) || cursongID == null) && (getDuration() / (getCurrentPosition() + 1) < 2)) {
            			cursongID = MediaService.songID;
            			if (SystemConfig.isAutoLoginClient(mContext)) {
            				GarvolioFM_UpdataModel.requestUpdataSongs(mContext, cursongID, MediaService.zId, MediaService.radioID);
            			}
            		}
        			
        		}
        		
        		// PLAYER_SET_TIME repeats every second while a download thread exists, to keep sending
        		// progress broadcasts.
        		if (pt != null) {
        			playHandler.removeMessages(PlayMessageId.PLAYER_SET_TIME);
        			playHandler.sendEmptyMessageDelayed(PlayMessageId.PLAYER_SET_TIME, 1000);
        		}
            	break;
            	
            case PlayMessageId.PLAYER_SEEK_DATA:
            	// A paused player is left alone; play clears isPause before posting this message.
            	if (!isPause) {
            		if (!NetWork.isNetworkerConnect(mContext)) {
            			intent = sharedIntent();
        				intent.setAction(Constants.NETWORK_CONNECTION_INTERRUPT);
        				mContext.sendBroadcast(intent);
            			playHandler.sendEmptyMessage(PlayMessageId.PLAYER_NET_ERROR);            			
            		} else if (NetWork.isNetworkerConnect(mContext) && !NetWork.isWifiNetConnect(mContext) && SystemConfig.isWifiOnly(mContext)) { 
            			intent = sharedIntent();
        				intent.setAction(Constants.NETWORK_CONNECTION_INTERRUPT);
        				mContext.sendBroadcast(intent);
            			playHandler.sendEmptyMessage(PlayMessageId.PLAYER_NET_ERROR);
            		} else if (total_read - LastLength < 65536 && total_read < video_length) {
            			// Waits in 1 s steps until more than 65535 bytes have arrived since
            			// LastLength, the total_read recorded when buffering began, unless the
            			// whole file is already written.
            			playHandler.removeMessages(PlayMessageId.PLAYER_SEEK_DATA);
            			playHandler.sendEmptyMessageDelayed(PlayMessageId.PLAYER_SEEK_DATA, 1000); 
            		} else { 
            			int duration = getDuration();
            			int currentPostion = getCurrentPosition();
            			if(duration > 0 && video_length > 0) {
            				// With integer division the left side is 1 only once the position has
            				// reached the duration, and the right side stays 0 until the download
            				// is complete. So the file is reopened at 0 only in that case;
            				// otherwise it is reopened at the current position.
            				if (currentPostion / duration > total_read / video_length) {
            					current = 0;
            				} else {
            					current = getCurrentPosition();
            				}
            				setPath(download_file.getAbsolutePath());
            			} else {
                			playHandler.removeMessages(PlayMessageId.PLAYER_SEEK_DATA);
                			playHandler.sendEmptyMessageDelayed(PlayMessageId.PLAYER_SEEK_DATA, 1000); 
                		}
            		}
            	}
            	break;
            	
            case PlayMessageId.PLAYER_NET_ERROR:
            	// This broadcast must come before stop, which sets pt and mediaPlayer to null and
            	// would make it skip; it zeroes the shown position and duration.
            	if (pt != null && mediaPlayer != null) {
        			
        			intent = sharedIntent();
        			intent.setAction(Constants.SERVICE_REFRESH_CURRENTPOSITION);
    				intent.putExtra(Constants.SERVICE_REFRESH_CURRENTPOSITION, 0);
    				intent.putExtra(Constants.SERVICE_REFRESH_DURATION, 0);
    				mContext.sendBroadcast(intent);
    			}
            	
            	stop();
            	
            	intent = sharedIntent();
				intent.setAction(Constants.NETWORK_CONNECTION_TIME_OUT);
				mContext.sendBroadcast(intent);
            	break;
            	
            case PlayMessageId.PLAYER_BUFFERING:
            	// Passing false marks the pause as not from the user, so pause also broadcasts the
            	// button refresh; isPause stays true until play, playUrl or stop clears it.
            	pause(false);
            	intent = sharedIntent();
				intent.setAction(Constants.PLAYER_BUFFERING);
				mContext.sendBroadcast(intent);
				break;
				
            case PlayMessageId.PLAYER_BUFFERING_OK:
            	intent = sharedIntent();
				intent.setAction(Constants.PLAYER_BUFFERING_OK);
				mContext.sendBroadcast(intent);
            	break;
           
            // Posted by playUrl one second after a new track is requested.
            case PlayMessageId.PLAYER_PRE_PLAY:
            	intent = sharedIntent();
				intent.setAction(Constants.PLAYER_PRE_PLAY);
				mContext.sendBroadcast(intent);
        		break;
            }
    	};
    	
    };
	
    /**
     * Last radio id and song id reported at the halfway point, compared with the ids held by
     * MediaService.
     */
    private static String curRadioId = null;
    
    public static String cursongID = null;
    
	/**
	 * Listeners are attached here and again in setPath, because setPath and playUrl replace the
	 * MediaPlayer object.
	 */
	private Player() {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * A new Player, with its own handler, is built whenever the shared player has been set to
	 * null, for example after stop; the context is replaced either way.
	 */
	public static Player instance(Context context) {
		if (pl == null || mediaPlayer == null) {
			pl = new Player();
			mContext = context;
			return pl;
		} else {
			mContext = context;
			return pl;
		}
	}
	
	/**
	 * One Intent object is reused for the handler and callback broadcasts; each use sets a new
	 * action, and extras put by earlier uses stay on it.
	 */
	private Intent sharedIntent() {
		if (intent == null) {
			intent = new Intent();
			return intent;
		} else {
			return intent;
		}
	}
	
	/**
	 * 打开mp3文件
	 * @param path
	 */
	protected void setPath(String path) {
		
		// Prepares the cache file asynchronously; the rest of the start runs in onPrepared and
		// onSeekComplete. The download thread pre-sized the file, so it may be opened while its
		// tail is still unwritten. Exceptions are swallowed and leave the player unprepared.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			
		}
		
		// current == 0 reuses the reset player. Otherwise it is released, a new MediaPlayer is
		// made, and onPrepared seeks to current.
		if (current == 0) {
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnSeekCompleteListener(this);
				mediaPlayer.setDataSource(new FileInputStream(path).getFD());
				mediaPlayer.prepareAsync();
			} catch (Exception ef) {
			}
		} else {
			try {
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnSeekCompleteListener(this);
				FileInputStream fs = new FileInputStream(path);
				mediaPlayer.setDataSource(fs.getFD());
				mediaPlayer.prepareAsync();
				
			} catch (Exception ef) {
			}
		}
		
	}

	/**
	 * Resumes playback. A playing player is just started again; a paused or stopped one is
	 * reloaded from the cache file through PLAYER_SEEK_DATA, which seeks back to its current
	 * position. Each call requests audio focus with a new helper.
	 */
	public void play() {
		AudioFocusHelper audioFocusHelper = new AudioFocusHelper();
		audioFocusHelper.requestFocus();
		
		if (mediaPlayer != null) {
			if (isPlaying()) {
				mediaPlayer.start();
				isPause = false;
			} else {
				// With no network, or with only mobile data while Wi-Fi-only is set, playback is
				// not resumed and only the interrupt broadcast is sent.
				if (!NetWork.isNetworkerConnect(mContext)) {
					intent = sharedIntent();
    				intent.setAction(Constants.NETWORK_CONNECTION_INTERRUPT);
    				mContext.sendBroadcast(intent);
    			} else if (NetWork.isNetworkerConnect(mContext) && !NetWork.isWifiNetConnect(mContext) && SystemConfig.isWifiOnly(mContext)) {
    				intent = sharedIntent();
    				intent.setAction(Constants.NETWORK_CONNECTION_INTERRUPT);
    				mContext.sendBroadcast(intent);
    			} else {
    				isPause = false;
    				playHandler.sendEmptyMessage(PlayMessageId.PLAYER_SEEK_DATA);
    			}
			}
		}
	}

	/**
	 * Starts a new track from scratch. Counters return to zero, and pending handler messages are
	 * removed so timers from the previous track do not act on the new one.
	 */
	public synchronized void playUrl(String videoUrl) {
		readLength = -1;
		isPause = false;
		
		prepared = false;
		
		blockNums = 0;
		startPlayTime = System.currentTimeMillis();
		endPreparePlayTime = 0;
		isFirstPlay = true;
		
		total_read = 0;
		LastLength = 0;
		flag = true;
		isOnline = true;
		
		// Posted before the removals below, which do not include PRE_PLAY, so it survives them.
		playHandler.sendEmptyMessageDelayed(PlayMessageId.PLAYER_PRE_PLAY, 1000);
		
		playHandler.removeMessages(PlayMessageId.PLAYER_SET_DATA);
		playHandler.removeMessages(PlayMessageId.PLAYER_SET_TIME);
		playHandler.removeMessages(PlayMessageId.PLAYER_SEEK_DATA);
		playHandler.removeMessages(PlayMessageId.PLAYER_NET_ERROR);
		
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		// mediaPlayer is already null here, so stop only sets readLength to -1; the old thread is
		// interrupted below rather than by stop.
		stop();
		if (mediaPlayer == null) {
			// This player has no listeners yet; setPath attaches them before preparing.
			mediaPlayer = new MediaPlayer();
		}
		
		// Interrupting makes the old thread quit at its next sleep or after its next read; flag
		// was already set back to true above, so flag alone would not stop it.
		if (pt != null) {
			pt.interrupt();
			pt = null;

			pt = new PlayThread(videoUrl);
			pt.start();
		} else {
			pt = null;
			pt = new PlayThread(videoUrl);
			pt.start();
		}
		
		
		AudioFocusHelper audioFocusHelper = new AudioFocusHelper();
		audioFocusHelper.requestFocus();
		
	}

	/**
	 * isPause is set even when nothing is playing, so a later seek completion does not start
	 * playback. Only a non-user pause broadcasts the button refresh, so the UI follows pauses
	 * caused by buffering.
	 */
	public void pause(boolean isUser) {
		if (mediaPlayer != null) {
			if (isPlaying()) {
				mediaPlayer.pause();
				isPause = true;
				if (!isUser) {
					Intent in = new Intent();
	    			in.setAction(Constants.REFRESH_PALY_PAUSE_BUTTON);
	    			mContext.sendBroadcast(in);
				}
				
			} else {
				isPause = true;
			}
		}
	}
	 
	/**
	 * Result of the last read; -1 ends the download loop. playUrl and stop set it to -1, and the
	 * thread sets 0 before reading.
	 */
	private static int readLength = 0;
	
	/**
	 * total_read at the last 64 KB threshold, 0 for a new track.
	 */
	private static int oldLength = 0;
	
	/**
	 * Bytes written to the cache file for the current track; writes are sequential from offset 0,
	 * so it is also the file offset and the Range start used on reconnect.
	 */
	private static int total_read = 0;
	
	/**
	 * Content-Length of the first response; onCompletion and PLAYER_SEEK_DATA compare total_read
	 * with it to tell whether the download is done.
	 */
	private static int video_length = 0;
	
	/**
	 * Teardown runs only when both the player and the download thread exist; clearing flag ends
	 * the download loop, and the cache file is deleted.
	 */
	public void stop() {
		readLength = -1;
		if (mediaPlayer != null && pt != null) {
			LastLength = 0;
			current = 0;
			
			prepared = false;
			
			isPause = false;
			isStart = false;
			flag = false;
	   
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			pt.interrupt();
			pt = null;
			if (download_file != null) {
				download_file.delete();
			}
		}
	}

	/**
	 * Also refreshes isStart as a side effect.
	 */
	public static boolean isPlaying() {
		if (mediaPlayer == null) {
			return false;
		} else {
			isStart = mediaPlayer.isPlaying();
			return isStart;
		}
	}
	 
	public static boolean isPausing() {
		return isPause;
	}

	/**
	 * Both getters add 1, so a null player gives 1 and a player at 0 ms also gives 1; the handler
	 * divides by these values.
	 */
	public synchronized int getCurrentPosition() {
		if (mediaPlayer == null) {
			return 1;
		} else {
			int position = mediaPlayer.getCurrentPosition();
			return position + 1;
		}
	}

	public int getDuration() {
		if (mediaPlayer == null) {
			return 1;
		} else {
			return mediaPlayer.getDuration() + 1;
		}
	}
	
	/**
	 * Timing for getPrepareTimeBeforeRealPlay: the start is set by playUrl and again when the
	 * thread starts, the end at the first seek completion.
	 */
	private static long startPlayTime = 0;
	
	private static long endPreparePlayTime = 0;
	
	private static boolean isFirstPlay = false;

	/**
	 * Count of buffering stalls, reset by playUrl.
	 */
	private static int blockNums = 0;

	/**
	 * Set by PLAYER_SET_TIME once playback is confirmed; cleared by playUrl, stop and buffering in
	 * onCompletion. It gates the progress broadcasts and the LastLength update.
	 */
	private static boolean prepared = false;
	
	/**
	 * Always seeks to current, even when it is 0, so playback starts from onSeekComplete. On
	 * devices whose Build.DEVICE contains lephone, it also calls onSeekComplete directly.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		if (player != null) {
			mediaPlayer.seekTo(current);
			if (Build.DEVICE.indexOf("lephone") != -1) {
				onSeekComplete(player);
			}
		}
	}

	/**
	 * Starts playback unless paused and restarts the progress loop after 300 ms; the first call
	 * for a track records the end of preparation.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		
		// 第一次播放时记录Prepare的时间
		if (isFirstPlay) {
			endPreparePlayTime = System.currentTimeMillis();
			isFirstPlay = false;
		}
		
		if (!isPause) {
			mp.start();
		}
    
		playHandler.removeMessages(PlayMessageId.PLAYER_SET_TIME);
		playHandler.sendEmptyMessageDelayed(PlayMessageId.PLAYER_SET_TIME, 300);
    }

	/**
	 * total_read when the current buffering stall began; PLAYER_SEEK_DATA waits for 64 KB beyond
	 * it.
	 */
	private static int LastLength = 0;

	/**
	 * Called when playback reaches the end of the prepared file, whether or not the download has
	 * finished.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		// The download counts as finished when total_read has reached video_length or is less than
		// 2000 bytes short of it.
		if ((player != null && total_read >= video_length) || (player != null && (video_length - total_read) < 2000)) {
			
			int position = getCurrentPosition();
			int total = getDuration();
			// Playback ended early, for example at position 60000 of 180000 with the file now
			// complete, so the file is reopened at that position. With 2000 or fewer ms left, the
			// next track is requested.
			if (position > 2000 && (total - position) > 2000) {
				current = getCurrentPosition();
				setPath(download_file.getAbsolutePath());
			} else {
				intent = sharedIntent();
				intent.setAction(Constants.PLAYER_PLAY_NEXT);
				mContext.sendBroadcast(intent);
			}
		} else if (player != null && total_read < video_length) {
			// 播放块加计数
			blockNums ++;
						
			if (!NetWork.isNetworkerConnect(mContext)) {
				intent = sharedIntent();
				intent.setAction(Constants.NETWORK_CONNECTION_INTERRUPT);
				mContext.sendBroadcast(intent);
				 
				playHandler.sendEmptyMessage(PlayMessageId.PLAYER_NET_ERROR);
			} else if (NetWork.isNetworkerConnect(mContext) && !NetWork.isWifiNetConnect(mContext) && SystemConfig.isWifiOnly(mContext)) {
				intent = sharedIntent();
				intent.setAction(Constants.NETWORK_CONNECTION_INTERRUPT);
				mContext.sendBroadcast(intent);
				 
				playHandler.sendEmptyMessage(PlayMessageId.PLAYER_NET_ERROR);
			} else {
				intent = sharedIntent(); 
				intent.setAction(Constants.PLAYER_BUFFERING);
				mContext.sendBroadcast(intent);
				
				// Only a stall after confirmed playback moves LastLength forward, so a repeated
				// stall before prepared still waits for 64 KB past the earlier mark.
				if (prepared) {
					LastLength = total_read;
				}
				prepared = false;
				
				playHandler.removeMessages(PlayMessageId.PLAYER_SEEK_DATA);
				playHandler.sendEmptyMessageDelayed(PlayMessageId.PLAYER_SEEK_DATA, 300);
			}
			
			
		} else {
			// Reached only when the player argument is null.
			intent = sharedIntent();
			intent.setAction(Constants.NETWORK_CONNECTION_TIME_OUT);
			mContext.sendBroadcast(intent);
		}

	}

	/** 断点下载类，用于实现断点下载 */
	private class PlayThread extends Thread {

		private String murl;

		public PlayThread(String url) {
			murl = url;
		}

		/**
		 * Downloads the track sequentially into the cache file, waits and reconnects when the
		 * network drops, and starts playback once through the handler. It works only through the
		 * shared static fields and handler messages, and an interrupt during a sleep simply ends
		 * it.
		 */
		public void run() {
			startPlayTime = System.currentTimeMillis();
			try {
				//建立连接, 初始化缓存
				HttpURLConnection httpConnection = NetWork.getConnection(murl, mContext);
				if (httpConnection == null) {
					playHandler.sendEmptyMessage(PlayMessageId.PLAYER_NET_ERROR);
				} else {
					//设置文件缓存目录
					download_file = new File(mContext.getFilesDir().getAbsoluteFile() + "/fm.dat");
					// A file left from the previous track is deleted before opening, so the new
					// file starts empty.
					if (download_file != null && download_file.exists()) {
						download_file.delete();
					}
					
					ranOut = new RandomAccessFile(download_file, "rw");
					httpConnection.setRequestProperty("User-Agent", "NetFox");
					httpConnection.setRequestProperty("X-SentTime", DMUtil.getSystemFormatData());
					
					// total_read is 0 for a fresh track, so the first request asks from byte 0.
					String sProperty = "bytes=" + total_read + "-";
					httpConnection.setRequestProperty("RANGE", sProperty);
					
					InputStream is = httpConnection.getInputStream();
					
					// 获取文件大小
					video_length = httpConnection.getContentLength();
					
					// The file is pre-sized to the larger of MediaService.total_length and
					// Content-Length, so the player sees its full length before the bytes arrive;
					// both branches check free space against Content-Length.
					if (MediaService.total_length > video_length) {
						
						long size = DMUtil.getAvailableInnerSpace();
						
						if (size < video_length) {
							Intent it = new Intent();
							it.setAction(Constants.DEVICES_NOSPACE);
							mContext.sendBroadcast(it);
							
							return;
						} else {
							// 设置文件保存大小
							ranOut.setLength(MediaService.total_length);
						}
						
					} else {
						long size = DMUtil.getAvailableInnerSpace();
						
						if (size < video_length) {
							Intent it = new Intent();
							it.setAction(Constants.DEVICES_NOSPACE);
							mContext.sendBroadcast(it);
							
							return;
						} else {
							// 设置文件保存大小
							ranOut.setLength(video_length);
						}
					}
					if (is != null) {
						
						int buffer;
						
						// 128 KB reads on Wi-Fi or with high quality forced, otherwise 64 KB.
						if (SystemConfig.isHighQualityOnly(mContext) || NetWork.isWifiNetConnect(mContext)) {
							buffer = high * 1024;
						} else {
							buffer = low * 1024;
						}
						
						byte buf[] = new byte[buffer];
						
						readLength = 0;
						oldLength = 0;
						// The loop ends on a -1 read, or when flag is cleared by stop, the timeout
						// or a finished download.
						while (readLength != (-1) && flag) {
							if (flag) {
								if (!NetWork.isNetworkerConnect(mContext) || (NetWork.isNetworkerConnect(mContext) && !NetWork.isWifiNetConnect(mContext) && SystemConfig.isWifiOnly(mContext))) {
									// 网络不可用, 需要暂停播放
									playHandler.sendEmptyMessage(PlayMessageId.PLAYER_BUFFERING);
									// Polls once a second; the 60th check gives up after 59
									// sleeps, about a minute, closes both streams and reports a
									// network error.
									int i = 0;
									//进入超时等待
									while (!NetWork.isNetworkerConnect(mContext) || (NetWork.isNetworkerConnect(mContext) && !NetWork.isWifiNetConnect(mContext) && SystemConfig.isWifiOnly(mContext))) {
										i++;
										if (i < 60) {
											Thread.sleep(1000);
										} else {
											ranOut.close();
											is.close();
											flag = false;
											playHandler.sendEmptyMessage(PlayMessageId.PLAYER_NET_ERROR);
											
											return;
										}
									}
									//重新连接
									HttpURLConnection reconnection = NetWork.getConnection(murl, mContext);
									if (reconnection == null) {
										ranOut.close();
										is.close();
										flag = false;
										playHandler.sendEmptyMessage(PlayMessageId.PLAYER_NET_ERROR);
										
										return;
									}
									reconnection.setRequestProperty("User-Agent", "NetFox");
									reconnection.setRequestProperty("X-SentTime", DMUtil.getSystemFormatData());
									// The new request resumes at total_read, which matches the
									// file offset, so writing continues where it stopped.
									String resumeRange = "bytes=" + total_read + "-";
									reconnection.setRequestProperty("RANGE", resumeRange);
									
									is = reconnection.getInputStream();
									
									// 重新缓存,恢复播放
									playHandler.sendEmptyMessage(PlayMessageId.PLAYER_BUFFERING_OK);
								}
								
								// 写入文件
								readLength = is.read(buf);
								// A newer track has interrupted this thread and owns the cache file
								// and counters now.
								if (isInterrupted()) {
									return;
								}
								if (readLength > 0) {
									ranOut.write(buf, 0, readLength);
									total_read += readLength;
								} else if (readLength == -1){
									// When total_read reaches video_length, flag is cleared below
									// before another read, so this branch covers a stream that
									// ends short of that.
									playHandler.sendEmptyMessage(PlayMessageId.PLAYER_NET_ERROR);
								}
								
								// 达到64K 开始播放
								if (isOnline && (total_read - oldLength) > 65536) {
									// Runs once per track, because isOnline is cleared here and
									// only playUrl sets it again. oldLength is 0 then, so the
									// first time more than 65536 bytes are written, for example
									// after a first read of 70000, playback starts from the cache
									// file.
									oldLength = total_read;
									isOnline = false;
									
									// 连接通知
									intent = sharedIntent();
									intent.setAction(Constants.PLAYER_BUFFERING_OK);
									mContext.sendBroadcast(intent);
									
									Message msg = Message.obtain(playHandler);
									msg.what = PlayMessageId.PLAYER_SET_DATA;
									msg.obj = download_file.getAbsolutePath();
									playHandler.sendMessage(msg);
								}
								
								//文件下载完成
								if (total_read == video_length) {
									ranOut.close();
									is.close();
									flag = false;
								}
								
								// Reads run every 100 ms until playback starts and every 500 ms
								// afterwards, so with 128 KB reads the download stays under about
								// 262144 bytes per second.
								if (!isOnline) {
									Thread.sleep(500);
								} else {
									Thread.sleep(100);
								}
							}
							
						}
					}
				}
			} catch (SocketException es) {
				// An interrupted thread's track was replaced: the stop is not for the new one.
				if (!isInterrupted()) {
					playHandler.sendEmptyMessage(PlayMessageId.PLAYER_NET_ERROR);
				}
			} catch (FileNotFoundException ez) {
				// The file or the HTTP resource could not be opened, so the next track is
				// requested.
				ez.printStackTrace();
				
				Intent it = new Intent();
				it.setAction(Constants.PLAYER_PLAY_NEXT);
				mContext.sendBroadcast(it);
			} catch (IOException e) {
				e.printStackTrace();
				
				// Only an out-of-space message is reported; other I/O errors end the thread
				// without a broadcast.
				if (e.getMessage() != null && e.getMessage().indexOf("No space left on device") != -1) {
					Intent it = new Intent();
    				it.setAction(Constants.DEVICES_NOSPACE);
					mContext.sendBroadcast(it);
				}
				
			} catch (InterruptedException e) {
			}
		}
	}

    /**
     * 获取数据加载的过程中消耗的时间
     */
    public long getPrepareTimeBeforeRealPlay(){
    	
    	// Gives 0 until the first seek completion of the track sets an end time later than the
    	// start.
    	return (endPreparePlayTime > startPlayTime) ? (endPreparePlayTime - startPlayTime) : 0;
    }
    
    /**
     * 获取播放过程中因缓存不足而中断的次数
     */
    public int getPlayBlockNums(){
    	// Counts entries into the buffering branch of onCompletion since the last playUrl.
    	return blockNums;
    }

    /**
     * 监听音频焦点
     */
    class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        /**
         * A new helper is made on each play and playUrl call, so isPauseByLoseAudioFocus belongs
         * to one focus request only.
         */
        private AudioManager mAudioManager;
        
        private boolean isPauseByLoseAudioFocus = false;

        public AudioFocusHelper() {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * True only when the manager returns AUDIOFOCUS_REQUEST_GRANTED; play and playUrl ignore
         * the result.
         */
        public boolean requestFocus() {
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this,
                    7, AudioManager.AUDIOFOCUS_GAIN);
        }

        public boolean abandonFocus() {
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
        }

        /**
         * Acts through GarvolioFM.IService rather than this class: any loss pauses as a non-user
         * pause, only if playing, and remembers that; a later gain restarts only if this helper
         * made the pause.
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
        	try {
	            switch (focusChange) {
	                case AudioManager.AUDIOFOCUS_GAIN:
	                	//获得音频焦点
	                	if (isPauseByLoseAudioFocus) {
	                		GarvolioFM.IService.restartPlay();
	                		isPauseByLoseAudioFocus = false;
	                	}
	                    break;
	                case AudioManager.AUDIOFOCUS_LOSS:
	                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	                	//失去音频焦点
	                	if (GarvolioFM.IService.isPlaying()) {
		                	GarvolioFM.IService.pause(false);
		                	isPauseByLoseAudioFocus = true;
	                	}
	                    break;
	            }
        	} catch (RemoteException e) {
        		e.printStackTrace();
        	}
        }
    }
}
