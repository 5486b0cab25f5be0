/*
 * ArrayAdapter that renders app rows, with an optional header at position 0. getView returns the
 * header view there. Otherwise it reuses or inflates a row, caches the row's child views in a
 * PearlViewHolder tag and fills the icon, labels, size and action buttons from the AdItem. It then
 * attaches click listeners that receive the adapter, the app and the position. The column count
 * given to the row click listener comes from displayStyle, not from the columns field.
 */
package com.solsalio.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalio.Controller.ItemCallback;
import com.solsalio.Public.AppUtils;
import com.solsalio.Public.AsyncImageLoader;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.NetworkUtils;
import com.solsalio.View.resources.DrawableIds;
import com.solsalio.View.resources.LayoutIds;
import com.solsalio.View.resources.StringIds;
import com.solsalio.View.resources.ViewIds;
import com.solsalio.ad.AdItem;

import java.util.List;

public class PearlListAdapter extends ArrayAdapter<AdItem> {
	
    /**
     * Both constructors store the row layout, header flag and display style; this one leaves
     * columns at 0.
     */
    public PearlListAdapter(Context context, int resource, List<AdItem> items, int rowLayoutId, boolean show, int style) {
        super(context, resource, items);
        this.context = context;
        // layoutId keeps the row layout, not the resource passed to the parent adapter; getView
        // inflates this value.
        this.layoutId = rowLayoutId;
        showHeader = show;
        displayStyle = style;
        columns = 0;
    }
    
    public PearlListAdapter(Context context, int resource, List<AdItem> items, int rowLayoutId, boolean show, int style, int columns) {
        super(context, resource, items);
        this.context = context;
        this.layoutId = rowLayoutId;
        showHeader = show;
        displayStyle = style;
        this.columns = columns;
    }
    
    
    /**
     * Returns null when the header is off. Otherwise it inflates the header layout on the first
     * call and returns that same view on every later call.
     */
    public View getHeaderView() {
    	if (!showHeader) {
    		return null;
    	}

    	if (headerView == null) {
    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	headerView = inflater.inflate(LayoutIds.getRecomHeader(context), null);
    	}
    	
    	return headerView;
    }
    
