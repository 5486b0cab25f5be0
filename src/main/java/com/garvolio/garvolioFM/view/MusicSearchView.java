/*
 * Implements a search page: init inflates the layout and wires a search button and a result list,
 * and must run before the other methods because they use the views and adapter it creates. A
 * search checks the input and the network, clears earlier results, shows a wait dialog and asks
 * the search model for results. setSongs supplies results and refresh shows them, then posts
 * RADIO_SEARCH_INIT_ICONS so the handler sizes an icon array and starts a thread. That thread
 * loads each icon from a cached file or the network and posts it back with its position. Tapping a
 * row records that channel, requests its song list and stores a track id.
 */
package com.garvolio.garvolioFM.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.bean.FMListDetailContainer;
import com.garvolio.garvolioFM.bean.FMListDetailInfo;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.model.GarvolioFM_ListModel;
import com.garvolio.garvolioFM.model.GarvolioFM_SearchModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.Constants.DialogID;
import com.garvolio.garvolioFM.util.Constants.MTHdrMessageId;
import com.garvolio.garvolioFM.util.DMUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class MusicSearchView extends FrameLayout {
	private static String TAG = "MusicSearchView";
	/**
	 * Read by the adapter, the handler and the row click listener by position; null until
	 * setSongs, and cleared in place by reinitSearchContentLayout.
	 */
	public ArrayList<FMListDetailInfo> songs = null;
	private Button btn_search_search;
	private EditText et_search_input;
	private ListView lv_search_result;
	private SongSearchAdapter songsearchadapter;
	private View hotkeyLayout = null;
	private ImageView search_result_empty = null;
	private Context context;
	private Thread refreshThread = null;
	/**
	 * Indexed by the same positions as songs; null until the first RADIO_SEARCH_INIT_ICONS, and
	 * while it is null or too short, rows show the default album art.
	 */
	private Bitmap[] fmListDetailInfoiconList;
	// The songs the icon loader reads: a copy made on the UI thread when the loader starts.
	private ArrayList<FMListDetailInfo> iconSongs = null;
	private final static int MUSIC_COUNT = 12; // 一次读取多少条记录
	/**
	 * Set when a row opens a channel, so the next reinitSearchContentLayout keeps the current
	 * list; that call then resets it.
	 */
	private boolean isClick;
	public static final String CONTENT = "content";
	public Runnable refresh_icon = new Runnable() {

		@Override
		public void run() {
			// The looper is quit before Looper.loop(), so the thread ends after fetching icons.
			Looper.prepare();
			Bitmap bitmap = null;
			// Screen width, passed to getIconUrl together with each song's icon URL.
			int w = DMUtil.getWindowswidth(context);
			// Reads its own copy of the songs, which the UI thread neither clears nor replaces.
			ArrayList<FMListDetailInfo> songs = iconSongs;
			for (int i = 0; i < songs.size(); i++) {
				try {
					String iconUrl = ListDataResolver.instance(context)
							.getIconUrl(context,
									songs.get(i).getFMDetailIconUrl(), w);
					// The cache file is named by the MD5 of the song's icon URL, so the same URL
					// maps to the same file across searches and is decoded locally instead of
					// fetched again.
					String path = Preferences.radiolistIconPath
							+ "/"
							+ DMUtil.getMd5(songs.get(i).getFMDetailIconUrl());
					File file = new File(path);
					if (!file.exists()) {
						bitmap = NetWork.getRemoteBitMap(iconUrl, context,
								false,
								songs.get(i).getFMDetailIconUrl());
					} else {
						bitmap = BitmapFactory.decodeFile(path);
					}
					// A null bitmap is not posted, so that row keeps the default album art.
					if (bitmap != null) {
						Bundle bundle = new Bundle();
						// The position travels with the bitmap so the handler can put it in the
						// matching slot.
						bundle.putInt("position", i);
						Message msg = new Message();
						msg.what = MTHdrMessageId.RADIO_SEARCH_FRESH_ICONS;
						msg.obj = bitmap;
						msg.setData(bundle);
						mSearchPageRefreshHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Looper.myLooper().quit();
			Looper.loop();
		}

	};

	/**
	 * Built with the no-argument constructor, this handler runs on the looper of the thread that
	 * constructs the view, so bitmaps from the loader thread are stored and shown there.
	 */
	private Handler mSearchPageRefreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MTHdrMessageId.RADIO_SEARCH_FRESH_ICONS:// 异步加载专辑图片

				Bundle bundle = msg.getData();
				int index = bundle.getInt("position");
				// Drops results whose position no longer exists because the list shrank after the
				// fetch began, or that lie past the icon array, which RADIO_SEARCH_INIT_ICONS resizes later.
				if (songs != null && index < songs.size()
						&& index < fmListDetailInfoiconList.length) {
					fmListDetailInfoiconList[index] = (Bitmap) msg.obj;
					// Redraws the rows so the new bitmap appears.
					songsearchadapter.notifyDataSetChanged();

				}

				break;

			case MTHdrMessageId.RADIO_SEARCH_INIT_ICONS:
				// RADIO_SEARCH_INIT_ICONS allocates a fresh icon array sized to the current list and restarts
				// the loader, so stale bitmaps from an earlier search are never reused.
				fmListDetailInfoiconList = null;
				fmListDetailInfoiconList = new Bitmap[songs.size()];
				iconSongs = new ArrayList<FMListDetailInfo>(songs);
				// Interrupts any earlier loader before the new one starts.
				if (refreshThread != null)
					refreshThread.interrupt();
				refreshThread = null;
				refreshThread = new Thread(refresh_icon);
				refreshThread.start();
				break;
			}
		};
	};

	public MusicSearchView(Context context) {
		super(context);
		this.context = context;
	}

	public MusicSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MusicSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Replaces the list reference and redraws; icons are not reloaded until refresh posts
	 * RADIO_SEARCH_INIT_ICONS.
	 */
	public void setSongs(ArrayList<FMListDetailInfo> songs) {
		this.songs = songs;
		songsearchadapter.notifyDataSetChanged();
		if (refreshThread != null)
			refreshThread.interrupt();
	}

	/**
	 * 初始化搜索页面 布局及各组件
	 */
	public void init() {
		// Creates the views and the adapter that every other method uses.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.search, this);
		btn_search_search = (Button) findViewById(R.id.btn_search_search);
		et_search_input = (EditText) findViewById(R.id.et_search_search);
		lv_search_result = (ListView) findViewById(R.id.lv_search_result);
		// Until results arrive, the hotkey layout is shown instead of the list.
		lv_search_result.setVisibility(View.GONE);
		hotkeyLayout = this.findViewById(R.id.search_hotkey_layout);
		hotkeyLayout.setVisibility(View.VISIBLE);
		

		search_result_empty = (ImageView) findViewById(R.id.search_result_empty);
		search_result_empty.setVisibility(View.GONE);
		// The adapter is attached to the list only in refresh.
		songsearchadapter = new SongSearchAdapter();

		lv_search_result
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(((Activity) context)
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						// Offline shows the network settings dialog; mobile data with the
						// Wi-Fi-only setting on shows the Wi-Fi-only dialog; otherwise the channel
						// is opened.
						if (!NetWork.isNetworkerConnect(context))// 网络不可用
							DMUtil.PopUpCheckNetWorkSettingDialog(context);
						else if (NetWork.isNetworkerConnect(context)
								&& !NetWork.isWifiNetConnect(context)
								&& SystemConfig.isWifiOnly(context))// 仅wifi限制枚举
							DMUtil.PopUpCheckWifiOnlyLimitNetUseDialog(context);
						else {
							((Activity) context).showDialog(DialogID.MUSICCHANNEL_GET_SONGLIST_TIPS);
							FMListDetailContainer fMListDetailContainer = FMListDetailContainer
									.instance();
							Map<String, FMListDetailInfo> fMListDetailInfoMap = fMListDetailContainer
									.getfMListDetailInfoMap();
							// Stores the song in the shared container map under its detail id,
							// replacing any earlier entry with the same id.
							fMListDetailInfoMap.put(
									songs.get(position).getFMDetailId(),
									songs.get(position));
							String zid = "202";
							GarvolioFM_ListModel.requestFMRadioInfoSongList(
									context, zid, songs.get(position)
											.getFMDetailId(), 0, 1, MUSIC_COUNT);

							// Position is made 1-based: a song with id "abc" at position 2 gives
							// "FM3.202.abc:3".
							String radioTrack = new StringBuffer().append("FM3")
									.append(".").append(zid).append(".")
									.append(songs.get(position).getFMDetailId())
									.append(":").append(position + 1).toString();
							SystemConfig.setRadioPlayTrackIds(context,
									radioTrack);
							if (refreshThread != null) {
								refreshThread.interrupt();
							}
							// Keeps the current list through the next reinitSearchContentLayout.
							isClick = true;
						}
					}
				});
		btn_search_search.setClickable(true);
		btn_search_search.setEnabled(true);
		btn_search_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input only shows a toast; no request is sent.
				if (et_search_input.getText() == null
						|| et_search_input.getText().toString().trim()
								.equals("")) {

					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.music_search_key_empty),
							Toast.LENGTH_SHORT).show();
				} else {
					if (NetWork.isNetworkerConnect(context)) {

						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(((Activity) context)
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						// Clears the previous results before the new request, unless a row was
						// just opened.
						reinitSearchContentLayout();

						// The button stays disabled until reinitSearchContentLayout or refresh
						// enables it again, so no second request starts while one is pending.
						btn_search_search.setClickable(false);
						btn_search_search.setEnabled(false);
						((Activity) context).showDialog(DialogID.MUSICSEARCH_GET_SONGLIT_TIPS);
						GarvolioFM_SearchModel.requestReadioSearch(context,
								et_search_input.getText().toString());
					} else {
						DMUtil.PopUpCheckNetWorkSettingDialog(context);
					}
				}
			}
		});
	}

	/**
	 * Stops the icon loader and, unless a row was just opened, empties the same list object that
	 * setSongs received and brings back the hotkey layout; in every case it re-enables the button
	 * and resets isClick.
	 */
	public void reinitSearchContentLayout() {
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		if (songs != null && !isClick) {
			songs.clear();
			songsearchadapter.notifyDataSetChanged();
			lv_search_result.setVisibility(View.GONE);
			hotkeyLayout.setVisibility(View.VISIBLE);
			search_result_empty.setVisibility(View.GONE);
		}
		btn_search_search.setClickable(true);
		btn_search_search.setEnabled(true);
		isClick = false;
	}

	public void refresh() {
		btn_search_search.setClickable(true);
		btn_search_search.setEnabled(true);
		// A null or empty result shows the empty-result image and leaves the list as it is.
		if (songs == null || songs.size() == 0) {
			search_result_empty.setVisibility(View.VISIBLE);
		} else {
			hotkeyLayout.setVisibility(View.GONE);
			search_result_empty.setVisibility(View.GONE);
			lv_search_result.setVisibility(View.VISIBLE);
			lv_search_result.setAdapter(songsearchadapter);
			songsearchadapter.notifyDataSetChanged();
			if (refreshThread != null) {
				refreshThread.interrupt();
			}
			// Removes any pending init message first, so only one is queued and only one loader
			// starts.
			mSearchPageRefreshHandler.removeMessages(MTHdrMessageId.RADIO_SEARCH_INIT_ICONS);
			mSearchPageRefreshHandler
					.sendEmptyMessage(MTHdrMessageId.RADIO_SEARCH_INIT_ICONS);
		}
	}

	/**
	 * getItem and getItemId return placeholders; the click listener and getView read songs
	 * directly by position.
	 */
	private class SongSearchAdapter extends BaseAdapter {
		/**
		 * Holds the holder of the row most recently bound.
		 */
		private ViewHolder vh;

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		class ViewHolder {
			public TextView tv;
			public ImageView iv;
		}

		@Override
		public int getCount() {
			return songs == null ? 0 : songs.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row view is inflated once and then reused through its tag.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater
						.inflate(R.layout.song_search_row, null);
				vh = new ViewHolder();
				vh.tv = (TextView) convertView.findViewById(R.id.tv_search_name);
				vh.iv = (ImageView) convertView
						.findViewById(R.id.iv_search_display);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv.setText(songs.get(position).getFMDetailName());
			// Default art is shown when the array is null, shorter than the position, the song's
			// icon URL is empty, or the slot is still null; for example, with a 5-slot array,
			// position 7 gets the default.
			if (fmListDetailInfoiconList != null) {

				if (fmListDetailInfoiconList.length > position
						&& !songs.get(position).getFMDetailIconUrl()
								.equals("")) {
					if (fmListDetailInfoiconList[position] != null) {
						vh.iv.setImageBitmap(fmListDetailInfoiconList[position]);
					} else
						vh.iv.setImageBitmap(BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.radio_default_album));
				} else {
					vh.iv.setImageBitmap(BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.radio_default_album));
				}

			} else
				vh.iv.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.radio_default_album));
			return convertView;
		}
	}

}
