/*
 * Creates and controls one ad panel chosen by a type code. addView picks the panel class for the
 * code, stores it in one of five fields and keeps the code in type. Most later calls (show, hide,
 * toggle, the state queries and the listener setters) switch on that same type to find the panel,
 * and do nothing when the matching field is still null. A second addView overload builds a
 * list-backed EmbededContainer that the manager does not keep. Delayed hides go through a worker
 * thread and the handler, and most calls log and swallow their exceptions.
 */
package com.solsalio.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;

import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.MoreClickListener;
import com.solsalio.Controller.MoreFinishListener;
import com.solsalio.Public.AnimationHelper;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;

public class ExchangeViewManager {
    /**
     * Set by addView and used by the animation helpers in showBanner and hideBanner.
     */
    Context context;
    /**
     * Created in the constructor, so it exists before any delayed hide posts to it.
     */
    final Handler handler;
    DrawerPanelBuilder listBanner;
    AdGridPanel modeBanner;
    BannerAdView flatBanner;
    RecommendBanner embedBanner;
    SwitcherPanelBuilder scrollBanner;
    /**
     * Current panel code. It is 0 until addView assigns one, so earlier calls take the 0/1 branch
     * and find embedBanner null. It also keeps its previous value when the locale check rejects an
     * addView.
     */
    int type;
    private ExchangeDataService dataService;

    /**
     * A null service gets a fresh ExchangeDataService, and every panel this manager builds shares
     * that one service.
     */
    public ExchangeViewManager(ExchangeDataService service) {
        listBanner = null;
        modeBanner = null;
        embedBanner = null;
        flatBanner = null;
        scrollBanner = null;
        handler = new BannerHideHandler(this);
        if (service == null) {
            this.dataService = new ExchangeDataService();
        } else {
            this.dataService = service;
        }
    }

    public ExchangeViewManager() {
        this(null);
    }

    /**
     * Builds the panel for code inside template. The first extra string, if given, becomes the
     * global channel before anything else, even when the locale check then blocks the ads. Ads
     * appear only when ONLY_CHINESE is off or the device locale is Chinese.
     */
    public void addView(Context c, ViewGroup template, int code, String... chn) {
        try {
            if (chn != null && chn.length > 0) {
                ExchangeConstants.CHANNEL = chn[0];
            }
            context = c;
            if (!ExchangeConstants.ONLY_CHINESE || DeviceUtils.isChineseLocale(context)) {
                type = code;
                // Type 7 shows a RecommendDialog at once and stores no panel, so later show and
                // hide calls with type 7 only log an error.
                if (type == 7) {
                    new RecommendDialog(c, null).show();
                } else {
                    // In landscape with USE_SCROLL_VIEW_LANDSCAPE set, any code is replaced by 10.
                    // A request for 41, for example, builds a scroll panel, and later calls act on
                    // scrollBanner.
                    if (!DeviceUtils.isPortrait(c) && ExchangeConstants.USE_SCROLL_VIEW_LANDSCAPE) {
                        type = 10;
                    }
                    switch (type) {
                        case 0:
                        case 1:
                            this.embedBanner = new RecommendBanner(c, template, type, this.dataService);
                            break;
                        case 4:
                        case 5:
                            this.listBanner = new DrawerPanelBuilder(c, template, type, this.dataService);
                            break;
                        case 6:
                            this.flatBanner = new BannerAdView(c, template, type, this.dataService);
                            break;
                        case 10:
                            this.scrollBanner = new SwitcherPanelBuilder(c, template, type, this.dataService);
                            break;
                        case 41:
                        case 42:
                            this.modeBanner = new AdGridPanel(c, template, type, this.dataService);
                            break;
                        default:
                            Logger.error(ExchangeConstants.LOG_TAG, "paramter type cannot be handled");
                            break;
                    }
                }
            } else {
                Logger.error(ExchangeConstants.LOG_TAG, "English os can not show ads");
            }
        } catch (Exception e) {
            Logger.error(ExchangeConstants.LOG_TAG, "add view error" + e.getMessage());
        }
    }