    @Override
    public long getItemId(int position) {
    	AdItem app = this.getItem(position);
    	return app.getId();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	int columns = 3;
    	
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	View view = null;
		PearlViewHolder holder = null;
		// The header view never gets a tag. If the list later passes it back as convertView, the
		// null-tag check below inflates a fresh row instead of casting a missing holder.
		if (showHeader && position == 0) {
			view = getHeaderView();
			return view;
		}
		
		if (convertView == null || convertView.getTag() == null) {
        	view = inflater.inflate(layoutId, parent, false);
        	
        	// A view id missing from the row layout leaves its holder field null, which is why the
        	// fills below test the fields before using them.
        	holder = new PearlViewHolder();
        	holder.icon = (ImageView)view.findViewById(ViewIds.getIcon(context)); 
    		holder.title = (TextView) view.findViewById(ViewIds.getOpenType(context));
    		holder.subtitle = (TextView) view.findViewById(ViewIds.getName(context));
    		holder.detail = (TextView) view.findViewById(ViewIds.getDes(context));

    		holder.sizeText = (TextView) view.findViewById(ViewIds.getSize(context));
    		holder.actionButton = (ImageButton) view.findViewById(ViewIds.getAdActionBtn(context));
    		holder.installButton = (Button) view.findViewById(ViewIds.getDownloadBtn(context));
    		
    		view.setTag(holder);
        } else {
            view = convertView;
            holder = (PearlViewHolder) view.getTag();
        }

		AdItem app = this.getItem(position);
		
		// The placeholder is set first so a recycled row does not show the previous app's icon. A
		// cached drawable replaces it at once; otherwise an AsyncImageLoader fetches the icon.
		if (holder.icon != null) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(DrawableIds.getPlaceholder(context)));
			final Drawable drawable = NetworkUtils.loadCachedDrawable(context, app.iconUrl);
			if (drawable != null) {
				holder.icon.setImageDrawable(drawable);
			} else {
				AsyncImageLoader loader = new AsyncImageLoader(context, holder.icon, app.iconUrl, true);
				loader.start();
			}
		}

		// Selected apps get the open text, landing types 2, 3 and 4 the browse text, and all
		// others the download text. For an unselected app a non-empty price then overrides the
		// label, so an unselected type 1 app priced "1.99" shows "1.99".
		if (holder.title != null) {
			if (app.selected) {
				holder.title.setText(StringIds.getActionOpen(context));
			} else if (app.landingType == 3 || app.landingType == 2 || app.landingType == 4) {
				holder.title.setText(StringIds.getActionBrowse(context));
			} else {
				holder.title.setText(StringIds.getActionDownload(context));
			}
			
			if (!app.selected && app.price != null && app.price.length() > 0) {
				holder.title.setText(app.price);
			}

		}
		
		if (holder.subtitle != null) {
			holder.subtitle.setText(app.title);
		}
		
		if (holder.detail != null) {
			holder.detail.setText(app.adWords);
		}

		// add file size text
		if (ExchangeConstants.show_size) {
			if (holder.sizeText != null) {
				holder.sizeText.setText(AppUtils.formatFileSize(context, app.size));
			}
		} else {
			if (holder.sizeText != null) {
				holder.sizeText.setVisibility(View.GONE);
			}
		}

		if (holder.installButton != null) {			
			holder.detail.setText(app.adWords);
		}

		// One listener instance is shared by the action button and the install button of this row.
		InstallClickListener installListener = new InstallClickListener(this, app, position);
		
		if (holder.actionButton != null) {
			// Unlike the title label, the buttons check whether the package is installed on the
			// device rather than the selected flag.
			if (DeviceUtils.isPackageInstalled(app.appPackageName, context)) {
				holder.actionButton.setImageResource(DrawableIds.getIconOpen(context));
			} else if (app.landingType == 3 || app.landingType == 2 || app.landingType == 4) {
				holder.actionButton.setImageResource(DrawableIds.getIconWeb(context));
			} else {
				holder.actionButton.setImageResource(DrawableIds.getIconDownload(context));
			}
			holder.actionButton.setOnClickListener(installListener);
		}
		
		if (holder.installButton != null) {				
			if (DeviceUtils.isPackageInstalled(app.appPackageName, context)) {
				holder.installButton.setText(StringIds.getActionOpen(context));
			} else if (app.landingType == 3 || app.landingType == 2 || app.landingType == 4) {
				holder.installButton.setText(StringIds.getActionBrowse(context));
			} else {
				holder.installButton.setText(StringIds.getActionDownload(context));
			}
			holder.installButton.setOnClickListener(installListener);
		}
		
		// The local column count is worked out from the display style; the columns field keeps its value.
		columns = resolveColumns(displayStyle);
		// The row click listener gets the app, the resolved column count and the adapter position,
		// and that position counts the header row when it is shown.
		view.setOnClickListener(new ActionClickListener(this, app, columns, position));
         
		return view;
    }
    
    /**
     * Styles 7 and 9 give 2 columns, style 8 gives 1, and any other style gives 3.
     */
    private static int resolveColumns(int displayStyle) {
		int columns = 3;
		
		// set column count
		switch(displayStyle) {
		case 7: case 9:
			columns = 2;
			break;
		case 8:
			columns = 1;
			break;
		default:
			columns = 3;
			break;
		}
		
		return columns;
	}
    
    public ItemCallback listener = null;
    
    boolean selectionEnabled = false;
    private int layoutId;
    private boolean showHeader;
    private View headerView;
    Context context;
    int displayStyle;
    int columns;
 
    /**
     * Holds one row's child views on the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class PearlViewHolder {
    	ImageView icon;
    	TextView title;
    	TextView subtitle;
    	TextView detail;
    	TextView sizeText;
    	ImageButton actionButton;
    	Button installButton;
    }
    
}
