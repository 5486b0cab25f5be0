package com.garvolio.garvolioFM;

import static com.garvolio.garvolioFM.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garvolio.garvolioFM.bean.FMListDetailInfo;
import com.garvolio.garvolioFM.bean.FMNodeInfo;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.media.MediaService;
import com.garvolio.garvolioFM.media.Player;
import com.garvolio.garvolioFM.view.MusicChannel;
import com.garvolio.garvolioFM.view.MusicHistoryView;

import stubs.radio.RadioServer;

/** The jobs of the main screen, run from GarvolioFM against the radio-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GarvolioFMTest {
	/**
	 * Shared by every test of the class. Tests that stop it must start it again on the same port,
	 * since the app keeps the address it was launched with.
	 */
	static RadioServer server;
	GarvolioFM app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = RadioServer.start(0, RadioServer.DATA);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		StartApp.newProcess();
	}

	/** Playback ends with the test, as in PlaybackTest: no download thread of it reaches the next one. */
	@After
	public void end() {
		// app stays null in tests that never launch it, such as the one building pages from a
		// layout.
		if (app != null) {
			Player.instance(app).stop();
		}
	}

	/**
	 * Types into a field the way a user does: a tap gives it focus. Robolectric keeps the
	 * activity's current focus apart from the window's, so the host sets it as Android would.
	 */
	static void type(Activity activity, int id, String text) {
		View field = activity.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// A down, then an up 50 ms later, at (5, 5) inside the field, is the tap that gives it
		// focus before the text is set.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		((EditText) field).setText(text);
		// Without this, the activity's current focus would stay unset even after the tap.
		shadowOf(activity).setCurrentFocus(field);
	}

	/** Starts the app against the stand-in and waits for the channel homepage. */
	void home() throws Exception {
		// Set before launch so the app starts against this test's server.
		System.setProperty("garvolio.server", server.serviceUrl());
		app = StartApp.launch();
		// Page 2 is the channel page. Children of vf are 0 play, 1 my, 2 channel and 3 search, as
		// tabBarShowsEachPage shows.
		assertTrue(idleUntil(() -> GarvolioFM.page == 2, 20000));
	}

	void click(int id) throws Exception {
		app.findViewById(id).performClick();
		// A condition that is never true makes idleUntil run the main looper for the full 300 ms,
		// so the click's handlers and short posted tasks finish first.
		idleUntil(() -> false, 300);
	}

	/**
	 * getView with no view to reuse builds a fresh row to stand as the clicked view. The position
	 * serves as the row id too.
	 */
	static void clickItem(Activity app, int listId, int position) throws Exception {
		ListView list = (ListView) app.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idleUntil(() -> false, 300);
	}

	String text(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	int page() {
		return ((ViewFlipper) app.findViewById(R.id.vf)).getDisplayedChild();
	}

	@Test
	public void startShowsHomepageAndRetriesWhenServerWasDown() throws Exception {
		int port;
		// Binding and closing a socket finds a free port with nothing on it, so the first
		// service-info request fails. The server started later on this same port answers the
		// retry.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("garvolio.server", "http://127.0.0.1:" + port + "/serviceinfo/");
		app = StartApp.launch();
		assertTrue(idleUntil(() -> app.findViewById(R.id.welcome_tips_layout).isShown(), 20000));
		assertEquals(app.getString(R.string.welcome_state_get_serviceinfo_error), text(R.id.welcome_stateinfo));
		RadioServer up = RadioServer.start(port, RadioServer.DATA);
		try {
			click(R.id.request_again_btn);
			assertTrue(idleUntil(() -> GarvolioFM.page == 2, 20000));
			// Once the retry succeeds, the main flipper leaves its first child for child 1.
			assertEquals(1, ((ViewFlipper) app.findViewById(R.id.mainPage_layout)).getDisplayedChild());
			assertEquals(2, page());
		} finally {
			up.stop();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures from the disk cache as the start draws
	public void channelsOpenFolderGoUpAndPlayRadio() throws Exception {
		home();
		ListView list = (ListView) app.findViewById(R.id.lv_main);
		clickItem(app, R.id.lv_main, 0);
		assertTrue(idleUntil(() -> app.findViewById(R.id.channel_title).isShown(), 10000));
		assertEquals("Moods", text(R.id.channel_title));
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(idleUntil(() -> iconsShown(list), 10000));
		// The next tap changes the list, so the folder's icon loader has to end first or its late
		// icons would land on the wrong rows.
		assertTrue(idleUntil(() -> !running("MusicChannel$"), 5000)); // its icon loader ends
		click(R.id.channel_title_layout);
		assertTrue(idleUntil(() -> !app.findViewById(R.id.channel_title).isShown(), 5000));
		// Going up from the folder shows the homepage's three entries again.
		assertEquals(3, list.getAdapter().getCount());
		clickItem(app, R.id.lv_main, 0);
		assertTrue(idleUntil(() -> app.findViewById(R.id.channel_title).isShown(), 10000));
		key(app, KeyEvent.KEYCODE_BACK);
		assertTrue(idleUntil(() -> !app.findViewById(R.id.channel_title).isShown(), 5000));

		// With the server down, opening the second folder fails and shows the error toast. The
		// finally brings a server back on the same port, for the rest of this test and for later
		// tests that share the static field.
		int port = server.port();
		server.stop();
		try {
			clickItem(app, R.id.lv_main, 1);
			assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
			assertEquals(app.getString(R.string.musicchannel_get_radiolist_error), ShadowToast.getTextOfLatestToast());
		} finally {
			server = RadioServer.start(port, RadioServer.DATA);
		}
		clickItem(app, R.id.lv_main, 1);
		assertTrue(idleUntil(() -> "Genres".equals(text(R.id.channel_title)), 10000));
		clickItem(app, R.id.lv_main, 0);
		assertTrue(idleUntil(() -> "Jazz".equals(text(R.id.channel_title)), 10000));
		clickItem(app, R.id.lv_main, 0);
		assertTrue(idleUntil(() -> GarvolioFM.page == 0 && Player.isPlaying(), 30000));
		assertEquals(0, page());
		assertTrue(text(R.id.tv_playview_singer).contains("Marco Vell Trio"));
		// back on the channels, one tap on the title goes up from the radio's folder
		click(R.id.channel);
		// One tap on the title goes up a single level: to Genres with its two entries, not to the
		// homepage.
		click(R.id.channel_title_layout);
		assertEquals("Genres", text(R.id.channel_title));
		assertEquals(2, list.getAdapter().getCount());

		// started again, the app reads the icons of a folder opened before from the cache on disk
		StartApp.newProcess();
		home();
		ListView again = (ListView) app.findViewById(R.id.lv_main);
		clickItem(app, R.id.lv_main, 0);
		assertTrue(idleUntil(() -> iconsShown(again), 10000));
	}

	/** Every row of the list shows a picture other than the default one. */
	boolean iconsShown(ListView list) {
		// The default picture is decoded once to compare pixels with sameAs, since each row holds
		// its own Bitmap object.
		Bitmap none = BitmapFactory.decodeResource(app.getResources(), R.drawable.radio_default_album);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.radio_list_image);
			if (((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(none)) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void secondInstanceFinishesAndLeavesTheAppRunning() throws Exception {
		home();
		// A second GarvolioFM is set up and destroyed while the first runs. It must finish itself
		// without killing the shared process.
		Activity second = Robolectric.buildActivity(GarvolioFM.class).setup().destroy().get();
		assertTrue(second.isFinishing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void tabBarShowsEachPage() throws Exception {
		home();
		click(R.id.playview);
		assertEquals(0, page());
		click(R.id.my);
		assertEquals(1, page());
		click(R.id.channel);
		assertEquals(2, page());
		click(R.id.search);
		assertEquals(3, page());
		assertEquals(3, GarvolioFM.page);
	}

	@Test
	public void searchNeedsKeywordAndPlaysResult() throws Exception {
		home();
		click(R.id.search);
		click(R.id.btn_search_search);
		assertEquals(app.getString(R.string.music_search_key_empty), ShadowToast.getTextOfLatestToast());
		type(app, R.id.et_search_search, "Blue");
		click(R.id.btn_search_search);
		assertTrue(idleUntil(() -> app.findViewById(R.id.lv_search_result).isShown(), 10000));
		ListView results = (ListView) app.findViewById(R.id.lv_search_result);
		assertEquals("Blue Notes", ((TextView) results.getAdapter().getView(0, null, results)
				.findViewById(R.id.tv_search_name)).getText().toString());
		assertTrue(idleUntil(() -> !running("MusicSearchView$"), 10000)); // its icon loader ends
		clickItem(app, R.id.lv_search_result, 0);
		assertTrue(idleUntil(() -> GarvolioFM.page == 0 && "2101".equals(MediaService.radioID), 10000));
	}

	/** Plays the first radio of the first folder, as a user does on the channel page. */
	void playMorningLight() throws Exception {
		click(R.id.channel);
		// After earlier steps, the channel page may already be inside the folder; only otherwise
		// is folder 0 opened first.
		if (!app.findViewById(R.id.channel_title).isShown()) {
			clickItem(app, R.id.lv_main, 0);
			assertTrue(idleUntil(() -> app.findViewById(R.id.channel_title).isShown(), 10000));
		}
		clickItem(app, R.id.lv_main, 0);
		assertTrue(idleUntil(() -> GarvolioFM.page == 0 && "1001".equals(MediaService.radioID), 10000));
	}

	ListView recent() {
		return (ListView) app.findViewById(R.id.myprivate_history_list);
	}

	@Test
	public void myPageLoginRecentRadiosAndPrivateRadio() throws Exception {
		home();
		click(R.id.my);
		assertTrue(app.findViewById(R.id.login_btn_select).isShown());
		assertTrue(app.findViewById(R.id.register_btn_select).isShown());
		playMorningLight();
		click(R.id.my);
		click(R.id.login_btn_select);
		Intent intent = shadowOf(app).getNextStartedActivity();
		GarvolioFM_ReLogin login = Robolectric.buildActivity(GarvolioFM_ReLogin.class, intent).setup().get();
		type(login, R.id.et_username, "listener");
		type(login, R.id.et_userpwd, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(idleUntil(() -> login.isFinishing() && app.findViewById(R.id.history).isShown(), 10000));
		assertEquals("listener", text(R.id.myprivate_username));
		assertTrue(idleUntil(() -> recent().getAdapter().getCount() == 1, 3000));

		click(R.id.channel);
		// The channel page is still inside the folder playMorningLight opened, so row 1 is that
		// folder's second radio.
		clickItem(app, R.id.lv_main, 1);
		assertTrue(idleUntil(() -> "1002".equals(MediaService.radioID), 10000));
		click(R.id.my);
		// Newest first: 1002 is row 0, so row 1 plays 1001 again.
		assertEquals(2, recent().getAdapter().getCount());
		clickItem(app, R.id.myprivate_history_list, 1);
		assertTrue(idleUntil(() -> GarvolioFM.page == 0 && "1001".equals(MediaService.radioID), 10000));

		click(R.id.my);
		longPress(recent().getChildAt(0));
		Dialog choice = ShadowDialog.getLatestDialog();
		// Item 1 of the long-press choices deletes the row, leaving one of two; the app stays on
		// the my page (1).
		shadowOf((AlertDialog) choice).clickOnItem(1);
		idleUntil(() -> false, 1000);
		assertEquals(1, recent().getAdapter().getCount());
		assertEquals(1, GarvolioFM.page);

		click(R.id.myprivate_radiolist_clear_btn);
		// Button 1 confirms clearing the recent list.
		ShadowDialog.getLatestDialog().findViewById(R.id.both_dialog_button_1).performClick();
		idleUntil(() -> false, 300);
		assertEquals(0, recent().getAdapter().getCount());

		playMorningLight();
		click(R.id.btn_playview_love);
		// The love button's tag turns "1" once the service has stored the song.
		assertTrue(idleUntil(() -> "1".equals(app.findViewById(R.id.btn_playview_love).getTag()), 10000));
		click(R.id.my);
		click(R.id.listen_myprivate_btn);
		assertTrue(idleUntil(() -> GarvolioFM.page == 0 && "100000000".equals(MediaService.radioID), 10000));
	}

	/** Whether a live thread runs code of that class of the view package (its worker threads). */
	static boolean running(String view) {
		// A snapshot of live threads: one counts if any frame's class name starts with the view
		// package plus the given prefix. Passing "MusicChannel$" matches only that view's inner
		// and anonymous classes, the threads it starts, not the view itself.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.garvolio.garvolioFM.view." + view)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Each row of the recent list has its own station's icon, none where the service lacks it. */
	void recentIconsOnTheirRows() {
		for (int i = 0; i < recent().getAdapter().getCount(); i++) {
			String id = ((FMListDetailInfo) recent().getAdapter().getItem(i)).getFMDetailId();
			// The id is the failure message. Only 9999 may lack an icon; a null anywhere else
			// means an icon landed on another row.
			assertEquals(id, "9999".equals(id), MusicHistoryView.recentIconList.get(i) == null);
		}
	}

	@Test
	public void recentRadioIconsStayOnTheirRows() throws Exception {
		home();
		MusicHistoryView history = (MusicHistoryView) ((ViewFlipper) app.findViewById(R.id.vf)).getChildAt(1);
		// The uid reads "0" until the service has given one. Rows saved before then would belong
		// to the wrong user.
		assertTrue(idleUntil(() -> !"0".equals(SystemConfig.getUid(app)), 30000)); // the service has given its uid
		String uid = SystemConfig.getUid(app);
		ArrayList<FMListDetailInfo> saved = new ArrayList<FMListDetailInfo>();
		// The radio with no icon sits in the middle, so an icon shifted by one row would put the
		// null on row 1 or 2 instead.
		for (String id : new String[] {"1001", "9999", "1002"}) { // 9999: a radio the service no longer has
			FMListDetailInfo radio = new FMListDetailInfo();
			radio.setFMDetailId(id);
			radio.setFMDetailName("Radio " + id);
			radio.setFMDetailIconUrl("/icon/" + id + ".png");
			saved.add(radio);
		}
		ListDataResolver.instance(app).insertBulkRecentRadioUnderUserName(saved, uid, false);
		history.setList(ListDataResolver.instance(app).queryAllRecentRadioByUserName(uid));
		history.reflash();
		assertTrue(idleUntil(() -> !running("MusicHistoryView$"), 10000)); // the icon loader ends
		recentIconsOnTheirRows();

		// the list is read again, and a station is deleted before its icon is back
		history.setList(ListDataResolver.instance(app).queryAllRecentRadioByUserName(uid));
		recent().getOnItemLongClickListener().onItemLongClick(recent(), null, 2, 2);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(2, recent().getCount());
		assertTrue(idleUntil(() -> !running("MusicHistoryView$"), 10000));
		recentIconsOnTheirRows();
	}

	/** The channel and recent pages work when a layout makes them, as with the app's own constructor. */
	@Test
	public void channelAndRecentPagesFromALayout() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttributeSet attrs = Robolectric.buildAttributeSet().build();
		MusicChannel channel = new MusicChannel(activity, attrs);
		// Built through the two-argument constructor a layout inflater uses, then set up by init()
		// as the app's own constructor would.
		channel.init();
		FMNodeInfo moods = new FMNodeInfo();
		moods.setfMNodeName("Moods");
		channel.reflashChannelHomePage("homepage", new ArrayList<FMNodeInfo>(Arrays.asList(moods)));
		ListView folders = (ListView) channel.findViewById(R.id.lv_main);
		assertEquals("Moods", ((TextView) folders.getAdapter().getView(0, null, folders)
				.findViewById(R.id.tv_main_title)).getText().toString());
		MusicHistoryView history = new MusicHistoryView(activity, attrs);
		history.init();
		FMListDetailInfo radio = new FMListDetailInfo();
		radio.setFMDetailName("Night Drive");
		// An empty icon URL must still give a row with the radio's name.
		radio.setFMDetailIconUrl("");
		history.setList(new ArrayList<FMListDetailInfo>(Arrays.asList(radio)));
		ListView recent = (ListView) history.findViewById(R.id.myprivate_history_list);
		assertEquals("Night Drive", ((TextView) recent.getAdapter().getView(0, null, recent)
				.findViewById(R.id.myprivate_history_main_title)).getText().toString());
	}

	/** A user's long press on a row of the recent list. */
	void longPress(View row) throws Exception {
		ListView list = recent();
		// The row's middle in the list's coordinates: getTop is relative to the list.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the press past the long-press timeout, with 200 ms to spare, by moving the main
		// looper's clock, so the long click fires before the up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// The up reuses the down's time t as its downTime, so both events belong to one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idleUntil(() -> false, 300);
	}

	static void key(Activity app, int code) throws Exception {
		// Both the down and the up are sent, as a real key press does.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idleUntil(() -> false, 300);
	}

	@Test
	public void menuKeyExitDialogAndBackOnHomepage() throws Exception {
		home();
		click(R.id.playview);
		key(app, KeyEvent.KEYCODE_MENU);
		PopupWindow menu = shadowOf(app.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// texts appends every text it finds in view order, each followed by a newline, so this
		// string gives the menu rows top to bottom.
		assertEquals("相关电台\n设置\n应用推荐\n反馈\n关于\n退出\n",
				StartApp.texts(menu.getContentView(), new StringBuilder()).toString());
		menu.getContentView().findViewById(R.id.ll_mmenu_exit).performClick();
		idleUntil(() -> false, 300);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("确定退出嘉沃FM吗？\n确定\n后台收听\n取消\n",
				StartApp.texts(exit.getWindow().getDecorView(), new StringBuilder()).toString());
		// The third button only closes the dialog; the app keeps running.
		exit.findViewById(R.id.three_dialog_button_3).performClick();
		assertFalse(exit.isShowing());
		click(R.id.channel);
		// Back on the channel homepage asks again with a new exit dialog instead of leaving the
		// app.
		key(app, KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowDialog.getLatestDialog() != exit && ShadowDialog.getLatestDialog().isShowing());
	}
}
