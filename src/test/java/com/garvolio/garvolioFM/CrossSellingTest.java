package com.garvolio.garvolioFM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.garvolio.advertisement.AdvertisementList;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.view.MusicMenu;
import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.Controller.PromoterIterator;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.DownloadingService;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.NetworkUtils;
import com.solsalio.View.AppInfoDialog;
import com.solsalio.View.ExchangeViewManager;
import com.solsalio.View.LandingWebViewDialog;
import com.solsalio.View.PearlListAdapter;
import com.solsalio.ad.AdItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ads.AdServer;

/** The cross-selling screen against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrossSellingTest {
	private static AdServer server;
	private GarvolioFM_UMeng activity;

	@Before
	public void setUp() throws Exception {
		StartApp.newProcess();
		// The server is started once for the class and stopped in stopServer. The property is set
		// before ExchangeConstants first loads, so SERVER picks up this server.
		if (server == null) {
			server = new AdServer(0, new File("stubs/data/ads"));
			System.setProperty("exchange.server", server.baseUrl());
		}
		if (!ExchangeConstants.SERVER.equals(server.baseUrl())) { // set up by an earlier test class
			// If ExchangeConstants loaded before the property was set, SERVER kept its old value,
			// so both lists are pointed here directly.
			ExchangeConstants.BASE_URL_LIST = new String[] { server.baseUrl() };
			ExchangeConstants.REPORT_URL_LIST = new String[] { server.baseUrl() + "report" };
		}
		activity = Robolectric.buildActivity(GarvolioFM_UMeng.class).setup().get();
		// Waits until the three tabs hold at least 3, 2 and 2 ads.
		waitFor(() -> titles(list(3)).size() == 2 && titles(list(2)).size() == 2 && titles(list(1)).size() >= 3);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void threeTabsFilledFromTheServerAndSwitched() throws Exception {
		assertEquals(List.of("Notes", "Weather", "Reader"), titles(list(1)));
		assertEquals(List.of("Input", "Guard"), titles(list(2)));
		assertEquals(List.of("Chess", "Racer"), titles(list(3)));
		ViewFlipper flipper = (ViewFlipper) list(1).getParent();
		assertEquals(list(1), flipper.getCurrentView());
		// View ids 4 and 5 act as the buttons for the second and third tabs.
		activity.findViewById(4).performClick();
		idle();
		assertEquals(list(2), flipper.getCurrentView());
		activity.findViewById(5).performClick();
		idle();
		assertEquals(list(3), flipper.getCurrentView());
		// every shown ad is reported as seen (action 0)
		waitFor(() -> reportedActions("r3").contains(0) && reportedActions("g2").contains(0));
	}

	@Test
	public void tappingAnAppFollowsItsLandingType() throws Exception {
		// landing 0: the detail dialog, whose button downloads the app with a notification
		row(list(1), 0).performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail instanceof AppInfoDialog);
		detail.findViewById(R.id.exchange_ok).performClick();
		Intent download = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(DownloadingService.class.getName(), download.getComponent().getClassName());
		assertEquals(server.baseUrl() + "apps/notes.apk", download.getStringExtra("url"));
		// Robolectric only records started services, so the service is built and started by hand.
		DownloadingService service = Robolectric.buildService(DownloadingService.class, download).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ticker is the title from the intent, not the URL.
		assertEquals("Notes", shadowOf(nm).getAllNotifications().get(0).tickerText);
		// done, with the app in front: the installer opens on the saved file
		Intent[] install = new Intent[1];
		// The download runs on its own thread, so the test waits. The array lets the lambda hand
		// the intent out.
		waitFor(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
		// MIME type of an Android package.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new File(install[0].getData().getPath()).isFile());
		// landing 1: straight to the download
		row(list(2), 0).performClick();
		assertEquals(server.baseUrl() + "apps/input.apk",
				shadowOf(activity.getApplication()).getNextStartedService().getStringExtra("url"));
		// landing 2: the web landing dialog
		row(list(1), 1).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LandingWebViewDialog);
		// Reports are sent from their own thread, so the test waits for them.
		waitFor(() -> reportedActions("r1").contains(3) && reportedActions("r2").contains(2));
	}

	@Test
	public void aFailedRequestAnswersFailWithNoList() throws Exception {
		// Saved and restored in finally, so later tests still reach the server.
		String[] servers = ExchangeConstants.BASE_URL_LIST;
		ExchangeConstants.BASE_URL_LIST = new String[] { "http://127.0.0.1:1/" }; // nothing listens there
		final List<Object[]> answers = new ArrayList<Object[]>();
		try {
			ExchangeDataService service = new ExchangeDataService();
			service.setKeywords("dmGame");
			service.requestDataAsyn(activity, new ExchangeDataRequestListener() {
				@Override
				public void dataReceived(int status, List<AdItem> list) {
					answers.add(new Object[] { status, list });
				}
			});
			waitFor(() -> !answers.isEmpty());
			// The extra sleep and idle give time for a second answer to arrive, so a size of 1
			// shows that only one is sent.
			Thread.sleep(300);
			idle();
		} finally {
			ExchangeConstants.BASE_URL_LIST = servers;
		}
		assertEquals(1, answers.size());
		assertEquals(ExchangeDataRequestListener.STATUS_FAIL, answers.get(0)[0]);
		assertNull(answers.get(0)[1]);
	}

	@Test
	public void theMenuItemOpensTheScreenOfTheChannelsAdKind() {
		String[] codes = { "TG60001", "GF60001", "TG60000" }; // no ads, the other ad module, the default
		Class<?>[] screens = { null, AdvertisementList.class, GarvolioFM_UMeng.class };
		for (int i = 0; i < codes.length; i++) {
			// initChannleAndLC reads channelCode, so channelCode is set first.
			SystemConfig.channelCode = codes[i];
			SystemConfig.initChannleAndLC(activity);
			MusicMenu menu = new MusicMenu(activity, 2);
			menu.setFlag(2);
			menu.show(activity.getWindow().getDecorView(), 0);
			View item = menu.getContentView().findViewById(R.id.ll_mmenu_cross_selling);
			// codes[i] is the assertion message, naming the channel that failed.
			assertEquals(codes[i], screens[i] != null, item != null);
			if (item != null) {
				item.performClick();
				Intent next = shadowOf(activity).getNextStartedActivity();
				assertEquals(codes[i], screens[i].getName(), next.getComponent().getClassName());
			}
			menu.dismiss();
		}
	}

	/**
	 * The nanoTime query gives a URL not seen before, so an earlier cached file cannot make the
	 * test pass.
	 */
	@Test
	public void anImageWhosePathHasNoDotIsCached() throws Exception {
		// the path's only dot is escaped, so the last dot of the url is in the host
		assertNotNull(NetworkUtils.loadDrawable(activity, server.baseUrl() + "icons/notes%2Epng?" + System.nanoTime()));
	}

	@Test
	public void tappingAnInstalledAppWithoutLauncherEntryStartsNothing() {
		// An installed package that has no launcher activity; tapping its row must start no
		// activity.
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		shadowOf(activity.getPackageManager()).installPackage(notes);
		row(list(1), 0).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void hidingABannerAfterADelayReturnsAtOnce() {
		long start = System.nanoTime();
		new ExchangeViewManager().hideBanner(1);
		// Half a second in nanoseconds; hideBanner must return without waiting out its delay.
		assertTrue(System.nanoTime() - start < 500000000L);
	}

	@Test
	public void aRowLayoutWithoutIconViewStillShowsTheApp() {
		AdItem app = new AdItem();
		app.title = "Notes";
		// simple_list_item_1 has only a text view, so the adapter finds no icon view to fill.
		PearlListAdapter adapter = new PearlListAdapter(activity, 0, List.of(app), android.R.layout.simple_list_item_1, false, 0);
		assertNotNull(adapter.getView(0, null, list(1)));
	}

	@Test
	public void theNetworkTypeOfADeviceWithoutMobileRadioOffWifi() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// null removes the mobile network entry, as on a device without a mobile radio.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("Unknown", DeviceUtils.getNetworkType(activity)[0]);
	}

	@Test
	public void removingAnAdWhileIteratingKeepsTheNextOne() {
		AdItem[] ads = { new AdItem(), new AdItem(), new AdItem() };
		PromoterIterator it = new PromoterIterator(List.of(ads));
		it.next();
		// Removing the first ad must leave ads[1] as the next one.
		it.remove();
		assertEquals(ads[1], it.next());
		assertEquals(ads[2], it.next());
	}

	private ListView list(int n) {
		// Lists 1 to 3 have view ids 6, 7 and 8.
		return (ListView) activity.findViewById(5 + n);
	}

	private View row(ListView list, int position) {
		// Builds a new row from the adapter, not the row shown on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(((AdItem) adapter.getItem(i)).title);
		}
		return titles;
	}

	private static List<Integer> reportedActions(String promoter) {
		List<Integer> actions = new ArrayList<Integer>();
		// Loops over a copy, so reports arriving in the meantime do not disturb the loop.
		for (JSONObject report : new ArrayList<JSONObject>(server.reports)) {
			JSONArray promoters = report.optJSONArray("promoters");
			// A report without a "promoters" array adds nothing.
			for (int i = 0; promoters != null && i < promoters.length(); i++) {
				JSONObject p = promoters.optJSONObject(i);
				if (promoter.equals(p.optString("promoter"))) {
					actions.add(p.optInt("action"));
				}
			}
		}
		return actions;
	}

	private static void idle() {
		// Runs the queued main-looper tasks, such as the flipper switch after a tab click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Fails with "timed out" after 10000 ms.
		assertTrue("timed out", StartApp.idleUntil(condition, 10000));
	}
}
