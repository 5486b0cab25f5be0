/*
 * Posted after the first page request; if the list's last row, the footer, is already on screen,
 * it sends an idle scroll state to the page listener so loading continues without scrolling.
 */
package com.solsalio.View;

import android.widget.AbsListView;

class ScrollCheckTask implements Runnable {

	final RecommendDialog dialog;
	
	private final RecommendDialog.PageScrollListener scrollListener;

	ScrollCheckTask(RecommendDialog recommenddialog,
			RecommendDialog.PageScrollListener pagescrolllistener) {
		super();
		dialog = recommenddialog;
		scrollListener = pagescrolllistener;
	}

	@Override
	public void run() {
		if (dialog.listView.getLastVisiblePosition() == (-1 + dialog.listView.getCount())) {
			scrollListener.onScrollStateChanged(dialog.listView,
					AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}
}
