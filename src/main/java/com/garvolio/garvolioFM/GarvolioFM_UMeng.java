/*
 * Builds a screen entirely in code: a three-tab title bar sits over a ViewFlipper that holds three
 * ListViews, and each list is tied to its own ExchangeDataService keyword through an
 * ExchangeViewManager. onCreate builds the views and posts LISTVIEW_INIT to mHandler. That message
 * runs after the layout is set as the content view; it selects tab 0 and attaches the three
 * managers. Tab clicks store the chosen index in the shared tab field and post LISTVIEW_REFESH,
 * which flips to the matching list. A receiver registered in onCreate and removed in onDestroy
 * finishes the activity on either quit broadcast.
 */
package com.garvolio.garvolioFM;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.view.UmengTabTextView;
import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.View.ExchangeViewManager;
import com.solsalio.ad.AdItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GarvolioFM_UMeng extends Activity {

	/**
	 * Message codes for mHandler; handleMessage acts on LISTVIEW_INIT and LISTVIEW_REFESH.
	 */
	private static final int PIC_REFESH 		=	1;
	private static final int LISTVIEW_INIT 		= 	0;
	private static final int LISTVIEW_REFESH 	=	2;
    private AssetManager 			mAssetManager 		=	null;
	/**
	 * View ids; mTabListener switches on the three tab text ids to tell which tab was clicked.
	 */
	private static final int TITLEID			=	1;
	private static final int BACKID				=	2;
	private static final int RECTEXTID			=	3;
	private static final int NECTEXTID			=	4;
	private static final int GAMETEXTID			=	5;

	private static final int LIST1ID			=	6;
	private static final int LIST2ID			=	7;
	private static final int LIST3ID			=	8;
	
    /**
     * Display density, set at the start of initLayout; getScale multiplies by it, so getScale must
     * not run before that assignment.
     */
    private float						mScale;
    private RelativeLayout 		        mRootLayout 		= null;
    private BroadcastReceiver 			mReceiverListener 	= null;
    private ViewFlipper 		        contentflip   		= null;
    private UmengTabTextView	 		recText;
    private UmengTabTextView	 		necText;
    private UmengTabTextView	 		gameText;
    /**
     * Sizes in dp, turned into pixels by getScale when layout params and drawables are built.
     */
    private int mTabTextWidth 											= 82;
    private int mTabTextHeight 											= 36;
    private int mBackWidth 												= 86;
    private int mBackHeight 											= 30;
    /**
     * Selected tab, 0 to 2. Because the lists are added to contentflip in order, it is also the
     * flipper child index. The listener and LISTVIEW_INIT write it and LISTVIEW_REFESH reads it.
     */
    private int tab=0;
    /**
     * Highlight background for the selected tab; if the asset fails to load it stays null and the
     * selected tab simply shows no background.
     */
    private Drawable tab_select=null;
    private ListView mListview1;
    private ListView mListview2;
    private ListView mListview3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Must come before setContentView because mRootLayout is null until initLayout builds it.
	    initLayout();
	    setContentView(mRootLayout);
	    registerStatusBroadcastReceiver();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Guards against a null receiver, which would happen if onCreate stopped before
		// registerStatusBroadcastReceiver ran.
		if (mReceiverListener != null) {
			unregisterReceiver(mReceiverListener);
		}
	}

	private void initLayout() {
		
		mScale = getResources().getDisplayMetrics().density;
		
	    mRootLayout = new RelativeLayout(this);
		mRootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setId(TITLEID);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// One params object is shared by all three tabs; weight 1 splits the row evenly between
		// them.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(getScale(mTabTextWidth), getScale(mTabTextHeight));
		lp2.weight = 1;
		lp2.gravity = Gravity.CENTER;
		lp2.setMargins(getScale(5), 0, getScale(5), 0);
		recText = new UmengTabTextView(this);
		necText = new UmengTabTextView(this);
		gameText = new UmengTabTextView(this);
		recText.setId(RECTEXTID);
		necText.setId(NECTEXTID);
		gameText.setId(GAMETEXTID);
		recText.setText("\u591a\u7c73\u63a8\u8350");
		necText.setText("\u88c5\u673a\u5fc5\u5907");
		gameText.setText("\u6e38\u620f");
		titleLayout.addView(recText,lp2);
		titleLayout.addView(necText,lp2);
		titleLayout.addView(gameText,lp2);
		
		// The order of the addView calls below fixes the mapping tab 0 to mListview1, 1 to
		// mListview2 and 2 to mListview3.
		contentflip = new ViewFlipper(this);
		mListview1= new ListView(this);
		mListview1.setId(LIST1ID);
	    mListview1.setFocusable(true);  
	    mListview1.setCacheColorHint(Color.TRANSPARENT);
	    mListview1.setFadingEdgeLength(getScale(20));
	    mListview1.setVerticalFadingEdgeEnabled(true);
	    // Divider is a nine-patch built for 320 by 2 dp.
	    mListview1.setDivider(getAssetDrawable("umeng_line.9.png",getScale(320), getScale(2), true));
	    mListview1.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mListview2= new ListView(this);
		mListview2.setId(LIST2ID);
	    mListview2.setFocusable(true);  
	    mListview2.setCacheColorHint(Color.TRANSPARENT);
	    mListview2.setFadingEdgeLength(getScale(20));
	    mListview2.setVerticalFadingEdgeEnabled(true);
	    mListview2.setDivider(getAssetDrawable("umeng_line.9.png",getScale(320), getScale(2), true));
	    mListview2.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    
	    
		mListview3= new ListView(this);
		mListview3.setId(LIST3ID);
		mListview3.setFocusable(true);  
	    mListview3.setCacheColorHint(Color.TRANSPARENT);
	    mListview3.setFadingEdgeLength(getScale(20));
	    mListview3.setVerticalFadingEdgeEnabled(true);
	    mListview3.setDivider(getAssetDrawable("umeng_line.9.png",getScale(320), getScale(2), true));
	    mListview3.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	 
	    
	    contentflip.addView(mListview1);
	    contentflip.addView(mListview2);
	    contentflip.addView(mListview3);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,  getScale(42));

		FrameLayout flayout = new FrameLayout(this);
		ImageView image = new ImageView(this);
		image.setScaleType(ScaleType.FIT_XY);
		// Given an id so the BELOW rule in lp2n can place the flipper under the title bar. The
		// background image and the tab row share flp, so the tabs are drawn over the image.
		flayout.setId(500);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,  getScale(42));
		image.setImageDrawable(getAssetDrawable("umeng_title_bg.9.png", getScale(320), getScale(42), true));
		flayout.addView(image,flp);
		flayout.addView(titleLayout,flp);

		 RelativeLayout.LayoutParams lp2n = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		 lp2n.addRule(RelativeLayout.BELOW, flayout.getId());
		 // Leaves a 5 dp gap below the lists.
		 lp2n.setMargins(0, 0, 0, getScale(5));
		mRootLayout.addView(flayout, lp1);
		mRootLayout.addView(contentflip, lp2n);
		mRootLayout.setBackgroundColor(Color.rgb(215, 202, 183));
		
		tab_select=getAssetDrawable("umeng_tab_f.9.png", getScale(mTabTextWidth), getScale(mTabTextHeight), true);
		
		recText.setOnClickListener(mTabListener);
		necText.setOnClickListener(mTabListener);
		gameText.setOnClickListener(mTabListener);
		// ad lists for the recommended, must-have and game tabs
		 exchangeDataService1=new ExchangeDataService();
	        // Each service gets the keyword of its tab, and its index matches the list it feeds in
	        // LISTVIEW_INIT.
	        exchangeDataService1.setKeywords("dmRecommand");
	        // Services 1 and 3 set autofill to 0, while service 2 keeps the value the library
	        // gives it.
	        exchangeDataService1.autofill=0;
	        exchangeDataService2=new ExchangeDataService();
	        exchangeDataService2.setKeywords("dmNecessary");
	        exchangeDataService3=new ExchangeDataService();
	        exchangeDataService3.setKeywords("dmGame");
	        exchangeDataService3.autofill=0;
	        // Queued rather than run inline, so the handler runs after onCreate has finished
	        // setContentView and registered the receiver.
	        mHandler.sendEmptyMessage(LISTVIEW_INIT);
	        
	}
	  ExchangeDataService exchangeDataService1 = null;
	    ExchangeDataService exchangeDataService2 = null;
	    ExchangeDataService exchangeDataService3 = null;
	private OnClickListener mTabListener = new  OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case RECTEXTID:
				// Re-clicking the current tab does nothing, so no needless refresh message is
				// posted.
				if(tab!=0){
					tab=0;
					mHandler.sendEmptyMessage(LISTVIEW_REFESH);
					recText.setBackground(tab_select);
					necText.setBackground(null);
					gameText.setBackground(null);
				}
				break;
			case NECTEXTID:
				if(tab!=1){
					tab=1;
					mHandler.sendEmptyMessage(LISTVIEW_REFESH);
					recText.setBackground(null);
					necText.setBackground(tab_select);
					gameText.setBackground(null);
				}
				break;
			case GAMETEXTID:
				if(tab!=2){
					tab=2;
					mHandler.sendEmptyMessage(LISTVIEW_REFESH);
					recText.setBackground(null);
					necText.setBackground(null);
					gameText.setBackground(tab_select);
				}
				break;				
			default:
				break;
			}
		}
	} ;
			
	/**
	 * Converts dp to whole pixels by truncation; for example, at density 1.5, 82 becomes 123 and
	 * 42 becomes 63.
	 */
	private int getScale (int i)
	{
		return (int)(i * mScale);
	}
	   
    /**
     * Reads an image from assets and returns it as a nine-patch or plain BitmapDrawable. It
     * returns null when the name is null or empty, when decoding yields no bitmap, or when opening
     * fails. The AssetManager is fetched once and cached in mAssetManager.
     */
    private Drawable getAssetDrawable(String imgname, int width, int height, boolean ninePatch) {
		
    	InputStream is = null;
    	Drawable d = null;
        
    	if (imgname != null && imgname.length() > 0) {
    		
	    	if (mAssetManager == null) {
	    		mAssetManager = getAssets(); 
	    	}
	    	
	    	try {
	            is = mAssetManager.open(imgname);
	 		    Bitmap bit = BitmapFactory.decodeStream(is);
	 			if (bit != null) {
	 				if (ninePatch) {
	 					// The chunk comes from the decoded bitmap itself; the Rect built from
	 					// width and height is passed as the drawable's padding argument.
	 					d = new NinePatchDrawable(getResources(), bit, bit.getNinePatchChunk(), new Rect(0,0,width,height),imgname);
	 				} else {
	 					d = new BitmapDrawable(getResources(), bit);
	 				}
	 			} 
	    	} catch (Exception e) {
	    		// Any failure is only printed, and d remains null for the caller.
	    		e.printStackTrace();
	    	} finally {
	    		// The stream is closed in finally whether or not decoding threw; a failed close is
	    		// only printed.
	    		if (is != null) {
	    			try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	    		}
	    	}
    	}
    	return d;
	}
    
    private void registerStatusBroadcastReceiver() {
		
		mReceiverListener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				// Both quit actions close this screen; no other action reaches here because the
				// filter below lists only these two.
				if (action.equals(Constants.DUOMIFM_QUIT_APP)
						 ||action.equals(Constants.DUOMIFM_QUIT_ACTIVITY)) {
					GarvolioFM_UMeng.this.finish();
				}				
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.DUOMIFM_QUIT_APP);		
		intentFilter.addAction(Constants.DUOMIFM_QUIT_ACTIVITY);
		registerReceiver(mReceiverListener, intentFilter);
	}
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, the main thread, which is why handleMessage may touch views directly.
     */
    private Handler mHandler=new Handler(){
    	
    	@Override
        public void handleMessage(Message msg) {
          
          switch (msg.what){
          case LISTVIEW_INIT:
        	  // Resets the UI to the first tab, both the flipper child and the highlight, to match
        	  // the initial state.
        	  tab=0;
              contentflip.setDisplayedChild(tab);
              recText.setBackground(tab_select);
				necText.setBackground(null);
				gameText.setBackground(null);
			
			// Each manager links one service to its list inside contentflip, so the lists are
			// populated through the managers.
			ExchangeViewManager exchangeViewManager1=new ExchangeViewManager(exchangeDataService1);
			
			exchangeViewManager1.addView(GarvolioFM_UMeng.this, contentflip, mListview1);
					
			ExchangeViewManager exchangeViewManager2=new ExchangeViewManager(exchangeDataService2);
			
			exchangeViewManager2.addView(GarvolioFM_UMeng.this, contentflip, mListview2);
			
			ExchangeViewManager exchangeViewManager3=new ExchangeViewManager(exchangeDataService3);
			
			exchangeViewManager3.addView(GarvolioFM_UMeng.this, contentflip, mListview3);
			
			
			// The data request is started here only for the first service.
			exchangeDataService1.requestDataAsyn(GarvolioFM_UMeng.this, new ExchangeDataRequestListener() {
				
				@Override
				public void dataReceived(int requestID, List<AdItem> adItems) {
				}
			});
			
			break;
          case LISTVIEW_REFESH:
        	  // Each valid tab value maps straight to the flipper child of the same index; any
        	  // other value leaves the display unchanged.
        	  switch(tab){
        	  case 0:
        		  contentflip.setDisplayedChild(0);
        		  break;
        	  case 1:
        		  contentflip.setDisplayedChild(1);
        		  break;
        	  case 2:
        		  contentflip.setDisplayedChild(2);
        		  break;
        	  default:break;
        	  }
        	  break;
          default:
            break;
          }
      }
    };
	
}
