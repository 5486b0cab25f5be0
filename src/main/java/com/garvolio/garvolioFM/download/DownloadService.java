/*
 * Downloads a file from the URL in a start intent into the download directory as a ".tmp" file,
 * shows its progress in a notification, and on completion renames it and opens it with the package
 * installer. There are two independent slots, type 2 and type 3; each has its own DownloadInfo,
 * and each uses a notification id equal to its type. Each slot's worker thread runs
 * DownloadUtil.commonDownload, which starts a FileDownloadThread to write the bytes and then polls
 * it once a second. Every result goes as a message to the static refreshHdlr, which runs on the
 * main thread and updates the notifications. loadingThreadCount counts the unfinished slots, and
 * the service stops itself when it returns to zero.
 */
package com.garvolio.garvolioFM.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garvolio.garvolioFM.GarvolioFM;
import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.net.NetWork;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/*
 * @service: DownloadService
 * @description: Download package and update garvolio if needed.
 */
public class DownloadService extends Service {

	/**
	 * Fetched again each time a download starts; the handler uses whichever instance was stored
	 * last.
	 */
	NotificationManager notifyManager;// notification管理器
	Notification downloadNotification = null;// 下载的notification
	Notification updateNotification = null;// 更新的notification
	/**
	 * One PendingIntent is shared by both notifications and rebuilt on every start, stall or
	 * error; a click brings GarvolioFM to the front through FLAG_ACTIVITY_REORDER_TO_FRONT.
	 */
	private PendingIntent pendingIntent;// 如何响应单击通知,提供单击打开应用程序

	/**
	 * Also sizes the read buffer in FileDownloadThread, so each read returns at most this many
	 * bytes.
	 */
	private static final int BUFFER_SIZE = 1024;// 下载缓冲区大小
	/**
	 * Slot for type 2 requests; while it is non-null, a repeated request only shows a toast. It is
	 * set to null on completion or error.
	 */
	private DownloadInfo downloadGarvolioApp = null;// 下载的info
	/**
	 * Slot for type 3 requests, with the same rules as downloadGarvolioApp.
	 */
	private DownloadInfo updateVersion = null;// 更新的info
	
	/**
	 * Static so that the static DownloadUtil can post to it; replaced in each onCreate.
	 */
	private static refreshHandler refreshHdlr = null;// 刷新通知栏的Handler
	/**
	 * Incremented once per slot started and decremented on completion or error; at zero the task
	 * flag is cleared and the service stops.
	 */
	private static int loadingThreadCount = 0;// 当前加载线程的个数
	/**
	 * Sent on every one-second progress tick, not only at the end; the handler treats it as the
	 * end only when arg1 >= 100 and the byte counts match.
	 */
	public static final int DOWNLOAD_COMPLETE = 0;// 下载完成
	/**
	 * arg1 carries the slot type; the handler answers with a toast.
	 */
	public static final int DOWNLOAD_PROCEEDING = 2;// 下载正在进行
	public static final int DOWNLOAD_ERROR = 3; // 下载出错
	/**
	 * arg1 carries the slot type.
	 */
	public static final int DOWNLOAD_NO_RESPONSE = 4; // 下载无响应
	/**
	 * arg1 is the slot type and arg2 the percent reached; the handler starts a new worker thread
	 * that shows this percent.
	 */
	public static final int DOWNLOAD_RESUME = 5; // 下载恢复

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; a null binder means clients cannot bind.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created on the main thread, so every notification update posted to it runs there.
		refreshHdlr = new refreshHandler();
		
