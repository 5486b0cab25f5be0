/*
 * Drives a home-screen widget whose buttons send actions back to this provider. onReceive either
 * brings the main screen forward or passes a WIDGET_TO_PLAYVIEW_* broadcast on when MediaService
 * is running with a non-empty song list. onUpdate binds the seven click targets and starts one
 * thread per widget id that re-sends the layout every 2000 ms; g_hThreadMap holds these threads,
 * and onDeleted or a later onUpdate for the same id interrupts them. reflash, setLikeButton and
 * setPlayButton save the title and button state in static fields and push through pushUpdate.
 * keepShown puts that saved state onto every RemoteViews built here, because each update replaces
 * the whole widget view.
 */
package com.garvolio.garvolioFM.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.garvolio.garvolioFM.GarvolioFM;
import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.media.MediaService;
import com.garvolio.garvolioFM.media.Player;
import com.garvolio.garvolioFM.net.NetWork;

import java.util.HashMap;
import java.util.Map;

public class GarvolioFM_AppWidget extends AppWidgetProvider {
	private static final String TAG = "GarvolioFM_AppWidget";
	private static GarvolioFM_AppWidget sInstance;
	/**
	 * Names this provider so pushUpdate can update every placed instance at once when it gets no
	 * ids. The package string has to match the app's package, or the manager finds no provider.
	 */
	private static final ComponentName THIS_APPWIDGET = new ComponentName(
			"com.garvolio.garvolioFM", GarvolioFM_AppWidget.class.getName());

	/**
	 * One refresh thread per widget id, keyed by the id passed to onUpdate. A later onUpdate for
	 * the id replaces and interrupts it; onDeleted removes and interrupts the entry.
	 */
	private static final Map<Integer, Thread> g_hThreadMap = new HashMap<Integer, Thread>();

	/**
	 * The title and buttons that reflash and the setters last showed (null: the layout's own). An
	 * update replaces all that the one before set, so every update carries them.
	 */
	private static String sTitle = null;
	private static Boolean sShowLike = null;
	private static Boolean sShowPlay = null;

	/**
	 * Lazily creates one shared instance for code that calls reflash and the setters directly. It
	 * is synchronized so two first callers cannot create two instances. The system builds its own
	 * provider objects for broadcasts, which is why the shown state lives in static fields rather
	 * than on this instance.
	 */
	public static synchronized GarvolioFM_AppWidget getInstance() {
		if (sInstance == null) {
			sInstance = new GarvolioFM_AppWidget();
		}
		return sInstance;
	}
	
	/**
	 * The entry is removed before it is interrupted, so a later onUpdate for a reused id finds
	 * nothing stale. An interrupt stops the loop at its next sleep. If it lands while views are
	 * being built, the flag stays set and the following Thread.sleep throws at once.
	 */
	@Override
    public void onDeleted(Context ctx, int[] aiAppWidgetIds) {
        super.onDeleted(ctx, aiAppWidgetIds);
        
        for (int iAppWidgetId : aiAppWidgetIds) {
        	Thread oThread = g_hThreadMap.remove(iAppWidgetId);
        	
        	if (oThread != null) {
        		oThread.interrupt();
        	}
        }
    }
	
	/**
	 * 显示主界面
	 * @param context
	 */
	private void showGarvolioFm(Context context){
		// NEW_TASK is needed because the context here is not an Activity. REORDER_TO_FRONT brings
		// an existing GarvolioFM screen forward instead of stacking a new one.
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.setClass(context, GarvolioFM.class);
		context.startActivity(i);
	}

