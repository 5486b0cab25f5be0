/*
 * Builds a sliding panel whose sheet is a horizontal row of app tiles, each with an icon and a
 * scrolling title. Only style 10 does work in the constructor: it sets one visible item, picks the
 * scroll-view list layout, and hands the builder to an AppDataRefreshListener for an asynchronous
 * data request. addPanel loops over items, so it must run only after items is filled. As with the
 * drawer builder, this object is the panel's listener, swapping interpolators on hide and show and
 * reporting when the sheet opens.
 */
package com.solsalio.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.AsyncImageLoader;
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

public class SwitcherPanelBuilder implements SlidingPanel.PanelListener {

    public View headerView, contentView;
    public SlidingPanel panel;
    /**
     * visibleCount and listLayoutId are set only for style 10. selectedIndex is not assigned in
     * this class, so it keeps its default of 0 unless set from outside.
     */
    public int visibleCount, selectedIndex, listLayoutId, style;
    public ViewGroup container;
    Context context;
    ListView listView;
    PearlListAdapter adapter;
    List<AdItem> items;
    ExchangeDataService dataService;

    public SwitcherPanelBuilder(Context _context, ViewGroup _container,
	    int _style, ExchangeDataService _dataService) {
	context = _context;
	container = _container;
	style = _style;
	dataService = _dataService;

	// Any style other than 10 leaves the fields at their defaults and requests no data.
	switch (style) {
	case 10:
	    visibleCount = 1;
	    listLayoutId = LayoutIds.getScrollViewList(context);
	    AppDataRefreshListener dataRefreshListener = new AppDataRefreshListener(
		    this);
	    dataService.requestDataAsyn(context, dataRefreshListener);
	    break;
	default:
	    break;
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

    void addPanel(ViewGroup container, int id, int ruleAnchor) {
	// anchor 0 docks the panel at the top, anything else at the bottom
	int ruleType;
	if (ruleAnchor == 0) {
	    ruleType = RelativeLayout.ALIGN_PARENT_TOP;
	} else {
	    ruleType = RelativeLayout.ALIGN_PARENT_BOTTOM;
	}

	// Id 0 selects the EaseInterpolator-versus-SlideAnimation branch in onPanelHidden and
	// onPanelShown.
	panel = new SlidingPanel(context, ruleAnchor, false, dataService);
	panel.setId(0);
	panel.setListener(this);

	panel.setInterpolator(new EaseInterpolator(
		Animations.AnimationDirection.OUT, 1, 1));

	Button tagView = new Button(context);
	// The tag always uses the expanded drawable for the anchor; this builder has no custom
	// background option.
	tagView.setBackgroundDrawable(context.getResources().getDrawable(
		ruleAnchor == 0 ? DrawableIds.getTagTopExpanded(context)
			: DrawableIds.getTagRExpanded(context)));
	int width = !ExchangeConstants.handler_auto_expand ? RelativeLayout.LayoutParams.WRAP_CONTENT
		: RelativeLayout.LayoutParams.FILL_PARENT;
	RelativeLayout.LayoutParams tagParams = new
	RelativeLayout.LayoutParams(width, DeviceUtils.dpToPx(ExchangeConstants.TAG_HEIGHT,
		context));

	panel.content = tagView;
	headerView = tagView;
	contentView = View.inflate(
		context,
		id,
		null);
	LinearLayout grid = (LinearLayout) contentView.findViewById(ViewIds.getScrollView(context));
	LayoutInflater inflator = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Builds one tile per item with no cap from visibleCount; a null items list fails here.
	for (AdItem _item : items) {
	    LinearLayout _itemLayout = (LinearLayout) inflator.inflate(
		    LayoutIds.getScrollViewListItem(context), null);
	    _itemLayout.setOrientation(LinearLayout.VERTICAL);
	    ImageView _imageView = (ImageView) _itemLayout
		    .findViewById(ViewIds.getScrollViewItemId(context));

	    AsyncImageLoader _asyncImageLoader = new AsyncImageLoader(context,
		    _imageView, _item.iconUrl, true);

	    _asyncImageLoader.start();

	    // A TextView marquee scrolls only while the view is focused or selected, which is why the
	    // view is made focusable and single-line. A repeat limit of -1 makes the marquee repeat
	    // without end.
	    TextView _textView = new AlwaysFocusedTextView(this, context);
	    _textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	    _textView.setFocusable(true);
	    _textView.setSingleLine(true);
	    _textView.setMarqueeRepeatLimit(-1);
	    _textView.setGravity(Gravity.CENTER_HORIZONTAL
		    | Gravity.CENTER_VERTICAL);

	    _textView.setTextColor(Color.rgb(0, 0, 0));
	    _textView.setTypeface(Typeface.DEFAULT_BOLD);
	    _textView.setText(_item.title);

	    _textView.setPadding(0, 0, 0, 5);

	    // These sizes are raw pixels, not dp: 80 for the title, 120 for the tile, and 5 for each
	    // side margin, so tiles look smaller on denser screens.
	    LinearLayout.LayoutParams _textLP = new LinearLayout.LayoutParams(80,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
	    _textLP.gravity = Gravity.CENTER_HORIZONTAL;
	    _itemLayout.addView(_textView, _textLP);
	    _itemLayout.setBackgroundResource(DrawableIds.getLandscapeBackgroundSelector(context));
	    // Each tile gets its own touch listener bound to its item.
	    _itemLayout.setOnTouchListener(new AppTouchListener(
		    this, _item));
	    // 加入grid
	    LinearLayout.LayoutParams _itemLP = new LinearLayout.LayoutParams(
		    120, LinearLayout.LayoutParams.WRAP_CONTENT);
	    _itemLP.width = 120;
	    _itemLP.setMargins(5, 0, 5, 0);
	    grid.addView(_itemLayout, _itemLP);

	}

	contentView.setVisibility(View.GONE);
	panel.sheet = contentView;

	// Unlike the drawer, the sheet wraps its content height.
	RelativeLayout.LayoutParams sheetLayout = new RelativeLayout.LayoutParams(
		ViewGroup.LayoutParams.FILL_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
	sheetLayout.addRule(ruleType);

	// Child order sets drawing order; a top anchor adds the sheet before the tag, a bottom anchor
	// the reverse.
	if (ruleAnchor == 0) {
	    panel.addView(contentView, sheetLayout);
	    panel.addView(tagView, tagParams);
	} else {
	    panel.addView(tagView, tagParams);
	    panel.addView(contentView, sheetLayout);
	}

	panel.bindListeners();
	// The root wraps its content height, and the panel is given the same top or bottom rule again
	// through rlp.
	RelativeLayout slideRoot = new RelativeLayout(context);
	slideRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT));
	slideRoot.setBackgroundColor(Color.alpha(0));

	// The overlay is added before the panel, so the panel draws above it.
	if (ExchangeConstants.blur_switcher) {
	    panel.overlay = createOverlay(slideRoot);
	}
	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
		ViewGroup.LayoutParams.FILL_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
	rlp.addRule(ruleType);

	slideRoot.addView(panel, rlp);
	container.addView(slideRoot);

    }

    /**
     * Hiding restores the EaseInterpolator for the id 0 panel, alternating with onPanelShown; the
     * tag stays visible.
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
		    Animations.AnimationDirection.OUT, 1, 1));
	panel.content.setVisibility(Button.VISIBLE);
	panel.showOverlay();

	// Reports items from index 0 up to but excluding selectedIndex, so selectedIndex must lie
	// between 0 and items.size(); with 0 the reported list is empty.
	ExchangeReportTask reporter = new ExchangeReportTask(
		0, context,
		items.subList(0, selectedIndex), style,
		2, 0,
		dataService.displayStyle);
	reporter.start();
    }

}
