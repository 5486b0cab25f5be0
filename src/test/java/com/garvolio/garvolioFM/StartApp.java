package com.garvolio.garvolioFM;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.garvolioFM.bean.FMListDetailContainer;
import com.garvolio.garvolioFM.bean.FMNodeInfoContainer;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.media.MediaService;
import com.garvolio.garvolioFM.media.Player;

import stubs.radio.RadioServer;

/**
 * The README's start: launches GarvolioFM in Robolectric as Android would, with the radio-service
 * stand-in running, waits for the welcome flow, prints the texts on screen and writes
 * target/start.png. Its name does not end in Test, so the normal suite leaves it out; the UI
 * tests use its host helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server take any free port; serviceUrl() and port() report the one it
		// got.
		RadioServer server = RadioServer.start(0, RadioServer.DATA);
		// Set before launch() so that every request the app makes from its first screen goes to
		// this server.
		System.setProperty("garvolio.server", server.serviceUrl());
		System.out.println("== radio-service stand-in at " + server.serviceUrl());
		GarvolioFM activity = launch();
		// page stays -1 (newProcess sets it so) until the welcome flow ends; on timeout the texts
		// and screen are still written, to show where the flow stopped.
		boolean done = idleUntil(() -> GarvolioFM.page != -1, 20000);
		System.out.println(done ? "== channel homepage shown" : "== welcome flow did not finish");
		System.out.println(texts(activity.getWindow().getDecorView(), new StringBuilder()));
		System.out.println("== screen written to " + png(activity, "target/start.png"));
		server.stop();
	}

	/**
	 * The host's part: the service Android would create and bind, permissions a user grants,
	 * media info, and the free space a device has.
	 */
	public static GarvolioFM launch() {
		Application app = RuntimeEnvironment.getApplication();
		// 100000 blocks, 50000 free and available, so the app's free-space checks pass.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Every media source reports a length of 180000 ms (three minutes) and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		// Robolectric does not create a service on bindService; this hands the app the binder of
		// the one built above.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaService.class), service.onBind(null));
		GarvolioFMApplication.applictionRuning = false;
		// setup() runs the activity through create, start, resume and visible, as a launch would.
		return Robolectric.buildActivity(GarvolioFM.class).setup().get();
	}

	/**
	 * Android copies a broadcast's Intent as it is sent; Robolectric hands the object itself to the
	 * receivers later, so a sender that reuses one Intent would overwrite a broadcast not yet
	 * delivered. The host copies it here, as Android does (robolectric.properties names it).
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class Broadcasts extends ShadowContextImpl {
		@Implementation
		protected void sendBroadcast(Intent intent) {
			// The copy is made before super, so a later change to the sender's Intent cannot reach
			// a queued broadcast.
			super.sendBroadcast(new Intent(intent));
		}
	}

	/**
	 * Each test stands for a new process: the app's statics start empty, and the request threads of
	 * the last test go, whose loopers Robolectric would otherwise keep waking.
	 */
	public static void newProcess() throws Exception {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// The main looper must never be quit: Robolectric runs every test on it.
			if (looper != Looper.getMainLooper() && !"queued-work-looper".equals(looper.getThread().getName())) { // preferences' writer stays
				looper.quit();
			}
		}
		FMNodeInfoContainer.instance().getfMNodeInfoMap().clear();
		FMSongListContainer.instance().getfMSongListMap().clear();
		FMListDetailContainer.instance().getfMListDetailInfoMap().clear();
		GarvolioFM.page = -1;
		MediaService.songList.clear();
		Player.mediaPlayer = null;
		// The static singleton holds the first Application it was given; clearing it makes the
		// next instance() use this test's one.
		Field resolver = ListDataResolver.class.getDeclaredField("listDataResolver"); // keeps the first context
		resolver.setAccessible(true);
		resolver.set(null, null);
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// The deadline is wall-clock time because the work being waited on runs on real threads.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idle first, so results those threads posted to the main looper are handled before
			// the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Gives the worker threads time to post more work before the next idle.
			Thread.sleep(50);
		}
	}

	/** The texts of the visible TextViews (buttons too), one a line. */
	public static StringBuilder texts(View v, StringBuilder out) {
		// A hidden or gone view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
		return out;
	}

	/**
	 * Lays the window out at a fixed 320x480 and writes it as PNG; the path is relative to the
	 * working directory, and its folder must exist or FileOutputStream throws.
	 */
	public static String png(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = 320, h = 480;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}
