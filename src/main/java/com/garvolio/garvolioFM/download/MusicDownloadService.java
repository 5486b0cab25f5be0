/*
 * Downloads files requested by start intents one at a time, writing each HTTP response body under
 * Preferences.downloadPath and showing progress in a single ongoing notification. onStart builds a
 * MusicTask, rejects paths that resolve outside the download directory, then either starts the
 * task or queues it in tasks. DownloadTask fetches the URL and hands the stream to writeToSDCard,
 * whose own background task posts progress to mHandler. Handler case 0 updates the notification
 * and, at completion, starts the next queued task or stops the service. The error cases drop the
 * whole queue. currentTask, currentLength and currentPercent are shared across threads, partly
 * guarded by lockObj.
 */
package com.garvolio.garvolioFM.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Browser;
import android.util.Log;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.config.Preferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MusicDownloadService extends Service {

	/**
	 * Serves as both the notification id and the PendingIntent request code, so every download
	 * reuses and replaces one notification.
	 */
	public static int NOTIFICATION = 10;

	private NotificationManager nm;

	private DownloadTask dt;

	private Context mContext;

	/**
	 * Running byte count for the current task. The writer thread adds to it, and the handler
	 * resets it to 0 when a download completes.
	 */
	private int currentLength = 0;

	/**
	 * Last percent posted to the handler, used to skip repeated progress messages.
	 */
	private int currentPercent;

	/**
	 * Waiting tasks in arrival order. startDownload always takes index 0 next.
	 */
	private List<MusicTask> tasks;

	/**
	 * Null when idle. onStart checks this to decide between starting a download directly and only
	 * queuing the new task.
	 */
	private MusicTask currentTask;

	public static final String TAG = "DOWNLOAD";

	private Object lockObj = new Object();

	private RemoteViews contentView;

	Notification downNotification;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mContext = this;
		tasks = new ArrayList<MusicTask>();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes any notification left with the same id before this service instance was created.
		nm.cancel(NOTIFICATION);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "start");
		// A restarted service can receive a null intent, and there is then nothing to queue.
		if (intent == null) {
			return;
		}
		Bundle data = intent.getExtras();
		MusicTask mt = new MusicTask();
		mt.downUrl = data.getString("DOWNURL");
		mt.fileName = data.getString("FILENAME");
		mt.filePath = Preferences.downloadPath + File.separator
				+ mt.fileName;
		mt.totalLength = 0;
		// Rejecting here keeps a FILENAME such as "../x" from writing outside the download
		// directory. The service stops only when nothing is running or waiting.
		if (!isInDownloadPath(mt.filePath)) {
			Log.w(TAG, "invalid file name: " + mt.fileName);
			synchronized (lockObj) {
				if (currentTask == null && tasks.isEmpty()) {
					stopSelf();
				}
			}
			super.onStart(intent, startId);
			return;
		}
		tasks.add(mt);
		synchronized (lockObj) {
			if (currentTask == null) {
				// 没有在下载任务
				this.startDownload();
			} else {
				// 当前有任务在下载
				mHandler.sendEmptyMessage(1);
			}
		}
		super.onStart(intent, startId);
	}

	/**
	 * 判断文件路径是否位于下载目录内
	 */
	private boolean isInDownloadPath(String path) {
		// Both paths are canonicalized, so "..", "." and symbolic links are resolved before the
		// comparison. An IOException counts as outside.
		try {
			String base = new File(Preferences.downloadPath + File.separator)
					.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator makes the prefix test match whole directory names: a base of
			// "/a/music" would otherwise accept "/a/music2/x".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		// Moves the head of the queue into currentTask and runs a new DownloadTask for it. Does
		// nothing when the queue is empty.
		if (tasks != null && tasks.size() > 0) {
			synchronized (lockObj) {
				currentTask = tasks.remove(0);
				dt = new DownloadTask();
				dt.execute(currentTask);
			}
		}
	}

	/**
	 * 请求下载地址，成功时把返回的流写入文件，返回文件名
	 */
	private class DownloadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... params) {
			MusicTask task = (MusicTask) params[0];
			if (task != null) {

				String url = task.downUrl;
				String fileName = task.fileName;
				// The notification is built before the request, so it shows while connecting.
				// Handler case 0 later edits its contentView.
				downNotification = showStartDownNotification(fileName);
				try {
					HttpClient client = new DefaultHttpClient();

					HttpGet get = new HttpGet(url);
					Log.d(TAG, url);
					HttpResponse response = client.execute(get);

					// A non-200 response shuts down the client's connections and posts message 2,
					// which clears the whole queue.
					if (HttpStatus.SC_OK == response.getStatusLine()
							.getStatusCode()) {
						HttpEntity entity = response.getEntity();
						InputStream input = entity.getContent();
						// getContentLength returns -1 when the length is unknown; the end of the
						// stream then completes the file.
						int totalLength = (int) entity.getContentLength();
						// Stored so handler case 0 can compare it with the final byte count to
						// detect completion.
						currentTask.totalLength = totalLength;
						Log.d(TAG, "" + totalLength);
						// 执行写进SD卡的操作
						writeToSDCard(fileName, input, totalLength);
						return fileName;
					} else {
						client.getConnectionManager().shutdown();
						mHandler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
					return null;
				}
			}
			return null;
		}
	}

	/**
	 * 将下载的文件写到下载目录下
	 * 
	 * @param fileName
	 *            文件名
	 * @param input
	 *            下载文件返回的流
	 */
	public synchronized void writeToSDCard(final String fileName,
			final InputStream input, final int totalLength) {

		AsyncTask<Object, Object, Object> download = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				// Writes only when external storage is mounted. Otherwise message 4 reports it and
				// drops the queue.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// 判断下载目录是否存在，若无，则创建
					File f = new File(Preferences.downloadPath);
					if (!f.exists()) {
						f.mkdirs();
					}

					// 创建文件
					File file = new File(currentTask.filePath);

					Log.d(TAG, currentTask.filePath);

					try {
						if (!file.exists()) {
							file.createNewFile();
						}

						FileOutputStream fos = new FileOutputStream(file);
						byte[] b = new byte[2048];
						int len = 0;
						int percent = 0;
						// Reads in 2048-byte chunks until read returns -1 at the end of the
						// stream.
						while ((len = input.read(b)) != -1) {
							fos.write(b, 0, len);
							currentLength += len;
							Log.d(TAG, currentLength + "");
							percent = calPercent(totalLength, currentLength);
							// Posts only when the percent changes, or on every chunk once it reads
							// 100. removeMessages(0) plus the 50 ms delay keeps just the newest
							// update pending. Example: total 10000 gives 41 after 4096 bytes and
							// 61 after 6144, each posted once.
							if (!(currentPercent == percent && percent != 100)) {
								currentPercent = percent;
								Message msg = new Message();
								msg.what = 0;
								msg.arg1 = currentPercent;
								msg.arg2 = currentLength;
								mHandler.removeMessages(0);
								mHandler.sendMessageDelayed(msg, 50);
							}
						}
						fos.flush();
						fos.close();
						// With an unknown length of -1, calPercent returns 0 for every chunk. The
						// real length and a 100 percent message are therefore posted here, so case
						// 0 can recognise completion.
						if (totalLength < 0) {
							currentTask.totalLength = currentLength;
							mHandler.removeMessages(0);
							mHandler.obtainMessage(0, 100, currentLength).sendToTarget();
						}
					}

					catch (FileNotFoundException e) {
						// A FileNotFoundException clears the queue without showing a toast.
						clearDownloadTask();
						e.printStackTrace();

					} catch (IOException e) {
						// On a read or write error, message 2 reports the failure and clears the
						// queue, and the partial file is deleted here.
						mHandler.sendEmptyMessage(2);
						if (file.exists()) {
							file.delete();
						}
						e.printStackTrace();

					} catch (Exception e) {
						e.printStackTrace();
						clearDownloadTask();
					} finally {
						// Closes the network stream on every path, including after a failed write.
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					mHandler.sendEmptyMessage(4);
				}
				return null;
			}
		};

		download.execute((Object) null);
	}

	/**
	 * 计算下载百分比
	 */
	public synchronized int calPercent(int total, int currentLength) {
		// Equal values give 100, which also covers a total of 0 with nothing read. Any other
		// non-positive total gives 0. Example: total 5000 and current 2048 give 204800 / 5000 =
		// 40.96, rounded to 41.
		int per = 0;
		// 计算百分比
		if (currentLength == total) {
			per = 100;
		} else if (total > 0) {
			per = Math.round((float) (currentLength * 100) / total);
		}
		return per;
	}

	/**
	 * Message 0 is progress (arg1 is the percent, arg2 the bytes), 1 is the queued notice, 2 a
	 * network error, 3 a full card and 4 a missing card. Messages 2 to 4 all end in
	 * clearDownloadTask.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				int totalLength = 0;
				String fileName = null;
				String filePath = null;
				// Reads currentTask's fields under lockObj. When no task is current, the break
				// leaves the switch and the update is dropped.
				synchronized (lockObj) {
					if (currentTask != null) {
						totalLength = currentTask.totalLength;
						fileName = currentTask.fileName;
						filePath = currentTask.filePath;
					} else {
						break;
					}
				}
				int curPercent = msg.arg1;
				int curLength = msg.arg2;
				contentView = downNotification.contentView;
				contentView.setTextViewText(R.id.notificationPercent,
						curPercent + "%");
				contentView.setProgressBar(R.id.notificationProgress, 100,
						curPercent, false);
				int waitTaskNum = tasks.size();
				if (waitTaskNum > 0) {
					contentView.setTextViewText(R.id.waitTask, "还有" + waitTaskNum
							+ "款软件等待下载");
				} else {
					contentView.setTextViewText(R.id.waitTask, "");
				}
				nm.notify(NOTIFICATION, downNotification);
				// Completion needs both 100 percent and a byte count equal to totalLength.
				// Rounding alone is not enough: total 10000 at 9996 bytes rounds to 100, but the
				// lengths still differ.
				if (curPercent == 100 && totalLength == curLength) {
					showTip("下载完成，文件" + fileName + "已保存到SD卡根目录下。");
					downNotification.flags = Notification.FLAG_AUTO_CANCEL;
					nm.cancel(NOTIFICATION);
					// Counters and currentTask are reset under the lock before startDownload, so
					// the next task begins from zero.
					synchronized (lockObj) {
						currentLength = 0;
						currentPercent = 0;
						currentTask = null;
					}
					if (tasks != null && tasks.size() > 0) {
						startDownload();
					} else {
						stopSelf();
					}
				}
				break;
			case 1:
				// 已有任务在下载，新任务加入队列
				showTip("当前有软件在下载，已添加到下载队列中");
				break;
			case 2:
				// 网络连接错误
				showTip("网络连接错误！请稍后重试！");
				clearDownloadTask();
				break;
			case 3:
				// SD卡已满
				showTip("下载失败，SD卡已满！");
				clearDownloadTask();
				break;
			case 4:
				// SD卡不存在，即已移除
				showTip("下载失败，SD卡被移除！");
				clearDownloadTask();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 清理下载任务,停止Service
	 */
	public void clearDownloadTask() {
		// Cancels the fetch and empties the queue. The current file is deleted only when it is
		// shorter than the expected total, so a complete file survives. With an unknown total of
		// -1, nothing is deleted.
		if (dt != null) {
			dt.cancel(true);
		}
		tasks.clear();
		synchronized (lockObj) {
			if (currentTask != null) {
				String filePath = currentTask.filePath;
				File f = new File(filePath);
				if (f.exists() && f.length() < currentTask.totalLength) {
					f.delete();
				}
			}
			currentTask = null;
		}
		nm.cancel(NOTIFICATION);
		stopSelf();
	}

	/**
	 * 弹出Toast
	 * 
	 * @param msg
	 *            提示内容
	 */
	public void showTip(String msg) {
		Toast t = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/**
	 * 显示开始下载文件时的通知
	 * 
	 * @param downFileName
	 *            文件名称
	 */
	public synchronized Notification showStartDownNotification(String downFileName) {
		CharSequence text = "正在下载";
		int icon = R.drawable.app_download;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon,
				text, when);
		// The ongoing flag keeps the notification from being dismissed while the download runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent it = new Intent(this, Browser.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				NOTIFICATION, it, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.noti);

		contentView.setTextViewText(R.id.notificationTitle, downFileName);
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		// The waiting count is read when the notification is built. Handler case 0 refreshes it on
		// every progress update.
		int waitTaskNum = tasks.size();
		if (waitTaskNum > 0) {
			contentView.setTextViewText(R.id.waitTask, "还有" + waitTaskNum + "首歌曲等待下载");
		} else {
			contentView.setTextViewText(R.id.waitTask, "");
		}
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		nm.notify(NOTIFICATION, notification);
		return notification;
	}

	/**
	 * Holds one request: source URL, bare file name, resolved target path and expected size in
	 * bytes. The size is -1 when unknown and is replaced by the written byte count.
	 */
	private class MusicTask {
		String downUrl;
		String fileName;
		String filePath;
		int totalLength;
	}
}
