/*
 * Posts a Weibo status on a background thread using the stored token and secret, then reports the
 * server's result code through a TaskCallBack. A picture is uploaded only when its path names an
 * existing file; otherwise only the text is posted.
 */
package com.garvolio.garvolioFM.weibo;

import android.content.Context;
import android.util.Log;

import com.garvolio.garvolioFM.config.WeiboConfig;
import com.garvolio.garvolioFM.util.DMUtil;

import java.io.File;

public class SinaWeiboTask {
	public static int MANUAL_SEND_PRIORITY = 3;
	public static int AUTO_SHARE_PRIORITY = 2;
	public static int AUTO_DONWLOAD_PRIORITY = 1;
	private String pic;
	private Context mContext;// 上下文对象
	private TaskCallBack cb;
	private String content;

	/**
	 * @param cb
	 * @param content
	 * @param context
	 */
	public SinaWeiboTask(TaskCallBack cb, String content, Context context) {
		super();
		this.content = content;
		this.mContext = context;
		this.cb = cb;
	}

	/**
	 * 带图片参数的构造方法
	 * 
	 * @param cb
	 * @param content
	 * @param pic
	 * @param context
	 */
	public SinaWeiboTask(TaskCallBack cb, String content, String pic,
			Context context) {
		super();
		this.content = content;
		this.mContext = context;
		this.pic = pic;
		this.cb = cb;
	}

	/**
	 * 开启线程
	 */
	public void excute() {
		new Thread() {
			public void run() {
				String token = WeiboConfig.getToken(mContext);
				String secret = WeiboConfig.getSecret(mContext);
				int result = 0;

				// 如果是未绑定，则直接返回
				if (DMUtil.isEmpty(token) || DMUtil.isEmpty(secret)) {
					// With no stored credentials nothing is sent and the callback gets code 0.
					cb.onExcuteFinished(result, true);
					return;
				}
				// Normalized so that new File below never receives null, which would throw
				// NullPointerException.
				if (pic == null) {
					pic = "";
				}
				File fl = new File(pic);

				if (DMUtil.isEmpty(pic) || !fl.exists()) {
					result = MyWeiboUtil.updateBlog(mContext, content, token, secret);
				} else {
					result = MyWeiboUtil.upload(mContext, content, pic, token, secret);
				}
				// 记录返回码
				Log.d("test", "返回码" + result);
				// The result code travels in the taskId slot, and the boolean is true on every
				// path.
				cb.onExcuteFinished(result, true);
			}
		}.start();
	}
}
