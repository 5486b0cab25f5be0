/*
 * Shows a full-screen, translucent list of recommended apps that loads more pages as the user
 * scrolls to the end. The constructor sizes the window, inflates the list layout, optionally shows
 * a loading overlay, and starts the enter animation with a listener that holds a
 * DetailAppendListener. loadFirstPage attaches a hidden footer, creates the adapter over the
 * shared items list and installs PageScrollListener. That listener raises the service's page index
 * and requests more data when the list stops near its end. filterNewItems drops items already
 * represented in the list.
 */
package com.solsalio.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Controller.MoreFinishListener;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.View.resources.AnimationIds;
import com.solsalio.View.resources.LayoutIds;
import com.solsalio.View.resources.ViewIds;
import com.solsalio.ad.AdItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendDialog extends Dialog {

    /**
     * Static, so every dialog shares one listener; DismissListener calls it on each dismiss when
     * it is set.
     */
    public static MoreFinishListener finishListener;
    Context context;
    ExchangeDataService dataService;
    ListView listView;
    View footerView;
    TextView footerText;
    ImageView footerIcon;
    /**
     * Page size sent with the first-page report.
     */
    int pageSize;
    /**
     * Items already shown. The adapter reads this same list, and filterNewItems checks incoming
     * pages against it.
     */
    List<AdItem> items;
    ListAdapterHelper adapter;

    public RecommendDialog(Context context,
                           ExchangeDataService dataService) {
        // The theme follows the global full_screen flag; both choices are translucent with no
        // title bar.
        super(context, ExchangeConstants.full_screen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar);
        this.dataService = null;
        pageSize = 5;

        // The window is stretched to fill the screen in both directions and centred.
        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        layoutparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutparams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        layoutparams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutparams);

        this.context = context;
        RelativeLayout relativelayout = (RelativeLayout) View.inflate(this.context,
                LayoutIds.getFullScreenList(this.context), null);

        getWindow().setContentView(relativelayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.dataService = dataService;
        // A null service is replaced with a new one, so dataService is never null after
        // construction.
        if (this.dataService == null) {
            this.dataService = new ExchangeDataService();
        }

        listView = (ListView) relativelayout
                .findViewById(ViewIds.getList(this.context));
        items = new ArrayList<AdItem>();
        // android.R.id.content is the window's content frame; both the enter animation and the
        // exit animation in DismissListener run on it.
        ViewGroup viewgroup = (ViewGroup) findViewById(android.R.id.content);

        LoadingOverlay loadingoverlay = new LoadingOverlay(this.context,
                relativelayout);
        if (ExchangeConstants.show_progress_wheel) {
            loadingoverlay.show();
        }

        DetailAppendListener detailappendlistener = new DetailAppendListener(
                this, loadingoverlay);
        Animation animation = AnimationUtils.loadAnimation(this.context,
                AnimationIds.getActivityEnter(this.context));

        animation.setAnimationListener(new DataRequestAnimationListener(
                this, detailappendlistener));
        viewgroup.startAnimation(animation);

        relativelayout.findViewById(ViewIds.getBack(this.context))
                .setOnClickListener(new DismissClickListener(this));
        DismissListener dismisslistener = new DismissListener(this, viewgroup);

        setCancelable(true);

        setOnDismissListener(dismisslistener);
        // The footer is created here but only attached to the list in loadFirstPage.
        footerView = createFooter();
        footerText = (TextView) footerView.findViewById(ViewIds.getBannerMoreTxt(this.context));

        footerIcon = (ImageView) footerView.findViewById(ViewIds.getPb(this.context));
    }

    private View createFooter() {
        // "layout_inflater" is the system service name for a LayoutInflater.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService("layout_inflater");

        return inflater.inflate(LayoutIds.getHighlightBannerMore(this.context), null);
    }

    /**
     * Keeps incoming items whose display type is not 1 and whose promoter does not match, ignoring
     * case, a promoter already in the field list. For example, if the list already holds promoter
     * "a" and a new page brings "A", that item is dropped. The parameter hides the field, so the
     * loop walks the new page while containsPackage gets this.items.
     */
    final List<AdItem> filterNewItems(List<AdItem> items) {
        List<AdItem> afterfilter = new ArrayList<AdItem>();
        String before_str;
        String after_str;

        for (AdItem item : items)
            if (item.displayType != 1
                    && !RecommendDialog.containsPackage(item.promoter, this.items)) {
                afterfilter.add(item);
            }
        // In debug mode only, the titles before and after filtering are logged; the same list is
        // returned either way.
        if (ExchangeConstants.DEBUG_MODE) {
            after_str = new StringBuilder().toString();
            before_str = new StringBuilder().toString();

            for (AdItem item : afterfilter) {
                after_str = (new StringBuilder(String.valueOf(after_str))).append(
                        item.title).append(", ").toString();
            }

            for (AdItem item : items) {
                before_str = (new StringBuilder(String.valueOf(before_str)))
                        .append(item.title).append(", ").toString();
            }
            Logger.log(ExchangeConstants.LOG_TAG, (new StringBuilder(
                    "Showing next page data, before filtered: ")).append(
                    before_str).toString());

            Logger.log(ExchangeConstants.LOG_TAG, (new StringBuilder(
                    "Showing next page data, after filtered: ")).append(
                    after_str).toString());
            return afterfilter;
        } else {
            return afterfilter;
        }
    }

    /**
     * Case-insensitive linear search of items for a promoter. A null promoter returns false
     * without scanning, and an empty list also returns false.
     */
    private static boolean containsPackage(String promoter, List<AdItem> items) {
        boolean flag;
        Iterator<AdItem> iterator;
        if (promoter != null) {
            flag = false;
            iterator = items.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                AdItem adItem = iterator.next();
                if (promoter.equalsIgnoreCase(adItem.promoter)) {
                    flag = true;
                    break;
                }
            } while (true);
        } else {
            flag = false;
        }
        return flag;
    }

    final void loadFirstPage() {
        // The footer keeps its space but stays hidden until a page is loading.
        footerView.setVisibility(View.INVISIBLE);
        listView.addFooterView(footerView);
        // The adapter is given the same items list that filterNewItems checks, so appending to
        // that list is what adds rows.
        adapter = new ListAdapterHelper(listView,
                context, LayoutIds.getHighlightBanner(context), false,
                items, 7);
        PageScrollListener pagescrolllistener = new PageScrollListener(
                dataService);
        if (listView != null) {
            listView.setOnScrollListener(pagescrolllistener);
            // The page index starts at 0. loadNextPage raises it before each request, so the first
            // request triggered by scrolling asks for page 1.
            dataService.page_index = 0;
        }
        (new ExchangeReportTask(context, 0,
                items, 7, pageSize, 0))
                .start();
        // A list that fits on screen can never scroll, so it never fires a scroll-state change.
        // After 1.5 seconds, ScrollCheckTask runs the same end-of-list check once by hand.
        listView.postDelayed(new ScrollCheckTask(this, pagescrolllistener),
                1500L);
    }

    /**
     * Requests the next page whenever scrolling stops near the end of the list.
     */
    public class PageScrollListener implements AbsListView.OnScrollListener {
        final RecommendDialog outer = RecommendDialog.this;

        private ExchangeDataService dataService;

        public PageScrollListener(ExchangeDataService dataService) {
            this.dataService = dataService;
        }

        /**
         * Shows the footer as a non-clickable loading row with a spinning icon. It then flags the
         * service for pagination, raises page_index by one and requests data asynchronously
         * through a PagingDataListener.
         */
        public void loadNextPage() {
            PagingDataListener pagingdatalistener = new PagingDataListener(this);
            // If the footer text view is missing, the footer stays hidden, but the request is
            // still sent.
            if (footerText != null) {
                footerText.setText("更多精彩推荐  ");
                footerView.setClickable(false);
                Animation animation = AnimationUtils.loadAnimation(context,
                        AnimationIds.getProgressBar(RecommendDialog.this.context));
                footerIcon.setVisibility(View.VISIBLE);
                footerIcon.startAnimation(animation);
                footerView.setVisibility(View.VISIBLE);
            }
            dataService.pagination = true;
            dataService.page_index = 1 + dataService.page_index;
            dataService.requestDataAsyn(context, pagingdatalistener);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Logger.log(ExchangeConstants.LOG_TAG, "onScrolled.");

            // The check fires only on SCROLL_STATE_IDLE when the last visible position is within 2
            // of the row count, which includes the footer. For example, with 12 rows and position
            // 10 visible, |10 - 12| = 2, so a page is requested.
            if (Math.abs(listView.getLastVisiblePosition()
                    - listView.getCount()) <= 2
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Logger.log(ExchangeConstants.LOG_TAG,
                        "requesting next page...");
                loadNextPage();
            }
        }
    }

}
