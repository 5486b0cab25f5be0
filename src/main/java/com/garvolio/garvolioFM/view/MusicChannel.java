/*
 * Shows a navigable tree of radio nodes from FMNodeInfoContainer in a single ListView. It swaps
 * between a homepage adapter that shows node names and a sub-level adapter that shows name,
 * description and icon. curNodeId and mNodeList hold the level on screen. Taps pass through
 * mChannelPageRefreshHandler: folder nodes ("f") either open their known children or request them
 * from the network, and other nodes request a song list and record a play-track id. Opening a
 * child level starts a looper thread whose PicHandler loads each icon from the disk cache or the
 * network and posts it back into the static fmNodeiconList.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.bean.FMChildNodeInfo;
import com.garvolio.garvolioFM.bean.FMNodeInfo;
import com.garvolio.garvolioFM.bean.FMNodeInfoContainer;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.model.GarvolioFM_ListModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.Constants.ASyncMessageId;
import com.garvolio.garvolioFM.util.Constants.DialogID;
import com.garvolio.garvolioFM.util.Constants.MTHdrMessageId;
import com.garvolio.garvolioFM.util.DMUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多米FM电台频道列表
 *
 */
public class MusicChannel extends FrameLayout {

	FMSongListContainer fMSongListContainer;
	private FMSubLevelListAdapter fMSubLevelListAdapter = null;

	private TextView channel_title = null;
	private RelativeLayout channel_title_layout = null;

	private ListView lv_main;
	/**
	 * True while the homepage adapter is shown; only changed through setOfficialPageHomePageFlag.
	 */
	public Boolean isShowHomePage = true;
	/**
	 * Id of the node whose children are listed; "homepage" stands for the top level.
	 */
	private String curNodeId = null;
	/**
	 * Backs both adapters; it is filled by lookups in the node map, one entry per child id.
	 */
	private ArrayList<FMNodeInfo> mNodeList;

	/** LayoutInflater to inflate view */
	private LayoutInflater mInflater;
	/**
	 * Static cache from node id to icon, shared by all instances; it is reset by init, filled by
	 * icon messages and read by the sub-level adapter.
	 */
	public static Map<String, Bitmap> fmNodeiconList = null;

	private static final String TAG = "MusicChannel";
    private Context context;

	/**
	 * None of the constructors inflates the layout, so init must run before any refresh method
	 * touches the views.
	 */
	public MusicChannel(Context context) {
		super(context);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		fMSongListContainer = FMSongListContainer.instance();
	}

