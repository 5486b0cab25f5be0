/*
 * Binds a Sina Weibo account to the current user on a background thread, then reports the outcome
 * through a TaskCallBack.
 */
package com.garvolio.garvolioFM.weibo;

import android.content.Context;
import android.util.Log;

import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.model.GarvolioFM_WeiboModel;

public class SinaWeiBoBindLoginTask {
	private Context mContext;// 上下文对象
	private TaskCallBack cb;
	private String[] accountInfo;// 需要绑定的新浪微博账号信息 accountInfo[0] 账号 accountInfo[1] 密码

	public SinaWeiBoBindLoginTask(Context mContext, String[] accountInfo,
			TaskCallBack cb) {
		this.mContext = mContext;
		this.accountInfo = accountInfo;
		this.cb = cb;
	}

	/**
	 * 开启线程完成绑定
	 */
	public void excute() {
		new Thread() {
			public void run() {
				Log.d("test", accountInfo[0]);
				boolean result = GarvolioFM_WeiboModel.unforceBindSina(mContext,
						accountInfo[0], accountInfo[1],
						SystemConfig.getUid(mContext));
				// The callback runs on the worker thread, not the caller's, with task id 7 and the
				// boolean bind result.
				cb.onExcuteFinished(7, result);
			}
		}.start();
	}
}
