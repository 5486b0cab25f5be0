/*
 * Shows a one-line ad strip with a slide-out detail sheet inside a caller's container. The
 * constructor only starts an asynchronous data request. buildPanel later inflates the strip and
 * sheet for the chosen type, wraps them in a SlidingPanel, optionally adds a dim layer, wires the
 * buttons and binds the first item from the circular provider. buildPanel and onUpdate each start
 * an AdCycleTask with this object as callback; onUpdate moves to the next item and rebinds the
 * views. The panel reports opening and closing through the PanelListener methods, which swap arrow
 * images and interpolators.
 */
package com.solsalio.View;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.Controller.AdCycleTask;
import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Controller.MoreClickListener;
import com.solsalio.Controller.PromoterIterator;
import com.solsalio.Controller.UpdateCallback;
import com.solsalio.Public.AnimationHelper;
import com.solsalio.Public.AppUtils;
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

public class RecommendBanner implements UpdateCallback,
        SlidingPanel.PanelListener {

    ExchangeDataService dataService;
    private ViewGroup container;
    public SlidingPanel panel = null;
    Context context;
    /**
     * Set by buildPanel: type 0 gives DIRECTION_TOP and type 1 gives DIRECTION_LEFT. The layout
     * rules and both panel callbacks branch on it.
     */
    public int direction;
    public View contentView;
    public View sheetView;
    public ImageView arrowView;
    int type;
    public MoreClickListener moreClickListener = null;
    AdItem currentItem;
    List<AdItem> items;
    public int currentIndex;
    PromoterIterator provider;
    /**
     * View id given to each dim layer from createBlurLayer; because the field is static, every
     * banner's layer gets the same id.
     */
    public static int blurLayoutId = 100;

    public RecommendBanner(Context context, ViewGroup container, int type,
                           ExchangeDataService dataService) {
        this.context = context;
        this.type = type;
        this.container = container;
        // Only types 0 and 1 are accepted. Any other value throws before the data service is
        // stored or a request is sent.
        if (this.type == 0 || this.type == 1) {

            this.dataService = dataService;
            // The request is asynchronous, so no views are built in the constructor.
            this.dataService.requestDataAsyn(this.context,
                    new PearlListReplaceListener(this));
        } else {
            throw new IllegalArgumentException(
                    "type parameter must be either type_big_handler_bottom or type_big_handler_top");
        }
    }

    /**
     * Fills whichever of the known child views exist under view with the item's fields. Every
     * lookup is null-checked, so the same method serves layouts that contain only some of these
     * views.
     */
    private void bindItem(AdItem item, View view) {
        TextView titleView;
        TextView sizeView;
        TextView adWordsView;
        ImageView iconView;
        TextView developerView;
        TextView nameView;
        TextView descriptionView;
        titleView = (TextView) view.findViewById(ViewIds.getTitle(this.context));
        if (titleView != null)
            titleView.setText(item.title);
        sizeView = (TextView) view.findViewById(ViewIds.getSize(this.context));
        if (sizeView != null) {
            // When sizes are switched off globally, the size view is hidden rather than left
            // empty.
            if (ExchangeConstants.show_size) {
                sizeView.setText(AppUtils.formatFileSize(context, item.size));
            } else {
                sizeView.setVisibility(View.GONE);
            }
        }
        adWordsView = (TextView) view.findViewById(ViewIds.getDes(this.context));
        if (adWordsView != null)
            adWordsView.setText(item.adWords);
        iconView = (ImageView) view.findViewById(ViewIds.getIcon(this.context));
        // The icon is fetched by a separate loader object that is started here, so binding does
        // not wait for the image.
        if (iconView != null) {
            (new AsyncImageLoader(context, iconView, item.iconUrl))
                    .start();
        }
        developerView = (TextView) view.findViewById(ViewIds.getDev(this.context));
        if (developerView != null)
            developerView.setText((new StringBuilder("开发：")).append(item.provider)
                    .toString());
        nameView = (TextView) view.findViewById(ViewIds.getName(this.context));
        if (nameView != null)
            nameView.setText((new StringBuilder("名称：")).append(item.title)
                    .toString());
        descriptionView = (TextView) view.findViewById(ViewIds.getDescription(this.context));
        if (descriptionView != null)
            descriptionView.setText(item.description);
    }


    /**
     * Builds the whole banner and shows its first item. items and provider must already be set,
     * because provider is read without a null check.
     */
    final void buildPanel() {
        RelativeLayout.LayoutParams contentParams;
        int alignRule;
        // The strip is always full width and 55 dp tall, for both types.
        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(55, this.context));
        if (type == 0) {
            contentView = View.inflate(context,
                    LayoutIds.getBigHandlerBottomContent(this.context), null);
            sheetView = View.inflate(context,
                    LayoutIds.getBigHandlerBottomHandler(this.context), null);
            direction = SlidingPanel.DIRECTION_TOP;
        } else if (type == 1) {
            contentView = View.inflate(context,
                    LayoutIds.getBigHandlerTopContent(this.context), null);
            sheetView = View.inflate(context,
                    LayoutIds.getBigHandlerTopHandler(this.context), null);
            direction = SlidingPanel.DIRECTION_LEFT;
        }
        // ALIGN_PARENT_TOP or ALIGN_PARENT_BOTTOM
        if (direction == SlidingPanel.DIRECTION_LEFT) {
            alignRule = RelativeLayout.ALIGN_PARENT_TOP;
        } else {
            alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
        }

        panel = new SlidingPanel(context, direction, true,
                dataService, type);
        panel.setId(0);
        RelativeLayout.LayoutParams panelParams;
        RelativeLayout.LayoutParams sheetParams;
        Button toggleButton;
        Button infoButton;
        Button downloadButton;

        panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both the panel and the sheet are pinned to the top for DIRECTION_LEFT and to the bottom
        // otherwise.
        panelParams.addRule(alignRule);

        panel.setListener(this);
        panel.setInterpolator(new EaseInterpolator(
                Animations.AnimationDirection.OUT, 1.0F, 1.0F));
        panel.content = contentView;
        panel.sheet = sheetView;

        // The sheet height comes from getSheetHeight, so it depends on screen orientation at build
        // time.
        sheetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getSheetHeight());

        sheetParams.addRule(alignRule);

        // Both directions give the panel a vertical LinearLayout, so the add order decides the
        // stacking. For type 1 the sheet sits above the strip; for type 0 it sits below.
        if (direction == SlidingPanel.DIRECTION_LEFT) {
            panel.addView(sheetView, sheetParams);
            panel.addView(contentView, contentParams);
        } else {
            panel.addView(contentView, contentParams);
            panel.addView(sheetView, sheetParams);
        }

        // bind listeners:
        panel.bindListeners();
        // bindListeners reports the sheet's current visibility through onPanelShown or
        // onPanelHidden, so the listener and the content view must be set before it runs.
        RelativeLayout relativelayout = new RelativeLayout(context);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Color.alpha of TRANSPARENT is 0, and colour 0 is fully transparent, so the wrapper draws
        // no background.
        relativelayout.setBackgroundColor(Color
                .alpha(Color.TRANSPARENT));
        container.addView(relativelayout, rootParams);
        // The dim layer is added to the wrapper before the panel, so the panel is drawn on top of
        // it.
        if (ExchangeConstants.blur_switcher) {
            panel.overlay = createBlurLayer(relativelayout);
        }

        relativelayout.addView(panel, panelParams);
        AnimationHelper.fadeIn(panel);

        toggleButton = (Button) sheetView
                .findViewById(ViewIds.getBack(this.context));

        toggleButton.setOnClickListener(new ExpandToggleListener(
                this));
        infoButton = (Button) sheetView.findViewById(ViewIds.getDetail0(this.context));

        // The info toggleButton is hidden only when exactly one item is loaded.
        if (items == null || items.size() != 1) {
            infoButton.setOnClickListener(new InfoClickListener(
                    this));
        } else {
            infoButton.setVisibility(View.GONE);
        }

        downloadButton = (Button) sheetView
                .findViewById(ViewIds.getDownload(this.context));
        downloadButton.setOnClickListener(new BannerDownloadListener(
                this));
        arrowView = (ImageView) contentView
                .findViewById(ViewIds.getTopBan(this.context));

        // The sheet is hidden after listeners are bound, so the banner starts collapsed with only
        // the strip showing.
        panel.sheet.setVisibility(View.GONE);
        currentItem = provider.nextCircular();

        // The item is bound to the whole panel, which fills views in both the strip and the sheet.
        // A report with code 0 is then sent for this item, and the first AdCycleTask is started.
        bindItem(currentItem, panel);
        (new ExchangeReportTask(0,
                context, currentItem, type, 1, 0,
                dataService.displayStyle)).start();

        (new AdCycleTask(
                this)).start();

    }


    /**
     * @return sheet height
     */
    int getSheetHeight() {
        // The base height is 270 dp; landscape subtracts 100 to give 170 dp. The result is then
        // converted to pixels for the current screen.
        int height = 270;
        if (!DeviceUtils.isPortrait(this.context)) {
            height = height - 100;
        }
        return DeviceUtils.dpToPx(height, this.context);
    }

    /**
     * Adds to views a full-size layer that starts hidden and is painted black at alpha 200 of 255,
     * and returns it. SlidingPanel shows this layer as its overlay when the sheet opens.
     */
    public RelativeLayout createBlurLayer(ViewGroup views) {
        RelativeLayout relativelayout = new RelativeLayout(context);
        relativelayout.setId(blurLayoutId);
        relativelayout.setVisibility(View.GONE);
        relativelayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        relativelayout.setBackgroundColor(Color.argb(200, 0, 0, 0));
        views.addView(relativelayout);
        return relativelayout;
    }

    /**
     * Called when the sheet closes. It chooses the interpolator for the next move and the
     * collapsed arrow image according to direction, then keeps the strip visible.
     */
    @Override
    public void onPanelHidden(SlidingPanel panel) {
        if (direction == SlidingPanel.DIRECTION_TOP) {
            panel.setInterpolator(new EaseInterpolator(
                    Animations.AnimationDirection.OUT,
                    1.0F, 1.0F));
            if (arrowView != null) {
                arrowView.setImageResource(DrawableIds.getBan(this.context));
            }
        } else {
            panel.setInterpolator(new SlideAnimation(
                    Animations.AnimationDirection.OUT));
            if (arrowView != null) {
                arrowView.setImageResource(DrawableIds.getBanTop(this.context));
            }
        }
        panel.content.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the sheet opens. It swaps the interpolator and the arrow image to their expanded
     * forms, shows the dim layer, and sends a report with code 2 for the current item.
     */
    @Override
    public void onPanelShown(SlidingPanel panel, View call_source) {
        if (direction == SlidingPanel.DIRECTION_TOP) {
            panel.setInterpolator(new SlideAnimation(
                    Animations.AnimationDirection.OUT));
            if (arrowView != null) {
                arrowView.setImageResource(DrawableIds.getBanBottomReverse(this.context));
            }
        } else {
            panel.setInterpolator(new EaseInterpolator(
                    Animations.AnimationDirection.OUT, 1.0F, 1.0F));
            if (arrowView != null) {
                arrowView.setImageResource(DrawableIds.getBanTopReverse(this.context));
            }
        }
        panel.content.setVisibility(View.VISIBLE);
        // showOverlay does nothing when blur is off, because overlay is then null.
        panel.showOverlay();
        (new ExchangeReportTask(2, context, currentItem, type,
                1, 0, dataService.displayStyle)).start();

    }

    /**
     * Each update rebinds the next circular item and starts another AdCycleTask, so each cycle
     * sets up the next one.
     */
    @Override
    public void onUpdate() {
        currentItem = provider.nextCircular();
        bindItem(currentItem, panel);
        (new AdCycleTask(this)).start();
    }

}
