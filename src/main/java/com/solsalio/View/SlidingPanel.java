/*
 * A LinearLayout that holds a content strip and a sheet, which can be slid open or shut by drag,
 * fling, tap or setOpen. Touches go through a GestureDetector whose listener moves the PanelState.
 * onDown arms ABOUT_TO_ANIMATE and makes the sheet visible, onScroll tracks a clamped offset that
 * dispatchDraw applies, and a fling or tap posts settleTask. The touch, settle, animation and
 * click helpers are all built with this panel and read its fields. resetState restores
 * backgrounds, clears animating and rebinds listeners, and onLayout records the sheet size used by
 * the drag limits.
 */
package com.solsalio.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.solsalio.Controller.ExchangeDataService;
import com.solsalio.View.resources.DrawableIds;

import java.util.ArrayList;

class SlidingPanel extends LinearLayout {

	private static final String TAG = "Panel2";

	/**
	 * LEFT and TOP give a vertical layout, and RIGHT and BOTTOM a horizontal one; see
	 * setDirection.
	 */
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_TOP = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_BOTTOM = 3;

	public enum PanelState {
		ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING,
	}

	public Context context;
	private PanelListener listener;
	public int type;
	public boolean animating = false;
	Interpolator interpolator;
	int direction, orientation;
	/**
	 * Recorded in onLayout. Both are 0 until the first layout, so a drag before then is clamped to
	 * 0.
	 */
	int sheetWidth, sheetHeight;
	/**
	 * Fling speed along the panel's own axis only.
	 */
	float flingVelocity;
	/**
	 * During a gesture or setOpen, this holds the state being left: true if the sheet was visible
	 * when the move began.
	 */
	public boolean opened;
	boolean dragging;
	/**
	 * Drag offset in pixels, applied to the canvas only while TRACKING or FLYING.
	 */
	float offsetX, offsetY;
	public int sheetIndex = -1, contentIndex = -1;
	int duration = 1000;
	public boolean clickMode = false;
	public boolean paused = false;
	TranslateAnimation slideAnimation;

	/**
	 * 面板打开后面板底部出现的遮罩
	 */
	public View overlay;
	public View sheet, content;
	public Drawable closedBackground, openedBackground;

	/**
	 * Installed on the strip only in drag mode; click mode uses a click listener instead.
	 */
	OnTouchListener touchListener = new PanelTouchListener(this);

	Runnable settleTask = new SettleRunnable(this);

	public ArrayList<Animation.AnimationListener> animationListeners = new ArrayList<Animation.AnimationListener>();
	Animation.AnimationListener animationListener = new PanelAnimationListener(
			this);

	class PanelGestureListener implements GestureDetector.OnGestureListener {

		/**
		 * Finger travel accumulated since onDown, before clamping.
		 */
		float dragX, dragY;

