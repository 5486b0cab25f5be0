/*
 * Shows the user's recently played stations as a list with icons, along with login and register
 * buttons for when no user is signed in. init() must run first, because it inflates the layout,
 * looks up the views and wires the listeners that the other methods use. setList() installs a
 * station list, clears the shared static icon cache and starts a background looper thread. On that
 * thread a handler loads each icon and posts it to mHistoryPageRefreshHandler on the UI thread,
 * which appends it to recentIconList and redraws through the adapter. Row taps and the long-press
 * Play item also go through that handler, which requests the station's song list and saves the
 * current track id.
 */
package com.garvolio.garvolioFM.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.garvolioFM.GarvolioFM_ReLogin;
import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.bean.FMListDetailInfo;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.SystemStru;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.db.LoveListResolver;
import com.garvolio.garvolioFM.db.UserData;
import com.garvolio.garvolioFM.model.GarvolioFM_ListModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.Constants.ASyncMessageId;
import com.garvolio.garvolioFM.util.Constants.CustomDialogId;
import com.garvolio.garvolioFM.util.Constants.DialogID;
import com.garvolio.garvolioFM.util.Constants.MTHdrMessageId;
import com.garvolio.garvolioFM.util.DMUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicHistoryView extends FrameLayout {

	private static final String TAG = "MusicHistoryView";

	private LayoutInflater mInflater;
	private Context context;
	private TextView userName = null;
	private Button register_btn = null;
	private Button login_btn = null;
	// 我的私人电台
	private Button listen_myprivate_btn = null;

	/**
	 * Stations shown by the adapter, replaced wholesale by setList(); while it is null, getCount()
	 * reports zero rows.
	 */
	private ArrayList<FMListDetailInfo> recentList;
	private ImageButton historyListClear = null;

	private ListView historyListView = null;

	private TextView historyListEmptyTip = null;

	// 最近收听列表图片缓存
	public static List<Bitmap> recentIconList = null;

	/**
	 * Confirmation dialog for clearing the list, kept in a field so the button listeners attached
	 * to it can dismiss it.
	 */
	private FMCustomDialog historyDialog = null;

	/**
	 * Every constructor stores the context and the inflater, which init() and getView() rely on.
	 */
	public MusicHistoryView(Context context) {
		super(context);

		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public MusicHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public MusicHistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置我的页面显示
	 * 
	 */
	public void setHistoryDisplayList(boolean display) {
		// The two panels are mutually exclusive: true shows the history panel and hides the
		// login/register choice, and false does the reverse. Both lookups need init() to have
		// inflated the layout first.
		LinearLayout list = (LinearLayout) findViewById(R.id.history);

		LinearLayout select = (LinearLayout) findViewById(R.id.login_select);

		if (display) {
			list.setVisibility(View.VISIBLE);
			select.setVisibility(View.GONE);
		} else {
			list.setVisibility(View.GONE);
			select.setVisibility(View.VISIBLE);
		}
	}

	public void init() {
		// Inflates R.layout.history into this view itself, so every findViewById below searches
		// the inflated content; the mInflater field is used only for list rows.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// FIXME 可能会有空指针
		inflater.inflate(R.layout.history, this);

		userName = (TextView) findViewById(R.id.myprivate_username);
		// 先获取当前用户
		String name = UserData.instance().getLoginName();
		if (DMUtil.isEmpty(name)) // 如果从内存中得不到，再试着从本地去得到
			name = SystemConfig.getLatestUsernamePasswd(context)[0];
		// Element 0 of the stored pair is the name shown when no login name is held in memory.
		userName.setText(name);

		// 我的私人电台按钮
		listen_myprivate_btn = (Button) findViewById(R.id.listen_myprivate_btn);
		listen_myprivate_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The network check comes first, so an offline user sees the network settings
				// dialog even when not logged in.
				if (!NetWork.isNetworkerConnect(context)) {
					DMUtil.PopUpCheckNetWorkSettingDialog(context);
					return;
				}
				// Only an auto-login client can start the private station; everyone else gets the
				// not-logged-in toast.
				if (SystemConfig.isAutoLoginClient(context)) {
					int count = LoveListResolver.getCount(context, SystemConfig.getUserId(context));// 取得编辑的"喜爱歌单"列表中歌曲的数量
					// An empty favourites list stops here with a toast, before the loading dialog
					// is shown or any broadcast is sent.
					if (count == 0) {
						Toast.makeText(context,
								getResources().getString(R.string.yetsave),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (count == 0) {
						Toast.makeText(context,
								getResources().getString(R.string.yetsave),
								Toast.LENGTH_SHORT).show();
						return;
					}

					((Activity) context).showDialog(DialogID.MUSICCHANNEL_GET_SONGLIST_TIPS);

					// 发送电台歌单广播
					Intent intent = new Intent();
					// The broadcast carries a two-element array holding "204" and the private
					// radio id; this view does not fetch the song list itself.
					intent.setAction(Constants.RADIO_SONG_LIST_SUCCESS);

					String[] zIdAndRadioId = { "204", SystemStru.PRIVATE_RADIOID };
					intent.putExtra("zIdAndRadioId", zIdAndRadioId);

					context.sendBroadcast(intent);
					// FM4.204.100000000
					String radioTrack = new StringBuffer()
							.append("FM4").append(".")
							.append("204")
							.append(".")
							.append(SystemStru.PRIVATE_RADIOID)
							.toString();
					// The dot-joined track id is saved in the config after the broadcast has gone
					// out.
					SystemConfig.setRadioPlayTrackIds(context, radioTrack);

				} else {
					Toast.makeText(context,
							getResources().getString(R.string.yetlogin),
							Toast.LENGTH_SHORT).show();
				}					

			}
		});

		// 最近收听列表清！按钮
		historyListClear = (ImageButton) findViewById(R.id.myprivate_radiolist_clear_btn);
		// The clear button may be absent from the layout, in which case no clear action is wired.
		if (null != historyListClear) {
			historyListClear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The count is read again on each tap, so the confirmation dialog opens only
					// while the database still holds recent stations for this uid.
					if (ListDataResolver
							.instance(context)
							.getRecentRadioCountByUserName(
									SystemConfig.getUid(context)) > 0) {
						// show() runs before the title, message and buttons are set, so those
						// setters act on a dialog already on screen.
						historyDialog = new FMCustomDialog(context, CustomDialogId.BOTH_BUTTON_DIALOG);
						historyDialog.show();
						historyDialog.setTitle(R.string.tip);
						historyDialog.setMessage(R.string.recent_list_clear);
						historyDialog.setButton(R.id.both_dialog_button_1,
								R.string.sure, new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Confirming deletes every recent station for the uid,
										// then setList(null) empties recentList and the icon cache
										// and shows the empty tip, and reflash() redraws the rows.
										ListDataResolver
												.instance(context)
												.deleteAllRecentRadioByUserName(
														SystemConfig
																.getUid(context));
										setList(null);
										reflash();
										historyDialog.dismiss();
									}
								});
						historyDialog.setButton(R.id.both_dialog_button_2,
								R.string.cancel, new OnClickListener() {
									@Override
									public void onClick(View v) {
										historyDialog.dismiss();
									}
								});
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.recent_list_is_empty),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		// 最近收听列表表项list填充
		historyListView = (ListView) findViewById(R.id.myprivate_history_list);
		// The adapter field is assigned when the object is constructed, so it already exists here
		// even though it is declared further down.
		historyListView.setAdapter(adapter);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tap is not handled directly: the row position goes in a Bundle under
				// radioPosition to the UI handler, the same path the long-press Play item takes.
				Message message = new Message();
				message.what = MTHdrMessageId.HISTORY_START_GET_RADIO_SONGLIST;
				Bundle bundle = new Bundle();
				bundle.putInt("radioPosition", position);
				message.setData(bundle);
				mHistoryPageRefreshHandler.sendMessage(message);
			}
		});

		historyListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int index, long id) {

						// The long press offers two actions, and index is final so the dialog
						// callback can reach the pressed row.
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle("请选择");

						final CharSequence[] items = { "播放", "删除" };
						builder.setItems(items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int position) {
										// Here position is the chosen menu item (0 for play, 1 for
										// delete), not the row; the row is index.
										if (position == 0) {
											Message message = new Message();
											message.what = MTHdrMessageId.HISTORY_START_GET_RADIO_SONGLIST;
											Bundle bundle = new Bundle();
											bundle.putInt(
													"radioPosition",
													index);
											message.setData(bundle);
											mHistoryPageRefreshHandler
													.sendMessage(message);
										} else if (position == 1) {
											// 点击删除，删除该条记录
											try {
												// The tapped index is read from recentList and is
												// also used to remove from recentIconList, which
												// keeps the two lists aligned. A station whose icon
												// has not loaded yet has no icon to remove.
												String radioId = recentList
														.get(index)
														.getFMDetailId();
												// The in-memory lists change only when the database
												// delete reports success, so the rows and the store
												// stay in step.
												boolean isSuccess = ListDataResolver
														.instance(context)
														.deleteOneRecentRadioUnderUserNameByRadioId(
																radioId,
																SystemConfig
																		.getUid(context));
												if (isSuccess) {
													// 用isSuccess的返回值判断是否删除成功
													recentList.remove(index);
													if (index < recentIconList.size())
														recentIconList
																.remove(index);
													adapter.notifyDataSetChanged();

												}
											} catch (Exception e) {
											}
										}
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
						// Returning true consumes the long press, so the item click listener does
						// not also fire.
						return true;
					}
				});

		// On first display, if a username is stored but the database holds no recent stations for
		// the uid, the tip replaces the list. With no stored username, both views keep their
		// layout visibility.
		historyListEmptyTip = (TextView) findViewById(R.id.history_list_empty_tip);
		String uName = SystemConfig.getLatestUsernamePasswd(context)[0];
		if (!DMUtil.isEmpty(uName)) {
			if (ListDataResolver.instance(context).getRecentRadioCountByUserName(
					SystemConfig.getUid(context)) == 0) { // 最近收听无数据
				historyListEmptyTip.setVisibility(View.VISIBLE);
				historyListView.setVisibility(View.GONE);
			}
		}

		// 登录按钮
		login_btn = (Button) findViewById(R.id.login_btn_select);
		// The login and register buttons open the same activity for a result with request code 0
		// and differ only in the select extra.
		login_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GarvolioFM_ReLogin.class);
				intent.putExtra("select", "login");
				((Activity) context).startActivityForResult(intent, 0);
			}
		});

		// 注册按钮
		register_btn = (Button) findViewById(R.id.register_btn_select);
		register_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GarvolioFM_ReLogin.class);
				intent.putExtra("select", "register");
				((Activity) context).startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Replaces the shown list, so init() must have run first because the empty tip and the list
	 * view are touched. A non-null list, even an empty one, hides the tip and shows the list.
	 */
	public void setList(ArrayList<FMListDetailInfo> list) {
		recentList = list;

		// 获取最近收听的专辑图片
		if (recentIconList == null) {
			recentIconList = new ArrayList<Bitmap>();
		} else {
			recentIconList.clear();
		}

		if (list != null) {
			// Each call starts a new background looper thread, which ends when its icons are
			// loaded. Icons load there so that file and network reads stay off the UI thread.
			RecentListIconThread radioIconThread = new RecentListIconThread(
					"get recent listen list icons");
			// The handler copies the list, so later changes to recentList do not alter what the
			// thread loads.
			ListIconHandler radioIconhandler = new ListIconHandler(
					radioIconThread.getLooper(), recentList);
			radioIconhandler.removeMessages(ASyncMessageId.RECENT_LISTEN_LIST_GET_RADIO_ICONS);
			// A single message starts the whole load; the handler loops over every station while
			// handling it.
			radioIconhandler.obtainMessage(ASyncMessageId.RECENT_LISTEN_LIST_GET_RADIO_ICONS).sendToTarget();

			historyListEmptyTip.setVisibility(View.GONE);
			historyListView.setVisibility(View.VISIBLE);

		} else {
			historyListEmptyTip.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.GONE);
		}
	}

	// 重新加载listview
	public void reflash() {
		// Shows the history panel, redraws the rows from the current recentList and icon cache,
		// and reloads the user name the same way init() does.
		setHistoryDisplayList(true);
		adapter.notifyDataSetChanged();
		String name = UserData.instance().getLoginName();
		if (DMUtil.isEmpty(name)) // 如果从内存中得不到，再试着从本地去得到
			name = SystemConfig.getLatestUsernamePasswd(context)[0];
		userName.setText(name);
	}

	/**
	 * Reads recentList and the static recentIconList directly. For example, with 5 stations and 2
	 * icons loaded, rows 0 and 1 show their icons and rows 2 to 4 show the default art.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return recentList != null ? recentList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return recentList != null ? recentList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0, so the code in this view relies on positions instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new row stores its views in a ViewHolder tag, and a reused row
			// reads them back instead of searching again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myprivate_history_row, null);
				holder = new ViewHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.history_list_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.myprivate_history_main_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The size check is needed because icons arrive one at a time after the list is set,
			// and a null icon from a failed load also falls back to the default.
			if (recentIconList.size() > position
					&& recentIconList.get(position) != null) {
				holder.icon.setImageBitmap(recentIconList.get(position));
			} else {
				holder.icon.setImageResource(R.drawable.radio_default_album);
			}

			holder.title.setText(recentList.get(position)
					.getFMDetailName());

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
		}
	};

	// 点击播放的处理Handler
	private Handler mHistoryPageRefreshHandler = new Handler() {

		// Constructed with no looper argument, so it is bound to the thread that builds this view;
		// the icon thread and the list listeners only post to it.
		@Override
		public void handleMessage(Message msg) {

			// 成功的返回消息处理
			switch (msg.what) {
			// 点击“播放”按钮
			case MTHdrMessageId.HISTORY_START_GET_RADIO_SONGLIST:
				// 断网时不可进行操作
				if (!NetWork.isNetworkerConnect(context)) {
					DMUtil.PopUpCheckNetWorkSettingDialog(context);
				} else {
					// 连接状态下，判断是否仅在WiFi状态下上网
					if (NetWork.isNetworkerConnect(context)
							&& !NetWork.isWifiNetConnect(context)
							&& SystemConfig.isWifiOnly(context)) {
						// When connected without Wi-Fi and the Wi-Fi-only setting is on, only the
						// limit dialog is shown and no request is made.
						DMUtil.PopUpCheckWifiOnlyLimitNetUseDialog(context);
						break;
					}

					((Activity) context).showDialog(DialogID.MUSICCHANNEL_GET_SONGLIST_TIPS);
					// The position is resolved through the adapter when the message is handled, so
					// it reads whatever recentList holds at that moment.
					int radioPosition = msg.getData().getInt(
							"radioPosition");

					FMListDetailInfo fMListDetailInfo = (FMListDetailInfo) adapter
							.getItem(radioPosition);
					// The zid here is "201", whereas the private-station button uses "204"; the
					// request asks with the arguments 0, 1 and 30.
					String zid = "201";
					String radioId = fMListDetailInfo.getFMDetailId();

					// 取得当前电台歌单
					GarvolioFM_ListModel.requestFMRadioInfoSongList(context, zid,
							radioId, 0, 1, 30);

					// FM1.201.<radioId>
					String radioTrack = new StringBuffer().append("FM1")
							.append(".").append("201")
							.append(".").append(radioId).toString();
					// The id is saved after the request is sent, in the same dot-joined form as
					// the private station's id.
					SystemConfig.setRadioPlayTrackIds(context, radioTrack);
				}
				break;
			// 刷新页面显示
			case MTHdrMessageId.RECENT_LISTEN_LIST_FRESH_ICONS:
				// The icon thread sends this after its last icon, so the rows refresh once per
				// list load.
				adapter.notifyDataSetChanged();
				break;
			// An icon is kept only while its station is the next row without one, so an icon of a
			// list that was replaced or of a station that was deleted lands on no other row.
			case 13:
				// msg.obj is a two-element array holding the station object and its Bitmap, which
				// may be null.
				Object[] icon = (Object[]) msg.obj;
				// For example, with 3 stations and 1 icon stored, only an icon whose station is
				// recentList.get(1) is added. After setList(null), recentList is null and every
				// late icon is dropped.
				if (recentList != null && recentIconList.size() < recentList.size()
						&& recentList.get(recentIconList.size()) == icon[0]) {
					recentIconList.add((Bitmap) icon[1]);
				}
				break;
			}
		}
	};

	/**
	 * Loads the icon of every station in radioList, in order, on the looper thread it is given. It
	 * hands each one (null where it failed) to the UI handler, which appends it to recentIconList,
	 * then asks the UI handler to redraw and quits its looper.
	 */
	private class ListIconHandler extends Handler {

		/**
		 * A private copy, taken at construction, of the stations whose icons this handler loads.
		 */
		List<FMListDetailInfo> radioList;

		public ListIconHandler(Looper looper,
				List<FMListDetailInfo> radioList) {
			super(looper);

			this.radioList = new ArrayList<FMListDetailInfo>(radioList);
		}

		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case ASyncMessageId.RECENT_LISTEN_LIST_GET_RADIO_ICONS:
				// The screen width is passed to getIconUrl when building each download URL.
				int width = DMUtil.getWindowswidth(context);
				for (int i = 0; i < radioList.size(); i++) {

					try {
						// The local cache file is named by the MD5 of the icon URL, under the
						// radio list icon folder.
						String path = Preferences.radiolistIconPath
								+ "/"
								+ DMUtil.getMd5(radioList.get(i)
										.getFMDetailIconUrl());

						File file = new File(path);

						// 文件不存在则从网络获取，否则读取本地文件
						if (!file.exists()) {

							String splicedIconUrl = ListDataResolver.instance(context)
									.getIconUrl(context,
											radioList.get(i).getFMDetailIconUrl(), width);

							// 从网络获取图片
							Bitmap bitmap = NetWork.getRemoteBitMap(
									splicedIconUrl, context, false, radioList
											.get(i).getFMDetailIconUrl());

							// Each result is posted as its own message in station order, so the UI
							// handler can match it against the next row that has no icon.
							mHistoryPageRefreshHandler.obtainMessage(13,
									new Object[] { radioList.get(i), bitmap }).sendToTarget();
						} else {
							mHistoryPageRefreshHandler.obtainMessage(13,
									new Object[] { radioList.get(i), BitmapFactory
											.decodeFile(path) }).sendToTarget();
						}
					} catch (IOException e1) {
						// An IOException still posts a null icon, so a null is appended and later
						// icons keep their positions.
						mHistoryPageRefreshHandler.obtainMessage(13,
								new Object[] { radioList.get(i), null }).sendToTarget();
						e1.printStackTrace();
					}

				}

				mHistoryPageRefreshHandler
						.sendEmptyMessage(MTHdrMessageId.RECENT_LISTEN_LIST_FRESH_ICONS);
				getLooper().quit();
				break;
			}
		}
	}

	/**
	 * The constructor starts a new max-priority thread and blocks the caller until that thread has
	 * prepared its Looper, so getLooper() returns a looper once construction completes.
	 */
	public class RecentListIconThread implements Runnable {

		private Looper mLooper;

		private final Object mLock = new Object();

		public RecentListIconThread(String name) {
			Thread t1 = new Thread(null, this, name);
			t1.setPriority(Thread.MAX_PRIORITY);
			t1.start();

			// 等待后台线程的Looper准备好
			synchronized (mLock) {

				// The loop skips the wait if the thread prepared first, and waits again after a
				// spurious wakeup; an interrupt is swallowed and the wait resumes.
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

		@Override
		public void run() {
			// mLooper is set and notified under the same lock the constructor waits on, so the
			// constructor sees the value when it wakes.
			synchronized (mLock) {
				Looper.prepare();
				mLooper = Looper.myLooper();
				mLock.notifyAll();
			}
			// Blocks here, handling messages, until ListIconHandler quits this looper.
			Looper.loop();
		}
	}
}
