/*
 * Shows a centred 60 dp spinning image over a parent view group. The container and spinner are
 * built once in the constructor and reused. show adds the container and starts the rotation, and
 * hide removes it. The shown flag makes repeated calls of either method do nothing, so the two
 * methods take effect only when they alternate.
 */
package com.solsalio.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsalio.Public.DeviceUtils;
import com.solsalio.View.resources.AnimationIds;
import com.solsalio.View.resources.DrawableIds;

public class LoadingOverlay {
   private Context context;
   private RelativeLayout container;
   private ViewGroup parent;
   private ImageView spinner;
   /**
    * Guards against adding the container a second time; Android throws if a view that already has
    * a parent is added again.
    */
   private boolean shown;

   public LoadingOverlay(Context ctx, ViewGroup parent) {
      this.parent = parent;
      this.context = ctx;
      this.spinner = new ImageView(this.context);
      this.spinner.setImageDrawable(this.context.getResources().getDrawable(DrawableIds.getLoading(this.context)));
      this.shown = false;
      // The spinner is 60 dp square and centred inside a container that fills the parent.
      RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(60, this.context), DeviceUtils.dpToPx(60, this.context));
      spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      this.container = new RelativeLayout(this.context);
      this.container.addView(this.spinner, spinnerParams);
   }

   public void show() {
      if(!this.shown) {
         this.shown = true;
         // The overlay covers the whole parent.
         ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         this.parent.addView(this.container, params);
         this.container.setVisibility(View.VISIBLE);
          // The rotation is reloaded on each show, with a linear interpolator for constant speed,
          // and handed to AnimationEndListener with this overlay.
          Animation animation = AnimationUtils.loadAnimation(this.context, AnimationIds.getProgressBar(this.context));
         animation.setInterpolator(new LinearInterpolator());
         animation.setAnimationListener(new AnimationEndListener(this));
         this.spinner.startAnimation(animation);
      }
   }

   public void hide() {
      if(this.shown) {
         this.shown = false;
         // Removing the container detaches it from the parent, which allows a later show to add it
         // again.
         this.parent.removeView(this.container);
      }
   }
}