		public void setOffset(final int offsetX, final int offsetY) {
			this.dragX = offsetX;
			this.dragY = offsetY;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			// Every new touch resets the accumulated travel. Touches are refused unless the panel
			// is READY.
			dragX = dragY = 0;
			if (state != PanelState.READY) {
				return false;
			}

			state = PanelState.ABOUT_TO_ANIMATE;

			// Determine final location
			opened = sheet.getVisibility() == View.VISIBLE;
			// A closed sheet is made visible at the start of a gesture so it can be drawn while
			// dragged; dispatchDraw shifts it out of view until tracking starts.
			if (!opened) {
				sheet.setVisibility(View.VISIBLE);
			}

			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {
			state = PanelState.FLYING;
			flingVelocity = orientation == VERTICAL ? velocityY : velocityX;

			post(settleTask);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
		}

		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2,
				float distanceX, float distanceY) {
			float trackedX, trackedY;
			state = PanelState.TRACKING;

			if (orientation == VERTICAL) {
				// distanceY is the previous position minus the current one, so subtracting it adds
				// up the finger's travel. For example, moving down 30 px and then 20 px gives
				// dragY 50.
				dragY -= distanceY;
				trackedX = 0;
				// For LEFT the offset runs from -sheetHeight to 0, and for TOP from 0 to
				// sheetHeight. With sheetHeight 300 and dragY 50, LEFT gives 0 and TOP gives 50.
				if (direction == DIRECTION_LEFT) {
					trackedY = SlidingPanel.this.clamp(dragY, -sheetHeight, 0);
				} else {
					trackedY = SlidingPanel.this.clamp(dragY, 0, sheetHeight);
				}
			} else {
				dragX -= distanceX;
				trackedY = 0;
				// For RIGHT the offset runs from -sheetWidth to 0; for BOTTOM it runs from 0 to
				// sheetWidth.
				if (direction == DIRECTION_RIGHT) {
					trackedX = SlidingPanel.this.clamp(dragX, -sheetWidth, 0);
				} else {
					trackedX = SlidingPanel.this.clamp(dragX, 0, sheetWidth);
				}
			}

			// The panel is redrawn only when the clamped offset actually changes.
			if (trackedX != offsetX || trackedY != offsetY) {
				offsetX = trackedX;
				offsetY = trackedY;
				invalidate();
			}

			return true;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// A tap settles the panel the same way a fling does, just without a velocity.
			post(settleTask);
			return true;
		}

	}

	GestureDetector gestureDetector;
	PanelState state;
	PanelGestureListener gestureListener;

	public static interface PanelListener {
		void onPanelShown(SlidingPanel panel, View call_source);

		void onPanelHidden(SlidingPanel panel);
	}

	private float clamp(float input, int min, int max) {
		return Math.min(Math.max(input, min), max);
	}

	/**
	 * this.context and clickMode are assigned before setDirection, because setDirection reads both
	 * when it loads backgrounds.
	 */
	public SlidingPanel(Context context, int direction, boolean clickMode,
			ExchangeDataService dataService) {
		super(context);
		this.context = context;

		this.clickMode = clickMode;
		duration = 1000;
		setDirection(direction, context);
		
		dragging = false;
		state = PanelState.READY;

		gestureListener = new PanelGestureListener();
		gestureDetector = new GestureDetector(gestureListener);
		// With long press off, a held finger keeps producing scroll events instead of a long-press
		// event.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public SlidingPanel(Context context, int direction, boolean clickMode,
			ExchangeDataService dataService, int type) {
		this(context, direction, clickMode, dataService);
		this.type = type;
	}

	/**
	 * In drag mode the strip's background follows opened; click mode leaves backgrounds alone. It
	 * then clears animating and rebinds listeners, which also reports the sheet state to the
	 * listener.
	 */
	final void resetState() {
		if (!clickMode) {
			if (opened && openedBackground != null) {
				content.setBackgroundDrawable(openedBackground);
			} else if (!opened && closedBackground != null) {
				content.setBackgroundDrawable(closedBackground);
			}
		}
		animating = false;
		bindListeners();
	}

