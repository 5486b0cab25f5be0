package com.garvolio.garvolioFM.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.garvolio.garvolioFM.StartApp;
import com.garvolio.garvolioFM.bean.FMListDetailInfo;
import com.garvolio.garvolioFM.bean.FMSongDetailInfo;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.WeiboConfig;
import com.garvolio.garvolioFM.config.WeiboStru;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GarvolioDataProvider through its resolvers, and the SystemConfig settings. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
	/**
	 * Robolectric keeps the JVM between tests, so statics filled by an earlier test would
	 * otherwise leak into this one.
	 */
	@Before
	public void newProcess() throws Exception {
		StartApp.newProcess();
	}

	private final Application app = RuntimeEnvironment.getApplication();

	private static FMListDetailInfo radio(String id) {
		return new FMListDetailInfo(id, "电台" + id, "desc" + id, "/i" + id, "201");
	}

	/**
	 * The low-quality url is always "/l"+id; an empty hq makes the song unplayable, as the
	 * playable-list test shows.
	 */
	private static FMSongDetailInfo song(String id, String hq) {
		FMSongDetailInfo s = new FMSongDetailInfo();
		s.setFMSongId(id);
		s.setFMSongName("歌" + id);
		s.setFMSongAuditionUrl(hq);
		s.setFMSongLQAuditionUrl("/l" + id);
		return s;
	}

	@Test
	public void recentRadiosAreKeptPerUserNewestFirstAndTrimmedTo20() {
		ListDataResolver recent = ListDataResolver.instance(app);
		// 22 radios for user 7: the list is capped at 20, so r1 and r2, the oldest, are dropped.
		for (int i = 1; i <= 22; i++) {
			recent.insertOneRecentRadioUnderUserName(radio("r" + i), "7");
		}
		recent.insertOneRecentRadioUnderUserName(radio("x"), "8");
		// Inserting r5 again moves it to the front instead of adding a row, so the count stays 20
		// and r3 is last.
		recent.insertOneRecentRadioUnderUserName(radio("r5"), "7");
		assertEquals(20, recent.getRecentRadioCountByUserName("7"));
		ArrayList<FMListDetailInfo> list = recent.queryAllRecentRadioByUserName("7");
		assertEquals("r5", list.get(0).getFMDetailId());
		assertEquals("r22", list.get(1).getFMDetailId());
		assertEquals("r3", list.get(19).getFMDetailId());
		assertEquals("descr5", list.get(0).getFMDetailSummy());
		assertEquals("/ir5", list.get(0).getFMDetailIconUrl());
		assertEquals("201", list.get(0).getFMParentListId());

		// The batch goes to the front in its given order; r22 is moved rather than duplicated. 18
		// old rows + 3 = 21 would exceed 20, so the oldest, r3, falls off.
		recent.insertBulkRecentRadioUnderUserName(new ArrayList<FMListDetailInfo>(
				Arrays.asList(radio("b1"), radio("b2"), radio("r22"))), "7", true);
		list = recent.queryAllRecentRadioByUserName("7");
		assertEquals(20, list.size());
		assertEquals("b1", list.get(0).getFMDetailId());
		assertEquals("r22", list.get(2).getFMDetailId());
		assertEquals("r5", list.get(3).getFMDetailId());
		assertEquals(1, recent.getRecentRadioCountByUserName("8"));

		recent.deleteAllRecentRadioByUserName("7");
		// An emptied list comes back as null, not as an empty list.
		assertNull(recent.queryAllRecentRadioByUserName("7"));
		assertEquals(1, recent.getRecentRadioCountByUserName("8"));
	}

	@Test
	public void loveSongsAreKeptPerUserAndOnlyPlayableOnesListed() {
		// SYNC_DB takes no uid: it files the songs under the uid set here.
		SystemConfig.setUid(app, "7");
		LoveListResolver.insert(app, song("1", "/h1"), "7");
		LoveListResolver.insert(app, song("9", "/h9"), "8");
		assertTrue(LoveListResolver.isNeedSync(app, "7"));
		// Returns 3, the number of songs given; with song 1 user 7 then has 4.
		assertEquals(3, LoveListResolver.SYNC_DB(app, new ArrayList<FMSongDetailInfo>(
				Arrays.asList(song("2", "/h2"), song("R3", "/h3"), song("4", "")))));
		assertEquals(4, LoveListResolver.getCount(app, "7"));
		assertEquals(4, LoveListResolver.querySongInfoByUid(app, "7").size());
		ArrayList<FMSongDetailInfo> playable = LoveListResolver.queryPlayableSongsByUid(app, "7");
		// Of the 4, only songs 1 and 2 are playable, in insertion order; R3 and 4 are the ones
		// querySongInfoWrong reports.
		assertEquals(2, playable.size());
		assertEquals("歌2", playable.get(1).getFMSongName());
		assertEquals(Arrays.asList("R3", "4"), new ArrayList<String>(LoveListResolver.querySongInfoWrong(app, "7")));
		assertTrue(LoveListResolver.existSong(app, "7", "1"));
		LoveListResolver.deleteSong(app, "7", "1");
		assertFalse(LoveListResolver.existSong(app, "7", "1"));
		assertFalse(LoveListResolver.isNeedSync(app, "7"));
		assertEquals(1, LoveListResolver.getCount(app, "8"));
	}

	/** The provider, keeping the cursors that it hands out. */
	public static class Cursors extends GarvolioDataProvider {
		/**
		 * Static because Robolectric builds the provider instance; the test clears it before use.
		 */
		static final List<Cursor> given = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
			given.add(c);
			return c;
		}
	}

	@Test
	public void loveSongChecksCloseTheirCursors() {
		Cursors.given.clear();
		// Registered under the app's authority, so the resolvers' queries go through this
		// subclass.
		Robolectric.buildContentProvider(Cursors.class).create(GarvolioDataProvider.AUTHORITY);
		LoveListResolver.insert(app, song("1", "/h1"), "7");
		assertTrue(LoveListResolver.existSong(app, "7", "1"));
		assertFalse(LoveListResolver.existSong(app, "7", "2"));
		assertEquals(1, LoveListResolver.getCount(app, "7"));
		// Three queries: the two existSong calls and getCount; the insert makes none.
		assertEquals(3, Cursors.given.size());
		for (Cursor c : Cursors.given) {
			assertTrue(c.isClosed());
		}
	}

	@Test
	public void usersAreSavedOncePerUidLatestFirst() {
		SystemConfig.setUserLoginInfo(app, "s1", "7", "Ann");
		SystemConfig.setUserLoginInfo(app, "s2", "8", "bob");
		// Same uid 7 again: the row is updated to the latest name and moved first, so only two
		// users are kept.
		SystemConfig.setUserLoginInfo(app, "s3", "7", "ann");
		assertEquals("ann", UserData.instance().getLoginName());
		assertEquals("s3", SystemConfig.getSessionId(app));
		UserDataResolver users = UserDataResolver.instance(app);
		assertEquals(2, users.getUserTotalCount());
		assertEquals("ann", users.getUserInfoList().get(0).getLoginName());
		assertEquals("bob", users.getUserInfoList().get(1).getLoginName());
	}

	@Test
	public void settingsKeepTheirDefaultsUntilSet() {
		assertFalse(SystemConfig.isWifiOnly(app));
		assertTrue(SystemConfig.isTipNet(app));
		assertTrue(SystemConfig.isUseCableSwitch(app));
		assertFalse(SystemConfig.isAutoLoginClient(app));
		// The defaults: a single space for the user id, "0" for the uid.
		assertEquals(" ", SystemConfig.getUserId(app));
		assertEquals("0", SystemConfig.getUid(app));
		SystemConfig.setWifiOnly(app, true);
		SystemConfig.setHighQualityOnly(app, true);
		SystemConfig.setUseCableSwitch(app, false);
		SystemConfig.setAutoLoginClient(app, true);
		SystemConfig.setLatestUserLoginInfo(app, "ann", "pw");
		SystemConfig.setSleepmodeType(app, 2);
		// The stored type reads as -1 while sleep mode is off.
		assertEquals(-1, SystemConfig.getSleepmodeType(app));
		SystemConfig.setSleepmodeState(app, true);
		assertEquals(2, SystemConfig.getSleepmodeType(app));
		assertTrue(SystemConfig.isWifiOnly(app) && SystemConfig.isHighQualityOnly(app));
		assertFalse(SystemConfig.isUseCableSwitch(app));
		assertTrue(SystemConfig.isAutoLoginClient(app));
		assertEquals("pw", SystemConfig.getLatestUsernamePasswd(app)[1]);
		WeiboConfig.setWeiboAccount(app, "ann", "pw");
		assertEquals("ann", WeiboConfig.getWeiBoAccount(app)[0]);
		// The stored values never include the password as given.
		assertFalse(app.getSharedPreferences(WeiboStru.WEIBO_DATA, 0).getAll().containsValue("pw"));
		SystemConfig.setUid(app, "7");
		assertEquals("7", SystemConfig.getUserId(app));
		SystemConfig.setInstallCode(app);
		// The install code is six digits.
		assertTrue(SystemConfig.getInstallCode(app).matches("\\d{6}"));
		SystemConfig.setOptionalUpdateAutoTipTimes(app);
		SystemConfig.setOptionalUpdateAutoTipTimes(app);
		// The counter starts at 0 and grows by one per call.
		assertEquals(2, SystemConfig.getOptionalUpdateAutoTipTimes(app));
		assertTrue(SystemConfig.isUseUmengAds(app));
		assertFalse(SystemConfig.isSpecialChnanel(app) || SystemConfig.isEbenChnanel(app));
	}
}