	/**
	 * super.onReceive must run first so the standard update and delete broadcasts still reach
	 * onUpdate and onDeleted. The custom click actions are then matched by exact string. Each
	 * button action needs MediaService.runing and at least one song. Otherwise, as with
	 * OPEN_APP_WIDGETACTION, openApp is set and only the main screen opens, with no broadcast.
	 * Example: a like tap while songList is empty opens the screen and sends nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		boolean openApp = false;
		if (action.equals("OPEN_APP_WIDGETACTION")) {
			openApp = true;
		} else if (action.equals("PLAY_WIDGETACTION")) {
			if(MediaService.runing && MediaService.songList != null && MediaService.songList.size() > 0) {
				// The network is checked only when a tap would start playback; a tap while playing
				// just sends the broadcast. The screen comes forward when there is no connection,
				// or when the connection is not Wi-Fi and the Wi-Fi-only setting is on.
				if(!Player.isPlaying()) {
					if(!NetWork.isNetworkerConnect(context)){
						showGarvolioFm(context);
					}else{
						if(NetWork.isNetworkerConnect(context) && !NetWork.isWifiNetConnect(context) && SystemConfig.isWifiOnly(context) ){
							showGarvolioFm(context);
						}
					}
		        }
				// Sent in every case inside this branch, even right after the main screen was
				// brought forward.
				Intent i = new Intent();
				i.setAction("WIDGET_TO_PLAYVIEW_PLAY");
				context.sendBroadcast(i);
			} else {
				openApp = true;
			}
		} else if(action.equals("LIKE_WIDGETACTION")) {
			if(MediaService.runing && ( MediaService.songList != null && MediaService.songList.size() > 0) ){
				// Offline, the screen is brought forward. Online, it comes forward only for a
				// client without auto login whose love prompt value is "y" after trimming, so " y
				// " also counts. The broadcast follows either way.
				if(!NetWork.isNetworkerConnect(context)){
					showGarvolioFm(context);
				}else{
					if(!SystemConfig.isAutoLoginClient(context)){
						if(SystemConfig.getLovePrompt(context).toString().trim().equals("y")){
							showGarvolioFm(context);
						}
					}
				}
				Intent i = new Intent();
				i.setAction("WIDGET_TO_PLAYVIEW_LIKE");
				context.sendBroadcast(i);
			} else{
				openApp = true;
			}
		} else if(action.equals("DELETE_WIDGETACTION")) {
			if(MediaService.runing && ( MediaService.songList != null && MediaService.songList.size() > 0 )){
				if(!NetWork.isNetworkerConnect(context)){
					showGarvolioFm(context);
				}else{
					// The prompt checked depends on login. An auto-login client passes the trimmed
					// user id with "delete" appended (an id of "42" gives "42delete") to
					// getDeleteLoginPrompt; others read getDeletePrompt. A value of "y" brings the
					// screen forward.
					if(SystemConfig.isAutoLoginClient(context)){
						if(SystemConfig.getDeleteLoginPrompt(context, SystemConfig.getUserId(context).toString().trim()+"delete").toString().trim().equals("y")){
							showGarvolioFm(context);
						}
					}else{
						if(SystemConfig.getDeletePrompt(context).toString().trim().equals("y")){
							showGarvolioFm(context);
						}
					}
				}
				Intent i = new Intent();
				i.setAction("WIDGET_TO_PLAYVIEW_DELETE");
				context.sendBroadcast(i);
			} else {
				openApp = true;
			}
		} else if(action.equals("NEXT_WIDGETACTION")) {
			// Same network rule as PLAY_WIDGETACTION, but applied on every tap, whether or not the
			// player is playing.
			if(MediaService.runing && ( MediaService.songList != null && MediaService.songList.size() > 0 )){
				if(!NetWork.isNetworkerConnect(context)){
					showGarvolioFm(context);
				}else{
					if(NetWork.isNetworkerConnect(context) && !NetWork.isWifiNetConnect(context) && SystemConfig.isWifiOnly(context) ){
						showGarvolioFm(context);
					}
				}
				Intent i = new Intent();
				i.setAction("WIDGET_TO_PLAYVIEW_NEXT");
				context.sendBroadcast(i);
			} else {
				openApp = true;
			}
		}
		
		// Opening happens here, once, so each path that set openApp shows the screen a single
		// time.
		if (openApp) {
			showGarvolioFm(context);
		}


	}

	/**
	 * Every PendingIntent uses request code 0 and flags 0, and the system treats intents that
	 * differ only by action as equal. So the play and pause buttons share one PendingIntent, and
	 * the two like buttons share another; an existing match is reused rather than replaced. Each
	 * refresh thread and pushUpdate rebuild the same bindings.
	 */
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_duomifm);
		Intent StartIntent  = new Intent();
		StartIntent.setAction("OPEN_APP_WIDGETACTION");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, StartIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.album_appwidget, pendingIntent);
		
		Intent PlayIntent  = new Intent();
		PlayIntent.setAction("PLAY_WIDGETACTION");
		PendingIntent pendingPlay = PendingIntent.getBroadcast(context, 0, PlayIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_play, pendingPlay);
		
		Intent PauseIntent  = new Intent();
		PauseIntent.setAction("PLAY_WIDGETACTION");
		PendingIntent pendingPause = PendingIntent.getBroadcast(context, 0, PauseIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_pause, pendingPause);
		
		Intent LikeIntent  = new Intent();
		LikeIntent.setAction("LIKE_WIDGETACTION");
		PendingIntent pendingLike = PendingIntent.getBroadcast(context, 0, LikeIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_like, pendingLike);
		
		Intent Like_fIntent  = new Intent();
		Like_fIntent.setAction("LIKE_WIDGETACTION");
		PendingIntent pendingLike_f = PendingIntent.getBroadcast(context, 0, Like_fIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_like_f, pendingLike_f);
		
		Intent DeleteIntent  = new Intent();
		DeleteIntent.setAction("DELETE_WIDGETACTION");
		PendingIntent pendingDelete = PendingIntent.getBroadcast(context, 0, DeleteIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_delete, pendingDelete);
		
		Intent NextIntent  = new Intent();
		NextIntent.setAction("NEXT_WIDGETACTION");
		PendingIntent pendingNext = PendingIntent.getBroadcast(context, 0, NextIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget_next, pendingNext);
		// Applied before the first push so a fresh update does not reset the title or buttons to
		// the layout's defaults.
		keepShown(remoteViews);
		// Each id gets its own thread, which captures the id in iAppWidgetIdF and from then on
		// updates only that instance.
		for (final int iAppWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
			// Every call to onUpdate starts fresh threads. A thread already stored for the same id
			// is replaced in the map and interrupted.
			final int iAppWidgetIdF=iAppWidgetId;
			// Periodically re-applies the click handlers to this widget instance
			Thread oThread=new Thread(new Runnable() {
				
				public void run() {
					try {
						// Every 2000 ms the click handlers are reapplied to this widget id, with
						// the title and buttons last shown, which an update would reset otherwise.
						while (true) {
							RemoteViews oRemoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_duomifm);
							Intent StartIntent  = new Intent();
							StartIntent.setAction("OPEN_APP_WIDGETACTION");
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, StartIntent, 0);
							oRemoteViews.setOnClickPendingIntent(R.id.album_appwidget, pendingIntent);
							
							Intent PlayIntent  = new Intent();
							PlayIntent.setAction("PLAY_WIDGETACTION");
							PendingIntent pendingPlay = PendingIntent.getBroadcast(context, 0, PlayIntent, 0);
							oRemoteViews.setOnClickPendingIntent(R.id.widget_play, pendingPlay);
							
							Intent PauseIntent  = new Intent();
							PauseIntent.setAction("PLAY_WIDGETACTION");
							PendingIntent pendingPause = PendingIntent.getBroadcast(context, 0, PauseIntent, 0);
							oRemoteViews.setOnClickPendingIntent(R.id.widget_pause, pendingPause);
							
							Intent LikeIntent  = new Intent();
							LikeIntent.setAction("LIKE_WIDGETACTION");
							PendingIntent pendingLike = PendingIntent.getBroadcast(context, 0, LikeIntent, 0);
							oRemoteViews.setOnClickPendingIntent(R.id.widget_like, pendingLike);
							
							Intent Like_fIntent  = new Intent();
							Like_fIntent.setAction("LIKE_WIDGETACTION");
							PendingIntent pendingLike_f = PendingIntent.getBroadcast(context, 0, Like_fIntent, 0);
							oRemoteViews.setOnClickPendingIntent(R.id.widget_like_f, pendingLike_f);
							
							Intent DeleteIntent  = new Intent();
							DeleteIntent.setAction("DELETE_WIDGETACTION");
							PendingIntent pendingDelete = PendingIntent.getBroadcast(context, 0, DeleteIntent, 0);
							oRemoteViews.setOnClickPendingIntent(R.id.widget_delete, pendingDelete);
							
							Intent NextIntent  = new Intent();
							NextIntent.setAction("NEXT_WIDGETACTION");
							PendingIntent pendingNext = PendingIntent.getBroadcast(context, 0, NextIntent, 0);
							oRemoteViews.setOnClickPendingIntent(R.id.widget_next, pendingNext);
							// The sleep comes after the views are built but before keepShown, so
							// each push carries the state the setters saved as of the end of the
							// wait. An interrupt here leaves the loop before pushing.
							Thread.sleep(2000);
							keepShown(oRemoteViews);
							appWidgetManager.updateAppWidget(iAppWidgetIdF, oRemoteViews);
						}
					} catch (InterruptedException iex) {
						iex.printStackTrace();
					}
				}
			});
			oThread.start();
			// The new thread is already running when it is stored. Putting it replaces any
			// previous thread for the id, which is then interrupted, so the map keeps one thread
			// per id.
			Thread oOldThread = g_hThreadMap.put(iAppWidgetId, oThread);
			if (oOldThread != null) {
				oOldThread.interrupt();
			}
		}
	}

	/**
	 * The title is saved before pushing, so keepShown writes it again along with the saved button
	 * states and this update does not reset them. Passing null clears the saved title, so later
	 * pushes leave the layout's own text.
	 */
	public void reflash(Context context, String str_title) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_duomifm);
		remoteViews.setTextViewText(R.id.widget_songname, str_title);
		sTitle = str_title;
		pushUpdate(context, null, remoteViews);
	}
	
	/**
	 * true shows widget_like_f and hides widget_like, false the reverse, so one of the pair is
	 * visible at a time. INVISIBLE keeps each view's space, so the row does not shift. Both views
	 * send LIKE_WIDGETACTION.
	 */
	public void setLikeButton(Context context,boolean showlike){
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_duomifm);
		if(showlike == true){
			remoteViews.setViewVisibility(R.id.widget_like_f, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.widget_like, View.INVISIBLE);
		}else{
			remoteViews.setViewVisibility(R.id.widget_like_f, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.widget_like, View.VISIBLE);
		}
		sShowLike = showlike;
		pushUpdate(context, null, remoteViews);
	}
    
	/**
	 * true shows widget_play and hides widget_pause, false the reverse. Both send
	 * PLAY_WIDGETACTION, so the pair only changes which icon is seen.
	 */
	public void setPlayButton(Context context,boolean showplay){
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_duomifm);
		if(showplay == true){
			remoteViews.setViewVisibility(R.id.widget_play, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.widget_pause, View.INVISIBLE);
		}else{
			remoteViews.setViewVisibility(R.id.widget_play, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.widget_pause, View.VISIBLE);
		}
		sShowPlay = showplay;
		pushUpdate(context, null, remoteViews);
	}
	
	/**
	 * A null id array updates every instance of this provider. A non-null array updates only those
	 * ids. The views get the click handlers and what was last shown, as the update replaces them.
	 */
	private void pushUpdate(Context context, int[] appWidgetIds,
			RemoteViews views) {
		// keepShown runs first. For the setters it rewrites the values they just set; for the
		// title-only update from reflash it adds the saved button states.
		keepShown(views);
		// These are parallel arrays: index i pairs a view with its action, so a new button needs
		// an entry at the same index in both. new Intent(action) equals the intents built in
		// onUpdate, so the same PendingIntents are reused.
		int[] aiViewIds = {R.id.album_appwidget, R.id.widget_play, R.id.widget_pause, R.id.widget_like, R.id.widget_like_f, R.id.widget_delete, R.id.widget_next};
		String[] asActions = {"OPEN_APP_WIDGETACTION", "PLAY_WIDGETACTION", "PLAY_WIDGETACTION", "LIKE_WIDGETACTION", "LIKE_WIDGETACTION", "DELETE_WIDGETACTION", "NEXT_WIDGETACTION"};
		for (int i = 0; i < aiViewIds.length; i++) {
			views.setOnClickPendingIntent(aiViewIds[i], PendingIntent.getBroadcast(context, 0, new Intent(asActions[i]), 0));
		}
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		// Every caller in this class passes null, so pushes from the setters reach all instances
		// at once.
		if (appWidgetIds != null) {
			gm.updateAppWidget(appWidgetIds, views);
		} else {
			gm.updateAppWidget(THIS_APPWIDGET, views);
		}
	}

	/**
	 * Puts on views the title and buttons that were last shown.
	 */
	private static void keepShown(RemoteViews views) {
		if (sTitle != null) {
			views.setTextViewText(R.id.widget_songname, sTitle);
		}
		// Each pair is set together from one saved flag, as in setLikeButton and setPlayButton, so
		// one view of each pair stays visible.
		if (sShowLike != null) {
			views.setViewVisibility(R.id.widget_like_f, sShowLike ? View.VISIBLE : View.INVISIBLE);
			views.setViewVisibility(R.id.widget_like, sShowLike ? View.INVISIBLE : View.VISIBLE);
		}
		if (sShowPlay != null) {
			views.setViewVisibility(R.id.widget_play, sShowPlay ? View.VISIBLE : View.INVISIBLE);
			views.setViewVisibility(R.id.widget_pause, sShowPlay ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