	/**
	 * Backgrounds are loaded only in drag mode and only while both are still null, so later calls
	 * keep the first pair.
	 */
	public void setDirection(int dir, Context context) {
		direction = dir;
		orientation = direction == DIRECTION_LEFT
				|| direction == DIRECTION_TOP ? VERTICAL : HORIZONTAL;
		setOrientation(orientation);
		if (!clickMode && closedBackground == null
				&& openedBackground == null) {
			if (this.direction == DIRECTION_TOP) {
				closedBackground = context.getResources().getDrawable(
						DrawableIds.getBottomSwitcherCollapsedBackground(this.context));
				openedBackground = context.getResources().getDrawable(
						DrawableIds.getBottomSwitcherExpandedBackground(this.context));
			} else {
				closedBackground = context.getResources().getDrawable(
						DrawableIds.getTopSwitcherCollapsedBackground(this.context));
				openedBackground = context.getResources().getDrawable(
						DrawableIds.getTopSwitcherExpandedBackground(this.context));
			}
		}
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setListener(PanelListener listener) {
		this.listener = listener;
	}

	/**
	 * opened is set to the opposite of the target, which matches its meaning at gesture start: the
	 * state being left. With animation, an opening sheet is made visible and settleTask is posted.
	 * Without animation, visibility is set directly and resetState reports the result.
	 */
	public void setOpen(boolean open, boolean animate) {
		opened = !open;
		if (animate) {
			state = PanelState.ABOUT_TO_ANIMATE;
			if (!opened) {
				sheet.setVisibility(View.VISIBLE);
			}

			post(settleTask);
		} else {
			sheet.setVisibility(open ? View.VISIBLE : View.GONE);
			resetState();
		}
	}

	public boolean isFlying() {
		return state == PanelState.FLYING;
	}

	public View getContent() {
		return content;
	}

	public View getSheet() {
		return sheet;
	}

	public boolean isSheetShown() {
		return sheet.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// On the frame before an opening move, the canvas is shifted by the sheet size so the
		// newly visible sheet stays out of view. With sheetHeight 300, LEFT shifts up by 300 and
		// TOP shifts down by 300. RIGHT shifts left by the width, and BOTTOM shifts right.
		if (state == PanelState.ABOUT_TO_ANIMATE && !opened) {
			int dx = orientation == VERTICAL ? sheetHeight : sheetWidth;
			dx = direction == DIRECTION_RIGHT || direction == DIRECTION_LEFT ? -dx
					: dx;
			if (orientation == VERTICAL) {
				canvas.translate(0, dx);
			} else {
				canvas.translate(dx, 0);
			}
		}

		if (state == PanelState.TRACKING || state == PanelState.FLYING) {
			canvas.translate(offsetX, offsetY);
		}

		super.dispatchDraw(canvas);
	}

	public void hideOverlay() {
		if (overlay != null) {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Fades the dim layer in over 300 ms and makes a click on it go to an ExpandClickListener for
	 * this panel.
	 */
	public void showOverlay() {
		if (overlay != null) {
			overlay.setVisibility(View.VISIBLE);
			AlphaAnimation anim = new AlphaAnimation(0f, 1f);
			anim.setDuration(300);
			anim.setRepeatCount(0);
			overlay.setAnimation(anim);
			anim.startNow();
			overlay.setOnClickListener(new ExpandClickListener(this));
		}
	}

	/**
	 * Drag mode puts the touch listener on the strip and reports the state with no source view.
	 * Click mode reports it with the strip as the source and makes the strip clickable.
	 */
	public void bindListeners() {
		if (!clickMode) {
			content.setOnTouchListener(touchListener);
			if (listener != null)
				if (isSheetShown()) {
					listener.onPanelShown(this, null);
				} else {
					listener.onPanelHidden(this);
				}
		} else {
			if (isSheetShown()) {
				if (listener != null)
					listener.onPanelShown(this, content);
			} else {
				if (listener != null)
					listener.onPanelHidden(this);
			}
			content.setOnClickListener(new PanelClickListener(this));
		}
	}

	/**
	 * Runs only when the panel is inflated from XML. It re-adds the children in direction order:
	 * sheet first for LEFT and RIGHT, content first otherwise.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		removeView(content);
		removeView(sheet);
		if (direction == DIRECTION_LEFT || direction == DIRECTION_RIGHT) {
			addView(sheet);
			addView(content);
		} else {
			addView(content);
			addView(sheet);
		}

		if (openedBackground != null) {
			content.setBackgroundDrawable(openedBackground);
		}

		// A sheet that is not VISIBLE, for example INVISIBLE, is forced to GONE so it takes no
		// space.
		if (!isSheetShown()) {
			sheet.setVisibility(View.GONE);
		}
	}

	/**
	 * The sheet size is read again after every layout, so drag limits follow orientation changes.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		sheetWidth = sheet.getWidth();
		sheetHeight = sheet.getHeight();
	}

}
