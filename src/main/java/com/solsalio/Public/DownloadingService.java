package com.solsalio.Public;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.solsalio.View.resources.LayoutIds;
import com.solsalio.View.resources.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Downloads apps, one thread each, with a progress notification; a finished download is offered
 * for installing by DownloadCompleteHandler. The service stops itself when none is left.
 */
public class DownloadingService extends Service {
	static final String EXTRA_URL = "url";
	static final String EXTRA_TITLE = "title";
	/** Downloads running now, by URL; a URL already here is not started again. */
	static final Map<String, DownloadNotification> activeDownloads = Collections.synchronizedMap(new HashMap<String, DownloadNotification>());
	/**
	 * Each DownloadNotification takes the next id from here, so every download gets its own
	 * notification.
	 */
	private static int nextId = 0x3e00;

	NotificationManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without a URL, starts nothing.
		String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
		// A URL already being fetched is skipped, so repeated clicks on one app give one download
		// and one notification.
		if (url != null && !activeDownloads.containsKey(url)) {
			String title = intent.getStringExtra(EXTRA_TITLE);
			// Without a title, the notification shows the URL.
			DownloadNotification notification = new DownloadNotification(this, title == null ? url : title);
			activeDownloads.put(url, notification);
			new DownloadThread(notification, url).start();
		}
		// NOT_STICKY: if the process is killed, the system does not restart the service, so
		// unfinished downloads are not resumed.
		return START_NOT_STICKY;
	}

	/** true when one of this app's activities is in front. */
	static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Only the process named like the package counts, and its importance must be
				// exactly FOREGROUND.
				if (info.processName.equals(context.getPackageName())) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// No process list, or no matching process, counts as not in front.
		return false;
	}

	/** The notification of one download. */
	static class DownloadNotification {
		final DownloadingService service;
		final Context context;
		final String appName;
		/**
		 * Taken once at construction; progress and a failed download use the same id to update or
		 * cancel this notification.
		 */
		final int notificationId = nextId++;
		final Notification notification;

		@SuppressWarnings("deprecation")
		DownloadNotification(DownloadingService service, String appName) {
			this.service = service;
			this.context = service;
			this.appName = appName;
			// The layout must hold the views named by getAppIcon, getTitle, getProgressBar and
			// getProgressText.
			RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.getDownloadNotification(context));
			views.setImageViewResource(ViewIds.getAppIcon(context), android.R.drawable.stat_sys_download);
			views.setTextViewText(ViewIds.getTitle(context), appName);
			views.setProgressBar(ViewIds.getProgressBar(context), 100, 0, false);
			views.setTextViewText(ViewIds.getProgressText(context), "0%");
			// Ongoing, so the user cannot swipe the notification away while the download runs.
			notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker(appName).setContent(views).setOngoing(true).build();
			service.manager.notify(notificationId, notification);
		}

		void progress(int percent) {
			// The same Notification is changed and posted again under its id, which replaces the
			// one shown.
			notification.contentView.setProgressBar(ViewIds.getProgressBar(context), 100, percent, false);
			notification.contentView.setTextViewText(ViewIds.getProgressText(context), percent + "%");
			service.manager.notify(notificationId, notification);
		}
	}

	/** Saves the app to the cache folder (or the app's files when there is no card). */
	class DownloadThread extends Thread {
		private final DownloadNotification notification;
		private final String url;
		private final DownloadCompleteHandler handler;

		DownloadThread(DownloadNotification notification, String url) {
			this.notification = notification;
			this.url = url;
			handler = new DownloadCompleteHandler(notification);
		}

		@Override
		public void run() {
			try {
				// Without external storage, the file goes to the app's internal files folder.
				File dir = DeviceUtils.isExternalStorageMounted() ? new File(ExchangeConstants.CACHE_DIR) : getFilesDir();
				dir.mkdirs();
				// Named after a hash of the URL with ".apk" appended.
				File file = new File(dir, AppUtils.md5Hash(url) + ".apk");
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// -1 when the server sends no length; the progress then stays at 0% until the end.
				int length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int done = 0, shown = 0;
				for (int read; (read = in.read(buf)) != -1;) {
					out.write(buf, 0, read);
					done += read;
					// Long math keeps done * 100 from overflowing int past about 21 MB. The
					// notification is updated only on a gain of 10 points: with length 1000, reads
					// reaching 100, 230 and 250 bytes show 10, then 23, then nothing until 33.
					if (length > 0 && done * 100L / length >= shown + 10) {
						shown = (int) (done * 100L / length);
						notification.progress(shown);
					}
				}
				out.close();
				in.close();
				// Message "what" is 0 and "obj" is the saved file's absolute path.
				handler.sendMessage(Message.obtain(handler, 0, file.getAbsolutePath()));
			} catch (Exception e) {
				Logger.error(ExchangeConstants.LOG_TAG, "download failed: " + url, e);
				// The notification is removed, and a partly written file stays where it is.
				manager.cancel(notification.notificationId);
			} finally {
				// Removed after success and failure alike, so the same URL can be started again.
				activeDownloads.remove(url);
				// Each download schedules its stop on a new Timer, 2000 ms after it ends.
				new Timer().schedule(new StopServiceTask(DownloadingService.this), 2000);
			}
		}
	}
}
