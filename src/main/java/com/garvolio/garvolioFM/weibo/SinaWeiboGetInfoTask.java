/*
 * Fetches the current user's Weibo bind status on a background thread and reports it through a
 * TaskCallBack.
 */
package com.garvolio.garvolioFM.weibo;

import android.content.Context;

import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.model.GarvolioFM_WeiboModel;

public class SinaWeiboGetInfoTask {
	private Context mContext;// 上下文对象
	private TaskCallBack cb;

	public SinaWeiboGetInfoTask(TaskCallBack cb, Context mContext) {
		this.mContext = mContext;
		this.cb = cb;
	}

	/**
	 * 开启线程获取绑定信息
	 */
	public void excute() {
		new Thread() {
			public void run() {
				boolean bindInfo = GarvolioFM_WeiboModel.getBindInfo(mContext,
						SystemConfig.getUid(mContext));
				// Called on the worker thread with task id 0.
				cb.onExcuteFinished(0, bindInfo);
			}
		}.start();
	}
}
