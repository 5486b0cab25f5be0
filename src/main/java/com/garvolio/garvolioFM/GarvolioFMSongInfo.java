package com.garvolio.garvolioFM;

import java.io.IOException;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.garvolioFM.bean.FMSongExpandInfo;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.DMUtil;

/**
 * 歌手和专辑信息: opened by the play page's info button with extra "expandinfo" = Bundle{"info":
 * FMSongExpandInfo}. Two tabs show the singer and the album, each with its picture.
 */
public class GarvolioFMSongInfo extends Activity implements View.OnClickListener {
	private View singerPage;
	private View albumPage;
	private BroadcastReceiver mQuitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playviewinfo);
		singerPage = findViewById(R.id.songinfo_singer_layout);
		albumPage = findViewById(R.id.songinfo_album_page);
		findViewById(R.id.songinfo_tab_title_singer).setOnClickListener(this);
		findViewById(R.id.songinfo_tab_title_album).setOnClickListener(this);
		findViewById(R.id.btn_playviewinfo_back).setOnClickListener(this);

		// A missing bundle or entry falls back to an empty info, so both pages show their
		// placeholders instead of failing.
		FMSongExpandInfo info = null;
		Bundle bundle = getIntent().getBundleExtra("expandinfo");
		if (bundle != null) {
			info = (FMSongExpandInfo) bundle.getSerializable("info");
		}
		if (info == null) {
			info = new FMSongExpandInfo();
		}
		showInfo(R.id.tv_singerinfo_name, info.getSingername(), R.id.tv_singerinfo_description,
				info.getSingerdescription());
		showInfo(R.id.tv_albuminfo_name, info.getAlbumname(), R.id.tv_albuminfo_description,
				info.getAlbumdescription());
		loadImage(info.getSingerimg(), R.id.songinfo_singer_img, R.id.singer_img_processbar);
		loadImage(info.getAlbumimg(), R.id.songinfo_album_img, R.id.album_img_processbar);

		// Both the app-quit and the activity-quit broadcasts close this screen.
		mQuitReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.DUOMIFM_QUIT_APP);
		filter.addAction(Constants.DUOMIFM_QUIT_ACTIVITY);
		registerReceiver(mQuitReceiver, filter);
	}

	/**
	 * An empty name shows the yetinfo string; an empty description shows nothing.
	 */
	private void showInfo(int nameId, String name, int descId, String desc) {
		((TextView) findViewById(nameId)).setText(DMUtil.isEmpty(name) ? getString(R.string.yetinfo) : name);
		((TextView) findViewById(descId)).setText(DMUtil.isEmpty(desc) ? "" : desc);
	}

	/** Fetches a picture off the UI thread; the progress bar shows until it is done. */
	private void loadImage(final String imgUrl, int imageId, int barId) {
		final ImageView image = (ImageView) findViewById(imageId);
		final View bar = findViewById(barId);
		// With no URL the layout's own picture stays and the bar is hidden at once; no thread
		// starts.
		if (DMUtil.isEmpty(imgUrl)) {
			bar.setVisibility(View.GONE);
			return;
		}
		final Context context = this;
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					// The picture's URL is asked for at the screen's width in pixels.
					String url = ListDataResolver.instance(context).getSongInfoIconUrl(context, imgUrl,
							DMUtil.getWindowswidth(context));
					bitmap = NetWork.getRemoteBitMap(url, context, false, imgUrl);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				// Views may be touched only on the UI thread, hence the hand-off.
				runOnUiThread(new Runnable() {
					public void run() {
						if (result != null) {
							image.setImageBitmap(result);
						}
						bar.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.songinfo_tab_title_singer:
			singerPage.setVisibility(View.VISIBLE);
			albumPage.setVisibility(View.GONE);
			break;
		case R.id.songinfo_tab_title_album:
			singerPage.setVisibility(View.GONE);
			albumPage.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_playviewinfo_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; a receiver left registered leaks this activity.
		unregisterReceiver(mQuitReceiver);
	}
}