    /**
     * The container is not stored, so showBanner, hideBanner and the other controls never reach
     * it.
     */
    public void addView(Context c, ViewGroup v, ListView lv) {
        new EmbededContainer(c, v, lv, this.dataService);
    }

    /**
     * Hides the current panel. Types 0 and 1 switch to GONE at once, 4/5 and 41/42 animate out,
     * and 6 and 10 fade out; unknown types log an error.
     */
    public void hideBanner() {
        try {
            switch (type) {
                case 0:
                case 1:
                    if (this.embedBanner != null) {
                        this.embedBanner.panel.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                case 5:
                    if (this.listBanner != null) {
                        AnimationHelper.animateOut(this.context, this.listBanner.panel);
                    }
                    break;
                case 6:
                    if (this.flatBanner != null) {
                        AnimationHelper.fadeOut(this.flatBanner.adView1);
                    }
                    break;
                case 10:
                    if (this.scrollBanner != null) {
                        AnimationHelper.fadeOut(this.scrollBanner.panel);
                    }
                    break;
                case 41:
                case 42:
                    if (this.modeBanner != null) {
                        AnimationHelper.animateOut(this.context, this.modeBanner.panel);
                    }
                    break;
                default:
                    Logger.error(ExchangeConstants.LOG_TAG, "paramter type cannot be handled");
            }
        } catch (Exception e) {
            Logger.error(ExchangeConstants.LOG_TAG, "hideBanner error");
        }
    }

    public void hideBanner(int delaySeconds) {
        // The delay runs on its own thread; the hide comes back through the handler.
        new BannerHideThread(this, delaySeconds).start();
    }

    /**
     * Only the drawer panel for types 4 and 5 takes a background; other types ignore the call.
     */
    public void setHandlerDrawable(Drawable background) {
        try {
            switch (this.type) {
                case 4:
                case 5:
                    if (this.listBanner != null) {
                        this.listBanner.setBackground(background);
                        break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(ExchangeConstants.LOG_TAG, "set animationlistener error");
        }
    }

    /**
     * Stored on the drawer panel for types 4 and 5 only; for any other type the call does nothing.
     */
    public void setAnimationListener(Animation.AnimationListener animationListener) {
        try {
            switch (this.type) {
                case 4:
                case 5:
                    if (this.listBanner != null) {
                        this.listBanner.animationListener = animationListener;
                    }
                default:
            }
        } catch (Exception e) {
            Logger.error(ExchangeConstants.LOG_TAG, "set animationlistener error");
        }
    }

    /**
     * Same rule as setAnimationListener: only a drawer panel of type 4 or 5 receives the listener.
     */
    public void setMoreClickListener(MoreClickListener moreClickListener) {
        try {
            switch (this.type) {
                case 4:
                case 5:
                    if (this.listBanner != null) {
                        this.listBanner.moreListener = moreClickListener;
                    }
                default:
            }
        } catch (Exception e) {
            Logger.error(ExchangeConstants.LOG_TAG, "set more click listener error");
        }
    }

    /**
     * Writes a static field on RecommendDialog, so every dialog and manager shares the listener.
     * It is set only while a drawer panel of type 4 or 5 exists here.
     */
    public void setMoreFinishListener(MoreFinishListener moreFinishListener) {
        try {
            switch (this.type) {
                case 4:
                case 5:
                    if (this.listBanner != null) {
                        RecommendDialog.finishListener = moreFinishListener;
                    }
                default:
            }
        } catch (Exception e) {
            Logger.error(ExchangeConstants.LOG_TAG, "set more finish listener error");
        }
    }

    /**
     * Keyed on the flat banner field rather than on type, so it applies whenever this manager has
     * built a type 6 panel.
     */
    public void setBannerOnClickListener(View.OnClickListener listener) {
        if (this.flatBanner != null) {
            this.flatBanner.setOnAdClickListener(listener);
        }
    }

    /**
     * Mirrors hideBanner, except that type 10 animates in rather than fading in, and types 0 and 1
     * simply become VISIBLE.
     */
    public void showBanner() {
        try {
            switch (this.type) {
                case 0:
                case 1:
                    if (this.embedBanner != null) {
                        this.embedBanner.panel.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                case 5:
                    if (this.listBanner != null) {
                        AnimationHelper.animateIn(this.context, this.listBanner.panel);
                    }
                    break;
                case 10:
                    if (this.scrollBanner != null) {
                        AnimationHelper.animateIn(this.context, this.scrollBanner.panel);
                    }
                    break;
                case 6:
                    if (this.flatBanner != null) {
                        AnimationHelper.fadeIn(this.flatBanner.adView1);
                    }
                    break;
                case 41:
                case 42:
                    if (this.modeBanner != null) {
                        AnimationHelper.animateIn(this.context, this.modeBanner.panel);
                    }
                    break;
                default:
                    Logger.error(ExchangeConstants.LOG_TAG, "paramter type cannot be handled");
            }
        } catch (Exception e) {
            Logger.error(ExchangeConstants.LOG_TAG, "showBanner error");
        }
    }

    /**
     * Opens a closed panel or closes an open one with animation, reading the current state from
     * isSheetShown. Failures are logged as a toggle error.
     */
    public void toggle() {
        try {
            boolean isExpand;
            switch (this.type) {
                case 0:
                case 1:
                    isExpand = !this.embedBanner.panel.isSheetShown();
                    if (this.embedBanner != null) {
                        this.embedBanner.panel.setOpen(isExpand, true);
                    }
                    break;
                case 4:
                case 5:
                    if (this.listBanner != null) {
                        isExpand = !this.listBanner.panel.isSheetShown();
                        this.listBanner.panel.setOpen(isExpand, true);
                    }
                    break;
                case 10:
                    if (this.scrollBanner != null) {
                        isExpand = !this.scrollBanner.panel.isSheetShown();
                        this.scrollBanner.panel.setOpen(isExpand, true);
                    }
                    break;
                case 41:
                case 42:
                    if (this.modeBanner != null) {
                        isExpand = !this.modeBanner.panel.isSheetShown();
                        this.modeBanner.panel.setOpen(isExpand, true);
                    }
                    break;
                default:
                    Logger.error(ExchangeConstants.LOG_TAG, "paramter type cannot be handled");
            }
        } catch (Exception e) {
            Logger.error(ExchangeConstants.LOG_TAG, "toggle error");
        }
    }

    /**
     * Says whether the panel is mid-fling. Returns false for types without such a panel (type 6
     * included), for a null panel, or after an exception.
     */
    public boolean isFling() {
        try {
            switch (this.type) {
                case 0:
                case 1:
                    return this.embedBanner == null ? false : this.embedBanner.panel.isFlying();
                case 4:
                case 5:
                    return this.listBanner == null ? false : this.listBanner.panel.isFlying();
                case 10:
                    return this.scrollBanner == null ? false : this.scrollBanner.panel.isFlying();
                case 41:
                case 42:
                    return this.modeBanner == null ? false : this.modeBanner.panel.isFlying();
                default:
                    return false;
            }
        } catch (Exception e) {
            Logger.error(ExchangeConstants.LOG_TAG, "isFling error");
        }
        return false;
    }

    /**
     * Same dispatch and fallbacks as isFling, returning whether the sheet is shown.
     */
    public boolean isOpen() {
        try {
            switch (this.type) {
                case 0:
                case 1:
                    return this.embedBanner == null ? false : this.embedBanner.panel.isSheetShown();
                case 4:
                case 5:
                    return this.listBanner == null ? false : this.listBanner.panel.isSheetShown();
                case 10:
                    return this.scrollBanner == null ? false : this.scrollBanner.panel.isSheetShown();
                case 41:
                case 42:
                    return this.modeBanner == null ? false : this.modeBanner.panel.isSheetShown();
                default:
                    return false;
            }
        } catch (Exception e) {
            Logger.error(ExchangeConstants.LOG_TAG, "isOpen error");
        }
        return false;
    }
}
