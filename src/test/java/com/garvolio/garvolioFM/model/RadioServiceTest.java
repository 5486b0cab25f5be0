package com.garvolio.garvolioFM.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.StartApp;
import com.garvolio.garvolioFM.bean.FMChildNodeInfo;
import com.garvolio.garvolioFM.bean.FMListDetailContainer;
import com.garvolio.garvolioFM.bean.FMNodeInfo;
import com.garvolio.garvolioFM.bean.FMNodeInfoContainer;
import com.garvolio.garvolioFM.bean.FMSongDetailInfo;
import com.garvolio.garvolioFM.bean.FMSongExpandInfo;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMSongListInfo;
import com.garvolio.garvolioFM.bean.FMSongSearchContainer;
import com.garvolio.garvolioFM.bean.FMUpdateInfoData;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.db.UserData;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.protocol.ParseProtocol;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.DMUtil;
import com.garvolio.garvolioFM.util.Logs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.radio.RadioServer;

/** The jobs of issue 3 through the app's models, against the radio-service stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private RadioServer server;
	/**
	 * Index of the first broadcast not yet taken by await(); a new test instance starts it at 0.
	 */
	private int seen;

	@Before
	public void startServer() throws Exception {
		// Clears statics left by tests of other classes that ran before this one.
		StartApp.newProcess();
		server = RadioServer.start(0, RadioServer.DATA);
		System.setProperty("garvolio.server", server.serviceUrl());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// Cleared so later tests do not send requests to this stopped server's port.
		System.clearProperty("garvolio.server");
		// Ends the worker loopers this test started, after the server has stopped.
		StartApp.newProcess();
	}

	/** Idles the main looper until one of the actions is broadcast (after those already seen). */
	private Intent await(String... actions) throws InterruptedException {
		List<String> wanted = Arrays.asList(actions);
		// 300 rounds of 50 ms: about 15 s, plus the time spent idling.
		for (int i = 0; i < 300; i++) {
			// Idling runs the main-looper work that worker threads posted, which sends the
			// broadcasts.
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			for (int j = seen; j < sent.size(); j++) {
				if (wanted.contains(sent.get(j).getAction())) {
					// Broadcasts skipped before the match are consumed as well, so a second await
					// for the same action needs a new broadcast.
					seen = j + 1;
					return sent.get(j);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no broadcast of " + wanted);
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		// Does not idle the main looper: it only suits conditions that worker threads set
		// themselves.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits until no live thread runs code of the class's inner classes: its worker threads have ended. */
	private void ended(Class<?> owner) throws InterruptedException {
		// Only frames of nested classes (name "Owner$...") count; a thread running just the outer
		// class's own methods is not waited for.
		until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(owner.getName() + "$"))));
	}

	private void serviceInfo() throws InterruptedException {
		GarvolioFM_UserModel.requestServiceInfo(app);
		// Both outcomes are awaited, so a failure shows as the wrong action rather than a 15 s
		// timeout.
		assertEquals(Constants.SERVICE_INFO_SUCCESS, await(Constants.SERVICE_INFO_SUCCESS, Constants.SERVICE_INFO_ERROR).getAction());
	}

	private void login(String name) throws InterruptedException {
		GarvolioFM_UserModel.requestLogin(app, name, "secret");
		assertEquals(Constants.LOGIN_SUCCESS, await(Constants.LOGIN_SUCCESS, Constants.LOGIN_ERROR, Constants.PRE_LOGIN_ERROR).getAction());
	}

	private String moduleUrl(int module) {
		return new SharedPreferencesHelper(app, Preferences.MODLES[module]).getValue("url");
	}

	private FMSongListInfo songs(String zid, String radioId, int from, int lastSongId, int count, String action) throws InterruptedException {
		GarvolioFM_ListModel.requestFMRadioInfoSongList(app, zid, radioId, from, lastSongId, count);
		// The action to expect differs: the first page is SUCCESS, a following page is
		// REQUEST_MORE_SONGS.
		Intent done = await(Constants.RADIO_SONG_LIST_SUCCESS, Constants.SERVICE_REQUEST_MORE_SONGS, Constants.RADIO_SONG_LIST_ERROR);
		assertEquals(action, done.getAction());
		return FMSongListContainer.instance().getfMSongListMap().get(radioId);
	}

	private static byte[] read(URLConnection c) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			// Reads to end of stream, so the length checked is the body actually received.
			in.transferTo(out);
		}
		return out.toByteArray();
	}

	@Test
	public void serviceInfoStoresModuleUrlsAndOffersTheUpdate() throws Exception {
		serviceInfo();
		ended(GarvolioFM_UserModel.class);
		assertEquals("http://127.0.0.1:" + server.port() + "/radio", moduleUrl(Preferences.GarvolioRADIO));
		assertTrue(moduleUrl(Preferences.GarvolioUSER).startsWith("http://127.0.0.1:"));
		// the client DMFM2.3.0.00 is older than the service's current version: the update apk downloads
		FMUpdateInfoData update = FMUpdateInfoData.instance();
		assertEquals("DMFM2.3.1.00_A1.6", update.getVer());
		URL apk = new URL(update.getUrl());
		int size = apk.openConnection().getContentLength();
		URLConnection part = apk.openConnection();
		// The range end is inclusive, so "0-size" runs one byte past the last; the whole file,
		// size bytes, is still expected.
		part.setRequestProperty("Range", "bytes=0-" + size);
		byte[] bytes = read(part);
		assertEquals(size, bytes.length);
		// An apk is a zip archive, so it starts with "PK".
		assertEquals("PK", new String(bytes, 0, 2, "ISO-8859-1"));

		GarvolioFM_UserModel.requestGarvolioApkDownloadUrl(app);
		await(Constants.GET_GARVOLIO_MUSIC_URL_SUCCESS);
		assertTrue(SystemConfig.getUrlForDownloadGarvolioMusicApp(app).endsWith("/apk/DM2.6.0.00_A1.6.apk"));

		server.stop();
		GarvolioFM_UserModel.requestServiceInfo(app);
		// With the server down the same request must report SERVICE_INFO_ERROR.
		assertEquals(Constants.SERVICE_INFO_ERROR, await(Constants.SERVICE_INFO_SUCCESS, Constants.SERVICE_INFO_ERROR).getAction());
	}

	@Test
	public void homepageAndFolderFillTheNodeContainer() throws Exception {
		serviceInfo();
		GarvolioFM_ListModel.requestHomepage(app);
		assertEquals(Constants.OFFICIAL_HOMEPAGE_SUCCESS, await(Constants.OFFICIAL_HOMEPAGE_SUCCESS, Constants.OFFICIAL_HOMEPAGE_ERROR).getAction());
		List<FMChildNodeInfo> home = FMNodeInfoContainer.instance().getfMNodeInfoMap().get("homepage").getfMChildList();
		assertEquals(3, home.size());
		assertEquals("f", home.get(1).getFmNodeType());
		FMNodeInfo genres = FMNodeInfoContainer.instance().getfMNodeInfoMap().get(home.get(1).getFmNodeId());
		assertEquals("Genres", genres.getfMNodeName());

		// as MusicChannel opens a folder without nested nodes
		GarvolioFM_ListModel.requestListInfo(app, genres.getfMNodeId(), 1, 0, Integer.parseInt(genres.getfMChildTotalCount()));
		Intent done = await(Constants.OFFICIAL_RADIO_LIST_SUCCESS, Constants.OFFICIAL_RADIO_LIST_ERROR);
		// The extra names the folder whose children were loaded.
		assertEquals("20", done.getStringExtra("nodeId"));
		List<FMChildNodeInfo> kids = FMNodeInfoContainer.instance().getfMNodeInfoMap().get("20").getfMChildList();
		assertEquals(2, kids.size());
		assertEquals("Rock Classics", FMNodeInfoContainer.instance().getfMNodeInfoMap().get(kids.get(1).getFmNodeId()).getfMNodeName());
		ended(GarvolioFM_ListModel.class);
	}

	@Test
	public void radioSongsAndTheNextPage() throws Exception {
		serviceInfo();
		// First page: from 0, last song id 1, 3 songs; the total still reports all 7.
		FMSongListInfo info = songs("10", "1001", 0, 1, 3, Constants.RADIO_SONG_LIST_SUCCESS);
		assertEquals(3, info.getFMSongList().size());
		assertEquals("7", info.getFMSongTotalCount());
		assertEquals("Sunrise Road", info.getFMSongList().get(0).getFMSongName());
		assertEquals(2, info.getFMRelevanceRadioList().size());

		// as MediaService asks for more: the index of the last song and its id
		info = songs("10", "1001", info.getFMSongList().size() - 1, Integer.parseInt(info.getFMLastSongIdOfSongList()), 3,
				Constants.SERVICE_REQUEST_MORE_SONGS);
		// The second page is appended to the same entry: 3 + 3 = 6, the 4th being 5004.
		assertEquals(6, info.getFMSongList().size());
		assertEquals("5004", info.getFMSongList().get(3).getFMSongId());
		ended(GarvolioFM_ListModel.class);
	}

	@Test
	public void searchFindsRadiosByKeywordOrNone() throws Exception {
		serviceInfo();
		// "NIGHT" still finds "Night Drive": the match ignores case.
		GarvolioFM_SearchModel.requestReadioSearch(app, "NIGHT");
		assertEquals(Constants.RADIO_SEARCH_SUCCESS, await(Constants.RADIO_SEARCH_SUCCESS, Constants.RADIO_SEARCH_ERROR).getAction());
		FMSongSearchContainer.FMSearchResultStru found = FMSongSearchContainer.Instance().getMaps().get("fmsongsearch");
		assertEquals("2", found.getTotalCount());
		assertEquals("Night Drive", found.getSearchedRadioList().get(0).getFMDetailName());

		GarvolioFM_SearchModel.requestReadioSearch(app, "polka");
		// No match is still SUCCESS, with "0" and an empty list, not an error.
		assertEquals(Constants.RADIO_SEARCH_SUCCESS, await(Constants.RADIO_SEARCH_SUCCESS, Constants.RADIO_SEARCH_ERROR).getAction());
		found = FMSongSearchContainer.Instance().getMaps().get("fmsongsearch");
		assertEquals("0", found.getTotalCount());
		assertTrue(found.getSearchedRadioList().isEmpty());
		ended(GarvolioFM_SearchModel.class);
	}

	@Test
	public void registerPreRegisterLoginAndAutoLogin() throws Exception {
		serviceInfo();
		GarvolioFM_UserModel.requestPreRegister(app);
		assertTrue(await(Constants.WELCOME_FINISH_USAGE_STATISTICS).getBooleanExtra("result", false));
		GarvolioFM_UserModel.requestNew_PreRegister(app);
		// No broadcast is awaited here; the uid leaving its default "0" marks the end.
		until(() -> !"0".equals(SystemConfig.getUid(app)));

		GarvolioFM_UserModel.requestRegister(app, "Ann", "secret");
		assertEquals(Constants.REGISTER_SUCCESS, await(Constants.REGISTER_SUCCESS, Constants.REGISTER_ERROR).getAction());
		String uid = SystemConfig.getUid(app);
		assertFalse(SystemConfig.getSessionId(app).trim().isEmpty());

		// "ANN" logs into the account registered as "Ann": the same uid, with the name stored in
		// lower case.
		login("ANN");
		assertEquals(uid, SystemConfig.getUid(app));
		assertEquals("ann", UserData.instance().getLoginName());
		String sid = SystemConfig.getSessionId(app);

		GarvolioFM_UserModel.requestAutoLogin(app, "ann", "secret");
		// A new session id is the only sign that auto-login finished.
		until(() -> !sid.equals(SystemConfig.getSessionId(app)));
		assertEquals(uid, SystemConfig.getUid(app));

		GarvolioFM_UserModel.requestLogin(app, "nobody", "secret");
		Intent refused = await(Constants.LOGIN_SUCCESS, Constants.LOGIN_ERROR);
		assertEquals(Constants.LOGIN_ERROR, refused.getAction());
		assertEquals(app.getResources().getStringArray(R.array.user_err)[2], refused.getStringExtra("login error reason"));
	}

	@Test
	public void favouritesNeverPlayAndRecentRadioSync() throws Exception {
		serviceInfo();
		login("listener");
		assertTrue(ParseProtocol.parseFavor(app, GarvolioFM_CollectModel.addFavor(app, "5003")));
		assertTrue(ParseProtocol.parseFavor(app, GarvolioFM_CollectModel.addFavor(app, "5011")));
		// Add 5003 and 5011, delete 5003: one favourite remains.
		assertTrue(ParseProtocol.parseFavor(app, GarvolioFM_CollectModel.delFavor(app, "5003")));
		ArrayList<FMSongDetailInfo> loved = ParseProtocol.parseMyFavorList(app, GarvolioFM_CollectModel.getFavor(app, null), 0, null);
		assertEquals(1, loved.size());
		assertEquals("Blue Room", loved.get(0).getFMSongName());

		assertTrue(ParseProtocol.parseSongNotPlayAnymore(app, GarvolioFM_SyncModel.requestSongNotPlayAnymore(app, "5002")));
		FMSongListInfo info = songs("10", "1001", 0, 1, 30, Constants.RADIO_SONG_LIST_SUCCESS);
		// Song 5002 is marked: the total drops from 7 to 6 and the song is left out.
		assertEquals("6", info.getFMSongTotalCount());
		for (FMSongDetailInfo song : info.getFMSongList()) {
			assertNotEquals("5002", song.getFMSongId());
		}

		GarvolioFM_ListModel.requestSyncRecentListenRadio(app, "10", "1001");
		Intent synced = await(Constants.RECENT_LISTEN_RADIO_SYNC_SUCCESS, Constants.RECENT_LISTEN_RADIO_SYNC_ERROR);
		assertEquals(Constants.RECENT_LISTEN_RADIO_SYNC_SUCCESS, synced.getAction());
		assertEquals("1001", synced.getStringExtra("radioId"));
		GarvolioFM_ListModel.requestHistoryListRecent(app);
		// Not checked; awaited so the request is done before ended() checks the threads.
		await(Constants.RADIO_RECENT_LIST_SUCCESS, Constants.RADIO_RECENT_LIST_ERROR);
		ended(GarvolioFM_ListModel.class);
	}

	@Test
	public void feedbackAndLogReportsReachTheService() throws Exception {
		serviceInfo();
		// as GarvolioFM_Feedback sends it
		GarvolioFM_UserModel.requestReport("dum", DMUtil.encode("ann@home|Love the jazz radio"), app);
		assertEquals(Constants.FEEDBACK_SUBMIT_SUCCESS, await(Constants.FEEDBACK_SUBMIT_SUCCESS, Constants.FEEDBACK_SUBMIT_ERROR).getAction());
		// The service receives the type and the text joined by "|".
		assertTrue(server.feedback.get(0).endsWith("|dum|ann@home|Love the jazz radio"));

		GarvolioFM_LogReportModel.musicPlayLogReport(app, "5001", "Sunrise Road", "Ada Lindqvist", "", "FM2.10.1001", 214, 1.5, 30, 0);
		GarvolioFM_LogReportModel.exitAbnormalLogReport(app);
		GarvolioFM_LogReportModel.radioListenLogReport(app, "1001", "FM2.10.1001", "0");
		// No await: these reports are sent on the calling thread, so the server has all three, in
		// call order.
		assertEquals(3, server.logs.size());
		assertTrue(server.logs.get(0).startsWith("<SONG_PLAY>version:DMFM2.3.0.00_A1.6|"));
		assertTrue(server.logs.get(0).contains("|sid:5001|road_ids:FM2.10.1001|"));
		assertTrue(server.logs.get(1).startsWith("<SOFTWARE_ERROR>"));
		assertTrue(server.logs.get(2).contains("|location_id:1001|road_ids:FM2.10.1001|"));
	}

	@Test
	public void concurrentRequestsEachCarryTheirWholeHeader() throws Exception {
		// the request text as httpPost builds it, from two threads at once
		Method request = NetWork.class.getDeclaredMethod("getRequstStr", Context.class, String.class);
		request.setAccessible(true);
		String whole = (String) request.invoke(null, app, "<k>rsearch</k>");
		List<String> torn = Collections.synchronizedList(new ArrayList<String>());
		Runnable build = () -> {
			for (int i = 0; i < 500; i++) {
				try {
					String text = (String) request.invoke(null, app, "<k>rsearch</k>");
					if (!whole.equals(text)) torn.add(text);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		};
		Thread other = new Thread(build);
		other.start();
		build.run();
		other.join();
		assertEquals(0, torn.size());
	}

	@Test
	public void logWritesItsLastLinesAtQuit() throws Exception {
		Logs logs = Logs.getInstance();
		for (int i = 1; i <= 51; i++) {
			// 51 lines; the expected tail shows lines are written with no separator.
			logs.wirteLog("line " + i);
		}
		logs.quitLog();
		File file = new File(Logs.lgName);
		try {
			// The log file is only written at quit, so the main looper is idled until the last
			// lines arrive.
			assertTrue(StartApp.idleUntil(() -> file.exists() && read(file).endsWith("line 50line 51"), 15000));
			ended(Logs.class);
		} finally {
			// Deleted even on failure, so the next run does not find an old file.
			file.delete();
		}
	}

	/**
	 * Turns the checked exception into an error so it can be called inside a BooleanSupplier.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void songInfoImageAndSongFile() throws Exception {
		serviceInfo();
		FMSongExpandInfo more = GarvolioFM_ExpandInfo.parseSongExpandInfo(app, "5003");
		assertEquals("Lanterns", more.getAlbumname());
		assertEquals("The Paper Lanterns", more.getSingername());

		// the album picture as MusicPlayView fetches it
		String picture = ListDataResolver.instance(app).getPlayerViewIconUrl(app, more.getAlbumimg(), 480);
		Bitmap album = NetWork.getRemoteBitMap(picture, app, true, picture);
		// 480 is asked for, yet the bitmap comes back 300 wide.
		assertEquals(300, album.getWidth());

		// the song file as MediaService and Player fetch it: MUP url + path without its first "/"
		FMSongDetailInfo song = songs("10", "1001", 0, 1, 30, Constants.RADIO_SONG_LIST_SUCCESS).getFMSongList().get(2);
		String file = moduleUrl(Preferences.MUP) + song.getFMSongLQAuditionUrl().replaceFirst("/", "");
		HttpURLConnection whole = NetWork.getConnection(file, app);
		// An open-ended range from 0 gets the whole file, so its length must equal the content
		// length.
		whole.setRequestProperty("RANGE", "bytes=0-");
		byte[] bytes = read(whole);
		assertEquals(whole.getContentLength(), bytes.length);
		assertEquals("RIFF", new String(bytes, 0, 4, "ISO-8859-1"));
		HttpURLConnection rest = NetWork.getConnection(file, app);
		rest.setRequestProperty("RANGE", "bytes=1000-");
		// A range from 1000 must come back as 206 Partial Content, 1000 bytes shorter.
		assertEquals(206, rest.getResponseCode());
		assertEquals(bytes.length - 1000, read(rest).length);
	}

	@Test
	public void errorStatusesAndServerDown() throws Exception {
		serviceInfo();
		songs("10", "9999", 0, 1, 30, Constants.RADIO_SONG_LIST_ERROR);
		// Adding a favourite without a login reports false.
		assertFalse(ParseProtocol.parseFavor(app, GarvolioFM_CollectModel.addFavor(app, "5003")));
		GarvolioFM_UserModel.requestRegister(app, "Listener", "secret");
		Intent taken = await(Constants.REGISTER_SUCCESS, Constants.REGISTER_ERROR);
		assertEquals(Constants.REGISTER_ERROR, taken.getAction());
		// "Listener" is taken; the first name offered instead is "listener1".
		assertEquals("listener1", taken.getStringArrayListExtra("register error reason").get(0));

		server.stop();
		GarvolioFM_ListModel.requestHomepage(app);
		assertEquals(Constants.OFFICIAL_HOMEPAGE_ERROR, await(Constants.OFFICIAL_HOMEPAGE_SUCCESS, Constants.OFFICIAL_HOMEPAGE_ERROR).getAction());
		GarvolioFM_SearchModel.requestReadioSearch(app, "night");
		assertEquals(Constants.RADIO_SEARCH_ERROR, await(Constants.RADIO_SEARCH_SUCCESS, Constants.RADIO_SEARCH_ERROR).getAction());
		GarvolioFM_UserModel.requestLogin(app, "listener", "secret");
		// With the server down, login fails at the pre-login step, not with LOGIN_ERROR.
		assertEquals(Constants.PRE_LOGIN_ERROR, await(Constants.LOGIN_SUCCESS, Constants.LOGIN_ERROR, Constants.PRE_LOGIN_ERROR).getAction());
		GarvolioFM_UserModel.requestReport("dum", DMUtil.encode("a|b"), app);
		assertEquals(Constants.FEEDBACK_SUBMIT_ERROR, await(Constants.FEEDBACK_SUBMIT_SUCCESS, Constants.FEEDBACK_SUBMIT_ERROR).getAction());
		assertNull(GarvolioFM_ExpandInfo.parseSongExpandInfo(app, "5003"));
	}
}
