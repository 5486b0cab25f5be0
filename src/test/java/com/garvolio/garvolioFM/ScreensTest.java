package com.garvolio.garvolioFM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.download.DownloadService;
import com.garvolio.garvolioFM.download.MusicDownloadService;
import com.garvolio.garvolioFM.media.Player;
import com.garvolio.garvolioFM.model.GarvolioFM_UserModel;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.DMUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubs.radio.RadioServer;

/** Issue 7: login and register, settings, feedback, about and update, run against the radio-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static RadioServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system pick a free port. The property points the app at this server, and
		// tests that switch servers put it back afterwards.
		server = RadioServer.start(0, RadioServer.DATA);
		System.setProperty("garvolio.server", server.serviceUrl());
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** The module urls, as the welcome page fetches them. */
	@Before
	public void serviceInfo() throws Exception {
		// This runs before every test, and the about test calls it again after changing
		// clientVersion so that the fetched info is read against that version.
		StartApp.newProcess();
		GarvolioFM_UserModel.requestServiceInfo(app);
		// Module 5's url is the one the login test rewrites and restores, so waiting on it means
		// the user requests have somewhere to go.
		until(() -> !DMUtil.isEmpty(new SharedPreferencesHelper(app, Preferences.MODLES[5]).getValue("url")));
	}

	/** Runs the main looper, where the app's threads report, until c holds. */
	static void until(BooleanSupplier c) throws InterruptedException {
		// This waits at most 15 s. A false result fails with "timed out" rather than hanging the
		// run.
		assertTrue("timed out", StartApp.idleUntil(c, 15000));
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() drives the activity through create, start and resume, so its views exist and are
		// shown.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs the work the click posted on the main looper, so the next assertion sees its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pick(ListView l, int row) {
		// The row index is passed as both position and id.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private GarvolioFM_ReLogin relogin(String select) {
		GarvolioFM_ReLogin a = open(GarvolioFM_ReLogin.class, new Intent(app, GarvolioFM_ReLogin.class).putExtra("select", select));
		focus(a);
		return a;
	}

	/** The name field has the focus, as init() asks (Robolectric's activity keeps its own focus). */
	private static void focus(Activity a) {
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.et_username));
	}

	/** Types name and password, taps the button, and returns the error shown on the field. */
	private static String check(Activity a, int button, String name, String pwd, int field) {
		focus(a);
		((EditText) a.findViewById(R.id.et_username)).setText(name);
		((EditText) a.findViewById(R.id.et_userpwd)).setText(pwd);
		click(a, button);
		// String.valueOf turns a missing error into "null", so assertEquals fails with a readable
		// value instead of throwing.
		return String.valueOf(((EditText) a.findViewById(field)).getError());
	}

	private boolean sent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return true;
		}
		return false;
	}

	@Test
	public void loginAndRegister() throws Exception {
		GarvolioFM_ReLogin a = relogin("login");
		// The name checks come before the password checks, which is why the first three errors
		// land on the name field while the password is still empty.
		assertEquals(a.getString(R.string.loginreg_check_username_empty), check(a, R.id.btn_login, "", "", R.id.et_username));
		assertEquals(a.getString(R.string.loginreg_check_username_len_outside), check(a, R.id.btn_login, "abc", "", R.id.et_username));
		assertEquals(a.getString(R.string.loginreg_check_username_contain_Chinese), check(a, R.id.btn_login, "张三abc", "", R.id.et_username));
		assertEquals(a.getString(R.string.loginreg_check_passwd_empty), check(a, R.id.btn_login, "listener", "", R.id.et_userpwd));
		assertEquals(a.getString(R.string.loginreg_check_passwd_invalid_symbol), check(a, R.id.btn_login, "listener", "ab#$", R.id.et_userpwd));
		// an unknown name gets the sign-in service's reason
		check(a, R.id.btn_login, "nobody", "abcd", R.id.et_userpwd);
		// Which user_err entry is shown depends on the service's answer, so any of them passes.
		until(() -> Arrays.asList(a.getResources().getStringArray(R.array.user_err)).contains(ShadowToast.getTextOfLatestToast()));
		// forgot password opens the browser
		click(a, R.id.tv_findpwd);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("/findpwd.php"));

		// to the register form: mail check, then domain suggestions while typing
		click(a, R.id.register);
		assertEquals(a.getString(R.string.loginreg_check_username_invalid_mail), check(a, R.id.btn_register, "fan-qq-com", "abc123", R.id.et_username));
		assertEquals(a.getString(R.string.loginreg_check_passwd_len_outside), check(a, R.id.btn_register, "fan@qq.com", "abc1", R.id.et_userpwd));
		EditText name = a.findViewById(R.id.et_username);
		ListView mails = a.findViewById(R.id.emailList);
		// Waiting 300 ms lets earlier delayed hides of the list run now, so they can't hide the
		// list that the typing below shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // earlier hides are done
		name.setText("fan@q");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, mails.getVisibility());
		String first = (String) mails.getAdapter().getItem(0);
		assertTrue(first, first.startsWith("fan@q"));
		mails.performItemClick(mails.getAdapter().getView(0, null, mails), 0, 0);
		mails.layout(0, 0, 320, 100); // the list laid out again before the hide
		// The 400 ms covers the list's delayed hide after a pick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(first, name.getText().toString());
		assertEquals(View.GONE, mails.getVisibility());
		// the sign-in service out of reach: the network-error text
		SharedPreferencesHelper user = new SharedPreferencesHelper(app, Preferences.MODLES[5]);
		String url = user.getValue("url");
		// Port 1 on loopback refuses the connection, which produces the network error. The url is
		// restored right after, so the register below reaches the server.
		user.putValue("url", "http://127.0.0.1:1/user");
		check(a, R.id.btn_register, "fan@qq.com", "abc123", R.id.et_userpwd);
		until(() -> a.getString(R.string.reglg_regist_error_net).equals(ShadowToast.getTextOfLatestToast()));
		user.putValue("url", url);
		// register against the stand-in, the name typed with a full-width at sign
		check(a, R.id.btn_register, "fan＠qq.com", "abc123", R.id.et_userpwd);
		until(a::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
		// The count is exactly 1, so a repeated success broadcast also fails.
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> Constants.LONGIN_SUCCESSED.equals(i.getAction())).count());
		assertTrue(SystemConfig.isAutoLoginClient(app));

		// the same name again: the suggested names are offered, and a tapped one fills the field
		GarvolioFM_ReLogin b = relogin("register");
		check(b, R.id.btn_register, "fan@qq.com", "abc123", R.id.et_userpwd);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.relative_radio_list) != null);
		Dialog names = ShadowDialog.getLatestDialog();
		pick((ListView) names.findViewById(R.id.relative_radio_list), 1);
		// Row 1 is the second suggested name the service offers for a taken name.
		assertEquals("fan@qq.com2", text(b, R.id.et_username));
		assertFalse(names.isShowing());

		// the saved accounts, then login with a known name
		GarvolioFM_ReLogin c = relogin("login");
		click(c, R.id.login_name_more);
		ListView saved = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		// The only saved account is the one registered above.
		assertEquals(1, saved.getCount());
		((EditText) c.findViewById(R.id.et_username)).setText("");
		pick(saved, 0);
		assertEquals("fan@qq.com", text(c, R.id.et_username));
		// with the saved accounts loaded, typing still offers the mail domains
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		((EditText) c.findViewById(R.id.et_username)).setText("fan@1");
		shadowOf(Looper.getMainLooper()).idle();
		ListView offered = c.findViewById(R.id.emailList);
		assertEquals(View.VISIBLE, offered.getVisibility());
		assertEquals("fan@163.com", offered.getAdapter().getItem(0));
		check(c, R.id.btn_login, "listener", "abcd", R.id.et_userpwd);
		until(c::isFinishing);
		assertEquals("listener", SystemConfig.getLatestUsernamePasswd(app)[0]);
		assertTrue(SystemConfig.isAutoLoginClient(app));

		// skip
		GarvolioFM_ReLogin d = relogin("login");
		click(d, R.id.btn_access);
		assertTrue(d.isFinishing());
		assertTrue(sent(Constants.LONGIN_CANCEL));
		assertEquals("", SystemConfig.getUid(app));
	}

	/** Runs the DownloadService that the app asked for: a progress notification, then the installer on the apk. */
	private File download(int type, String file) throws Exception {
		Intent[] next = new Intent[1];
		// The lambda can't assign a local, hence the one-slot array. Services other than
		// DownloadService are taken off the queue and skipped.
		until(() -> (next[0] = shadowOf(app).getNextStartedService()) != null
				&& DownloadService.class.getName().equals(next[0].getComponent().getClassName()));
		Intent asked = next[0];
		assertEquals(type, asked.getIntExtra("downloadType", 0));
		File apk = new File(Preferences.downloadPath, file);
		// The file is deleted first, so the length check and the installer's path come from this
		// run.
		apk.delete();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Robolectric.buildService(DownloadService.class, asked).create().startCommand(0, 1);
		until(() -> shadowOf(nm).getNotification(type) != null);
		assertEquals(R.layout.download_progress, shadowOf(nm).getNotification(type).contentView.getLayoutId());
		Intent install = null;
		// The loop polls for up to 300 rounds of idle plus 20 ms. If the installer never starts,
		// install stays null and the next line fails.
		for (int i = 0; i < 300 && install == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
		// The progress notification is gone once the installer has been started.
		assertNull(shadowOf(nm).getNotification(type));
		return apk;
	}

	@Test
	public void aboutShowsTheVersionAndItsLinks() throws Exception {
		GarvolioFM_About a = open(GarvolioFM_About.class, new Intent(app, GarvolioFM_About.class));
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, text(a, R.id.about_software_version));
		click(a, R.id.garvolio_official_site1);
		// The string resource holds the site without its scheme, so "http:" is put in front.
		assertEquals("http:" + a.getString(R.string.garvolio_official_site1), shadowOf(a).getNextStartedActivity().getDataString());
		click(a, R.id.customer_service_email);
		assertEquals("mailto:" + a.getString(R.string.garvolio_customer_service_email), shadowOf(a).getNextStartedActivity().getDataString());
		click(a, R.id.garvolio_android_web_number);
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("http://"));
		// the service holds no newer version than this one
		String ours = SystemConfig.clientVersion;
		try {
			// This is the same version the service offers (the name of the apk downloaded in the
			// update test), so no newer one exists. The static is restored in finally because
			// later tests share it.
			SystemConfig.clientVersion = "DMFM2.3.1.00_A1.6";
			serviceInfo();
			click(a, R.id.about_update_layout);
			until(() -> ShadowDialog.getLatestDialog() != null);
			assertEquals(a.getString(R.string.version_newst_tips), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.both_dialog_context)).getText().toString());
		} finally {
			SystemConfig.clientVersion = ours;
		}
	}

	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the first radio of the first folder on the channel page. */
	private static void openRadio(GarvolioFM main) throws Exception {
		main.findViewById(R.id.channel).performClick();
		ListView list = main.findViewById(R.id.lv_main);
		// A shown channel title means a folder is already open from an earlier call. Otherwise the
		// first folder is opened first.
		if (!main.findViewById(R.id.channel_title).isShown()) {
			until(() -> list.getCount() > 0);
			pick(list, 0);
			until(() -> main.findViewById(R.id.channel_title).isShown());
		}
		until(() -> list.getCount() > 0);
		pick(list, 0);
	}

	@Test
	public void settingsPersistAndTakeEffect() throws Exception {
		GarvolioFM main = StartApp.launch();
		until(() -> GarvolioFM.page == 2);
		Intent setting = new Intent(app, GarvolioFM_Setting.class);
		GarvolioFM_Setting s = open(GarvolioFM_Setting.class, setting);
		click(s, R.id.rl_wifi);
		click(s, R.id.rl_hightquenti);
		click(s, R.id.cableswitch_toggleBtn);
		assertTrue(SystemConfig.isWifiOnly(app));
		assertTrue(SystemConfig.isHighQualityOnly(app));
		assertFalse(SystemConfig.isUseCableSwitch(app));
		// Reopening checks that the stored values, not the old instance, drive the toggle icons.
		s.finish();
		s = open(GarvolioFM_Setting.class, setting);
		assertEquals(R.drawable.radio_on, image(s, R.id.wifiOnly_toggleBtn));
		assertEquals(R.drawable.radio_on, image(s, R.id.highQualityonly_toggleBtn));
		assertEquals(R.drawable.radio_off, image(s, R.id.cableswitch_toggleBtn));
		// Wi-Fi only, on a mobile network: a radio does not play, the Wi-Fi-only dialog says why
		openRadio(main);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(R.string.network_no_connect_because_wifionly), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused play leaves the main page where it was.
		assertEquals(2, GarvolioFM.page);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(s, R.id.wifiOnly_toggleBtn);
		openRadio(main);
		until(Player::isPlaying);
		// high quality only, on a mobile network: the song file fetched is the high-quality one (11025 Hz, not 8000)
		File song = new File(app.getFilesDir(), "fm.dat");
		// With 11025 Hz the file is 44 + 110250 = 110294 bytes. With 8000 Hz it would be 80044, so
		// the length tells the two apart.
		until(() -> song.length() == 44 + 11025 * 10);
		// the headset switch off: a media button leaves playback alone; on, it pauses
		PlaybackTest.media(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(Player.isPlaying());
		click(s, R.id.rl_usecableswitch);
		PlaybackTest.media(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		until(() -> !Player.isPlaying());

		// "my like": no music app and no apk yet, so its download is offered, then installed
		shadowOf(app).clearNextStartedActivities();
		click(s, R.id.set_mylike_item);
		// dialogWith gives null unless a dialog with that button text is showing, so a missing
		// dialog fails here.
		dialogWith(R.string.sure).findViewById(R.id.both_dialog_button_1).performClick();
		File apk = download(2, "garvolioMusic.apk");
		// With the apk already present, the second tap starts the installer on it instead of
		// downloading again.
		click(s, R.id.set_mylike_item);
		assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
		apk.delete();
		// the music app installed: it starts
		PackageInfo music = new PackageInfo();
		music.packageName = "com.garvolio.android";
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// A package with a MAIN/LAUNCHER activity gives the package manager a launch intent to
		// resolve.
		pm.installPackage(music);
		ComponentName launcher = new ComponentName(music.packageName, music.packageName + ".Main");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, launch);
		click(s, R.id.set_mylike_item);
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

		// switch account: stops playback, logs out and opens the login
		GarvolioFM_UserModel.requestLogin(app, "listener", "abcd");
		until(() -> sent(Constants.LOGIN_SUCCESS));
		openRadio(main);
		until(Player::isPlaying);
		s = open(GarvolioFM_Setting.class, setting);
		assertEquals(View.GONE, s.findViewById(R.id.set_login_item).getVisibility());
		assertTrue(s.findViewById(R.id.set_login_state_item).isShown());
		assertEquals("listener", text(s, R.id.account_info));
		click(s, R.id.set_switch_account_item);
		// The 1600 ms lets the delayed steps of the switch (stop, logout, finish) run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(s.isFinishing());
		assertFalse(Player.isPlaying());
		assertFalse(SystemConfig.isAutoLoginClient(app));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(GarvolioFM_ReLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getStringExtra("select"));
		// logged out, the login row opens the login
		s = open(GarvolioFM_Setting.class, setting);
		assertEquals(View.GONE, s.findViewById(R.id.set_switch_account_item).getVisibility());
		click(s, R.id.set_login_item);
		assertEquals(GarvolioFM_ReLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
	private static Dialog dialogWith(int text) {
		// This returns the dialog only while it is showing and its first button has the given
		// text, otherwise null, so it also serves as a polling condition.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.both_dialog_button_1) != null
				&& d.getContext().getString(text).equals(((TextView) d.findViewById(R.id.both_dialog_button_1)).getText().toString()) ? d : null;
	}

	@Test
	public void updateOptionalOrForcedAndDownloaded() throws Exception {
		// the service knows a newer version (fce 0): the optional dialog once the homepage is up
		GarvolioFM app1 = StartApp.launch();
		until(() -> dialogWith(R.string.version_update_now) != null);
		dialogWith(R.string.version_update_now).findViewById(R.id.both_dialog_button_1).performClick();
		download(3, "DMFM2.3.1.00_A1.6.apk").delete();
		// an update file the service no longer has: the notification tells of the error
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Swapping in a path the server lacks yields an error response. startId 2 keeps this start
		// apart from the earlier one.
		Robolectric.buildService(DownloadService.class, new Intent().putExtra("url", server.serviceUrl().replace("serviceinfo/", "apk/DMFM9.apk"))
				.putExtra("fileName", "DMFM9.apk").putExtra("downloadTitle", "t").putExtra("downloadType", 3)).create().startCommand(0, 2);
		until(() -> shadowOf(nm).getNotification(3) != null && app.getString(R.string.downloading_error).equals(String.valueOf(shadowOf(nm).getNotification(3).tickerText)));
		app1.finish();

		// fce 1: the forced dialog, whose exit quits the app
		File data = File.createTempFile("radio", ".xml");
		// Only the entry written fce="0" des="Faster is changed. If the data text differs, the
		// replace does nothing and the wait for the forced dialog times out.
		Files.writeString(data.toPath(), Files.readString(Path.of(RadioServer.DATA)).replace("fce=\"0\" des=\"Faster", "fce=\"1\" des=\"Faster"));
		RadioServer forced = RadioServer.start(0, data.getPath());
		try {
			System.setProperty("garvolio.server", forced.serviceUrl());
			GarvolioFM app2 = StartApp.launch();
			until(() -> dialogWith(R.string.update) != null);
			// Button 2 of the forced dialog is the exit.
			dialogWith(R.string.update).findViewById(R.id.both_dialog_button_2).performClick();
			assertTrue(app2.isFinishing());
			assertFalse(GarvolioFMApplication.applictionRuning);
		} finally {
			// The main server is restored even on failure, because later tests and serviceInfo
			// read this property.
			System.setProperty("garvolio.server", server.serviceUrl());
			forced.stop();
		}
	}

	/** Files as the stand-in never serves them: no length, a 404 page, a stream cut short the first time, a stall until let go. */
	private static HttpServer files(byte[] body, CountDownLatch stall) throws IOException {
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a stalled handler leave other requests free.
		files.setExecutor(Executors.newCachedThreadPool());
		AtomicBoolean cut = new AtomicBoolean();
		files.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			boolean ranged = ex.getRequestHeaders().containsKey("Range"); // the apk download asks the length first, then fetches by range
			try (OutputStream out = ex.getResponseBody()) {
				if (path.equals("/missing")) {
					ex.sendResponseHeaders(404, 9);
					out.write("not found".getBytes());
					return;
				}
				// With HttpServer, a length of 0 means a chunked reply with no Content-Length.
				ex.sendResponseHeaders(200, path.equals("/nolength") ? 0 : body.length);
				// && binds tighter than ||. /stall is cut on every ranged request, /short only on
				// the first, so a retry gets the whole body.
				if (ranged && (path.equals("/stall") || path.equals("/short") && !cut.getAndSet(true))) {
					out.write(body, 0, body.length / 2);
					out.flush();
					if (path.equals("/short")) {
						ex.close(); // the connection closes short of the length
						return;
					}
					// Only /stall reaches the latch, so callers that pass null must never request
					// /stall. The 90 s wait outlasts the test's 80 s wait for the warning.
					stall.await(90, TimeUnit.SECONDS);
					// The halves are 25000 and 25000 bytes for a 50000-byte body.
					out.write(body, body.length / 2, body.length - body.length / 2);
					return;
				}
				out.write(body);
			} catch (InterruptedException | IOException e) {
				ex.close();
			}
		});
		files.start();
		return files;
	}

	private static Intent apk(String url, int type) {
		return new Intent().putExtra("url", url).putExtra("fileName", "t.apk").putExtra("downloadTitle", "t").putExtra("downloadType", type);
	}

	@Test
	public void apkDownloadErrorsAreToldAndACutStreamIsFetchedAgain() throws Exception {
		byte[] body = new byte[50000];
		HttpServer files = files(body, null);
		String at = "http://127.0.0.1:" + files.getAddress().getPort();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		File apk = new File(Preferences.downloadPath, "t.apk");
		try {
			// restarted by the system with no intent: nothing to do
			ServiceController<DownloadService> s = Robolectric.buildService(DownloadService.class).create();
			// A null intent, as from a system restart, must return without work.
			s.get().onStart(null, 1);
			// a malformed address, a file of no length, a 404 page: the notification tells of the error, and the next one starts
			String error = app.getString(R.string.downloading_error);
			// "t.apk" has no scheme, so it is a malformed address.
			for (String url : new String[] {"t.apk", at + "/nolength", at + "/missing"}) {
				// Cancelling first means the wait sees this url's error, not the previous one's.
				nm.cancelAll();
				s.get().onStart(apk(url, 2), 2);
				until(() -> shadowOf(nm).getNotification(2) != null && error.equals(String.valueOf(shadowOf(nm).getNotification(2).tickerText)));
			}
			// the stream closes early: fetched again after 5 s, and whole
			apk.delete();
			s.get().onStart(apk(at + "/short", 2), 3);
			Intent[] install = new Intent[1];
			// Each round advances the looper clock 100 ms, which lets the 5 s retry delay pass
			// within the loop.
			for (int i = 0; i < 300 && install[0] == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				install[0] = shadowOf(app).getNextStartedActivity();
			}
			assertEquals(apk.getPath(), install[0].getData().getPath());
			assertEquals(body.length, apk.length());
		} finally {
			files.stop(0);
			apk.delete();
		}
	}

	@Test
	public void aStalledApkDownloadWarnsAndKeepsItsProgress() throws Exception {
		byte[] body = new byte[50000];
		CountDownLatch stall = new CountDownLatch(1);
		HttpServer files = files(body, stall);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		File apk = new File(Preferences.downloadPath, "t.apk");
		try {
			Robolectric.buildService(DownloadService.class, apk("http://127.0.0.1:" + files.getAddress().getPort() + "/stall", 2)).create().startCommand(0, 1);
			// a minute without a byte: the warning, on the progress view
			String warning = app.getString(R.string.downloading_no_response);
			// The 80 s cap is longer than the minute of silence and shorter than the server's 90 s
			// stall.
			assertTrue("no warning", StartApp.idleUntil(() -> shadowOf(nm).getNotification(2) != null && warning.equals(String.valueOf(shadowOf(nm).getNotification(2).tickerText)), 80000));
			assertEquals(R.layout.download_progress, shadowOf(nm).getNotification(2).contentView.getLayoutId());
			// Releasing the stall lets the second half arrive. The notification goes once the file
			// is whole.
			stall.countDown();
			until(() -> shadowOf(nm).getNotification(2) == null);
			assertEquals(body.length, apk.length());
		} finally {
			stall.countDown();
			files.stop(0);
			apk.delete();
		}
	}

	@Test
	public void musicDownloadErrorsAreToldAndAFileOfNoLengthIsSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] body = new byte[50000];
		HttpServer files = files(body, null);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		File song = new File(Preferences.downloadPath, "song.wav");
		song.delete();
		try {
			// restarted by the system with no intent: nothing to do
			ServiceController<MusicDownloadService> s = Robolectric.buildService(MusicDownloadService.class).create();
			s.get().onStart(null, 1);
			// a song the service lacks, a malformed address: the error is told, the notification goes, the next one starts
			for (String url : new String[] {server.serviceUrl().replace("serviceinfo/", "mup/hq/9999.wav"), "song.wav"}) {
				// Resetting means the wait below matches the toast for this url only.
				ShadowToast.reset();
				s.get().onStart(new Intent().putExtra("DOWNURL", url).putExtra("FILENAME", "song.wav"), 2);
				until(() -> "网络连接错误！请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
				assertNull(shadowOf(nm).getNotification(MusicDownloadService.NOTIFICATION));
			}
			// a file of no length: saved whole, then done
			s.get().onStart(new Intent().putExtra("DOWNURL", "http://127.0.0.1:" + files.getAddress().getPort() + "/nolength").putExtra("FILENAME", "song.wav"), 3);
			until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载完成"));
			assertEquals(body.length, song.length());
			assertNull(shadowOf(nm).getNotification(MusicDownloadService.NOTIFICATION));
		} finally {
			files.stop(0);
			song.delete();
		}
	}

	@Test
	public void feedbackIsStoredByTheService() throws Exception {
		GarvolioFM_Feedback f = open(GarvolioFM_Feedback.class, new Intent(app, GarvolioFM_Feedback.class));
		click(f, R.id.btn_feekback_submit);
		assertEquals(f.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.et_feedback_content)).setText("歌单很好");
		click(f, R.id.btn_feekback_submit);
		assertEquals(f.getString(R.string.feedback_contacts_empty), ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.et_feedback_conn)).setText("fan@qq.com");
		click(f, R.id.btn_feekback_submit);
		until(f::isFinishing);
		assertEquals(f.getString(R.string.feedback_submit_ok), ShadowToast.getTextOfLatestToast());
		// Exactly one entry: the two refused submits sent nothing.
		assertEquals(1, server.feedback.size());
		assertTrue(server.feedback.get(0), server.feedback.get(0).endsWith("|dum|fan@qq.com|歌单很好"));
	}
}
