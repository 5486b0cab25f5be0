package com.garvolio.garvolioFM;

import static com.garvolio.garvolioFM.GarvolioFMTest.clickItem;
import static com.garvolio.garvolioFM.GarvolioFMTest.key;
import static com.garvolio.garvolioFM.GarvolioFMTest.type;
import static com.garvolio.garvolioFM.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garvolio.garvolioFM.appwidget.GarvolioFM_AppWidget;
import com.garvolio.garvolioFM.bean.FMSongDetailInfo;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.db.LoveListResolver;
import com.garvolio.garvolioFM.media.MediaService;
import com.garvolio.garvolioFM.media.Player;
import com.garvolio.garvolioFM.model.GarvolioFM_CollectModel;
import com.garvolio.garvolioFM.model.GarvolioFM_ListModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.protocol.ParseProtocol;
import com.garvolio.garvolioFM.util.DMUtil;

import stubs.radio.RadioServer;

/** The playback jobs (issue 6), each run from GarvolioFM against the radio-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.WidgetHost.class)
public class PlaybackTest {
	static File data;
	RadioServer server;
	GarvolioFM app;

	/**
	 * The stand-in's data plus one radio longer than a page of search results (12 songs) and one
	 * whose song has no duration.
	 */
	@BeforeClass
	public static void data() throws Exception {
		// Each replace puts its elements in front of "</radio>", expecting the file to hold it
		// once; every occurrence would get them. The first replace ends its text with "</radio>"
		// again, so the second one finds it.
		String xml = new String(Files.readAllBytes(new File(RadioServer.DATA).toPath()), StandardCharsets.UTF_8);
		// secs is empty here: the song of radio 4002 has no duration.
		xml = xml.replace("</radio>", "<radio id=\"4002\" name=\"No Clock\" desc=\"Untimed\" icon=\"/icon/10.png\""
				+ " pop=\"1\" songs=\"5016\" related=\"\"/><song id=\"5016\" title=\"Anytime\" singer=\"s1\""
				+ " album=\"a1\" secs=\"\"/></radio>");
		data = File.createTempFile("radio", ".xml");
		data.deleteOnExit();
		// Fifteen song ids, more than the 12 of one page, so a second page is fetched while the
		// radio plays.
		Files.write(data.toPath(), xml.replace("</radio>", "<radio id=\"4001\" name=\"Long Play\" desc=\"All day\""
				+ " icon=\"/icon/10.png\" pop=\"1\" songs=\"5001 5002 5003 5004 5005 5006 5007 5008 5009 5010"
				+ " 5011 5012 5013 5014 5015\" related=\"\"/></radio>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A new process each test, with a stand-in of its own: pictures that the
	 * last test's threads still cache on the host's disk go under other names.
	 */
	@Before
	public void home() throws Exception {
		// A fresh server on a free port each test. Its address differs from the last test's, so
		// cached pictures get other names.
		server = RadioServer.start(0, data.getPath());
		StartApp.newProcess();
		System.setProperty("garvolio.server", server.serviceUrl());
		app = StartApp.launch();
		assertTrue(idleUntil(() -> GarvolioFM.page == 2, 30000));
	}

	/** Playback ends with the process: no download thread of this test reaches the next one. */
	@After
	public void end() {
		// The player stops before the server, so no download of this test is left fetching when
		// the next one starts.
		Player.instance(app).stop();
		server.stop();
	}

	/**
	 * Android's AppWidgetManager updates every widget of a provider; Robolectric's leaves that
	 * call out, so the host does it here.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards the provider-wide update to every widget id of the provider, so getViewFor
			// shows the last update.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** Lets the app run: its threads in real time, the main looper's clock moving along. */
	static boolean until(BooleanSupplier done, long millis) throws InterruptedException {
		// Each round moves the main looper's clock 20 ms, then sleeps 10 ms of real time so
		// background threads progress. The condition is tested before the deadline, so it is
		// checked at least once even with millis 0.
		for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
	}

	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A tap: the play page takes one every 500 ms and none while its buttons are locked. */
	void tap(int id) throws Exception {
		View v = app.findViewById(id);
		assertTrue(until(v::isEnabled, 20000));
		// The sleep is in real time. 510 ms stays above the 500 ms the play page needs between
		// taps, with 10 ms to spare.
		Thread.sleep(510);
		v.performClick();
		later(100);
	}

	String text(int id) {
		return text(app.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A press of a headset or media button, as Android sends it: an ordered broadcast. */
	static void media(Context context, int code) {
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			// A down and then an up as ordered broadcasts with no permission, with 50 ms of looper
			// time after each.
			context.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)), null);
			later(50);
		}
	}

	boolean shown(int id) {
		return app.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens a radio of the channel page (a folder first if given) and waits for it to play. */
	void play(int folder, int radio) throws Exception {
		// A negative folder plays a row of the list as it stands.
		if (folder >= 0) {
			clickItem(app, R.id.lv_main, folder);
			assertTrue(idleUntil(() -> app.findViewById(R.id.channel_title).isShown(), 30000));
		}
		clickItem(app, R.id.lv_main, radio);
		assertTrue(until(Player::isPlaying, 30000));
	}

	Bitmap art() {
		return ((BitmapDrawable) ((ImageView) app.findViewById(R.id.iv_playview_album)).getDrawable()).getBitmap();
	}

	String song() {
		// playId indexes songList; a value out of range throws.
		return MediaService.songList.get(MediaService.playId).getFMSongName();
	}

	/** The favourites that the service holds for the signed-in user. */
	List<FMSongDetailInfo> favourites() {
		List<FMSongDetailInfo> list = ParseProtocol.parseMyFavorList(app, GarvolioFM_CollectModel.getFavor(app, null), 1, null);
		// A null parse result becomes an empty list, so callers can use isEmpty and get.
		return list == null ? new ArrayList<FMSongDetailInfo>() : list;
	}

	void login() throws Exception {
		app.findViewById(R.id.my).performClick();
		idleUntil(() -> false, 300);
		app.findViewById(R.id.login_btn_select).performClick();
		GarvolioFM_ReLogin login = Robolectric.buildActivity(GarvolioFM_ReLogin.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		type(login, R.id.et_username, "listener");
		type(login, R.id.et_userpwd, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(idleUntil(login::isFinishing, 30000));
		app.findViewById(R.id.playview).performClick();
		idleUntil(() -> false, 300);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures from the disk cache as the start draws
	public void radioPlaysWithSongArtProgressAndNotification() throws Exception {
		// A 180 s track that takes 2000 ms to prepare, long enough to see the buffering view.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 2000)); // a slow load
		clickItem(app, R.id.lv_main, 0);
		assertTrue(idleUntil(() -> app.findViewById(R.id.channel_title).isShown(), 30000));
		clickItem(app, R.id.lv_main, 0);
		assertTrue(until(() -> shown(R.id.play_buffering) && !shown(R.id.tv_playview_time), 30000));
		assertTrue(until(() -> shown(R.id.tv_playview_time) && text(R.id.tv_playview_time).startsWith("00:02/"), 30000));
		assertFalse(shown(R.id.play_buffering));
		// The total shown is the longer of the player's 180 s and the song's own secs. A song of
		// 240 s gives "00:02/04:00"; one of 120 s gives "00:02/03:00".
		int secs = Math.max(180, Integer.parseInt(MediaService.songList.get(0).getFMSongDurationTime()));
		assertEquals(String.format("00:02/%02d:%02d", secs / 60, secs % 60), text(R.id.tv_playview_time));
		assertEquals("Morning Light", text(R.id.tv_playview_title));
		String songSinger = song() + "-" + MediaService.songList.get(0).getFMSongSinger();
		// The title line has an ideographic space (U+3000) on each side.
		assertEquals("\u3000" + songSinger + "\u3000", text(R.id.tv_playview_singer));
		assertTrue(until(() -> !shown(R.id.pb_playview_wait), 30000));
		assertEquals(174, art().getWidth()); // the album's picture, as the service sends it for a 320-px screen
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1's RemoteViews are inflated so their texts can be read.
		View note = shadowOf(nm).getNotification(1).contentView.apply(app, null);
		assertEquals(songSinger, text(note, R.id.media_notify_text_secondline));
		assertEquals(app.getString(R.string.app_name) + "-Morning Light", text(note, R.id.media_notify_text_firstline));
		// a radio whose songs share one album, twice: the second time its picture comes from the cache on disk
		app.findViewById(R.id.channel).performClick();
		app.findViewById(R.id.channel_title_layout).performClick();
		later(100);
		// Twice on the same radio: the first time downloads its album picture, the second reads it
		// from the disk cache. art() != before compares Bitmap objects, so each round needs a new
		// one.
		for (int i = 0; i < 2; i++) {
			Bitmap before = art();
			clickItem(app, R.id.lv_main, 2);
			assertTrue(until(() -> art() != before && !shown(R.id.pb_playview_wait), 30000));
			assertEquals(174, art().getWidth());
		}
	}

	@Test
	public void playPauseNextPagesAndRadioEnd() throws Exception {
		app.findViewById(R.id.search).performClick();
		type(app, R.id.et_search_search, "Long Play");
		app.findViewById(R.id.btn_search_search).performClick();
		assertTrue(idleUntil(() -> app.findViewById(R.id.lv_search_result).isShown(), 30000));
		clickItem(app, R.id.lv_search_result, 0);
		assertTrue(until(Player::isPlaying, 30000));
		// Only the first page of 12 of the radio's 15 songs is loaded at first.
		assertEquals(12, MediaService.songList.size());
		tap(R.id.btn_playview_play);
		assertFalse(Player.isPlaying());
		tap(R.id.btn_playview_play);
		assertTrue(until(Player::isPlaying, 30000));
		tap(R.id.btn_playview_next);
		assertTrue(until(() -> MediaService.playId == 1 && text(R.id.tv_playview_singer).contains(song()), 20000));
		tap(R.id.btn_playview_next);
		tap(R.id.btn_playview_next);
		// Each tap waits until the button is enabled again, so three taps move three songs;
		// reaching song 3 fetches the other three.
		assertEquals(3, MediaService.playId);
		assertTrue(until(() -> MediaService.songList.size() == 15, 30000));
		// ten songs before the end of a radio whose count is not known, next still plays on
		FMSongListContainer.instance().getfMSongListMap().get(MediaService.radioID).setFMSongTotalCount(null);
		tap(R.id.btn_playview_next);
		tap(R.id.btn_playview_next);
		tap(R.id.btn_playview_next);
		assertEquals(6, MediaService.playId);
		assertTrue(until(Player::isPlaying, 30000));

		app.findViewById(R.id.channel).performClick();
		clickItem(app, R.id.lv_main, 2);
		assertTrue(until(() -> "3001".equals(MediaService.radioID) && Player.isPlaying(), 30000));
		assertEquals(2, MediaService.songList.size());
		tap(R.id.btn_playview_next);
		assertEquals(1, MediaService.playId);
		tap(R.id.btn_playview_next);
		// After the last of 3001's two songs, next wraps to song 0, and the list still holds two
		// songs.
		assertTrue(until(() -> MediaService.playId == 0 && MediaService.songList.size() == 2 && Player.isPlaying(), 30000));
	}

	/** A song server of one answer: its head and first bytes, then more once released, and the end (none more: a reset). */
	static class Song {
		/**
		 * A loopback socket with a backlog of 1; it serves a single connection.
		 */
		final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final CountDownLatch release = new CountDownLatch(1);

		Song(int length, int first, int then) throws Exception {
			Thread t = new Thread(() -> {
				try (Socket s = socket.accept()) {
					OutputStream out = s.getOutputStream();
					// Content-Length promises length bytes. The body holds first + then zero
					// bytes: all 80000 for the next-track songs, only 5000 of 100000 for the old
					// one, so its download never completes.
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					out.write(new byte[first]);
					out.flush();
					release.await();
					if (then == 0) {
						// A linger time of 0 makes close send a reset instead of a normal end of
						// stream, so the waiting read fails.
						s.setSoLinger(true, 0);
					}
					out.write(new byte[then]);
				} catch (Exception e) {
				}
			});
			// A daemon thread never keeps the JVM alive. Errors, such as the client going away,
			// end it without a trace.
			t.setDaemon(true);
			t.start();
		}

		String url() {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/song";
		}
	}

	/** The player's download thread of the current track. */
	static Thread download() throws Exception {
		Field pt = Player.class.getDeclaredField("pt");
		pt.setAccessible(true);
		// The field is static, hence get(null). Its value is the thread of the current track.
		return (Thread) pt.get(null);
	}

	@Test
	public void newTrackKeepsItsCacheFromTheLastTracksDownload() throws Exception {
		Song last = new Song(100000, 0, 5000), next = new Song(80000, 70000, 10000);
		File cache = new File(app.getFilesDir(), "fm.dat");
		play(0, 0);
		Player.instance(app).playUrl(last.url());
		// The cache file reaches the full Content-Length before any body byte arrives. From then
		// on the old download is blocked in a read.
		assertTrue(until(() -> cache.length() == 100000, 10000)); // its download waits in a read
		Thread old = download();
		Player.instance(app).playUrl(next.url());
		assertTrue(until(Player::isPlaying, 30000));
		// The old download gets its last 5000 bytes only after the new track plays. The new cache
		// must keep its own 80000 bytes and not be overwritten or cut.
		last.release.countDown();
		old.join(10000);
		Thread now = download();
		next.release.countDown();
		now.join(10000);
		later(100);
		assertTrue(Player.isPlaying());
		assertEquals(80000, cache.length());
		// the replaced track's connection is reset while it waits in a read
		Song dropped = new Song(100000, 0, 0), again = new Song(80000, 70000, 10000);
		Player.instance(app).playUrl(dropped.url());
		assertTrue(until(() -> cache.length() == 100000, 10000));
		old = download();
		Player.instance(app).playUrl(again.url());
		assertTrue(until(Player::isPlaying, 30000));
		dropped.release.countDown();
		old.join(10000);
		later(100);
		assertTrue(Player.isPlaying());
	}

	@Test
	public void failedReconnectAfterAnOutageStopsPlayback() throws Exception {
		Song song = new Song(100000, 70000, 1000);
		play(0, 0);
		Player.instance(app).playUrl(song.url());
		assertTrue(until(Player::isPlaying, 30000));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		song.release.countDown();
		assertTrue(until(() -> !Player.isPlaying(), 10000));
		int states = NetWork.states;
		// A host under .invalid never resolves. NetWork.states is saved and put back in the
		// finally, as is the proxy setting.
		System.setProperty("http.proxyHost", "proxy.invalid"); // with no port the proxy's connection is not made
		NetWork.states = 1;
		try {
			net.setActiveNetworkInfo(on);
			// A null player shows that playback stopped after the failed reconnect.
			assertTrue(until(() -> Player.mediaPlayer == null, 10000));
		} finally {
			System.clearProperty("http.proxyHost");
			NetWork.states = states;
		}
	}

	@Test
	public void reopeningAtThePositionReleasesTheOldPlayer() throws Exception {
		play(0, 0);
		download().join(10000);
		// Five seconds on the looper clock, so the track has played a while before its completion
		// is called by hand.
		later(5000);
		MediaPlayer old = Player.mediaPlayer;
		Player.instance(app).onCompletion(old); // as at the end of what it had loaded: it reopens there
		// The old player must be released (END) as the new one opens.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		assertTrue(until(Player::isPlaying, 10000));
	}

	@Test
	public void loveAndNeverPlayAgain() throws Exception {
		play(0, 0);
		tap(R.id.btn_playview_love);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.loveprompt), ((TextView) prompt.findViewById(R.id.both_dialog_context)).getText().toString());
		prompt.dismiss();
		tap(R.id.btn_playview_love);
		assertEquals(app.getString(R.string.yetlogin), ShadowToast.getTextOfLatestToast());
		tap(R.id.btn_playview_delete);
		prompt = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.deleteprompt), ((TextView) prompt.findViewById(R.id.both_dialog_context)).getText().toString());
		prompt.dismiss();

		login();
		String uid = SystemConfig.getUserId(app);
		View love = app.findViewById(R.id.btn_playview_love);
		tap(R.id.btn_playview_love);
		assertEquals(app.getString(R.string.loveloginprompt), ShadowToast.getTextOfLatestToast());
		assertTrue(until(() -> "1".equals(love.getTag()) && love.isEnabled(), 30000));
		assertEquals(1, LoveListResolver.getCount(app, uid));
		assertEquals(song(), favourites().get(0).getFMSongName());
		tap(R.id.btn_playview_love);
		assertTrue(until(() -> "0".equals(love.getTag()) && love.isEnabled(), 30000));
		assertEquals(0, LoveListResolver.getCount(app, uid));
		assertTrue(favourites().isEmpty());

		String never = MediaService.songList.get(MediaService.playId).getFMSongId();
		tap(R.id.btn_playview_delete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.deleteloginprompt), ((TextView) confirm.findViewById(R.id.both_dialog_context)).getText().toString());
		confirm.findViewById(R.id.both_dialog_button_2).performClick();
		assertTrue(until(() -> MediaService.playId == 1, 30000));
		GarvolioFM_ListModel.requestFMRadioInfoSongListNoThread(app, "201", "1001", 0, 1, 30);
		assertEquals("6", FMSongListContainer.instance().getfMSongListMap().get("1001").getFMSongTotalCount());
		// The song marked never-play again must be absent from the fetched list.
		for (FMSongDetailInfo song : FMSongListContainer.instance().getfMSongListMap().get("1001").getFMSongList()) {
			assertFalse(never.equals(song.getFMSongId()));
		}
	}

	@Test
	public void volumeBarSetsMusicVolume() throws Exception {
		play(0, 0);
		View bar = app.findViewById(R.id.pb_playview_prgoress);
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starts low at 2. A touch at 80% of the bar's width must raise the music volume, and the
		// bar's progress must equal it.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.8f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, y, 0));
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(volume > 2);
		assertEquals(((android.widget.SeekBar) bar).getProgress(), volume);
		key(app, KeyEvent.KEYCODE_VOLUME_UP);
		// The volume-up key moves both the bar and the stream by 1.
		assertEquals(volume + 1, ((android.widget.SeekBar) bar).getProgress());
		assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void songInfoShowsSingerAndAlbum() throws Exception {
		play(-1, 2);
		assertTrue(until(() -> !shown(R.id.pb_playview_wait), 30000));
		// The song-info thread has to end before the info page opens with its data.
		assertTrue(until(() -> !GarvolioFMTest.running("MusicPlayView$"), 10000)); // the info thread ends
		tap(R.id.btn_playview_information);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GarvolioFMSongInfo.class.getName(), intent.getComponent().getClassName());
		GarvolioFMSongInfo info = Robolectric.buildActivity(GarvolioFMSongInfo.class, intent).setup().get();
		assertEquals("Marco Vell Trio", ((TextView) info.findViewById(R.id.tv_singerinfo_name)).getText().toString());
		assertEquals("Blue Hours", ((TextView) info.findViewById(R.id.tv_albuminfo_name)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cached picture
	public void albumPictureThatCannotBeReadKeepsDefaultArt() throws Exception {
		// the album picture of Hour of Piano's songs is in the cache, but cut short: an empty file
		String url = ListDataResolver.instance(app).getPlayerViewIconUrl(app, "/album/a4.png", DMUtil.getWindowswidth(app));
		File cut = new File(Preferences.downLoadAlbumPath, DMUtil.getMd5(url));
		cut.getParentFile().mkdirs();
		// An empty file under the name the app caches this picture by. The finally deletes it so
		// later tests download the picture again.
		Files.write(cut.toPath(), new byte[0]);
		try {
			play(-1, 2);
			assertTrue(until(() -> !shown(R.id.pb_playview_wait), 30000));
			assertTrue(art().sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.radio_album1_2)));
		} finally {
			cut.delete();
		}
	}

	@Test
	public void songWithoutDurationPlays() throws Exception {
		app.findViewById(R.id.search).performClick();
		type(app, R.id.et_search_search, "No Clock");
		app.findViewById(R.id.btn_search_search).performClick();
		assertTrue(idleUntil(() -> app.findViewById(R.id.lv_search_result).isShown(), 30000));
		clickItem(app, R.id.lv_search_result, 0);
		assertTrue(until(Player::isPlaying, 30000));
		later(2000); // past the pre-play time display
		assertTrue(text(R.id.tv_playview_time), text(R.id.tv_playview_time).startsWith("00:0"));
	}

	/** Settings' sleep-mode row takes a touch; its dialog holds the minutes picker. */
	static Dialog sleepDialog(GarvolioFM_Setting setting) throws Exception {
		Thread.sleep(510);
		View row = setting.findViewById(R.id.set_sleepmode_item);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		later(100);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void sleepModeStopsPlaybackOrQuits() throws Exception {
		// A 600 s track, so it does not end by itself within the five-minute sleep timer.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		play(0, 0);
		key(app, KeyEvent.KEYCODE_MENU);
		shadowOf(app.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_mmenu_setting).performClick();
		GarvolioFM_Setting setting = Robolectric.buildActivity(GarvolioFM_Setting.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Dialog dialog = sleepDialog(setting);
		View picker = dialog.findViewById(R.id.sleepmode_picker);
		for (int i = 0; i < 20; i++) {
			picker.findViewById(R.id.increment_btn).performClick();
		}
		// Twenty increments stop at the picker's maximum, 90; twenty decrements stop at its
		// minimum, 5.
		assertEquals("90", text(picker, R.id.picker_input));
		for (int i = 0; i < 20; i++) {
			picker.findViewById(R.id.decrement_btn).performClick();
		}
		assertEquals("5", text(picker, R.id.picker_input));
		dialog.findViewById(R.id.radio_type_stop_play).performClick();
		dialog.findViewById(R.id.sleepmode_switch_btn).performClick();
		assertFalse(dialog.isShowing());
		// Four minutes in, it still plays; one more minute reaches the 5 set, and playback pauses
		// instead of stopping.
		later(4 * 60 * 1000);
		assertTrue(Player.isPlaying());
		later(60 * 1000);
		assertTrue(until(() -> !Player.isPlaying(), 3000));
		assertTrue(Player.isPausing());
		assertEquals(setting.getString(R.string.state_closed), text(setting.getWindow().getDecorView(), R.id.sleepmode_state));

		dialog = sleepDialog(setting);
		for (int i = 0; i < 5; i++) {
			dialog.findViewById(R.id.decrement_btn).performClick();
		}
		dialog.findViewById(R.id.radio_type_quit_app).performClick();
		dialog.findViewById(R.id.sleepmode_switch_btn).performClick();
		later(5 * 60 * 1000);
		// With quit chosen, both activities finish when the time is up and the song list is
		// emptied.
		assertTrue(idleUntil(() -> setting.isFinishing() && app.isFinishing(), 3000));
		assertTrue(MediaService.songList.isEmpty());
	}

	@Test
	public void widgetMediaButtonsAndNoisyAudio() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(GarvolioFM_AppWidget.class, R.layout.appwidget_duomifm);
		try {
			play(0, 0);
			View shown = widgets.getViewFor(id);
			String songSinger = song() + "-" + MediaService.songList.get(0).getFMSongSinger();
			assertTrue(until(() -> text(shown, R.id.widget_songname).equals(songSinger), 20000));
			// turned, the launcher builds the widget anew from its last update: title, buttons and taps stay
			widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
			View widget = widgets.getViewFor(id);
			assertEquals(songSinger, text(widget, R.id.widget_songname));
			assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_pause).getVisibility());
			widget.findViewById(R.id.widget_pause).performClick();
			assertTrue(until(() -> !Player.isPlaying(), 20000));
			assertTrue(widget.findViewById(R.id.widget_play).getVisibility() == View.VISIBLE);
			widget.findViewById(R.id.widget_play).performClick();
			assertTrue(until(Player::isPlaying, 30000));
			widget.findViewById(R.id.widget_next).performClick();
			assertTrue(until(() -> MediaService.playId == 1 && Player.isPlaying(), 30000));
			widget.findViewById(R.id.widget_like).performClick();
			later(100);
			assertEquals(app.getString(R.string.loveprompt), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.both_dialog_context));
			assertEquals(GarvolioFM.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			ShadowDialog.getLatestDialog().dismiss();
			widget.findViewById(R.id.widget_delete).performClick();
			later(100);
			assertEquals(app.getString(R.string.deleteprompt), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.both_dialog_context));

			media(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			assertTrue(until(() -> !Player.isPlaying(), 20000));
			media(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			assertTrue(until(Player::isPlaying, 30000));
			media(app, KeyEvent.KEYCODE_MEDIA_NEXT);
			assertTrue(until(() -> MediaService.playId == 2 && Player.isPlaying(), 30000));
			app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
			assertTrue(until(() -> !Player.isPlaying(), 20000));

			// updated again, the widget's earlier refresh thread ends
			List<Thread> refresh = new ArrayList<Thread>();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().startsWith(GarvolioFM_AppWidget.class.getName() + "$")) {
						refresh.add(t);
						break;
					}
				}
			}
			// Exactly one refresh thread of the widget runs. A new onUpdate starts another, and
			// the earlier one must end within 3 s.
			assertEquals(1, refresh.size());
			widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
			refresh.get(0).join(3000);
			assertFalse(refresh.get(0).isAlive());
		} finally {
			// The widget is deleted even if an assertion fails, so no provider outlives the test.
			widgets.getAppWidgetProviderFor(id).onDeleted(app, new int[] {id});
		}
	}
}
