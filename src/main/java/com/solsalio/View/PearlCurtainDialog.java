/*
 * Full-window dialog that shows one selected app in detail, with a list of other apps below it.
 * The constructor caps the app count by orientation and calls populateViews. populateViews fills
 * the detail views, builds the list from the apps after the selection, wrapping to the start,
 * reports the request and wires the buttons. A selection listener on the list helper calls
 * selectApp, which finds the chosen app's index and runs populateViews again over the same apps.
 */
package com.solsalio.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.AppUtils;
import com.solsalio.Public.AsyncImageLoader;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.resources.LayoutIds;
import com.solsalio.View.resources.ViewIds;
import com.solsalio.ad.AdItem;

import java.util.ArrayList;
import java.util.List;

public class PearlCurtainDialog extends Dialog {
	
	public int mType;
	/**
	 * Number of apps this curtain covers, counting the selected one: the item count, capped at the
	 * orientation's limit.
	 */
	public int mItemCount;
	public ViewGroup view;
	
	public PearlCurtainDialog(Context c, int index, List<AdItem> items) {
        super(c, ExchangeConstants.full_screen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();

        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(params);
        
		int id = LayoutIds.getFullScreenFocus(c);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(c).inflate(id, null);
        this.getWindow().setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        selectedIndex = index;
        mType = 9;
        this.view = view;
        context = c;
        apps = items;
        
        // Concerns itemCount here
        if (DeviceUtils.isPortrait(context)) {
        	// With 2 items and a higher limit this is 2; with more items than the limit it is the
        	// limit; with no items it is 0.
        	mItemCount = (items.size() < ExchangeConstants.CURTAIN_PEARL_COUNT_VERTICAL) ? items.size() : ExchangeConstants.CURTAIN_PEARL_COUNT_VERTICAL;
        } else {
        	mItemCount = (items.size() < ExchangeConstants.CURTAIN_PEARL_COUNT_HORIZEN) ? items.size() : ExchangeConstants.CURTAIN_PEARL_COUNT_HORIZEN;
        }
        // populateViews reads selectedIndex, apps and mItemCount, so they are all set first; index
        // must be a valid position in items.
        populateViews();
    }

	private void populateViews() {
		listView = (ListView) view.findViewById(ViewIds.getList(context));
		listView.setCacheColorHint(Color.argb(0x00, 0xff, 0xff, 0xff));
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		int viewHeight = DeviceUtils.isPortrait(context) ? 130 : 80;
		p.height = DeviceUtils.dpToPx(viewHeight, context);
		listView.setLayoutParams(p);
		
		AdItem app = apps.get(selectedIndex);
		ImageView iconView = (ImageView) view.findViewById(ViewIds.getAppIcon(context));
		AsyncImageLoader loader = new AsyncImageLoader(context, iconView, app.iconUrl);
		loader.start();
		TextView titleView = (TextView) view.findViewById(ViewIds.getTitle(context));
		titleView.setText(app.title);
		TextView sizeView = (TextView) view.findViewById(ViewIds.getSize(context));
		String size = AppUtils.formatFileSize(context, app.size);
		sizeView.setText(size);
		
		TextView adWordsView = (TextView) view.findViewById(ViewIds.getMessage(context));
		adWordsView.setText(app.adWords);
		TextView developerView = (TextView) view.findViewById(ViewIds.getDev(context));
		developerView.setText("开发：" + app.provider);
		TextView nameView = (TextView) view.findViewById(ViewIds.getName(context));
		nameView.setText("名称：" + app.title);
		TextView descriptionView = (TextView) view.findViewById(ViewIds.getDescription(context));
		descriptionView.setText(app.description);
		
		// Construct apps for list view without app of "selectedIndex"
		List<AdItem> myapps = new ArrayList<AdItem>();
		// An empty AdItem takes position 0 as a placeholder for the header row.
		AdItem head = new AdItem();
		myapps.add(head);
		int i = 0;
		int count = mItemCount - 1;
		int itemCount = 0;
		int head_index = selectedIndex + 1;
		// Example with 6 apps, selectedIndex 4 and mItemCount 4: count is 3, head is 5, and tail
		// is min(7, 5) = 5. The first loop adds app 5 and leaves itemCount at 2, and the second
		// loop adds apps 0 and 1. Because count is below the app count, the wrap stops before the
		// selected app.
		int tail_index = selectedIndex + count;
		tail_index = tail_index > apps.size() - 1 ? apps.size() - 1 : tail_index;
		// Items after the selected one come first, the rest wraps around from the start
		itemCount = count;
		for (i = head_index; i <= tail_index; i++) {
			myapps.add(apps.get(i));
			itemCount--;
		}
		
		for (i = 0; i <= itemCount - 1; i++) {
			myapps.add(apps.get(i));
		}
		
		// Report pearl curtain request
		final int requestType = 2;
		// The report covers the first mItemCount apps, not the order the list shows.
		new ExchangeReportTask(context, 0, apps.subList(0, mItemCount), mType, requestType, 0).start();
		
		/*
		 * If the list holds only the empty head, drop it and show no head.
		 */
		boolean showHead = true;
		// The list holds only the placeholder when mItemCount is 1 or less, since count is then 0
		// or negative and neither loop adds anything.
		if (myapps.size() == 1) {
			showHead = false;
			myapps.remove(0);
		}
        // Each populateViews call builds a new helper on the same ListView, so selecting an app
        // rebuilds the list around it.
        ListAdapterHelper helper = new ListAdapterHelper(listView, context, LayoutIds.getComponentFoucusedApp(context), showHead, myapps, mType);
        helper.setDataListener(new PearlSelectionListener(this));
		Button closeButton = (Button) view.findViewById(ViewIds.getBack(context));
		closeButton.setOnClickListener(new DialogDismissListener(this));
		Button detailButton = (Button) view.findViewById(ViewIds.getDetail0(context));
		detailButton.setOnClickListener(new DetailOpenListener(this));
		Button downloadButton = (Button) view.findViewById(ViewIds.getDownload(context));
		// The download button is bound to the app that was selected when the views were last
		// filled.
		downloadButton.setOnClickListener(new CurtainDownloadListener(this, app));
	}
	
	void selectApp(AdItem app) {
		// Get selectedIndex in apps list, falling back to the first item
		int i = 0;
		// Apps are matched by title with equals, so the first app with that title wins. An app
		// with no match selects index 0.
		for (i = 0; i < apps.size(); i ++) {
			String selectedTitle = app.title;
			String itemTitle = apps.get(i).title;
			if (selectedTitle.equals(itemTitle)) {
				break;
			}
		}
		if (i >= apps.size()) {
			i = 0;
		}
		selectedIndex = i;
		
		populateViews();
	}
	
	Context context;
	ListView listView;
	PearlListAdapter adapter;
	
	boolean pending = false;
	private List<AdItem> apps;
	// Index of selected item
	private int selectedIndex;
}
