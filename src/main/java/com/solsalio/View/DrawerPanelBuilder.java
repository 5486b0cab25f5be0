/*
 * Builds a sliding drawer that holds a list of ads and adds it to a container. The constructor
 * sets the visible count from the orientation, picks the layout and anchor through applyStyle, and
 * requests data. When the data arrives, DrawerDataListener trims items and calls addPanel, which
 * assembles a SlidingPanel from a toggle button and the inflated list sheet. The builder is also
 * the panel's listener: it swaps interpolators on show and hide and sends a report each time the
 * sheet opens.
 */
package com.solsalio.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Controller.MoreClickListener;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.resources.DrawableIds;
import com.solsalio.View.resources.LayoutIds;
import com.solsalio.View.resources.ViewIds;
import com.solsalio.animation.Animations;
import com.solsalio.animation.EaseInterpolator;
import com.solsalio.animation.SlideAnimation;
import com.solsalio.ad.AdItem;

import java.util.List;

public class DrawerPanelBuilder implements SlidingPanel.PanelListener {

    // UI resources
    public View headerView, contentView;
    public SlidingPanel panel;
    /**
     * layoutResId and style are set only by applyStyle. visibleCount starts from an orientation
     * constant and may later be lowered to the data size.
     */
    public int layoutResId, visibleCount, selectedIndex, type, style;
    public ViewGroup container;
    /**
     * This listener is attached only if it is set before addPanel runs.
     */
    public Animation.AnimationListener animationListener;

    Context context;
    private Button toggleButton;
    ListView listView;
    public MoreClickListener moreListener = null;

    // data
    ExchangeDataService dataService;
    /**
     * Null until DrawerDataListener fills it; onPanelShown reads it.
     */
    List<AdItem> items;

    public Drawable background;

    public DrawerPanelBuilder(Context _context, ViewGroup _container,
	    int _type, ExchangeDataService _dataService) {
	// -1 marks that no entry is selected.
	selectedIndex = -1;

	context = _context;
	container = _container;
	type = _type;
	if (DeviceUtils.isPortrait(context))
	    visibleCount = ExchangeConstants.DRAWER_LIST_COUNT_VERTICAL;
	else
	    visibleCount = ExchangeConstants.DRAWER_LIST_COUNT_HORIZEN;

	dataService = _dataService;

	// applyStyle runs before the request so that layoutResId and style already hold their values
	// when DrawerDataListener passes them to addPanel.
	applyStyle();

	DrawerDataListener dataListener = new DrawerDataListener(this);
	dataService.requestDataAsyn(context, dataListener);
    }

    /**
     * The toggle button always gets the given drawable. With useStyle false, that same drawable
     * becomes both the panel's closed and opened background. With useStyle true, style 1 picks the
     * R tag pair and any other style picks the top tag pair. This needs toggleButton and panel to
     * exist, so it works only from addPanel onward.
     */
    private void applyBackground(Drawable _background, boolean useStyle) {
	toggleButton.setBackgroundDrawable(_background);
	if (!useStyle) {
	    panel.closedBackground = _background;
	    panel.openedBackground = _background;
	} else {
	    if (style == 1) {
		panel.closedBackground = context.getResources().getDrawable(
			DrawableIds.getTagRCollapsed(context));
		panel.openedBackground = context.getResources().getDrawable(
			DrawableIds.getTagRExpanded(context));
	    } else {
		panel.closedBackground = context.getResources().getDrawable(
			DrawableIds.getTagTopCollapsed(context));
		panel.openedBackground = context.getResources().getDrawable(
			DrawableIds.getTagTopExpanded(context));
	    }
	}
    }

