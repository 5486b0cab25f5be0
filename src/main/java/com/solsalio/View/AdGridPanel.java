/*
 * Builds a sliding panel that holds a toggle button and a grid of ad icons. The constructor sets
 * the layout and mode from the type and asks the data service for ads asynchronously through a
 * PageDataListener. addPanel then assembles the panel, button, grid and an optional backdrop
 * inside a transparent wrapper added to the given group. As the panel's listener, this class swaps
 * interpolators whenever the panel opens or closes, and it reports the visible ads on opening. The
 * grid adapter copies the ads reference when it is created, so ads must be assigned before
 * addPanel runs.
 */
package com.solsalio.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.AsyncImageLoader;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.SlidingPanel.PanelListener;
import com.solsalio.View.resources.DrawableIds;
import com.solsalio.View.resources.LayoutIds;
import com.solsalio.View.resources.ViewIds;
import com.solsalio.animation.Animations;
import com.solsalio.animation.EaseInterpolator;
import com.solsalio.animation.SlideAnimation;
import com.solsalio.ad.AdItem;

import java.util.List;

public class AdGridPanel implements PanelListener {
   /**
    * Seven matches the ad cells the grid can show: eight cells at most, one of them the "more"
    * cell.
    */
   private static final int DEFAULT_COUNT = 7;
   /**
    * Caps how many ads onPanelShown reports as displayed.
    */
   public int maxItems;
   public int mode;
   public SlidingPanel panel;
   public View panelView;
   public View toggleButton;
   public int type;
   List<AdItem> ads;
   Context context;
   private GridView grid;public int layoutId;public ViewGroup parent;

   ExchangeDataService dataService;
   public AdGridPanel(Context ctx, ViewGroup group, int type, ExchangeDataService dataService) {
		this.context = ctx;
		this.parent = group;
		this.type = type;
		this.maxItems = DEFAULT_COUNT;
		this.dataService = dataService;
		// The style is set before the data request so that layoutId and mode are ready however
		// soon the reply arrives.
		initStyle();
		PageDataListener dataListener = new PageDataListener(this);
		this.dataService.requestDataAsyn(this.context, dataListener);
	}

	/**
	 * Adds a hidden layer with id 100 that fills the wrapper. Its black has alpha 200 of 255, so
	 * it dims the content behind it.
	 */
	public RelativeLayout createBackdrop(final ViewGroup wrap) {
		RelativeLayout overlay = new RelativeLayout(context);
        overlay.setId(100);
        overlay.setVisibility(View.GONE);
        overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(Color.argb(200, 0, 0, 0));
        wrap.addView(overlay);
        return overlay;
	}

	/**
	 * Every type uses the small grid layout; type 42 gives mode 0 and any other type gives mode 1.
	 */
	public void initStyle() {
		layoutId = LayoutIds.getSmallHandlerGrid(context);
		switch (type) {
			case 42:
				mode = 0;
				break;
			default:
				mode=1;
				break;
		}
	}

    /**
     * Direction 0 places the sheet at the top; any other value places it at the bottom, and the
     * toggle background follows the same choice.
     */
    protected void addPanel(ViewGroup wrap, int layoutId, int direction) {
        // Direction 0 pins the panel to the top.
        int alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
        if (direction== 0) {
            alignRule = RelativeLayout.ALIGN_PARENT_TOP;
        }

        panel = new SlidingPanel(this.context, direction, false, dataService);
        // Id 0 is what onPanelHidden and onPanelShown test when choosing interpolators for this
        // panel.
        this.panel.setId(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(alignRule);
        this.panel.setListener(this);
        this.panel.setInterpolator(new EaseInterpolator(Animations.AnimationDirection.OUT,1.0f,1.0f));
        Button toggleButton = new Button(context);
        Drawable drawableBtnBg = context.getResources().getDrawable(direction== 0? DrawableIds.getMoreTop(this.context): DrawableIds.getMoreBottom(this.context));
        toggleButton.setBackgroundDrawable(drawableBtnBg);
        // The button height wraps its content when TAG_HEIGHT_WRAP is set; otherwise it is
        // TAG_HEIGHT converted from dp to pixels.
        RelativeLayout.LayoutParams layoutParamsButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ExchangeConstants.TAG_HEIGHT_WRAP?RelativeLayout.LayoutParams.WRAP_CONTENT: DeviceUtils.dpToPx(ExchangeConstants.TAG_HEIGHT, context));
        // The panel treats the toggle button as its content and the grid layout as its sheet, and
        // the click, touch and settle code works on these two views.
        this.panel.content = toggleButton;
        this.toggleButton = toggleButton;
        this.panelView = View.inflate(context, layoutId, null);
        grid = (GridView)this.panelView.findViewById(ViewIds.getDisplay(this.context));
        grid.setAdapter(new GridAdapter(context));
        // The sheet starts hidden; PanelClickListener makes it visible before the panel animates.
        this.panelView.setVisibility(View.GONE);
        this.panel.sheet = this.panelView;
        RelativeLayout.LayoutParams rlParamsSheet = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParamsSheet.addRule(alignRule);
        // For a top panel the sheet is added before the button; for a bottom panel the button goes
        // first.
        if (direction== 0) {
            this.panel.addView(panelView, rlParamsSheet);
            this.panel.addView(toggleButton, layoutParamsButton);
        } else {
            this.panel.addView(toggleButton, layoutParamsButton);
            this.panel.addView(panelView, rlParamsSheet);
        }
        // Listeners are bound only after content and sheet are assigned and both views are in the
        // panel.
        this.panel.bindListeners();
        RelativeLayout wrapLayout=new RelativeLayout(context);
        RelativeLayout.LayoutParams rlParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        wrapLayout.setLayoutParams(rlParams);
        // Color.alpha(0) yields 0, so the wrapper background is fully transparent.
        wrapLayout.setBackgroundColor(Color.alpha(0));
        wrap.addView(wrapLayout);

        // When enabled, the backdrop is added to the wrapper before the panel, so the panel is
        // drawn above the dimming layer.
        if(ExchangeConstants.blur_switcher) {
            panel.overlay = createBackdrop(wrapLayout);
        }
        wrapLayout.addView(this.panel,params);
    }

