package com.garvolio.garvolioFM.protocol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garvolio.garvolioFM.StartApp;
import com.garvolio.garvolioFM.bean.*;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.WeiboConfig;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.db.UserData;
import com.garvolio.garvolioFM.db.UserDataResolver;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.xmlparse.KXMLparser;
import com.garvolio.garvolioFM.xmlparse.XML;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server replies, parsed by KXMLparser and read by ParseProtocol as the models do. */
@RunWith(RobolectricTestRunner.class)
public class ParseProtocolTest {
	@Before
	public void newProcess() throws Exception {
		StartApp.newProcess();
	}

	private final Application app = RuntimeEnvironment.getApplication();

	private static String ok(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><c><srsh><sc>OK</sc></srsh>" + body + "</c>";
	}

	private static String err(String code) {
		return "<c><srsh><sc>" + code + "</sc></srsh></c>";
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void parserBuildsTreeOfDirectChildrenAndRejectsBadInput() {
		XML root = KXMLparser.parser("<c><a>x &amp; &lt;未知&gt;</a><a><![CDATA[1\n<2>]]></a><b><a>deep</a></b><e/></c>".getBytes());
		assertEquals("c", root.getName());
		assertEquals(2, root.findByName("a").size());
		assertEquals("x & <未知>", root.find1stByName("a").getText());
		assertEquals("1\n<2>", root.findByName("a").get(1).getText());
		assertEquals("", root.find1stByName("e").getText());
		assertNull(root.find1stByName("zz"));
		assertEquals(0, root.findByName("zz").size());
		assertNull(KXMLparser.parser("<c><a></c>".getBytes()));
		assertNull(KXMLparser.parser("not xml".getBytes()));
		assertNull(KXMLparser.parser(null));
	}

	@Test
	public void serviceInfoStoresModuleUrlsOrReportsError() {
		String reply = ok("<upd><url>http://h/a.apk</url><des>新版</des><ver>9</ver></upd>"
				+ "<mus><md><mn>GarvolioUSER</mn><url>http://h/user</url><ver>1</ver></md>"
				+ "<md><mn>IPX</mn><url>http://h/img?p=</url><ver>2</ver></md></mus>");
		assertEquals(1, ParseProtocol.getService(app, reply));
		assertEquals(Constants.SERVICE_INFO_SUCCESS, lastBroadcast());
		assertEquals("http://h/user", new SharedPreferencesHelper(app, "GarvolioUSER").getValue("url"));
		assertEquals("http://h/img?p=", SharedPreferencesHelper.instance(app, "IPX").getValue("url"));
		assertEquals("", FMUpdateInfoData.instance().getFce());
		assertEquals("9", FMUpdateInfoData.instance().getVer());

		assertEquals(-1, ParseProtocol.getService(app, err("ERR:001")));
		assertEquals(Constants.SERVICE_INFO_ERROR, lastBroadcast());
		assertEquals(-1, ParseProtocol.getService(app, "<html>down</html>"));
		assertEquals(Constants.SERVICE_INFO_ERROR, lastBroadcast());

		assertEquals(1, ParseProtocol.parseServiceForDownloadGarvolioApkUrl(app, ok("<upd><url>http://h/m.apk</url><ver>2.6</ver></upd>")));
		assertEquals("http://h/m.apk", SystemConfig.getUrlForDownloadGarvolioMusicApp(app));
	}

	@Test
	public void userRepliesStoreSessionUidAndUser() {
		assertTrue(ParseProtocol.preParse(app, ok("<t>20121212</t><r>4711</r>")));
		assertEquals("4711", SystemConfig.getRandomNum(app));
		assertFalse(ParseProtocol.preParse(app, ok("<t>1</t>")));

		assertTrue(ParseProtocol.newPreParse(app, ok("<user><uid> 42 </uid></user>")));
		assertEquals("42", SystemConfig.getUid(app));
		assertFalse(ParseProtocol.newPreParse(app, ok("<user/>")));

		assertEquals("ok", ParseProtocol.loginParse(app, ok("<sid>s1</sid><uid>43</uid><name>Tom</name>"), "tom"));
		assertEquals("43", SystemConfig.getUid(app));
		assertEquals("s1", SystemConfig.getSessionId(app));
		assertEquals("tom", UserData.instance().getLoginName());
		assertEquals("Tom", UserDataResolver.instance(app).getUserInfoList().get(0).getLoginName());
		String[] userErr = app.getResources().getStringArray(com.garvolio.garvolioFM.R.array.user_err);
		assertEquals(userErr[3], ParseProtocol.loginParse(app, err("ERR:03 bad"), "tom"));
		assertEquals(userErr[12], ParseProtocol.loginParse(app, err("ERR:022"), "tom"));
		assertEquals("otherError", ParseProtocol.loginParse(app, "<x/>", "tom"));

		ArrayList<String> names = ParseProtocol.regParse(app,
				"<c><srsh><sc>ERR:012</sc><okn/><conn/></srsh><sname><un>tom1</un><un> </un><un>tom2</un></sname></c>");
		assertEquals(2, names.size());
		assertEquals("tom2", names.get(1));
		UserData.instance().setLoginName("ann");
		assertNull(ParseProtocol.regParse(app, ok("<sid>s2</sid><user><uid>44</uid></user>")));
		assertEquals("44", SystemConfig.getUid(app));
		assertEquals(2, UserDataResolver.instance(app).getUserTotalCount());
	}

	@Test
	public void radioRepliesFillTheContainers() {
		assertTrue(ParseProtocol.parseFMList(app, ok("<nd><id>1</id><nm>音乐</nm><cnt>2</cnt>"
				+ "<nd><id>11</id><nm>流行</nm><type>r</type></nd><nd><id>12</id><nm>摇滚</nm></nd></nd>"
				+ "<nd><id>2</id><nm>新闻</nm></nd>"), "homepage"));
		FMNodeInfo home = FMNodeInfoContainer.instance().getfMNodeInfoMap().get("homepage");
		assertEquals(2, home.getfMChildList().size());
		FMNodeInfo music = FMNodeInfoContainer.instance().getfMNodeInfoMap().get("1");
		assertEquals(2, music.getfMChildList().size());
		assertEquals("r", music.getfMChildList().get(0).getFmNodeType());
		assertEquals("1", FMNodeInfoContainer.instance().getfMNodeInfoMap().get("12").getFmParentId());
		assertFalse(ParseProtocol.parseFMList(app, err("ERR:02"), "homepage"));

		assertTrue(ParseProtocol.parseFMRadioSearch(app, ok("<r><t>1</t><v><rw>9</rw><rn>怀旧</rn><n1>/i.png</n1></v></r><ver>3</ver>")));
		FMSongSearchContainer.FMSearchResultStru found = FMSongSearchContainer.Instance().getMaps().get("fmsongsearch");
		assertEquals("怀旧", found.getSearchedRadioList().get(0).getFMDetailName());

		String songs = "<v><rw>9</rw><rn>怀旧</rn><rd>老歌</rd><rc>5</rc><n1>/i.png</n1><rm><k1>0</k1><l1>2</l1>"
				+ "<rmv><w>101</w><x>甜蜜蜜</x><o>邓丽君</o><n2>/h.mp3</n2><n3>/l.mp3</n3><lo>210</lo></rmv>"
				+ "<rmv><w>102</w><x>月亮</x></rmv></rm></v><d3><dn>相关</dn><v><rw>8</rw><rn>经典</rn></v></d3><pid>7</pid>";
		assertTrue(ParseProtocol.parseFMRadioInfoSongList(app, ok(songs)));
		FMSongListInfo list = FMSongListContainer.instance().getfMSongListMap().get("9");
		assertEquals(2, list.getFMSongList().size());
		assertEquals("/l.mp3", list.getFMSongList().get(0).getFMSongLQAuditionUrl());
		assertEquals("102", list.getFMLastSongIdOfSongList());
		assertEquals("经典", list.getFMRelevanceRadioList().get(0).getFMDetailName());
		assertEquals("7", list.getFMSourceId());
		assertFalse(ParseProtocol.parseFMRadioInfoSongList(app, err("ERR:05")));
		assertTrue(ParseProtocol.parseFMRadioInfoSongList(app, ok("<pid>7</pid>")));
		assertEquals("7", FMSongListContainer.instance().getfMSongListMap().get("0").getFMSourceId());

		FMSongExpandInfo more = ParseProtocol.parseExpandInfoList(app, ok("<va><s>专辑</s><sd /><n>/a.jpg</n></va><vp><s>歌手</s></vp>"));
		assertEquals("/a.jpg", more.getAlbumimg());
		assertEquals("", more.getAlbumdescription());
		assertEquals("歌手", more.getSingername());
		assertNull(ParseProtocol.parseExpandInfoList(app, ok("<vp/>")));
		assertTrue(ParseProtocol.parseFMSyncRecentListenRadio(app, ok("")));
	}

	@Test
	public void sinaBindInfoSkipsIncompleteEntries() {
		assertTrue(ProtocolParseSina.pareseSinaBindInfo(app, ok("<res><ed>0</ed><t_info><t>sina</t><uid>9</uid></t_info>"
				+ "<t_info><t>sina</t><uid>8</uid><user>ann</user></t_info></res>")));
		assertEquals("ann", WeiboConfig.getWeiBoAccount(app)[0]);
		assertFalse(ProtocolParseSina.pareseSinaBindInfo(app, ok("<res><ed>0</ed><t_info><uid>9</uid><user>bob</user></t_info></res>")));
	}

	@Test
	public void favouriteAndStatusReplies() {
		ArrayList<FMSongDetailInfo> loved = ParseProtocol.parseMyFavorList(app, ok("<list><listid>1</listid><song_cata>"
				+ "<song><id>5</id><tt>&lt;未知&gt;</tt><at>歌手</at><hb>/h</hb><lb>/l</lb><pl>200</pl><ab></ab></song>"
				+ "<song><id> </id></song></song_cata></list>"), 0, null);
		assertEquals(1, loved.size());
		assertEquals(app.getString(com.garvolio.garvolioFM.R.string.unknown), loved.get(0).getFMSongName());
		assertEquals("200", loved.get(0).getFMSongDurationTime());
		assertNull(ParseProtocol.parseMyFavorList(app, ok("<list><listid>2</listid><song_cata/></list>"), 0, null));
		// the success code ERR:000 with a handler passed in: the songs are read, nothing is reported
		Handler handler = new Handler(Looper.getMainLooper());
		String success = "<c><srsh><sc>ERR:000</sc></srsh>";
		loved = ParseProtocol.parseMyFavorList(app, success + "<list><listid>1</listid><song_cata><song><id>6</id></song></song_cata></list></c>", 0, handler);
		assertEquals("6", loved.get(0).getFMSongId());
		ArrayList<FMSongDetailInfo> synced = ParseProtocol.syncMusicBack(app,
				success + "<lis><li><id>1</id><sc2>x\nBlue\nAlbum\nAnn\nx\n/h\n/l\n200\n6\nx\nx\n</sc2></li></lis></c>", 0, handler);
		assertEquals("Blue", synced.get(0).getFMSongName());
		assertEquals("6", synced.get(0).getFMSongId());
		assertFalse(handler.hasMessages(0));

		assertTrue(ParseProtocol.parseFavor(app, ok("")));
		assertFalse(ParseProtocol.parseFavor(app, err("ERR:02 x")));
		assertTrue(ParseProtocol.parseSongNotPlayAnymore(app, ok("")));
		assertEquals("OK", ParseProtocol.parseReport(app, ok("")));
		assertNull(ParseProtocol.parseReport(app, err("ERR:003")));
	}
}
