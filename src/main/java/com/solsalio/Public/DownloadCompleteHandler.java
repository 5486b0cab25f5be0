/*
 * Turns a finished download into an install prompt. The message carries the saved file path, and
 * the handler reposts the download notification in a completed state whose tap opens the package
 * installer for that file. If DownloadingService reports the app in the foreground, it drops the
 * notification and opens the installer at once. Any failure cancels the notification.
 */
package com.solsalio.Public;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.solsalio.View.resources.ViewIds;

import java.io.File;

class DownloadCompleteHandler extends Handler {
	final DownloadingService.DownloadNotification notifier;

	DownloadCompleteHandler(DownloadingService.DownloadNotification notification) {
		notifier = notification;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String path = (String) msg.obj;

			// The old notification is cancelled before the same id is reposted with the updated
			// content.
			notifier.service.manager.cancel(notifier.notificationId);
			notifier.notification.tickerText = notifier.appName + " 下载完成，请点击安装";
			notifier.notification.icon = android.R.drawable.stat_sys_download_done;
			notifier.notification.contentView.setImageViewResource(
					ViewIds.getAppIcon(notifier.context),
					android.R.drawable.stat_sys_download_done);
			notifier.notification.contentView.setTextViewText(
					ViewIds.getTitle(notifier.context), notifier.appName
					+ " 下载完成，请点击安装。");
			notifier.notification.contentView.setProgressBar(
					ViewIds.getProgressBar(notifier.context), 100, 100, false);
			notifier.notification.contentView.setTextViewText(
					ViewIds.getProgressText(notifier.context), "100%");
			// Assignment replaces any earlier flags, so only auto-cancel remains and a tap
			// dismisses the notification.
			notifier.notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			// FLAG_UPDATE_CURRENT updates the extras of an existing matching pending intent
			// instead of creating a second one.
			notifier.notification.contentIntent = PendingIntent.getActivity(notifier.context, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notifier.service.manager.notify(notifier.notificationId, notifier.notification);

			boolean foreground = DownloadingService.isForeground(notifier.context);
			Logger.debug(ExchangeConstants.LOG_TAG, String.format("forground = %1$B", foreground));
			if (foreground) {
				notifier.service.manager.cancel(notifier.notificationId);
				notifier.context.startActivity(installIntent);
			}

			Logger.info(ExchangeConstants.LOG_TAG, String.format("%1$10s downloaded. Saved to: %2$s", notifier.appName,
					path));
		} catch (Exception ex) {
			Logger.error(ExchangeConstants.LOG_TAG, "can not install. " + ex.getMessage());
			notifier.service.manager.cancel(notifier.notificationId);
		}
	}
}
