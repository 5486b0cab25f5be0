/*
 * Handles touches on one switcher panel item. A press swaps the app view to the clicked
 * background, and a release opens a dialog for the item and restores the normal background. An
 * outside touch or a cancel only restores the background.
 */
package com.solsalio.View;

import android.view.MotionEvent;
import android.view.View;

import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.resources.DrawableIds;
import com.solsalio.View.resources.ViewIds;
import com.solsalio.ad.AdItem;

/**
 * Handles touch interaction on items in the switcher panel.
 */
class AppTouchListener implements View.OnTouchListener {

    final SwitcherPanelBuilder owner;
    private final AdItem app;
    AppTouchListener(SwitcherPanelBuilder o, AdItem a) {
        owner = o;
        app = a;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The app view is looked up inside the touched view. If it is absent, the event is still
		// consumed but nothing changes.
		View view = v.findViewById(ViewIds.getApp(owner.context));
		if (view != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				view.setBackgroundResource(DrawableIds.getLandscapeBackgroundClicked(owner.context));
				break;
			}
			
			case MotionEvent.ACTION_UP: {
				// A constant flag chooses DownloadDialog or AppInfoDialog; both get the owner's
				// style and the data service's display style.
				if (ExchangeConstants.USE_SIMPLE_DIALOG) {
					new DownloadDialog(owner.context, app, owner.style, 0, owner.dataService.displayStyle).show();
				} else {
					new AppInfoDialog(owner.context, app, owner.style, 0, owner.dataService.displayStyle).show();
				}
				view.setBackgroundResource(DrawableIds.getLandscapeBackground(owner.context));
				break;
			}
			
			case MotionEvent.ACTION_OUTSIDE :
			case MotionEvent.ACTION_CANCEL : {
				view.setBackgroundResource(DrawableIds.getLandscapeBackground(owner.context));
				break;
			}
			}
		}
		return true;
	}
}
