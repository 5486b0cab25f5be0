/*
 * Runs a sleep timer that, after a chosen number of minutes, either pauses playback or stops it
 * and quits the app, and shows a countdown meanwhile. State lives in static fields. In
 * showSleepModeDialog, the enable button records the start time and delay and posts one delayed
 * final message to myHandler. runSleepModeTimer posts a refresh message every second to redraw the
 * remaining time, and closeSleepMode tears both down. The chosen mode and the on/off flag persist
 * through SystemConfig, with 1 for stop playback, 2 for quit and -1 for none.
 */
package com.garvolio.garvolioFM.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.garvolioFM.GarvolioFM;
import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.Constants.MTHdrMessageId;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FMSleepModeView {

	private static Activity context = null;
	private Dialog dialog = null;
	private static LinearLayout sleepmodeLayout;
	private static FMNumberPicker sleepmodePicker;
	/**
	 * startMillis and delayMillis together define the deadline. Remaining seconds are computed as
	 * (delayMillis minus elapsed) / 1000 wherever the countdown is shown.
	 */
	private static long startMillis = 0L;
	private static long delayMillis = 0L;
	private static Animation animationIn = null;
	private static Animation animationOut = null;
	/**
	 * Shared refresh timer. It is set to null after cancel so that a new Timer is created next
	 * time, because a cancelled Timer cannot schedule again.
	 */
	private static Timer time_fresh = null;
	private static OnSleepModeTimingListener sleepmodeStateListener = null;
	private static OnResetPlayStateListener resetPlaystateListener = null;
	private static TextView prompt_time = null;
	private static RelativeLayout prompt_time_layout = null;
	private static Button sleepEnableBtn = null;
	private static Button sleepCancelBtn = null;
	private static RadioButton type_stop_play = null;
	private static RadioButton type_quit_app = null;

	public interface OnResetPlayStateListener {
		public void resetPlayState();
	}

	public interface OnSleepModeTimingListener {
		public void sleepmodeTimmingUpdate(String timeTodo);
		public void sleepmodeClosed();
	}

	// what: 20 stop playback, 21 quit app, 22/23 refresh remaining time (stop / quit)
	static Handler myHandler = new Handler() {
		// Formats the remaining time for every message, behind a prefix meaning "remaining". A
		// whole number of minutes prints minutes only (120 s gives 2 minutes), under a minute
		// prints seconds (45 s), and anything else prints both (150 s gives 2 minutes 30 seconds).
		public void handleMessage(Message msg) {
			long remain_time = (delayMillis - (new Date().getTime() - startMillis)) / 1000;
			StringBuffer time_todo = new StringBuffer();
			time_todo.append("剩余");
			if (remain_time % 60 == 0) {
				time_todo.append(String.valueOf(remain_time / 60)).append("分");
			} else if (remain_time / 60 <= 0) {
				time_todo.append(String.valueOf(remain_time % 60)).append("秒");
			} else {
				time_todo.append(String.valueOf(remain_time / 60))
						.append("分")
						.append(String.valueOf(remain_time % 60))
						.append("秒");
			}

			switch (msg.what) {
			// Stop-playback deadline. Notifies the listener and tears down the timer first, then
			// pauses the remote service. A RemoteException is only printed, and when pause throws,
			// resetPlayState is skipped.
			case MTHdrMessageId.SLEEPMODE_STOP_PLAY:
				try {
					sleepmodeStateListener.sleepmodeClosed();
					closeSleepMode();
					GarvolioFM.IService.pause(false);
					resetPlaystateListener.resetPlayState();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			// Quit deadline. Listener notification and closeSleepMode run first, outside the try;
			// then playback stops, the quit action is broadcast and the stored activity finishes.
			case MTHdrMessageId.SLEEPMODE_QUIT_APP:
				sleepmodeStateListener.sleepmodeClosed();
				closeSleepMode();

				try {
					GarvolioFM.IService.playStop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				context.sendBroadcast(new Intent(Constants.DUOMIFM_QUIT_APP));
				context.finish();
				break;
			// One-second refresh in stop mode. While time remains, it fades the prompt in once and
			// updates the text and the listener. At or past the deadline, it fades the prompt out
			// and resets the stored flag, the picker and the button label.
			case MTHdrMessageId.SLEEPMODE_TIMING_STOP_PLAY:
				if (remain_time > 0) {
					if (prompt_time_layout.getVisibility() != View.VISIBLE) {
						prompt_time_layout.startAnimation(animationIn);
						prompt_time_layout.setVisibility(View.VISIBLE);
						prompt_time.startAnimation(animationIn);
						prompt_time.setVisibility(View.VISIBLE);
					}
					time_todo.append("停止播放");
					prompt_time.setText(time_todo.toString());
					sleepmodeStateListener.sleepmodeTimmingUpdate(time_todo.toString());
				} else {
					prompt_time.startAnimation(animationOut);
					prompt_time.setVisibility(View.INVISIBLE);
					prompt_time_layout.startAnimation(animationOut);
					prompt_time_layout.setVisibility(View.INVISIBLE);
					SystemConfig.setSleepmodeState(context, false);
					sleepmodePicker.setCurrent(30);
					sleepEnableBtn.setText(context.getResources().getString(R.string.sleepmode_enable));
					sleepmodeStateListener.sleepmodeClosed();
				}
				break;
			// Same as the stop case, but with the quit suffix on the text.
			case MTHdrMessageId.SLEEPMODE_TIMING_QUIT_APP:
				if (remain_time > 0) {
					if (prompt_time_layout.getVisibility() != View.VISIBLE) {
						prompt_time_layout.startAnimation(animationIn);
						prompt_time_layout.setVisibility(View.VISIBLE);
						prompt_time.startAnimation(animationIn);
						prompt_time.setVisibility(View.VISIBLE);
					}
					time_todo.append("退出程序");
					prompt_time.setText(time_todo.toString());
					sleepmodeStateListener.sleepmodeTimmingUpdate(time_todo.toString());
				} else {
					prompt_time.startAnimation(animationOut);
					prompt_time.setVisibility(View.INVISIBLE);
					prompt_time_layout.startAnimation(animationOut);
					prompt_time_layout.setVisibility(View.INVISIBLE);
					SystemConfig.setSleepmodeState(context, false);
					sleepmodePicker.setCurrent(30);
					sleepEnableBtn.setText(context.getResources().getString(R.string.sleepmode_enable));
					sleepmodeStateListener.sleepmodeClosed();
				}
				break;
			default:
				break;
			}
		}

		;
	};

	/**
	 * The task first runs one second from now and then every second. Each tick reads the stored
	 * mode and posts the matching refresh message, so nothing is posted when the mode is neither 1
	 * nor 2. It runs on the Timer thread, which is why all view work is handed to myHandler.
	 */
	public static void runSleepModeTimer() {
		if (time_fresh == null) {
			time_fresh = new Timer();
		}

		if (time_fresh != null) {
			time_fresh.schedule(new TimerTask() {

				@Override
				public void run() {
					int type = SystemConfig.getSleepmodeType(context);
					if (type == 1) {
						myHandler.sendEmptyMessage(MTHdrMessageId.SLEEPMODE_TIMING_STOP_PLAY);
					} else if (type == 2) {
						myHandler.sendEmptyMessage(MTHdrMessageId.SLEEPMODE_TIMING_QUIT_APP);
					}
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Rebuilds the dialog and rebinds every static view field on each call, so the handler always
	 * updates the most recently shown views.
	 */
	public void showSleepModeDialog(final Activity context) {
		dialog = null;
		dialog = new Dialog(context);
		
		FMSleepModeView.context = context;
		animationIn = AnimationUtils.loadAnimation(context,
				R.anim.common_fade_in);
		animationOut = AnimationUtils.loadAnimation(context,
				R.anim.common_fade_out);
		sleepmodeLayout = (LinearLayout) context.getLayoutInflater().inflate(
				R.layout.popup_setting, null);
		sleepmodePicker = (FMNumberPicker) sleepmodeLayout
				.findViewById(R.id.sleepmode_picker);
		sleepmodePicker
				.setOnChangeListener(new FMNumberPicker.OnChangedListener() {
					@Override
					public void onChanged(FMNumberPicker spinner, int oldVal, int newVal) {}
				});
		sleepmodePicker.setEnabled(true);
		// The picker spans 5 to 90 minutes in steps of 5, defaulting to 30.
		sleepmodePicker.setRange(5, 90);
		sleepmodePicker.setCurrent(30);
		sleepmodePicker.setStep(5);
		sleepmodePicker.setUnitString(context.getResources().getString(R.string.tv_min));
		type_stop_play = (RadioButton) sleepmodeLayout.findViewById(R.id.radio_type_stop_play);
		type_quit_app = (RadioButton) sleepmodeLayout.findViewById(R.id.radio_type_quit_app);
		prompt_time = (TextView) sleepmodeLayout.findViewById(R.id.sleepmode_timing_prompt);
		prompt_time_layout = (RelativeLayout) sleepmodeLayout.findViewById(R.id.sleepmode_prompt_layout);
		sleepEnableBtn = (Button) sleepmodeLayout.findViewById(R.id.sleepmode_switch_btn);
		sleepEnableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A mode must be chosen; otherwise only a toast asking for one appears.
				if (type_quit_app.isChecked() || type_stop_play.isChecked()) {
					// Converts minutes to milliseconds: 30 becomes 1,800,000.
					delayMillis = sleepmodePicker.getCurrent() * 60 * 1000;
					startMillis = System.currentTimeMillis();

					// Drops any pending deadline so that only the one posted below remains.
					if (myHandler.hasMessages(MTHdrMessageId.SLEEPMODE_STOP_PLAY)) {
						myHandler.removeMessages(MTHdrMessageId.SLEEPMODE_STOP_PLAY);
					}

					if (myHandler.hasMessages(MTHdrMessageId.SLEEPMODE_QUIT_APP)) {
						myHandler.removeMessages(MTHdrMessageId.SLEEPMODE_QUIT_APP);
					}

					if (type_quit_app.isChecked()) {
						SystemConfig.setSleepmodeType(context, 2);
						myHandler.sendEmptyMessageDelayed(MTHdrMessageId.SLEEPMODE_QUIT_APP, delayMillis);
					} else if (type_stop_play.isChecked()) {
						SystemConfig.setSleepmodeType(context, 1);
						myHandler.sendEmptyMessageDelayed(MTHdrMessageId.SLEEPMODE_STOP_PLAY, delayMillis);
					}
					// The button toggles. If sleep mode was already on, this press turns it off,
					// and closeSleepMode removes the deadline message just posted. Otherwise the
					// flag is stored as on, and the dialog closes with the deadline pending.
					boolean sleepNewState = !SystemConfig.isSleepmodeEnabled(context);
					if (!sleepNewState) {
						sleepEnableBtn.setText(context.getResources().getString(R.string.sleepmode_enable));
						closeSleepMode();
						sleepmodeStateListener.sleepmodeClosed();
						dialog.dismiss();
						prompt_time.setVisibility(View.GONE);
						prompt_time_layout.setVisibility(View.GONE);
						sleepmodePicker.setCurrent(30);
					} else {
						sleepEnableBtn.setText(context.getResources().getString(R.string.sleepmode_disable));
						SystemConfig.setSleepmodeState(context, true);
						dialog.dismiss();
					}
				} else {
					Toast.makeText(context, "请选择定时模式", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		sleepCancelBtn = (Button) sleepmodeLayout.findViewById(R.id.sleepmode_cancel_btn);
		sleepCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Starts the refresh ticks whenever the dialog opens.
		runSleepModeTimer();
		// Restores the radio choice: 2 checks quit, and any other stored value except -1 checks
		// stop playback.
		int flag = SystemConfig.getSleepmodeType(context);
		if (flag != -1) {
			if (flag == 2) {
				type_quit_app.setChecked(true);
			} else {
				type_stop_play.setChecked(true);
			}
		}

		if (SystemConfig.isSleepmodeEnabled(context)) {
			sleepEnableBtn.setText(context.getResources().getString(R.string.sleepmode_disable));
		} else {
			sleepmodePicker.setCurrent(30);
			sleepEnableBtn.setText(context.getResources().getString(R.string.sleepmode_enable));
		}
		if (!dialog.isShowing()) {
			dialog.setTitle(context.getResources().getString(R.string.sleepmode_title));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(sleepmodeLayout);
			dialog.show();
		}
	}

	public static void setSleepModeStateListener(OnSleepModeTimingListener listener) {
		FMSleepModeView.sleepmodeStateListener = listener;
	}

	public static void setResetPlayStateListener(OnResetPlayStateListener listener) {
		FMSleepModeView.resetPlaystateListener = listener;
	}

	/**
	 * Stores context for the handler and closeSleepMode. Returns null when context is null, the
	 * countdown text with its mode suffix while time remains, or the closed-state string
	 * otherwise. In both closed cases it also clears the stored flag and sets the mode to -1.
	 */
	public static String getSleepmodeTimmingString(Activity context) {
		String s = null;
		FMSleepModeView.context = context;
		StringBuffer sleepRemainTimeBf = null;
		
		if (context != null) {
			if (SystemConfig.isSleepmodeEnabled(context)) {
				sleepRemainTimeBf = new StringBuffer();
				sleepRemainTimeBf.append("剩余");
				// Uses the in-memory start and delay, so once closeSleepMode has zeroed
				// delayMillis, the remaining time is negative and the closed branch is taken.
				long remain_time = (delayMillis - (new Date().getTime() - startMillis)) / 1000;

				if (remain_time > 0) {
					if (remain_time % 60 == 0) {
						sleepRemainTimeBf.append(String.valueOf(remain_time / 60)).append("分");
					} else if (remain_time / 60 <= 0) {
						sleepRemainTimeBf.append(String.valueOf(remain_time % 60)).append("秒");
					} else {
						sleepRemainTimeBf.append(String.valueOf(remain_time / 60)).append("分").append(String.valueOf(remain_time % 60)).append("秒");
					}
					int type = SystemConfig.getSleepmodeType(context); 
					if (type == 1) {
						sleepRemainTimeBf.append("停止播放");
					} else if (type == 2){
						sleepRemainTimeBf.append("退出程序");
					}	
					s = sleepRemainTimeBf.toString();
				} else {
					SystemConfig.setSleepmodeState(context, false);
					SystemConfig.setSleepmodeType(context, -1);
					s = context.getResources().getString(R.string.state_closed);
				}
			} else {
				SystemConfig.setSleepmodeState(context, false);
				SystemConfig.setSleepmodeType(context, -1);
				s =  context.getResources().getString(R.string.state_closed);
			}

		}
		return s;
	}

	/**
	 * Does nothing until context has been stored by showSleepModeDialog or
	 * getSleepmodeTimmingString. Then it zeroes the delay, cancels and discards the refresh timer,
	 * removes both pending deadline messages, and stores the off state with mode -1.
	 */
	public static void closeSleepMode() {
		
		if (context != null) {
			delayMillis = 0L;
			if (time_fresh != null) {
        time_fresh.cancel();
        time_fresh.purge();
				time_fresh = null;
			}

			if (myHandler != null) {
				if (myHandler.hasMessages(MTHdrMessageId.SLEEPMODE_STOP_PLAY)) {
					myHandler.removeMessages(MTHdrMessageId.SLEEPMODE_STOP_PLAY);
				}

				if (myHandler.hasMessages(MTHdrMessageId.SLEEPMODE_QUIT_APP)) {
					myHandler.removeMessages(MTHdrMessageId.SLEEPMODE_QUIT_APP);
				}
			}
			SystemConfig.setSleepmodeState(context, false);
			SystemConfig.setSleepmodeType(context, -1);
		}
	}

}
