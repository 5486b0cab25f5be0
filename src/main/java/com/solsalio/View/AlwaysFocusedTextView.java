package com.solsalio.View;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused.
 */
class AlwaysFocusedTextView extends TextView {

    /**
     * Keeps a reference to the builder that created it; the view itself never reads it.
     */
    AlwaysFocusedTextView(SwitcherPanelBuilder o, Context c) {
        super(c);
        owner = o;
    }
	
	@Override
	public boolean isFocused() {
		return true;
	}
	
	final SwitcherPanelBuilder owner;
}