	/**
	 * Panels with id 0 use the ease interpolator for the next move after hiding and the slide
	 * interpolator after showing; other panels use the reverse. Either way the toggle button is
	 * made visible again.
	 */
	@Override
	public void onPanelHidden(SlidingPanel panel) {
		if (panel.getId() == 0) {
			panel.setInterpolator(new EaseInterpolator(Animations.AnimationDirection.OUT, 1.0F, 1.0F));
		} else {
			panel.setInterpolator(new SlideAnimation(Animations.AnimationDirection.OUT));
		}
		panel.content.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPanelShown(SlidingPanel panel, View sheet) {
		if (panel.getId() == 0) {
			panel.setInterpolator(new SlideAnimation(Animations.AnimationDirection.OUT));
		} else {
			panel.setInterpolator(new EaseInterpolator(Animations.AnimationDirection.OUT, 1.0F, 1.0F));
		}
		panel.content.setVisibility(View.VISIBLE);
		panel.showOverlay();
		// Reports at most maxItems ads. With 10 ads and maxItems 7 the first 7 are reported, and
		// with 3 ads all 3 are; a null ads list throws here.
		new ExchangeReportTask(0, this.context, ads.subList(0, Math.min(maxItems, ads.size())),this.type,2,0,dataService.displayStyle).start();
		
	}

	/**
	 * Feeds the grid one cell per ad plus a final "more" cell, and creates a new cell view on
	 * every call.
	 */
	public class GridAdapter extends BaseAdapter {
		private static final int MAX_COUNT = 8;
		Context context;
		List<AdItem> items = AdGridPanel.this.ads;
		AdGridPanel gridPanel = AdGridPanel.this;

		public GridAdapter(Context ctx) {
			this.context = ctx;
		}

		@Override
		public int getCount() {
			// Ad count plus one, capped at eight. With 3 ads there are 4 cells; with 10 ads there
			// are 8 cells, showing ads 0 to 6 and the "more" cell.
			return (this.items.size() + 1 > MAX_COUNT) ? MAX_COUNT : this.items.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// No item objects or ids are provided; getView and the click listeners work from the
			// position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			
			// convertView is ignored, so each call inflates a fresh cell.
			LinearLayout ll = (LinearLayout) LinearLayout.inflate(context, LayoutIds.getSmallHandlerGridItem(context), null);
			ImageView adIcon = (ImageView) ll.findViewById(ViewIds.getIcon(context));
			TextView adTitle = (TextView) ll.findViewById(ViewIds.getName(context));
			LandingClickListener landingListener = new LandingClickListener(this,position);
			
			// the last cell opens the full list
			if (position == getCount() - 1) {
				// The last cell always becomes the "more" cell, whatever ad would otherwise sit at
				// that index.
				adIcon.setImageResource(DrawableIds.getGridMore(context));
				adTitle.setText("查看更多");
				ll.setOnClickListener(new InfoOpenListener(this));
			}else{
				if (position < items.size()) {
					adTitle.setText(items.get(position).title);
					new AsyncImageLoader(context,adIcon, items.get(position).iconUrl,true).start();
					
				}
				// Ad cells pass their position to LandingClickListener, which holds the adapter as
				// well.
				ll.setOnClickListener(landingListener);
			}
			return ll;
		}

	}



}