	public MusicChannel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		fMSongListContainer = FMSongListContainer.instance();
	}

	public MusicChannel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		fMSongListContainer = FMSongListContainer.instance();
	}

	public void init() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.channel, this);

		lv_main = (ListView) findViewById(R.id.lv_main);
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Taps are passed to the handler with the row position in a Bundle, and all
				// navigation logic runs there.
				Message message = new Message();
				message.what = MTHdrMessageId.OFFICIAL_START_GET_NODEINFO;

				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				message.setData(bundle);

				mChannelPageRefreshHandler.sendMessage(message);
			}
		});

		channel_title_layout = (RelativeLayout) findViewById(R.id.channel_title_layout);
		channel_title_layout.setVisibility(View.GONE);
		channel_title_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBackToParentNodeListView();
			}
		});

		channel_title = (TextView) findViewById(R.id.channel_title);
		channel_title.setVisibility(View.GONE);
		// The view starts on the homepage, and the icon cache is emptied on each init.
		setOfficialPageHomePageFlag(true);
		if (fmNodeiconList == null) {
			fmNodeiconList = new HashMap<String, Bitmap>();
		} else {
			fmNodeiconList.clear();
		}
	}

	/**
	 * Sets the fields at once but posts the redraw, so the switch happens on the handler's looper
	 * afterwards.
	 */
	public void reflashContent(String nodeId, ArrayList<FMNodeInfo> childList) {
		this.curNodeId = nodeId;
		mNodeList = childList;

		// show specified page
		mChannelPageRefreshHandler
				.sendEmptyMessage(MTHdrMessageId.OFFICIAL_RADIO_LIST_REFRESH_CONTENT);
	}

	/**
	 * Applies the homepage straight away instead of posting a message, whatever nodeId holds.
	 */
	public void reflashChannelHomePage(String nodeId,
			ArrayList<FMNodeInfo> childList) {
		this.curNodeId = nodeId;
		mNodeList = childList;

		// show homepage
		channel_title.setVisibility(View.GONE);
		channel_title_layout.setVisibility(View.GONE);
		lv_main.setAdapter(homepageAdapter);
		homepageAdapter.notifyDataSetChanged();

		setOfficialPageHomePageFlag(true);
	}

	public Boolean isOfficialPageShowHomePage() {
		return isShowHomePage;
	}

	public void setOfficialPageHomePageFlag(Boolean flag) {
		this.isShowHomePage = flag;
	}

	private void goDownToChildNodeListView() {
		// The title changes only if curNodeId is in the node map; otherwise the earlier text
		// stays.
		FMNodeInfo nodeinfo = FMNodeInfoContainer.instance().getfMNodeInfoMap()
				.get(curNodeId);
		if (nodeinfo != null) {
			channel_title.setText(nodeinfo.getfMNodeName());
			channel_title_layout.setVisibility(View.VISIBLE);
			channel_title.setVisibility(View.VISIBLE);
		}

		// The adapter is created once and reused; it must exist before any icon message arrives,
		// which holds because the icon thread starts below.
		if (fMSubLevelListAdapter == null) {
			fMSubLevelListAdapter = new FMSubLevelListAdapter();
		}
		lv_main.setAdapter(fMSubLevelListAdapter);
		fMSubLevelListAdapter.notifyDataSetChanged();
		setOfficialPageHomePageFlag(false);
		// download the cover icons of FM radios
		RadioListIconThread radioIconThread = new RadioListIconThread("get radio list icons");
		PicHandler radioIconhandler = new PicHandler(radioIconThread.getLooper(),mNodeList);
		radioIconhandler.removeMessages(ASyncMessageId.MUSICCHANNEL_GET_RADIO_ICONS);
		radioIconhandler.obtainMessage(ASyncMessageId.MUSICCHANNEL_GET_RADIO_ICONS).sendToTarget();
	}

	public void goBackToParentNodeListView() {
		// Example: with homepage → A → B and B's children shown, B's parent is A, so A's children
		// are listed under nodeId A. If curNodeId is not in the map, nodeId stays "homepage" with
		// a null list, which shows an empty homepage.
		String nodeId = "homepage";
		ArrayList<FMNodeInfo> fmNodeList = null;

		// go back to upper level
		Map<String, FMNodeInfo> fmNodeMap = FMNodeInfoContainer.instance()
				.getfMNodeInfoMap();
		FMNodeInfo parentNodeInfo = fmNodeMap.get(curNodeId);
		if (parentNodeInfo != null) {
			nodeId = parentNodeInfo.getFmParentId();
			FMNodeInfo grandparents = fmNodeMap.get(nodeId);
			if (grandparents == null) {
				// An unknown parent id falls back to the "homepage" node's children.
				grandparents = fmNodeMap.get("homepage");
			}
			if (grandparents.getfMChildList() != null) {
				int size = grandparents.getfMChildList().size();
				if (size > 0) {
					fmNodeList = new ArrayList<FMNodeInfo>();
					for (int i = 0; i < size; i++) {
						String childId = grandparents.getfMChildList().get(i)
								.getFmNodeId();
						FMNodeInfo childNodeInfo = fmNodeMap.get(childId);
						fmNodeList.add(childNodeInfo);
					}
				}
			}
		}

		reflashContent(nodeId, fmNodeList);
	}

	/**
	 * Rows reuse their views through a ViewHolder tag; an icon not yet cached shows the default
	 * drawable until an icon message calls notifyDataSetChanged.
	 */
	private class FMSubLevelListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows zero rows.
			return (mNodeList != null) ? mNodeList.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return mNodeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.play_radio_row, null);

				holder = new ViewHolder();
				holder.mainText = (TextView) convertView
						.findViewById(R.id.radio_list_main_title);
				holder.viceText = (TextView) convertView
						.findViewById(R.id.radio_list_vice_title);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.radio_list_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FMNodeInfo nodeInfo = mNodeList.get(position);
			holder.mainText.setText(nodeInfo.getfMNodeName());
			holder.viceText.setText(nodeInfo.getFmNodeDesc());
			if ((fmNodeiconList != null)
					&& (fmNodeiconList.get(nodeInfo.getfMNodeId()) != null)) {
				holder.icon.setImageBitmap(fmNodeiconList.get(nodeInfo
						.getfMNodeId()));
			} else {
				holder.icon.setImageResource(R.drawable.radio_default_album);
			}
			return convertView;
		}

		class ViewHolder {
			TextView mainText;
			TextView viceText;
			ImageView icon;
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this view; PicHandler posts to it from the icon thread.
	 */
	private Handler mChannelPageRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTHdrMessageId.OFFICIAL_START_GET_NODEINFO: {
				// Every tap is ignored while offline, apart from showing the network-settings
				// dialog.
				if (!NetWork.isNetworkerConnect(context)) {
					DMUtil.PopUpCheckNetWorkSettingDialog(context);
					break;
				}
				int position = msg.getData().getInt("position");

				FMNodeInfo curNodeInfo = mNodeList
						.get(position);

				// Type "f" is treated as a folder: if its child list is known and non-empty it
				// opens locally, otherwise the children are requested from the network.
				if (curNodeInfo.getFmNodeType().equals("f")) {
					Map<String, FMNodeInfo> fmNodeMap = FMNodeInfoContainer
							.instance().getfMNodeInfoMap();
					ArrayList<FMChildNodeInfo> childList = curNodeInfo
							.getfMChildList();
					if (childList != null) {
						int size = childList.size();
						if (size > 0) {
							ArrayList<FMNodeInfo> fmNodeList = new ArrayList<FMNodeInfo>();
							for (int i = 0; i < size; i++) {
								String childId = childList.get(i).getFmNodeId();
								FMNodeInfo childNodeInfo = fmNodeMap
										.get(childId);
								fmNodeList.add(childNodeInfo);
							}
							reflashContent(curNodeInfo.getfMNodeId(), fmNodeList);
							break;
						}
					}

					// The total child count must be a decimal string, or parseInt throws; "25" is
					// passed on as 25.
					String count = curNodeInfo.getfMChildTotalCount();
					int counti = Integer.parseInt(count);
					((Activity) context).showDialog(DialogID.MUSICCHANNEL_GET_LISTNODE_TIPS);
					GarvolioFM_ListModel.requestListInfo(context,
							curNodeInfo.getfMNodeId(), 1, 0, counti);
				} else {
					
					/*判断网络状态*/	
				if (NetWork.isNetworkerConnect(context)){ 
					// When not on Wi-Fi and the Wi-Fi-only setting is on, the limit dialog is
					// shown and no song list is requested.
					if (!NetWork.isWifiNetConnect(context) && (SystemConfig.isWifiOnly(context))) {
				    		// 当前无WIFI网络且设置了仅WIFI网络使用
				    		DMUtil.PopUpCheckWifiOnlyLimitNetUseDialog(context);
				    		break;
				    }
				}
		
					((Activity) context).showDialog(DialogID.MUSICCHANNEL_GET_SONGLIST_TIPS);
					
					// The parent id goes into the song-list request along with the radio id.
					String zid = curNodeInfo.getFmParentId();
					String radioId = curNodeInfo.getfMNodeId();
					GarvolioFM_ListModel.requestFMRadioInfoSongList(context, zid, radioId, 0, 1, 30);
					
					// Example: zid "12" and radioId "345" give the track id "FM2.12.345".
					StringBuffer sb1 = new StringBuffer();
					sb1.append("FM2");
					sb1.append(".");
					sb1.append(zid);
					sb1.append(".");
					sb1.append(radioId);
					String radioTrack =sb1.toString();
					SystemConfig.setRadioPlayTrackIds(context, radioTrack);
				}
			}

				break;
			case MTHdrMessageId.OFFICIAL_RADIO_LIST_REFRESH_CONTENT:
				// "homepage" brings back the homepage adapter; any other id shows the title bar
				// and opens the child list.
				if (curNodeId.equals("homepage")) {
					channel_title.setVisibility(View.GONE);
					channel_title_layout.setVisibility(View.GONE);
					lv_main.setAdapter(homepageAdapter);
					homepageAdapter.notifyDataSetChanged();

					setOfficialPageHomePageFlag(true);
				} else {
					channel_title.setVisibility(View.VISIBLE);
					channel_title_layout.setVisibility(View.VISIBLE);
					setOfficialPageHomePageFlag(false);
					goDownToChildNodeListView();
				}
				break;
			case MTHdrMessageId.MUSICCHANNEL_RADIO_FRESH_ICONS:
				
				String nodeId = msg.getData().getString("nodeId");
				// Stores the icon under its node id and redraws the sub-level list, which then
				// picks it up from the cache.
				fmNodeiconList.put(nodeId, (Bitmap) msg.obj);
				fMSubLevelListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * getItem returns the position rather than the node, and every row shows the same jump icon.
	 */
	private BaseAdapter homepageAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return (mNodeList != null) ? mNodeList.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.play_main_row, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.tv_main_title);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.goto_radiolist_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FMNodeInfo nodeInfo = mNodeList.get(position);
			holder.icon.setImageResource(R.drawable.radio_jump);
			holder.text.setText(nodeInfo.getfMNodeName());
			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView icon;
		}
	};
	
	/**子线程获取FM电台列表的图标
	 */
	public class RadioListIconThread implements Runnable {
		
        /**
         * Published by the worker thread and read by the constructor's thread, both under mLock.
         */
        private Looper mLooper;

        private final Object mLock = new Object();

        /**
         * Starts the worker at maximum priority, then blocks until run() has prepared its Looper,
         * so getLooper never returns null after construction. The loop repeats the wait after a
         * wakeup or an ignored interrupt.
         */
        public RadioListIconThread(String name) {
            Thread t = new Thread(null, this, name);
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
            synchronized (mLock) {
                while (mLooper == null) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

        public Looper getLooper() {
            return mLooper;
        }

        public void run() {
            synchronized (mLock) {
                // The looper is prepared and published inside the lock, so the waiting constructor
                // sees it as soon as it is notified.
                Looper.prepare();
                mLooper = Looper.myLooper();
                mLock.notifyAll();
            }
            // Blocks here handling PicHandler messages until its looper is quit.
            Looper.loop();
        }
    }
	
	/**
	 * Runs on a RadioListIconThread looper and loads icons for the list it was given.
	 */
	public class PicHandler extends Handler {
        
		List<FMNodeInfo> radioList;
		public PicHandler(Looper looper, List<FMNodeInfo> radioList) {
            super(looper);
    		this.radioList = radioList;
        }
		
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case ASyncMessageId.MUSICCHANNEL_GET_RADIO_ICONS: {
                Bitmap bitmap;
                if (radioList != null) {
                	//get icon in the given size
        			int width = DMUtil.getWindowswidth(context);
        			for(int i = 0; i < radioList.size(); i++){
        				try {
        					// Cached icons are stored under the MD5 of their URL, so a file that
        					// exists is decoded locally and nothing is fetched.
        					String path = Preferences.radiolistIconPath
        							+ "/" + DMUtil.getMd5(radioList.get(i).getfMNodeIconUrl());
        					File file = new File(path);
        					
        					// get remote picture
        					if (!file.exists()) {
        						String url = radioList.get(i).getfMNodeIconUrl();
        						String iconUrl = ListDataResolver.instance(context).getIconUrl(context, url, width);
        						
        						bitmap = NetWork.getRemoteBitMap(iconUrl,
        								context, false, radioList.get(i).getfMNodeIconUrl());
        					} else {
        						//decode file to bitmap
        						bitmap = BitmapFactory.decodeFile(path);
        					}
        					
        					// A null bitmap is skipped; each loaded icon is sent as its own
        					// message tagged with its node id.
        					if (null != bitmap) {
        						Bundle  bundle = new Bundle();
        						bundle.putString("nodeId", radioList.get(i).getfMNodeId());
        						Message msg2 = new Message();
        						msg2.what = MTHdrMessageId.MUSICCHANNEL_RADIO_FRESH_ICONS;
        						msg2.obj = bitmap;
        						msg2.setData(bundle);
        						mChannelPageRefreshHandler.sendMessage(msg2);
							}
        				} catch (IOException e) {
        					e.printStackTrace();
        				}
        			}
				}
                // Quits the looper after one pass, so each thread serves a single request and then
                // ends.
                getLooper().quit();
                break;
            }
        	}
        }
    }
}