		// Makes the directory before any ".tmp" file is opened inside it.
		File downDir = new File(Preferences.downloadPath);
		if (!downDir.exists()) {
			downDir.mkdirs();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent or a missing extra gives -1, and only types 2 and 3 do anything.
		int downloadType = intent != null ? intent.getIntExtra("downloadType", -1) : -1;
		if (downloadType == 2) {
			// The slot is busy, so a toast is shown instead of a second download.
			if (downloadGarvolioApp != null) {
				Message message = new Message();
				message.what = DOWNLOAD_PROCEEDING;
				message.arg1 = 2;
				refreshHdlr.sendMessage(message);
			} else {
				String fileName = intent.getStringExtra("fileName");
				// Rejects names whose resolved path leaves the download directory, for example
				// "../x"; the slot stays null and nothing starts.
				if (!isInDownloadDir(fileName)) {
					return;
				}
				downloadGarvolioApp = new DownloadInfo();
				downloadGarvolioApp.downloadUrl = intent.getStringExtra("url");
				downloadGarvolioApp.downloadFileName = fileName;
				downloadGarvolioApp.downloadTitle = intent.getStringExtra("downloadTitle");
				// The placeholder XXX in the resource string is replaced by the title; the
				// downloadTitle extra must be present, since String.replace throws
				// NullPointerException on a null replacement.
				downloadGarvolioApp.notifyTitle = this.getResources().getString(
				R.string.downloading_common_title).replace("XXX",downloadGarvolioApp.downloadTitle);
				
				// A separate thread is needed because startUpdateForDownload blocks in the polling
				// loop until the download ends.
				downloadGarvolioApp.downloadThread = new Thread() {
					public void run() {
						startUpdateForDownload(0);
					}
				};
				downloadGarvolioApp.downloadThread.start();
				
				// 线程计数+1
				loadingThreadCount += 1;
				// The flag stays true until the handler brings loadingThreadCount back to zero.
				SystemConfig.setDownloadTaskFlag(this, true);
			}
		} else if (downloadType == 3) {
			// Same flow as type 2, but with updateVersion, notification id 3 and
			// startUpdateForUpdateVersion.
			if (updateVersion != null) {
				Message message = new Message();
				message.what = DOWNLOAD_PROCEEDING;
				message.arg1 = 3;
				refreshHdlr.sendMessage(message);
			} else {
				String fileName = intent.getStringExtra("fileName");
				if (!isInDownloadDir(fileName)) {
					return;
				}
				updateVersion = new DownloadInfo();
				updateVersion.downloadUrl = intent.getStringExtra("url");
				updateVersion.downloadFileName = fileName;
				updateVersion.downloadTitle = intent.getStringExtra("downloadTitle");
				updateVersion.notifyTitle = this.getResources().getString(
				R.string.downloading_common_title).replace("XXX",updateVersion.downloadTitle);
				
				updateVersion.downloadThread = new Thread() {
					public void run() {
						startUpdateForUpdateVersion(0);
					}
				};
				updateVersion.downloadThread.start();
				
				// 线程计数+1
				loadingThreadCount += 1;
				SystemConfig.setDownloadTaskFlag(this, true);
			}
		}
	}

	/** 判断文件是否保存在下载目录内 */
	private static boolean isInDownloadDir(String fileName) {
		try {
			// Canonical forms resolve ".." and links, so the comparison is between real paths.
			File base = new File(Preferences.downloadPath + "/").getCanonicalFile();
			// Checks the exact ".tmp" path the download will write, using the same suffix.
			File dest = new File(Preferences.downloadPath + "/" + fileName + ".tmp").getCanonicalFile();
			// Walks up the ancestors and returns true at the first one equal to base; with base
			// /d, "a/b" gives /d/a/b.tmp with parents /d/a then /d, which is true, while "../x"
			// gives /x.tmp with parent /, which is false.
			for (File parent = dest.getParentFile(); parent != null; parent = parent.getParentFile()) {
				if (parent.equals(base)) {
					return true;
				}
			}
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the directory.
			e.printStackTrace();
		}
		return false;
	}

