/*
 * Installs a PearlListAdapter on a ListView, backed by a private copy of the ad list. Callers can
 * later append items or set the adapter's item callback.
 */
package com.solsalio.View;

import android.content.Context;
import android.widget.ListView;

import com.solsalio.Controller.ItemCallback;
import com.solsalio.ad.AdItem;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterHelper {

    private PearlListAdapter adapter;
    private List<AdItem> items;
    private int style;

    public ListAdapterHelper(ListView listView, Context context, int resId,
	    boolean useHeader, List<AdItem> _items, int _style) {
	style = _style;
	items = new ArrayList<AdItem>();
	// Copying means later changes to _items are not seen by the adapter.
	items.addAll(_items);
	adapter = new PearlListAdapter(context,
		android.R.layout.simple_list_item_checked, items, resId,
		useHeader, style);
	listView.setAdapter(adapter);
	listView.setItemsCanFocus(true);
    }

    public PearlListAdapter getAdapter() {
	return adapter;
    }

    public void setDataListener(ItemCallback listener) {
	adapter.listener = listener;
    }

    public void addItems(List<AdItem> moreAds) {
	// Items with displayType 1 are skipped. The adapter is notified once per accepted item, so
	// three accepted items cause three notifications.
	for (AdItem item : moreAds) {
	    if (item.displayType != 1) {
		items.add(item);
		adapter.notifyDataSetChanged();
	    }
	}
    }

}
