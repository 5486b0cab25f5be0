/*
 * Builds a two-button alert that asks whether to download one ad item. The positive button gets a
 * download listener carrying the slot, and the negative button gets a cancel listener.
 */
package com.solsalio.View;

import android.app.AlertDialog;
import android.content.Context;

import com.solsalio.ad.AdItem;

public class DownloadDialog extends AlertDialog {

	AdItem item;
	int type;
	int style;
	Context context;

	public DownloadDialog(Context context, AdItem item, int type, int style,
			final int slot) {
		super(context);
		this.context = context;
		this.item = item;
		this.type = type;
		this.style = style;
		setMessage("下载 " + this.item.title);
		setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DownloadClickListener(
				this, slot));
		setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new CancelClickListener(this));
	}

	/**
	 * Maps the ad type to a style code. Types 4, 5 and 7 give 3; every other type, listed or not,
	 * falls through to 2.
	 */
	int getStyle(Context context) {
		switch (type) {
		case 0:
		case 1:
			return 2;
		case 4:
		case 5:
			return 3;
		case 6:
			return 2;
		case 7:
			return 3;
		case 8:
			return 2;
		case 9:
			return 2;
		}
		return 2;
	}
}
