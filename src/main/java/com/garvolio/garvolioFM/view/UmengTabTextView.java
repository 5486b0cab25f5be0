/*
 * A tab label: a FrameLayout that stacks an ImageView and a TextView, both filling the tab, with
 * the text centered, white and sized 18. setBackground shows a drawable in the image, or hides the
 * image when given null, and setText sets the label.
 */
package com.garvolio.garvolioFM.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

public class UmengTabTextView extends FrameLayout {

	ImageView image;
	TextView text;

	public UmengTabTextView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		text = new TextView(getContext());
		image = new ImageView(getContext());
		image.setScaleType(ScaleType.FIT_XY);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		text.setTextSize(18f);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// The image is added first, so the text is drawn on top of it.
		addView(image, lp);
		addView(text, lp);
	}

	public void setBackground(Drawable background) {
		if(background==null){
			image.setVisibility(View.GONE);
		}else{
			image.setVisibility(View.VISIBLE);
			image.setImageDrawable(background);
		}
		
	}
	public void setText(String txt){
		text.setText(txt);
	}

}
