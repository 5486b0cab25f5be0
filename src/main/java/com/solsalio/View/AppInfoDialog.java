/*
 * Shows one ad item's details in an alert dialog and wires up its download and cancel buttons. The
 * constructor picks a portrait or landscape layout and inflates it. It then fills the message,
 * developer, name, size, description and icon views from the AdItem, attaches the two button
 * listeners, and stretches the window to full height. getButtonCount maps the type stored by the
 * constructor to a button count.
 */
package com.solsalio.View;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalio.Public.AppUtils;
import com.solsalio.Public.AsyncImageLoader;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.resources.LayoutIds;
import com.solsalio.View.resources.ViewIds;
import com.solsalio.ad.AdItem;

public class AppInfoDialog extends AlertDialog {

	/**
	 * Because this field is static, every instance shares it, and it holds the layout chosen by
	 * the most recent construction.
	 */
	static int layoutResId;
    Context context;
    int type;

	public AppInfoDialog(Context _context, AdItem item, int _type, int pageIndex, int viewIndex) {
			super(_context);
			
			context = _context;
			type = _type;
		
			setInverseBackgroundForced(true);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout;
			
			// Any orientation that isn't portrait gets the landscape layout.
			if(!DeviceUtils.isPortrait(context)) {
				layoutResId = LayoutIds.getDownloadDialogLandscape(context);
			} else {
				layoutResId = LayoutIds.getDownloadDialog(context);
			}
			layout = inflater.inflate(layoutResId, null);
			// Zero spacing on all four sides lets the inflated layout fill the dialog's content
			// area without default padding.
			setView(layout, 0, 0, 0, 0);
			
			TextView adwords = (TextView) layout.findViewById(ViewIds.getMessage(context));
			adwords.setText(item.adWords);
			
			TextView deployer = (TextView) layout.findViewById(ViewIds.getDev(context));
			// The developer and name rows get fixed Chinese label prefixes in front of the item's
			// provider and title.
			deployer.setText("开发：" +  item.provider);
			
			TextView title = (TextView) layout.findViewById(ViewIds.getName(context));
			title.setText("名称：" + item.title);
			
			TextView size = (TextView) layout.findViewById(ViewIds.getSize(context));
			// When show_size is off, the view is set to GONE rather than left empty, so the row
			// takes no space in the layout.
			if(ExchangeConstants.show_size)
				size.setText(AppUtils.formatFileSize(context, item.size));
			else
				size.setVisibility(View.GONE);
			
			TextView description = (TextView) layout.findViewById(ViewIds.getDescription(context));
			description.setText(item.description);
			
			ImageView icon = (ImageView) layout.findViewById(ViewIds.getAppIcon(context));
			// The icon loader starts during construction, so the fetch begins before show() is
			// called.
			AsyncImageLoader loader = new AsyncImageLoader(context, icon, item.iconUrl);
			loader.start();
			
			// set downloadButton
			Button downloadButton = (Button) layout.findViewById(ViewIds.getOk(context));
			// Both listeners receive this dialog itself; pageIndex and viewIndex are used only
			// here, passed on to the download listener.
			downloadButton.setOnClickListener(new DetailDownloadListener(this, item, pageIndex, viewIndex, _type));
			
			Button cancelButton = (Button) layout.findViewById(ViewIds.getCancel(context));
			cancelButton.setOnClickListener(new DetailCancelListener(this));

			// This runs after setView; FILL_PARENT makes the dialog window take the full height.
			WindowManager.LayoutParams params = getWindow().getAttributes(); 
		    params.height = WindowManager.LayoutParams.FILL_PARENT;
		    getWindow().setAttributes(params);

	}

	/**
	 * Only type is read. Types 4, 5 and 7 give 3; every other value, including 0, 1, 6, 8, 9 and
	 * unlisted ones, gives 2. For example, type 5 returns 3 and type 2 falls to the default and
	 * returns 2.
	 */
	int getButtonCount(Context context) {
		
		int numberOfButton;
		
		switch (type) {
		case 0:
		case 1:
			numberOfButton = 2;
			break;
		case 4:
		case 5:
			numberOfButton = 3;
			break;
		case 6:
			numberOfButton = 2;
			break;
		case 7:
			numberOfButton = 3;
			break;
		case 8:
			numberOfButton = 2;
			break;
		case 9:
			numberOfButton = 2;
			break;
		default:
			numberOfButton = 2;
			break;
		}	
		
		return numberOfButton;

	}
}