    /**
     * Creates a full-size overlay with id 100, initially GONE, tinted black at alpha 200 of 255,
     * and adds it to the given container.
     */
    public RelativeLayout createOverlay(ViewGroup container) {
	RelativeLayout overlay = new RelativeLayout(context);
	overlay.setId(100);

	overlay.setVisibility(RelativeLayout.GONE);
	overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		RelativeLayout.LayoutParams.FILL_PARENT));
	overlay.setBackgroundColor(Color.argb(200, 0, 0, 0));
	container.addView(overlay);
	return overlay;
    }

    /**
     * Type 4 docks at the bottom and 5 at the top; any other value leaves layoutResId at 0.
     */
    public void applyStyle() {
	// style doubles as the anchor: 1 docks at the bottom, 0 at the top
	switch (type) {
	case 4:
	    style = 1;
	    layoutResId = LayoutIds.getSmallHandlerBottomList(context);
	    break;
	case 5:
	    style = 0;
	    layoutResId = LayoutIds.getSmallHandlerTopList(context);
	    break;
	}
    }

    /**
     * Called before addPanel, this only stores the drawable, which addPanel then applies. Called
     * afterwards, it applies the drawable immediately.
     */
    public void setBackground(Drawable _background) {
	background = _background;
	if (panel != null)
	    applyBackground(background, false);
    }

    /**
     * An anchor of 0 aligns the panel to the parent's top; any other value aligns it to the
     * bottom.
     */
    protected void addPanel(ViewGroup container, int id, int ruleAnchor) {
	int ruleType;
	if (ruleAnchor == 0) {
	    ruleType = RelativeLayout.ALIGN_PARENT_TOP;
	} else {
	    ruleType = RelativeLayout.ALIGN_PARENT_BOTTOM;
	}

	panel = new SlidingPanel(context, ruleAnchor, false, dataService);
	if (animationListener != null) {
	    panel.animationListeners.add(animationListener);
	}
	// Id 0 is what selects the EaseInterpolator-versus-SlideAnimation branch in onPanelHidden and
	// onPanelShown.
	panel.setId(0);
	RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
		ViewGroup.LayoutParams.FILL_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
	panelParams.addRule(ruleType);
	panel.setListener(this);

	panel.setInterpolator(new EaseInterpolator(
		Animations.AnimationDirection.OUT, 1, 1));

	toggleButton = new Button(context);
	// A custom background set earlier wins. Otherwise the toggle button gets the expanded tag for
	// the anchor, and the style-based pair is installed on the panel.
	if (background != null) {
	    applyBackground(background, false);
	} else {
	    applyBackground(
		    context.getResources()
			    .getDrawable(
				    ruleAnchor == 0 ? DrawableIds.getTagTopExpanded(context)
					    : DrawableIds.getTagRExpanded(context)), true);
	}
	// With handler_auto_expand on, the tag spans the full width; otherwise it wraps its content.
	int width = !ExchangeConstants.handler_auto_expand ? RelativeLayout.LayoutParams.WRAP_CONTENT
		: RelativeLayout.LayoutParams.FILL_PARENT;

	RelativeLayout.LayoutParams tagParams = new
	RelativeLayout.LayoutParams(width, DeviceUtils.dpToPx(ExchangeConstants.TAG_HEIGHT,
		context));

	// The toggle button serves as both the panel's content and the builder's headerView.
	panel.content = toggleButton;
	headerView = toggleButton;

	contentView = View.inflate(
		context,
		id,
		null);
	listView = (ListView) contentView.findViewById(ViewIds.getList(context));
	// ListAdapterHelper copies items into its own list, so later changes to items don't reach the
	// ListView.
	new ListAdapterHelper(listView,
		context, LayoutIds.getComponentFocusBanner(context), false, items,
		type);
	// The sheet starts hidden and the panel reveals it.
	contentView.setVisibility(View.GONE);
	panel.sheet = contentView;

	// The sheet height comes from getItemHeight, so it grows with visibleCount instead of wrapping
	// its content.
	RelativeLayout.LayoutParams sheetLayout = new RelativeLayout.LayoutParams(
		ViewGroup.LayoutParams.FILL_PARENT, getItemHeight());
	sheetLayout.addRule(ruleType);

	// Child order sets drawing order, with later children on top. For a top anchor the sheet is
	// added before the tag; for a bottom anchor the tag comes first.
	if (ruleAnchor == 0) {
	    panel.addView(contentView, sheetLayout);
	    panel.addView(toggleButton, tagParams);
	} else {
	    panel.addView(toggleButton, tagParams);
	    panel.addView(contentView, sheetLayout);
	}

	// Called only after content and sheet are assigned and both children are added.
	panel.bindListeners();
	RelativeLayout slideRoot = new RelativeLayout(context);
	slideRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		RelativeLayout.LayoutParams.FILL_PARENT));
	// Color.alpha(0) yields 0, so the root background is fully transparent.
	slideRoot.setBackgroundColor(Color.alpha(0));

	// The overlay is added to slideRoot before the panel, so the panel draws above it.
	if (ExchangeConstants.blur_switcher) {
	    panel.overlay = createOverlay(slideRoot);
	}
	slideRoot.addView(panel, panelParams);
	container.addView(slideRoot);

	// The inflated layout must contain both the top button and the more button ids, or these
	// lookups return null and the calls on them fail.
	Button expandBtn = (Button) contentView
		.findViewById(ViewIds.getTopBan(context));
	expandBtn.setOnClickListener(new ToggleClickListener(this));

	Button moreBtn = (Button) contentView.findViewById(ViewIds.getMore(context));
	moreBtn.setOnClickListener(new ShowDialogClickListener(this));

    }

    /**
     * Hiding restores the EaseInterpolator for the id 0 panel, so the panel alternates
     * interpolators with onPanelShown. In both callbacks the toggle button is kept visible.
     */
    @Override
    public void onPanelHidden(SlidingPanel panel) {

	if (panel.getId() == 0)
	    panel.setInterpolator(new EaseInterpolator(
		    Animations.AnimationDirection.OUT, 1, 1));
	else
	    panel.setInterpolator(new SlideAnimation(
		    Animations.AnimationDirection.OUT));
	panel.content.setVisibility(Button.VISIBLE);

    }

    /**
     * Showing a panel with id 0 switches it to SlideAnimation and shows the overlay.
     */
    @Override
    public void onPanelShown(SlidingPanel panel, View sheet) {

	if (panel.getId() == 0)
	    panel.setInterpolator(new SlideAnimation(
		    Animations.AnimationDirection.OUT));
	else
	    panel.setInterpolator(new EaseInterpolator(
		    Animations.AnimationDirection.OUT, 1f, 1f));
	panel.content.setVisibility(Button.VISIBLE);
	panel.showOverlay();

	// Every time the sheet opens, this reports the first visibleCount items. That relies on items
	// being non-null and at least visibleCount long, which DrawerDataListener's clamp provides.
	ExchangeReportTask reporter = new ExchangeReportTask(
		0, context, items.subList(0,
			visibleCount), type,
		2, 0, dataService.displayStyle);
	reporter.start();
    }

    /**
     * Allows 50 dp plus 57 dp per visible item, converted to pixels; for example, a visibleCount
     * of 3 gives 50 + 171 = 221 dp.
     */
    int getItemHeight() {
	return DeviceUtils.dpToPx(50 + 57 * visibleCount, context);
    }

}
