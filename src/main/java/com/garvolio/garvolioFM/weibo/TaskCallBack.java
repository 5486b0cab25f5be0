/*
 * Callback that the Weibo tasks invoke from their worker threads when they finish.
 */
package com.garvolio.garvolioFM.weibo;

public interface TaskCallBack {
	public void onExcuteFinished(int taskId, boolean result);
	
}
