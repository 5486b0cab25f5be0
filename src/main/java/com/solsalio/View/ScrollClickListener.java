package com.solsalio.View;

import android.view.View;

/*
 * 点击后回到列表顶部的 onClickListener
 */
class ScrollClickListener implements View.OnClickListener {
	/**
	 * Reaches the ListView through holder.scrollListener.outer; all of them must be set when the click
	 * arrives.
	 */
	final PagingDataListener holder;

	ScrollClickListener(PagingDataListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		holder.scrollListener.outer.listView.setSelectionAfterHeaderView();
	}
}
