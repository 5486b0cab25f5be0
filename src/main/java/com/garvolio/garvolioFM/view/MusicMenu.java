/*
 * Builds and runs a popup menu that sits at the bottom of the screen. Its item views (setting,
 * feedback, about, exit and, depending on the flag and configuration, related radios, cross
 * selling and ll_mmenu_qqapp) are arranged in two rows sized from the display width. The caller
 * must call setFlag before show. setFlag inflates the items, sizes them, adds them to the rows and
 * attaches listeners, and show then puts the view on screen. A click dismisses the popup and then
 * opens an activity, shows the related-radio dialog or runs the exit dialogs, which stop playback,
 * clear state and finish the Activity. curRadioId and refreshVolumeBarListener are static, so
 * every instance shares them.
 */
package com.garvolio.garvolioFM.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.advertisement.AdvertisementList;
import com.garvolio.garvolioFM.GarvolioFM;
import com.garvolio.garvolioFM.GarvolioFMApplication;
import com.garvolio.garvolioFM.GarvolioFM_About;
import com.garvolio.garvolioFM.GarvolioFM_Feedback;
import com.garvolio.garvolioFM.GarvolioFM_Setting;
import com.garvolio.garvolioFM.GarvolioFM_UMeng;
import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.bean.FMListDetailContainer;
import com.garvolio.garvolioFM.bean.FMListDetailInfo;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMSongListInfo;
import com.garvolio.garvolioFM.config.FeatureConfig;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.SystemStru;
import com.garvolio.garvolioFM.model.GarvolioFM_ListModel;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.Constants.DialogID;
import com.garvolio.garvolioFM.util.Constants.CustomDialogId;
import com.garvolio.garvolioFM.util.Constants.NotificationID;
import com.garvolio.garvolioFM.util.DMUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class MusicMenu extends PopupWindow implements OnClickListener,
		PopupWindow.OnDismissListener, OnTouchListener, OnLongClickListener {

	private Context context;
	private View view;
	// 菜单布局类型，决定每行的列数
	private int flag = 2;
	/**
	 * Column and row of the grid cell under the last ACTION_DOWN, computed by the touch
	 * interceptor; ACTION_MOVE reads them to build the box outside which the menu closes.
	 */
	private int down_x;
	private int down_y;
	private RelativeLayout ll_mmenu_about, ll_mmenu_exit, ll_mmenu_feedback,
			ll_mmenu_other, ll_mmenu_setting, ll_mmenu_cross_selling,
			ll_mmenu_qqapp;
	private LinearLayout first_line = null;
	private LinearLayout second_line = null;
	/**
	 * Shared by all instances. Null means nothing is playing, and showRelativeRadioDialog answers
	 * that with a toast. Both the (Context, int) constructor and exitApp reset it to null.
	 */
	private static String curRadioId = null;
	/**
	 * Set by showRelativeRadioDialog. When the source holds four or fewer radios this is the
	 * container's own list object, not a copy.
	 */
	private ArrayList<FMListDetailInfo> relativeRadioList = null;
	private ListView radioListView = null;
	private LinearLayout radioLayout = null;
	private Dialog radioListDg = null;
	/**
	 * Static, so whichever instance set it last is notified when the related-radio dialog closes
	 * or when an exit dialog closes without exiting.
	 */
	private static FMCustomInterface.OnRefreshVolumeBarListener refreshVolumeBarListener = null;
	private FMCustomDialog exitDialog = null;
	private FMCustomDialog exitConfirmDialog = null;
	/**
	 * 相关电台列表适配器
	 */
	BaseAdapter radioListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// Reports zero rows while no list has been loaded, so the adapter can be attached
			// before data exists.
			return relativeRadioList != null ? relativeRadioList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return relativeRadioList != null ? relativeRadioList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the item click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so the title lookup by id runs only
			// when a row is first inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.relative_radio_row,
						null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.relative_list_row_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads the list without a null check. getView is only reached for positions below
			// getCount, which is 0 while the list is null.
			holder.title.setText(relativeRadioList.get(position)
					.getFMDetailName());
			return convertView;
		}

		class ViewHolder {
			TextView title;
		}

	};

	/**
	 * Only this constructor stores the context. setFlag, show and all the size helpers dereference
	 * context, so a menu built with any other constructor cannot be laid out or shown.
	 */
	public MusicMenu(Context context, int flag) {
		super(context);
		this.context = context;
		this.flag = flag;
		setOutsideTouchable(true);
		// channelType 2 picks bg_1_2 for flag 2 and bg_2_2 for any other flag. Every other channel
		// type always uses bg_1_2.
		if (SystemConfig.channelType == 2) {
			if (flag == 2) {
				setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.bg_1_2));
			} else {
				setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.bg_2_2));
			}
		} else {
			setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_1_2));
		}
		// Clears the shared radio id, so a new menu reports that nothing is playing until
		// setCurRadioId is called again.
		curRadioId = null;
	}

	/**
	 * This and the following constructors only forward to PopupWindow, leaving context null and
	 * flag at its default of 2.
	 */
	public MusicMenu(int width, int height) {
		super(width, height);
	}

	public MusicMenu(Context context) {
		super(context);
	}

	public MusicMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MusicMenu() {
		super();
	}

	public MusicMenu(View contentView) {
		super(contentView);
	}

	public MusicMenu(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public MusicMenu(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public MusicMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Returns 2 until setFlag stores a value.
	 */
	public int getFlag() {
		return flag;
	}

	/**
	 * Reassigns view, every item field and both row fields, so each call discards the views built
	 * by earlier calls.
	 */
	private void initMenuItemLayout() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// All seven items receive this one params instance. The width and height writes in setFlag
		// therefore land on a single object, and every item carries the values written last.
		RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view = inflater.inflate(R.layout.musicmenu, null);
		RelativeLayout about = (RelativeLayout) inflater.inflate(
				R.layout.menu_about, null);
		ll_mmenu_about = (RelativeLayout) about
				.findViewById(R.id.ll_mmenu_about);
		ll_mmenu_about.setLayoutParams(itemParams);
		// 退出
		RelativeLayout exit = (RelativeLayout) inflater.inflate(
				R.layout.menu_exit, null);
		ll_mmenu_exit = (RelativeLayout) exit.findViewById(R.id.ll_mmenu_exit);
		ll_mmenu_exit.setLayoutParams(itemParams);
		// 反馈
		RelativeLayout feedback = (RelativeLayout) inflater.inflate(
				R.layout.menu_feedback, null);
		ll_mmenu_feedback = (RelativeLayout) feedback
				.findViewById(R.id.ll_mmenu_feedback);
		ll_mmenu_feedback.setLayoutParams(itemParams);
		// 相关电台
		RelativeLayout other = (RelativeLayout) inflater.inflate(
				R.layout.menu_otherchanel, null);
		ll_mmenu_other = (RelativeLayout) other
				.findViewById(R.id.ll_mmenu_otherchanel);
		ll_mmenu_other.setLayoutParams(itemParams);
		// Setting
		RelativeLayout setting = (RelativeLayout) inflater.inflate(
				R.layout.menu_setting, null);
		ll_mmenu_setting = (RelativeLayout) setting
				.findViewById(R.id.ll_mmenu_setting);
		ll_mmenu_setting.setLayoutParams(itemParams);
		// Cross Selling
		RelativeLayout cross_layout_selling = (RelativeLayout) inflater.inflate(
				R.layout.menu_cross_selling, null);
		ll_mmenu_cross_selling = (RelativeLayout) cross_layout_selling
				.findViewById(R.id.ll_mmenu_cross_selling);
		ll_mmenu_cross_selling.setLayoutParams(itemParams);

		// qqapp
		RelativeLayout qqapp = (RelativeLayout) inflater.inflate(
				R.layout.menu_qqapp, null);
		ll_mmenu_qqapp = (RelativeLayout) qqapp
				.findViewById(R.id.ll_mmenu_qqapp);
		ll_mmenu_qqapp.setLayoutParams(itemParams);

		first_line = (LinearLayout) view.findViewById(R.id.menu_first_line);
		second_line = (LinearLayout) view.findViewById(R.id.menu_second_line);

		// Each row gets half the menu height. For example, a 480-pixel-wide display gives a
		// 248-pixel menu and 124-pixel rows.
		int height = getMenuHeight() / 2;
		android.view.ViewGroup.LayoutParams first_linelp = first_line
				.getLayoutParams();
		first_linelp.height = height;

		android.view.ViewGroup.LayoutParams second_linelp = second_line
				.getLayoutParams();
		second_linelp.height = height;
	}

	/**
	 * The parameter decides the layout. This.flag is only updated after the items have been added,
	 * so the touch handler uses the new grid from the next event on. Each call inflates new item
	 * views through initMenuItemLayout and attaches listeners again in init.
	 */
	public void setFlag(int flag) {

		initMenuItemLayout();
		int width = getScreenWidth();
		int height = getMenuHeight() / 2;
		android.view.ViewGroup.LayoutParams other = ll_mmenu_other
				.getLayoutParams();
		android.view.ViewGroup.LayoutParams setting = ll_mmenu_setting
				.getLayoutParams();
		android.view.ViewGroup.LayoutParams feedback = ll_mmenu_feedback
				.getLayoutParams();
		android.view.ViewGroup.LayoutParams about = ll_mmenu_about
				.getLayoutParams();
		android.view.ViewGroup.LayoutParams exit = ll_mmenu_exit
				.getLayoutParams();
		android.view.ViewGroup.LayoutParams qq = ll_mmenu_qqapp
				.getLayoutParams();
		android.view.ViewGroup.LayoutParams cross_selling = ll_mmenu_cross_selling
				.getLayoutParams();
		// Flag 2 is a three-column grid. On a 480-pixel display each cell is 480 / 3 = 160 wide
		// and 124 high.
		if (flag == 2) {

			other.width = width / 3;
			other.height = height;

			cross_selling.width = width / 3;
			cross_selling.height = height;

			setting.width = width / 3;
			setting.height = height;

			feedback.width = width / 3;
			feedback.height = height;

			about.width = width / 3;
			about.height = height;

			exit.width = width / 3;
			exit.height = height;
			if (FeatureConfig.getQQ_menu()) {
				qq.width = width / 3;
				qq.height = height;
			}

			// Row contents for flag 2. The first row holds other, setting, and cross selling when
			// channelType is below 2. The second row holds ll_mmenu_qqapp when enabled, then
			// feedback, then about and exit; for channelType 2 and above, feedback moves to the
			// end of the first row. With channelType 0 and the qqapp entry off, the rows are
			// other/setting/cross selling and feedback/about/exit.
			first_line.addView(ll_mmenu_other);
			first_line.addView(ll_mmenu_setting);
			if (SystemConfig.channelType < 2) {
				first_line.addView(ll_mmenu_cross_selling);
			}
			if (FeatureConfig.getQQ_menu()) {
				second_line.addView(ll_mmenu_qqapp);
			}

			if (SystemConfig.channelType < 2) {
				second_line.addView(ll_mmenu_feedback);
			} else {
				first_line.addView(ll_mmenu_feedback);
			}

			second_line.addView(ll_mmenu_about);
			second_line.addView(ll_mmenu_exit);
			this.flag = flag;

		} else {

			// Any flag other than 2 uses this branch. Cells are a third of the width when the
			// qqapp entry is on. They are half the width for channelType 2, giving
			// setting/feedback over about/exit at 240 pixels each on a 480 display. Otherwise they
			// are a third.
			if (FeatureConfig.getQQ_menu()) {
				setting.width = width / 3;
				setting.height = height;

				cross_selling.width = width / 3;
				cross_selling.height = height;

				feedback.width = width / 3;
				feedback.height = height;

				about.width = width / 3;
				about.height = height;

				exit.width = width / 3;
				exit.height = height;

				qq.width = width / 3;
				qq.height = height;
			} else if (SystemConfig.channelType == 2) {
				setting.width = width / 2;
				setting.height = height;

				feedback.width = width / 2;
				feedback.height = height;

				about.width = width / 2;
				about.height = height;

				exit.width = width / 2;
				exit.height = height;
			} else {

				setting.width = width / 3;
				setting.height = height;

				feedback.width = width / 3;
				feedback.height = height;

				about.width = width / 3;
				about.height = height;

				exit.width = width / 3;
				exit.height = height;
			}
			// The related-radio item is never added in this layout. init still registers listeners
			// on it, because the field is always assigned.
			first_line.addView(ll_mmenu_setting);
			if (FeatureConfig.getQQ_menu()) {
				first_line.addView(ll_mmenu_qqapp);
			}

			if (SystemConfig.channelType < 2) {
				first_line.addView(ll_mmenu_cross_selling);
			}
			first_line.addView(ll_mmenu_feedback);
			second_line.addView(ll_mmenu_about);
			second_line.addView(ll_mmenu_exit);
			this.flag = flag;
		}
		// Runs after the rows are filled, so the listeners go on the item views that were just
		// inflated.
		init();
	}

	public void show(View parent, int offsetY) {

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The window must already be set up by setFlag, because this method reads view, which only
		// initMenuItemLayout assigns; calling show first would pass a null content view. The
		// context is cast to Activity here and in every size helper, so the menu only works when
		// built from an Activity.
		this.setWindowLayoutMode(50, 50);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		this.setContentView(view);
		this.setWidth(dm.widthPixels);
		// Uses the same getMenuHeight value whose half was given to each row, so the two rows
		// exactly fill the window.
		setHeight(getMenuHeight());
		// The popup is anchored to the bottom of the parent's window, and offsetY lifts it by that
		// many pixels.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, offsetY);
	}

	/**
	 * Known widths map to fixed heights; any other width is scaled by 248/480 with integer
	 * truncation. For example, 800 gives 800 * 248 / 480 = 413. The table entries for 320, 480,
	 * 600 and 640 equal what the formula would give, but 240 gets 130 where the formula gives 124.
	 */
	private int getMenuHeight() {
		int i;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		switch (dm.widthPixels) {
		case 320:
			i = 165;
			break;
		case 240:
			i = 130;
			break;
		case 480:
			i = 248;
			break;
		case 640:
			i = 330;
			break;
		case 600:
			i = 310;
			break;

		default:
			i = dm.widthPixels * 248 / 480;
			break;
		}

		return i;

	}

	/**
	 * Registers this object for click and long click on each item, then installs the interceptor
	 * that closes the menu when a touch strays.
	 */
	private void init() {
		ll_mmenu_about.setOnClickListener(this);
		ll_mmenu_about.setOnLongClickListener(this);
		ll_mmenu_exit.setOnClickListener(this);
		ll_mmenu_exit.setOnLongClickListener(this);
		ll_mmenu_feedback.setOnClickListener(this);
		ll_mmenu_feedback.setOnLongClickListener(this);
		if (ll_mmenu_other != null) {
			ll_mmenu_other.setOnClickListener(this);
			ll_mmenu_other.setOnLongClickListener(this);
		}

		ll_mmenu_setting.setOnClickListener(this);
		ll_mmenu_setting.setOnLongClickListener(this);
		if (ll_mmenu_cross_selling != null) {
			ll_mmenu_cross_selling.setOnClickListener(this);
			ll_mmenu_cross_selling.setOnLongClickListener(this);
		}
		if (ll_mmenu_qqapp != null) {
			ll_mmenu_qqapp.setOnClickListener(this);
			ll_mmenu_qqapp.setOnLongClickListener(this);
		}

		// 触点移出当前按下的菜单项范围时关闭菜单
		this.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch above or below the popup, or within 10 pixels of the right edge, closes
				// the menu and removes every highlight. The event is consumed, so no item receives
				// it.
				if ((event.getY() < 0) || (event.getY() > getHeight())) {
					dismiss();
					clearBackGround();
					return true;
				} else if (event.getX() > getWindowWidth() - 10) {
					dismiss();
					clearBackGround();
					return true;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Flag 2, and flag 3 when channelType is below 2, use three columns. Flag 1
					// uses two columns. Any other flag leaves down_x and down_y unchanged. For
					// example, a press at (250, 150) with flag 2 on a 480 display gives column 250
					// / 160 = 1 and row 150 / 124 = 1.
					if ((flag != 2)
							&& (flag != 3 || (SystemConfig.channelType >= 2))) {
						if (flag == 1) {
							down_x = (int) event.getX()
									/ (getWindowWidth() / 2);
							down_y = (int) event.getY()
									/ (getMenuHeight() / 2);
						}
					} else {
						down_x = (int) event.getX() / (getWindowWidth() / 3);
						down_y = (int) event.getY() / (getMenuHeight() / 2);
					}
					break;
				// Move limits exist only for display widths 480, 320 and 240; on any other width,
				// moving never closes the menu here.
				case MotionEvent.ACTION_MOVE:
					if ((flag != 2)
							&& (flag != 3 || (SystemConfig.channelType >= 2))) {
						if (flag == 1) {
							int wid = getScreenWidth();
							if (wid == 480 || wid == 320) {
								// Two-column bounds reach from the column left of the pressed one
								// to the column right of it, with fixed margins. For down_x 0 on a
								// 480 display, x must stay between -240 + 40 = -200 and 240 - 35 =
								// 205.
								if ((event.getX() < ((down_x - 1)
										* (getWindowWidth() / 2) + 40))
										|| (event.getY() < ((down_y - 1)
												* (getMenuHeight() / 2) + 25))
										|| (event.getX() > ((down_x + 1)
												* (getWindowWidth() / 2) - 35))
										|| (event.getY() > ((down_y + 1)
												* (getMenuHeight() / 2) - 25))) {
									dismiss();
									clearBackGround();
									return true;
								}
							} else if (wid == 240) {
								if ((event.getX() < ((down_x - 1)
										* (getWindowWidth() / 2) + 24))
										|| (event.getY() < ((down_y - 1)
												* (getMenuHeight() / 2) + 5))
										|| (event.getX() > ((down_x + 1)
												* (getWindowWidth() / 2) - 15))
										|| (event.getY() > ((down_y + 1)
												* (getMenuHeight() / 2) - 5))) {
									dismiss();
									clearBackGround();
									return true;
								}
							}

						}
					} else {
						int w = getScreenWidth();
						if (w == 480 || w == 320) {
							// For flag 2 at 480 pixels with down_x 1 and down_y 1, x must stay
							// between 0 + 40 = 40 and 320 + 2 = 322, and y between 0 + 25 = 25 and
							// 248 - 25 = 223. Leaving that box closes the menu.
							if ((event.getX() < ((down_x - 1)
									* (getWindowWidth() / 3) + 40))
									|| (event.getY() < ((down_y - 1)
											* (getMenuHeight() / 2) + 25))
									|| (event.getX() > ((down_x + 1)
											* (getWindowWidth() / 3) + 2))
									|| (event.getY() > ((down_y + 1)
											* (getMenuHeight() / 2) - 25))) {
								dismiss();
								clearBackGround();
								return true;
							}
						} else if (w == 240) {
							if ((event.getX() < ((down_x - 1)
									* (getWindowWidth() / 3) + 15))
									|| (event.getY() < ((down_y - 1)
											* (getMenuHeight() / 2) + 15))
									|| (event.getX() > ((down_x + 1)
											* (getWindowWidth() / 3)))
									|| (event.getY() > ((down_y + 1)
											* (getMenuHeight() / 2) - 15))) {
								dismiss();
								clearBackGround();
								return true;
							}
						}
					}
					break;
				}
				// Returning false lets any touch that passed the checks reach the item views, so
				// their click and long-click listeners still fire.
				return false;
			}
		});
	}

	/**
	 * Returns the display width in pixels. It decides cell widths in setFlag and picks which
	 * margin table applies to a move.
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Gives the same value as getScreenWidth; the interceptor divides it into column widths.
	 */
	private int getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Removes the radio_f highlight set by onTouch or onLongClick from every item.
	 */
	private void clearBackGround() {
		ll_mmenu_about.setBackgroundDrawable(null);
		ll_mmenu_exit.setBackgroundDrawable(null);
		ll_mmenu_feedback.setBackgroundDrawable(null);
		if (ll_mmenu_other != null) {
			ll_mmenu_other.setBackgroundDrawable(null);
		}
		ll_mmenu_setting.setBackgroundDrawable(null);
		if (ll_mmenu_cross_selling != null) {
			ll_mmenu_cross_selling.setBackgroundDrawable(null);
		}
		if (ll_mmenu_qqapp != null) {
			ll_mmenu_qqapp.setBackgroundDrawable(null);
		}
	}

	/**
	 * Each case dismisses the popup first, clears that item's highlight, then acts. Ids not listed
	 * are ignored.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_mmenu_about:
			dismiss();
			ll_mmenu_about.setBackgroundDrawable(null);
			Intent intent = new Intent();
			intent.setClass(context, GarvolioFM_About.class);
			context.startActivity(intent);
			break;
		case R.id.ll_mmenu_exit:
			dismiss();
			ll_mmenu_exit.setBackgroundDrawable(null);
			showExitAppDialog();
			break;
		case R.id.ll_mmenu_feedback:
			dismiss();
			ll_mmenu_feedback.setBackgroundDrawable(null);
			Intent intent1 = new Intent();
			intent1.setClass(context, GarvolioFM_Feedback.class);
			context.startActivity(intent1);
			break;
		// Only reachable in the flag 2 layout, the only one that adds this item to a row.
		case R.id.ll_mmenu_otherchanel:
			dismiss();
			ll_mmenu_other.setBackgroundDrawable(null);
			showRelativeRadioDialog();
			break;
		case R.id.ll_mmenu_setting:
			dismiss();
			ll_mmenu_setting.setBackgroundDrawable(null);
			Intent in = new Intent();
			in.setClass(context, GarvolioFM_Setting.class);
			context.startActivity(in);
			break;

		case R.id.ll_mmenu_cross_selling:
			dismiss();
			ll_mmenu_cross_selling.setBackgroundDrawable(null);
			// channelType 0 opens GarvolioFM_UMeng. Any other channel opens AdvertisementList and
			// passes it the save path, user and session ids, and the client, channel and product
			// codes.
			if (SystemConfig.channelType == 0) {
				Intent intnt = new Intent();
				intnt.setClass(context, GarvolioFM_UMeng.class);
				context.startActivity(intnt);
			} else {
				Intent it = new Intent();
				it.setClass(context, AdvertisementList.class);
				Bundle bundle = new Bundle();
				bundle.putString("localdir", Preferences.defaultSavePath);
				bundle.putString("uid", SystemConfig.getUserId(context));
				bundle.putString("sessionid", SystemConfig.getSessionId(context));
				bundle.putString("clientversion",
						SystemConfig.getClientVersion());
				bundle.putString("channelcode", SystemConfig.getChannelCode());
				bundle.putString("productCode", SystemConfig.getProductCode());
				it.putExtras(bundle);
				context.startActivity(it);
			}
			break;

		case R.id.ll_mmenu_qqapp:
			dismiss();
			ll_mmenu_qqapp.setBackgroundDrawable(null);
			// With a connection, the fixed page opens in the platform browser activity, chosen by
			// explicit class name. Without one, the network settings prompt is shown instead.
			if(NetWork.isNetworkerConnect(context)){
				Intent fIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sd.3g.qq.com/g/s?aid=index&g_f=990118"));
				fIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				context.startActivity(fIntent);
			}else{
				DMUtil.PopUpCheckNetWorkSettingDialog(context);
			}
			break;
		}

	}

	@Override
	public void onDismiss() {
		dismiss();

	}

	/**
	 * Highlights the touched item with radio_f and returns false, so normal click handling still
	 * follows. The cross-selling case also dismisses the popup.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.ll_mmenu_about:

			ll_mmenu_about
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_exit:
			ll_mmenu_exit.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_feedback:
			ll_mmenu_feedback.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_otherchanel:
			ll_mmenu_other
					.setBackgroundResource(R.drawable.radio_f);
			break;
		case R.id.ll_mmenu_setting:
			ll_mmenu_setting.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_cross_selling:
			dismiss();
			ll_mmenu_cross_selling.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_qqapp:
			ll_mmenu_qqapp.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_f));
			break;
		}
		return false;
	}

	/**
	 * Sets the same highlight as onTouch. Returning false leaves the long press unconsumed, so
	 * releasing the finger still delivers onClick.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mmenu_about:

			ll_mmenu_about
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_exit:
			ll_mmenu_exit.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_feedback:
			ll_mmenu_feedback.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_otherchanel:
			ll_mmenu_other
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_setting:
			ll_mmenu_setting
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_cross_selling:
			ll_mmenu_cross_selling.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.radio_f));
			break;
		case R.id.ll_mmenu_qqapp:
			ll_mmenu_qqapp
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.radio_f));
			break;
		}
		return false;
	}

	/**
	 * 显示广播相关电台对话框
	 */
	public void showRelativeRadioDialog() {

		// A null id means nothing is playing, so only a toast appears.
		if (getCurRadioId() == null) {

			Toast.makeText(context, R.string.yetplay, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// For the private radio id the method returns without any dialog or message.
		if (!SystemStru.PRIVATE_RADIOID.equals(getCurRadioId())) {

			relativeRadioList = getRelativeRadioInfos(getCurRadioId());
			// Null only when the container has no entry or no relevance list for the id. An empty
			// list passes this check, and the dialog then opens with no rows.
			if (relativeRadioList == null) {
				Toast.makeText(context, R.string.relative_radio_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			radioLayout = (LinearLayout) inflater.inflate(
					R.layout.relative_radio, null);
			radioListView = (ListView) radioLayout
					.findViewById(R.id.relative_radio_list);

			radioListView.setAdapter(radioListAdapter);
			radioListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							// No network shows the settings prompt. Mobile data while the
							// wi-fi-only setting is on shows the limit prompt. Otherwise the
							// chosen radio's song list is requested.
							if (!NetWork.isNetworkerConnect(context)) {// 判断网络是否连接
								DMUtil
										.PopUpCheckNetWorkSettingDialog(context);
							} else if (NetWork.isNetworkerConnect(context)
									&& !NetWork.isWifiNetConnect(context)
									&& SystemConfig.isWifiOnly(context)) {
								DMUtil
										.PopUpCheckWifiOnlyLimitNetUseDialog(context);
							} else {
								// 去请求歌曲列表数据
								Activity activity = (Activity) context;
								activity.showDialog(DialogID.MUSICCHANNEL_GET_SONGLIST_TIPS);
								FMListDetailContainer fMListDetailContainer = FMListDetailContainer
										.instance();
								Map<String, FMListDetailInfo> fMListDetailInfoMap = fMListDetailContainer
										.getfMListDetailInfoMap();
								// The chosen radio is stored in the shared detail map under its
								// own id before its song list is requested.
								fMListDetailInfoMap
										.put(
												relativeRadioList.get(position)
														.getFMDetailId(),
												relativeRadioList.get(position));
								String zid = "203";
								String radioId = relativeRadioList.get(position)
										.getFMDetailId();
								// 请求电台歌曲列表
								GarvolioFM_ListModel
										.requestFMRadioInfoSongList(context,
												zid, radioId,
												0,
												1,
												30);
								StringBuffer buffer = new StringBuffer();
								
								// Builds the track string as zid, a dot, then the radio id; a
								// radio id of "57" gives "203.57".
								String radioTrack = buffer.append(zid)
										.append(".").append(radioId).toString();
								// 存储该模式下的相关电台播放track信息
								SystemConfig.setRadioPlayTrackIds(context,
										radioTrack);
							}

							// Runs on every branch, so the list closes whether or not a request
							// was made.
							radioListDg.dismiss();
						}
					});
			// The dialog is created once per menu and reused. Each call gives it a newly inflated
			// list layout and a new dismiss listener.
			if (radioListDg == null) {
				radioListDg = new Dialog(context);
			}
			radioListDg.setCanceledOnTouchOutside(true);
			radioListDg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Closing the list by any means asks the play view to refresh its volume bar.
					if (refreshVolumeBarListener != null) {
						refreshVolumeBarListener.refreshPlayViewVolumeBar();
					}

				}
			});
			radioListDg.setTitle(context.getResources().getString(
					R.string.relative_radio_pannel_title));
			radioListDg.setContentView(radioLayout);
			radioLayout.setFocusable(true);
			radioLayout.requestFocus();
			radioListDg.show();
		}

	}

	public String getCurRadioId() {
		return curRadioId;
	}

	public void setCurRadioId(String curRadioId) {
		MusicMenu.curRadioId = curRadioId;
	}

	/**
	 * 从指定电台的相关电台列表中随机取出最多4个电台
	 * 
	 * @param currenPlayingRadioId 当前电台ID
	 * @return 相关电台列表，没有时返回null
	 */
	private ArrayList<FMListDetailInfo> getRelativeRadioInfos(
			String currenPlayingRadioId) {
		// No entry for the id, or a null relevance list, gives null. More than four entries gives
		// four distinct ones chosen by drawing random indices until the list holds four that
		// contains does not find. For example, from 10 radios it keeps drawing until four
		// different ones are collected. Four or fewer returns the source list itself.
		Random r = new Random();
		FMSongListInfo fMSongListInfo = FMSongListContainer.instance()
				.getfMSongListMap().get(currenPlayingRadioId);
		ArrayList<FMListDetailInfo> relativeRadios = null;
		if (fMSongListInfo != null) {

			ArrayList<FMListDetailInfo> sourceData = fMSongListInfo
					.getFMRelevanceRadioList();
			if (sourceData == null) {
				return null;
			}
			int size = sourceData.size();
			if (size > 4) {
				relativeRadios = new ArrayList<FMListDetailInfo>(4);
				while (relativeRadios.size() < 4) {
					int j = r.nextInt(size);
					if (!relativeRadios.contains(sourceData.get(j))) {
						relativeRadios.add(sourceData.get(j));
					}
				}

			} else {
				relativeRadios = sourceData;
			}
		}
		return relativeRadios;
	}

	/**
	 * 设置刷新音量面板接口
	 * 
	 * @param listener 刷新音量面板的监听器
	 */
	public void setRefreshVolumeBarListener(FMCustomInterface.OnRefreshVolumeBarListener listener) {
		refreshVolumeBarListener = listener;
	}

	/**
	 * A new three-button dialog is built on every call. The first button exits, asking for
	 * confirmation when a download task exists. The second sends a HOME intent and marks a normal
	 * exit, leaving the app running. The third button and back both refresh the volume bar.
	 */
	public void showExitAppDialog() {

		exitDialog = new FMCustomDialog(context, CustomDialogId.THREE_BUTTON_DIALOG);
		exitDialog.show();
		exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (refreshVolumeBarListener != null) {
					refreshVolumeBarListener.refreshPlayViewVolumeBar();
				}
				dialog.dismiss();
			}
		});
		exitDialog.setTitle(context.getResources().getString(
				R.string.tip));
		exitDialog.setMessage(R.string.isexit);
		exitDialog.setButton(R.id.three_dialog_button_1, R.string.sure,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SystemConfig.isExistDownloadTask(context)) {
							showExitAppConfirmDialog();
						} else {
							exitApp();
						}
						exitDialog.dismiss();
					}
				});

		exitDialog.setButton(R.id.three_dialog_button_2, R.string.backlisten,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent("android.intent.action.MAIN");
						i.addCategory("android.intent.category.HOME");
						context.startActivity(i);
						SystemConfig.setLastTimeExitNormalFlag(context, true);
						exitDialog.dismiss();
					}
				});

		exitDialog.setButton(R.id.three_dialog_button_3, R.string.cancel,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (refreshVolumeBarListener != null) {
							refreshVolumeBarListener
									.refreshPlayViewVolumeBar();
						}
						exitDialog.dismiss();
					}
				});

	}

	/**
	 * Shown only when a download task exists at exit time. Confirming calls exitApp; the cancel
	 * button or back only closes the dialog and refreshes the volume bar.
	 */
	private void showExitAppConfirmDialog() {
		exitConfirmDialog = new FMCustomDialog(context, CustomDialogId.BOTH_BUTTON_DIALOG);
		exitConfirmDialog.show();
		exitConfirmDialog.setTitle(R.string.tip);
		exitConfirmDialog.setMessage(R.string.download_onquit_content);
		exitConfirmDialog.setButton(R.id.both_dialog_button_1, R.string.sure,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						exitConfirmDialog.dismiss();
						exitApp();
					}
				});

		exitConfirmDialog.setButton(R.id.both_dialog_button_2, R.string.cancel,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						exitConfirmDialog.dismiss();
						if (refreshVolumeBarListener != null) {
							refreshVolumeBarListener
									.refreshPlayViewVolumeBar();
						}
					}
				});
		exitConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				exitConfirmDialog.dismiss();
				if (refreshVolumeBarListener != null) {
					refreshVolumeBarListener.refreshPlayViewVolumeBar();
				}
			}
		});
	}

	/**
	 * 退出整个应用
	 */
	private void exitApp() {

		// A RemoteException while stopping playback is only printed, so the rest of the shutdown
		// still runs.
		try {
			GarvolioFM.IService.playStop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Clears the download flag, cancels the download and update notifications and records a
		// normal exit before cached album and icon files are deleted.
		SystemConfig.setDownloadTaskFlag(context, false);
		NotificationManager notifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.cancel(NotificationID.DOWNLOAD);
		notifyManager.cancel(NotificationID.UPDATE);
		SystemConfig.setLastTimeExitNormalFlag(context, true);
		FMSleepModeView.closeSleepMode();
		DMUtil.clearDirFiles(Preferences.downLoadAlbumPath);
		DMUtil.clearDirFiles(Preferences.radiolistIconPath);
		// Drops the private radio's song list from the shared container so it is not found after
		// the exit.
		if (FMSongListContainer.instance().getfMSongListMap().get(
				SystemStru.PRIVATE_RADIOID) != null) {
			FMSongListContainer.instance().getfMSongListMap().remove(
					SystemStru.PRIVATE_RADIOID);
		}
		// Resets the shared radio id, so any menu reports that nothing is playing afterwards.
		this.setCurRadioId(null);
		ActivityManager activityMgr = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Calls ActivityManager.restartPackage with this app's own package name before the
		// Activity is finished.
		activityMgr.restartPackage(context.getPackageName());
		if (FMSongListContainer.instance().getfMSongListMap().get(
				SystemStru.PRIVATE_RADIOID) != null) {
			FMSongListContainer.instance().getfMSongListMap().remove(
					SystemStru.PRIVATE_RADIOID);
		}
		// Marks the application as no longer running; the context is then finished as an Activity.
		GarvolioFMApplication.applictionRuning = false;
		((Activity) context).finish();
	}
}
