/*
 * Bottom menu bar that switches the app among four pages. Tapping a tab highlights its icon and
 * shows its background marker. For the play, channels and search tabs it also flips the shared
 * ViewFlipper to that page and stores the page in GarvolioFM.page, while the my-page tab only
 * sends a broadcast. setViewFlipper and setMusicPlayView must be called before the play or search
 * tab is tapped, because onClick uses both.
 */
package com.garvolio.garvolioFM.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.garvolio.garvolioFM.GarvolioFM;
import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.util.Constants;

import java.util.List;

/**
 * Bottom bar with four tabs: play, my page, channels and search. Index i in imgs, imgs_bg,
 * imgs_normal and imgs_selected always refers to the same tab.
 */
public class MusicMenuBar extends LinearLayout implements View.OnClickListener {
 
	/**
	 * A tab counts as selected when its imgs_bg entry is VISIBLE, and onClick uses this to ignore
	 * taps on the current tab.
	 */
	private ImageView[] imgs = new ImageView[4];
	private ImageView[] imgs_bg = new ImageView[4];
	/**
	 * imgs_normal holds the normal icons and imgs_selected the highlighted icons, in the same tab
	 * order.
	 */
	private int[] imgs_normal = { R.drawable.radio_listen,
			R.drawable.radio_i,
			R.drawable.radio_channels,
			R.drawable.radio_search };

	private int[] imgs_selected = { R.drawable.radio_listen_f,
			R.drawable.radio_i_f,
			R.drawable.radio_channels_f,
			R.drawable.radio_search_f };
	private ViewFlipper vf;
	private List<View> vfview;
	private Context context;
	private MusicPlayView mpv;

	
	public MusicMenuBar(Context context) {
		super(context);

		this.context=context;
	}

	public MusicMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only this constructor inflates the layout and wires the tabs; init runs before context
		// is assigned, so it uses the parameter.
		init(context);
		this.context=context;
	}

	public void setMusicPlayView(MusicPlayView mpv)
	{
		this.mpv=mpv;
	}
	
	/**
	 * Selects a tab from code without changing the page, and ignores positions outside 0 to 3. For
	 * example, selectMenuItem(1) highlights tab 1, shows only imgs_bg[1] and restores the normal
	 * icon on tabs 0, 2 and 3.
	 */
	public void selectMenuItem(int position)
	{			
		if (position<4&&position>=0)
		{
			imgs[position].setBackgroundDrawable(getResources().getDrawable(imgs_selected[position]));

			for (int i = 0; i < 4; i++) {
				imgs_bg[i].setVisibility(View.GONE);
				if (i == position) {
					imgs_bg[i].setVisibility(View.VISIBLE);
				}else
				{
					imgs[i].setBackgroundResource(imgs_normal[i]);
				}
			}
		}
	}
	
	
	public void setViewFlipper(ViewFlipper vf) {
		this.vf = vf;
	}

	public void setViews(List<View> views) {
		this.vfview = views;
	}

	@Override
	public void onClick(View v) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Each case first checks its tab's marker, so a tap on the already selected tab does
		// nothing.
		switch (v.getId()) {
		
		case R.id.playview:
			// The play tab shows page 0, sets the volume bar to the current music stream volume,
			// and records page 0 in GarvolioFM.page.
			if (imgs_bg[0].getVisibility() != View.VISIBLE) {
				imgs[0].setBackgroundResource(imgs_selected[0]);
				// select for background color
				select(0);

				vf.setDisplayedChild(0);

				// 音量调节
				mpv.sb_playview_process.setProgress(((AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE))
						.getStreamVolume(AudioManager.STREAM_MUSIC));

				mpv.sb_playview_process.postInvalidate();

				// 进入播放界面时不显示播放按钮
				mpv.setPlayButtonGone();
				mpv.postInvalidate();
				GarvolioFM.page = 0;
			}

			break;

		// This tab only sends the broadcast, so vf and GarvolioFM.page are left unchanged here.
		case R.id.my:
			if (imgs_bg[1].getVisibility() != View.VISIBLE) {
				imgs[1].setBackgroundResource(imgs_selected[1]);
				// select for background color
				select(1);
				
				// 跳转到我的私人电台
				Intent intent = new Intent(Constants.COMMON_JUMPTO_MYPRIVATEPAGE);
				context.sendBroadcast(intent);
			}
			break;

		case R.id.channel:
			if (imgs_bg[2].getVisibility() != View.VISIBLE) {
				imgs[2].setBackgroundResource(imgs_selected[2]);
				// select for background color
				select(2);

				vf.setDisplayedChild(2);
				GarvolioFM.page = 2;
			}
			break;

		case R.id.search:
			if (imgs_bg[3].getVisibility() != View.VISIBLE) {
				imgs[3].setBackgroundResource(imgs_selected[3]);
				// select for background color
				select(3);
				// 执行初始化操作
				MusicSearchView msv = (MusicSearchView) vf
						.getChildAt(3);
				msv.reinitSearchContentLayout();
				vf.setDisplayedChild(3);
				GarvolioFM.page = 3;
			}
			break;
		}
	}

	/**
	 * Performs the same marker and icon reset as selectMenuItem but without the range check, and
	 * leaves the selected icon to the caller, which sets it first.
	 */
	private void select(int position) {
		for (int i = 0; i < 4; i++) {
			imgs_bg[i].setVisibility(View.GONE);
			if (i == position) {
				imgs_bg[i].setVisibility(View.VISIBLE);
			}else
			{
				imgs[i].setBackgroundResource(imgs_normal[i]);
			}
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.menubar, this);

		imgs[0] = (ImageView) findViewById(R.id.playview);
		imgs[1] = (ImageView) findViewById(R.id.my);
		imgs[2] = (ImageView) findViewById(R.id.channel);
		imgs[3] = (ImageView) findViewById(R.id.search);

		imgs_bg[0] = (ImageView) findViewById(R.id.playview_bg);
		imgs_bg[0].setVisibility(View.GONE);
		
		imgs_bg[1] = (ImageView) findViewById(R.id.my_bg);
		imgs_bg[1].setVisibility(View.GONE);

		imgs_bg[2] = (ImageView) findViewById(R.id.channel_bg);
		// The channels tab, index 2, starts selected, which matches the highlighted icon set
		// below.
		imgs_bg[2].setVisibility(View.VISIBLE);

		imgs_bg[3] = (ImageView) findViewById(R.id.search_bg);
		imgs_bg[3].setVisibility(View.GONE);

		imgs[2].setBackgroundResource(imgs_selected[2]);

		imgs[0].setOnClickListener(this);
		imgs[1].setOnClickListener(this);
		imgs[2].setOnClickListener(this);
		imgs[3].setOnClickListener(this);
	}
}
