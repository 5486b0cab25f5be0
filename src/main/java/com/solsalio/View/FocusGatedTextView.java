/*
 * TextView that reports itself focused at all times. It passes view focus and window focus changes
 * to TextView only when focus is gained, so a loss of focus never reaches the base class handling.
 */
package com.solsalio.View;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused and ignores focus loss.
 */
public class FocusGatedTextView extends TextView {

	public FocusGatedTextView(Context c) {
        super(c);
    }

	public FocusGatedTextView(Context c, AttributeSet attr) {
        super(c, attr);
    }

	public FocusGatedTextView(Context c, AttributeSet attr, int defStyle) {
        super(c, attr, defStyle);
    }
	
	@Override
	public boolean isFocused() {
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean focus, int direction, Rect previousRect) {
		if (focus) {
			super.onFocusChanged(focus, direction, previousRect);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Window focus loss is dropped the same way as view focus loss above.
		if (hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}
}