	/** 下载指定地址的文件 */
	private void startUpdateForDownload(int percent) {

		// Runs on a worker thread: it posts notification 2 at the given percent and then blocks in
		// commonDownload. The percent is 0 on first start, and the last reached value when
		// DOWNLOAD_RESUME restarts it.
		notifyManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		downloadNotification = new Notification(R.drawable.icon,downloadGarvolioApp.notifyTitle,System.currentTimeMillis());

		// 设置单击后的响应,更新程序
		Intent intent = new Intent(DownloadService.this, GarvolioFM.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		pendingIntent = PendingIntent.getActivity(DownloadService.this, 0,intent, 0);

		// download下载
		downloadNotification.setLatestEventInfo(DownloadService.this,
				downloadGarvolioApp.notifyTitle,
				downloadGarvolioApp.downloadFileName, pendingIntent);
		downloadNotification.contentIntent = pendingIntent;
		// FLAG_ONGOING_EVENT keeps the user from dismissing it; cancel(2) in the handler removes
		// it at the end.
		downloadNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		downloadNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		// 更新进度条,view是一个xml文件
		RemoteViews notifyContentview = new RemoteViews(getApplication().getPackageName(),R.layout.download_progress);

		// The download_progress layout holds the title, percent, speed and bar; the handler later
		// edits this same RemoteViews.
		notifyContentview.setTextViewText(R.id.download_title,downloadGarvolioApp.notifyTitle);
		notifyContentview.setTextViewText(R.id.download_progress, percent+ "%");
		downloadNotification.contentView = notifyContentview;

		// A maximum of 100 lets the percent be passed straight through.
		downloadNotification.contentView.setProgressBar(R.id.download_progressbar, 100, percent, false);
		// The id equals downloadType, so the handler can address this notification by the Apk's
		// type.
		notifyManager.notify(2, downloadNotification);

		// 在当前线程中开始下载
		Apk apk = new Apk();
		apk.url = downloadGarvolioApp.downloadUrl;
		// Written under a ".tmp" name, which the handler strips once the sizes match.
		apk.destPath = Preferences.downloadPath + "/"+ downloadGarvolioApp.downloadFileName +".tmp";
		apk.downloadType = 2;
		
		// A new DownloadUtil each time, so its byte counters start at zero, on a resume as well.
		downloadGarvolioApp.downloadUtil = new DownloadUtil();
		// Blocks until the polling loop ends or an error is posted.
		downloadGarvolioApp.downloadUtil.commonDownload(apk,DownloadService.refreshHdlr,DownloadService.this);
	}

	/** 更新客户端应用版本 */
	private void startUpdateForUpdateVersion(int percent) {
		// Mirror of startUpdateForDownload for slot 3, using updateVersion and notification id 3.
		notifyManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification(R.drawable.icon,
				updateVersion.notifyTitle, System.currentTimeMillis());

		// 设置单击后的响应,更新程序
		Intent intent = new Intent(DownloadService.this, GarvolioFM.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		pendingIntent = PendingIntent.getActivity(DownloadService.this, 0,
				intent, 0);

		// update下载
		updateNotification.setLatestEventInfo(DownloadService.this,
				updateVersion.notifyTitle, updateVersion.downloadFileName,
				pendingIntent);
		updateNotification.contentIntent = pendingIntent;
		updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		// 更新进度条,view是一个xml文件
		RemoteViews notifyContentview = new RemoteViews(getApplication().getPackageName(),R.layout.download_progress);
		notifyContentview.setTextViewText(R.id.download_title,
				updateVersion.notifyTitle);
		notifyContentview.setTextViewText(R.id.download_progress, percent
				+ "%");
		updateNotification.contentView = notifyContentview;

		updateNotification.contentView.setProgressBar(
				R.id.download_progressbar, 100, percent, false);
		// Id 3 matches downloadType 3, which the handler uses to find this notification.
		notifyManager.notify(3, updateNotification);

		// 在当前线程中开始下载
		Apk apk = new Apk();
		apk.url = updateVersion.downloadUrl;
		apk.destPath = Preferences.downloadPath + "/"
				+ updateVersion.downloadFileName + ".tmp";
		// Tells the handler to update notification 3 and clear updateVersion.
		apk.downloadType = 3;
		updateVersion.downloadUtil = new DownloadUtil();
		updateVersion.downloadUtil.commonDownload(apk,DownloadService.refreshHdlr, DownloadService.this);
	}

	/**
	 * For every message except DOWNLOAD_COMPLETE, arg1 is the slot type; for DOWNLOAD_COMPLETE,
	 * arg1 is the percent and the type comes from the Apk in obj.
	 */
	class refreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// The polling loop sends the same Apk on every tick, after refreshing its sizes.
				Apk finishedApk = (Apk) msg.obj;
				if (finishedApk.downloadType == 2) {
					downloadNotification.contentView.setProgressBar(R.id.download_progressbar, 100, msg.arg1, false);
					downloadNotification.contentView.setTextViewText(R.id.download_progress, msg.arg1 + "%");
					// arg2 is the kilobytes read since the previous tick, about one second
					// earlier, so it is shown as KB/s.
					downloadNotification.contentView.setTextViewText(R.id.download_speed,msg.arg2+"KB/s");
					downloadNotification.contentIntent = pendingIntent;
					notifyManager.notify(2, downloadNotification);
				} else if (finishedApk.downloadType == 3) {
					updateNotification.contentView.setProgressBar(R.id.download_progressbar, 100, msg.arg1, false);
					updateNotification.contentView.setTextViewText(R.id.download_progress, msg.arg1 + "%");
					updateNotification.contentView.setTextViewText(R.id.download_speed, msg.arg2+"KB/s");
					updateNotification.contentIntent = pendingIntent;
					notifyManager.notify(3, updateNotification);
				}

				// The end is reached only when the percent hits 100 and the byte count equals
				// Content-Length; for example, 2048 of 2048 bytes makes the loop force arg1 to
				// 100.
				if (msg.arg1 >= 100&& finishedApk.fileSize == finishedApk.downloadSize) {
					// file download finished, cancel the notification
					File tmpFile = new File(finishedApk.destPath);
					// destPath is stripped only when the temporary file exists; otherwise the
					// installer is given the ".tmp" path.
					if (tmpFile.exists()) {
						// 去掉.tmp后缀
						int lastindex = finishedApk.destPath.lastIndexOf(".tmp");
						finishedApk.destPath = finishedApk.destPath.substring(0, lastindex);
						tmpFile.renameTo(new File(finishedApk.destPath));
					}
					// Clearing the slot lets the next request of this type start a fresh download.
					if (finishedApk.downloadType == 2) {
						notifyManager.cancel(2);
						downloadGarvolioApp = null;
					} else if (finishedApk.downloadType == 3) {
						notifyManager.cancel(3);
						updateVersion = null;
					}
					
					// Open the downloaded package with the installer
					Intent intent = new Intent();
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// Service context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					File file = new File(finishedApk.destPath);
					// The package-archive MIME type routes the file to the installer.
					intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
					DownloadService.this.startActivity(intent);

					if (loadingThreadCount >= 0) {
						loadingThreadCount -= 1;
					}
					// Stops only after every started slot has ended.
					if (loadingThreadCount == 0) {
						// 所有任务完成，可以停止
						SystemConfig.setDownloadTaskFlag(DownloadService.this,false);
						DownloadService.this.stopSelf();
					}
				}
				break;
			// A stall posts the current notification again, then replaces it with one whose ticker
			// shows the no-response text but keeps the old progress view, so the bar stays where
			// it was. The loop sends this on every tick while bytes stay unchanged.
			case DOWNLOAD_NO_RESPONSE:
				if (msg.arg1 == 2) {
					String downloadTitle = downloadGarvolioApp.notifyTitle;
					String fileName = downloadGarvolioApp.downloadFileName;
					RemoteViews progressView = downloadNotification.contentView;
					notifyManager.notify(2, downloadNotification);

					downloadNotification = new Notification(R.drawable.icon,
							DownloadService.this.getResources().getString(
									R.string.downloading_no_response),
							System.currentTimeMillis());

					// 设置单击后的响应,更新程序
					Intent intent = new Intent(DownloadService.this,
							GarvolioFM.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					pendingIntent = PendingIntent.getActivity(
							DownloadService.this, 0, intent, 0);

					// download下载
					downloadNotification.setLatestEventInfo(
							DownloadService.this, downloadTitle, fileName,
							pendingIntent);
					downloadNotification.contentIntent = pendingIntent;
					downloadNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					downloadNotification.flags |= Notification.FLAG_ONGOING_EVENT;
					// Reuses the progress view taken before the rebuild, so later ticks update the
					// same bar.
					downloadNotification.contentView = progressView;
					notifyManager.notify(2, downloadNotification);
				} else if (msg.arg1 == 3) {
					String updateTitle = updateVersion.notifyTitle;
					String fileName = updateVersion.downloadFileName;
					RemoteViews progressView = updateNotification.contentView;
					notifyManager.notify(3, updateNotification);

					updateNotification = new Notification(
							R.drawable.icon,
							DownloadService.this.getResources().getString(
									R.string.downloading_no_response),
							System.currentTimeMillis());

					// 设置单击后的响应,更新程序
					Intent intent = new Intent(DownloadService.this,
							GarvolioFM.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					pendingIntent = PendingIntent.getActivity(
							DownloadService.this, 0, intent, 0);

					// update下载
					updateNotification.setLatestEventInfo(
							DownloadService.this, updateTitle, fileName,
							pendingIntent);
					updateNotification.contentIntent = pendingIntent;
					updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
					updateNotification.contentView = progressView;
					notifyManager.notify(3, updateNotification);
				}
				break;
			// Reached from exceptions in commonDownload, such as a status other than 200 or a
			// Content-Length of 0 or less. The replacement notification has no progress view, and
			// the slot is cleared.
			case DOWNLOAD_ERROR:
				if (msg.arg1 == 2) {
					String downloadTitle = downloadGarvolioApp.notifyTitle;
					String fileName = downloadGarvolioApp.downloadFileName;
					notifyManager.notify(2, downloadNotification);

					downloadNotification = new Notification(R.drawable.icon,DownloadService.this.getResources().getString(R.string.downloading_error),System.currentTimeMillis());
					// 设置单击后的响应,更新程序
					Intent intent = new Intent(DownloadService.this,GarvolioFM.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, intent, 0);

					// download下载
					downloadNotification.setLatestEventInfo(DownloadService.this, downloadTitle,fileName, pendingIntent);
					downloadNotification.contentIntent = pendingIntent;
					downloadNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					downloadNotification.flags |= Notification.FLAG_ONGOING_EVENT;
					notifyManager.notify(2, downloadNotification);
					downloadGarvolioApp = null;
				} else if (msg.arg1 == 3) {
					String updateTitle = updateVersion.notifyTitle;
					String fileName = updateVersion.downloadFileName;
					notifyManager.notify(3, updateNotification);

					updateNotification = new Notification(R.drawable.icon,DownloadService.this.getResources().getString(R.string.downloading_error),System.currentTimeMillis());
					// 设置单击后的响应,更新程序
					Intent intent = new Intent(DownloadService.this,GarvolioFM.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, intent, 0);

					// update下载
					updateNotification.setLatestEventInfo(DownloadService.this, updateTitle,fileName, pendingIntent);
					updateNotification.contentIntent = pendingIntent;
					updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
					notifyManager.notify(3, updateNotification);
					updateVersion = null;
				}
				// Done once per error message, whichever slot failed.
				if (loadingThreadCount >= 0) {
					loadingThreadCount -= 1;
				}
				if (loadingThreadCount == 0) {
					SystemConfig.setDownloadTaskFlag(DownloadService.this,false);
					DownloadService.this.stopSelf();
				}
				break;
			// Starts a new worker for the slot; the slot and the counter are left as they are, so
			// the download continues under the same count.
			case DOWNLOAD_RESUME:
				final int percent = msg.arg2;
				if (msg.arg1 == 2) {
					// A new thread keeps the blocking download off the main thread.
					new Thread() {
						public void run() {
							startUpdateForDownload(percent);
						}
					}.start();
				} else if (msg.arg1 == 3) {
					new Thread() {
						public void run() {
							startUpdateForUpdateVersion(percent);
						}
					}.start();
				}
				break;
			case DOWNLOAD_PROCEEDING:
				if (msg.arg1 == 2) {
					// Same placeholder substitution as the notification title, using the tips
					// string.
					String tips = DownloadService.this.getResources().getString(R.string.downloading_common_tips).replace("XXX",downloadGarvolioApp.downloadTitle);
					Toast.makeText(DownloadService.this, tips, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 3) {
					String tips = DownloadService.this.getResources().getString(R.string.downloading_common_tips).replace("XXX",updateVersion.downloadTitle);
					Toast.makeText(DownloadService.this, tips,Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * DownloadUtil：下载封装类
	 * downloadType：2:应用下载/3:更新下载
	 */
	public static class DownloadUtil {
		/**
		 * Kept so that the DOWNLOAD_RESUME messages from download() and FileDownloadThread can
		 * name the slot.
		 */
		private int downloadType;// 2:应用/3:升级
		/**
		 * Set only when download() returns true; the polling loop relies on that.
		 */
		private FileDownloadThread fdt;
		/**
		 * Filled from fdt on each tick and passed as the start position, which is 0 for a new
		 * instance.
		 */
		private int downloadedSize = 0;// 已经下载的内容大小
		/**
		 * The value at the previous tick, used for both speed and stall detection.
		 */
		private int lastDownloadSize = 0;// 下载后所占文件大小
		/**
		 * FileDownloadThread writes this as well; the polling loop ends once it is true.
		 */
		private boolean finished = false;// 下载是否结束
		/**
		 * Taken from Content-Length; download() guarantees it is above zero before the thread
		 * starts.
		 */
		private int fileSize = 0;// 应用的文件大小
		
		/** 下载指定地址的文件 */
		public void commonDownload(Apk apk, Handler refreshHandler, Context context) {

			// Blocks the caller: it starts the transfer through download(), then sends
			// DOWNLOAD_COMPLETE ticks to refreshHdlr each second until finished. Any exception
			// becomes DOWNLOAD_ERROR on the refreshHandler parameter, with arg1 set to the type.
			this.downloadType = apk.downloadType;
			File file = new File(apk.destPath);

			try {
				boolean download = download(apk.url, file, refreshHandler,context);// 下载文件
				// False means there is no network; a resume is already scheduled, so nothing is
				// polled.
				if (download) {
					// 显示进度用
					int showPro = 0;
					long lastTime = 0;

					// 记一下现在的时间戳
					lastTime = System.currentTimeMillis();
					lastDownloadSize = 0;

					while (!finished) {
						// Assumed finished unless the thread still reports work, so the loop runs
						// once more after the last bytes.
						finished = true;
						downloadedSize = fdt.getDownloadSize();
						if (!fdt.isFinished()) {
							finished = false;
						}
						int showDown = 0;

						// lastTime marks the last tick on which bytes grew; after more than 60 *
						// 1000 ms without growth, every tick sends DOWNLOAD_NO_RESPONSE.
						long curTime = System.currentTimeMillis();

						// 如果连续一段时间没下载，可能是网络错误，提示用户网络异常。
						// 提示有超时，有网络中断的可能性。
						if (lastDownloadSize == downloadedSize&& curTime - lastTime > 60 * 1000) {
							Message msg = new Message();
							msg.what = DownloadService.DOWNLOAD_NO_RESPONSE;
							msg.arg1 = apk.downloadType;
							DownloadService.refreshHdlr.sendMessage(msg);
						}
						if (downloadedSize > lastDownloadSize) {
							lastTime = curTime;
						}
						// Going from 51200 to 153600 bytes in one tick gives 102400 / 1024 = 100.
						showDown = (downloadedSize - lastDownloadSize) / 1024;
						lastDownloadSize = downloadedSize;// 更新已下载文件大小

						// 报告当前的下载进度
						showPro = downloadedSize * 100 / fileSize;
						// showPro above uses integer division, so 1500 of 3000 gives 50; an exact
						// match is forced to 100, which the handler needs before it finishes.
						Message msg = DownloadService.refreshHdlr.obtainMessage();
						msg.what = DownloadService.DOWNLOAD_COMPLETE;
						msg.arg1 = showPro; //已下载百分比
						if(downloadedSize == fileSize){
							msg.arg1 = 100;
						}
						msg.arg2 = showDown; //kb/s值
						// The Apk carries the sizes the handler compares to detect the end.
						apk.downloadSize = this.downloadedSize;
						apk.fileSize = this.fileSize;
						msg.obj = apk;
						DownloadService.refreshHdlr.sendMessage(msg);
						// The one-second sleep is what makes arg2 a per-second rate.
						Thread.sleep(1000);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				refreshHandler.obtainMessage(DownloadService.DOWNLOAD_ERROR, apk.downloadType, 0).sendToTarget();
			}
		}

		/** 下载指定地址的文件 */
		private boolean download(final String path, File saveFile,Handler refreshHandler, Context context) throws Exception {
			// Returns true only after starting FileDownloadThread. With no network, it marks the
			// download finished, posts DOWNLOAD_RESUME 5 seconds later and returns false.
			boolean result = false;
			// 网络不可用时，5秒后重新开始下载
			if (!NetWork.isNetworkerConnect(context)) {
				finished = true;
				Message msg = DownloadService.refreshHdlr.obtainMessage(DownloadService.DOWNLOAD_RESUME);
				msg.arg1 = downloadType;
				// A new DownloadUtil has fileSize 0, so the percent is 0 and there is no division.
				msg.arg2 = fileSize > 0 ? downloadedSize * 100 / fileSize : 0;// 下载中断时已下载百分比
				DownloadService.refreshHdlr.sendMessageDelayed(msg, 5000);
			} else {
				URL url = new URL(path);
				URLConnection conn = url.openConnection();
				// getContentLength gives -1 when the length is unknown, which the next check
				// rejects.
				fileSize = conn.getContentLength();
				// The cast needs an http or https URL; any other scheme throws ClassCastException,
				// which commonDownload reports as DOWNLOAD_ERROR.
				if (fileSize <= 0 || ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("cannot download " + path);
				}
				// Requests the span from downloadedSize to fileSize; for a new instance it starts
				// at byte 0.
				fdt = new FileDownloadThread(url, saveFile, this.downloadedSize,this.fileSize, refreshHandler);
				fdt.setName("Thread_update");
				fdt.start();
				result = true;
			}
			return result;
		}

		/**
		 * Copies the response into the file at startPosition and onward, counting the bytes in
		 * downloadSize; any failure schedules a resume.
		 */
		private class FileDownloadThread extends Thread {
			private URL url;
			private File file;
			private int startPosition;
			private int curPosition;
			private int endPosition;
			private boolean fdfinished = false;
			/**
			 * Starts at startPosition so that the count includes bytes already written.
			 */
			private int downloadSize = 0;
			
			public FileDownloadThread(URL url, File file, int startPosition,int endPosition, Handler refreshHandler) {
				this.url = url;
				this.file = file;
				this.startPosition = startPosition;
				this.curPosition = startPosition;
				this.endPosition = endPosition;
				this.downloadSize = startPosition;
			}

			public void run() {
				BufferedInputStream bis = null;
				RandomAccessFile fos = null;
				byte[] buf = new byte[BUFFER_SIZE];
				URLConnection con = null;
				try {
					con = url.openConnection();
					con.setAllowUserInteraction(true);
					// With start 0 and end fileSize, the header reads "bytes=0-" followed by
					// fileSize.
					con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
					fos = new RandomAccessFile(this.file, "rw");
					// Seeking puts the writes at startPosition in the existing file, not at its
					// start.
					fos.seek(startPosition);
					bis = new BufferedInputStream(con.getInputStream());
					while (curPosition < endPosition) {		
						// Writes the outer finished flag, which keeps the polling loop alive while
						// bytes arrive.
						finished = false;	
						int len = bis.read(buf, 0, BUFFER_SIZE);
						if (len == -1) {
							// An early end of stream is thrown as IOException, so it takes the
							// resume path below.
							throw new IOException("stream closed at " + curPosition + " of " + endPosition);
						}
						fos.write(buf, 0, len);
						curPosition = curPosition + len;
						// Only the part up to endPosition, plus one, is counted; with end 1000,
						// cur 900 and len 200, cur becomes 1100 and the count grows by 200 - 100 +
						// 1 = 101.
						if (curPosition > endPosition) {
							downloadSize +=len - (curPosition - endPosition) + 1;
						} else {
							downloadSize += len;
						}
					}
					// 下载是否完成?
					fdfinished = true;
					bis.close();
					fos.close();

				} catch (Exception e) {
					try {
						if (bis != null) {
							bis.close();
						}
						if (fos != null) {
							fos.close();
						}
						// Setting both flags ends the polling loop, so the blocked worker thread
						// returns.
						finished = true;
						fdfinished = true;
						
						Message msg = DownloadService.refreshHdlr.obtainMessage(DownloadService.DOWNLOAD_RESUME);
						msg.arg1 = downloadType;
						// fileSize is above zero here, since download() checked it before the
						// thread started; downloadedSize is the last value polled.
						msg.arg2 =downloadedSize * 100 / fileSize;// 下载中断时已下载百分比
						DownloadService.refreshHdlr.sendMessageDelayed(msg, 5000);
						
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			private boolean isFinished() {
				// Read by the polling loop in commonDownload.
				return fdfinished;
			}

			private int getDownloadSize() {
				// The polling loop copies this into downloadedSize on each tick.
				return downloadSize;
			}
		}
	}

	/**下载信息
	 * DownloadInfo
	 */
	private class DownloadInfo {
		public String downloadUrl;// 下载URL
		public String downloadFileName;// 要保存的文件名
		public String downloadTitle;// 下载文件名称(status bar上显示用)
		public String notifyTitle;// 通知信息
		/**
		 * Replaced on every start and every resume of the slot.
		 */
		public DownloadUtil downloadUtil;// 下载封装类
		/**
		 * Holds the first worker only; resume threads are not stored.
		 */
		public Thread downloadThread;// 下载线程
	}
	
	/**下载文件信息
	 * Apk
	 */
	private class Apk {
		public String url;// 下载URL
		/**
		 * Copied from DownloadUtil before each tick is sent; the handler compares it with
		 * fileSize.
		 */
		public int downloadSize;// 下载后所占文件大小
		public int fileSize;// 应用的文件大小
		/**
		 * Ends in ".tmp" until the handler strips the suffix and renames the file.
		 */
		public String destPath;// 要保存的路径
		public int downloadType;// 2:应用/3:升级

	}

}
