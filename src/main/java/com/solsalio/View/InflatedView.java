/*
 * Wraps a view inflated from a layout ID whose photo image can be shown with a push-up animation
 * or hidden. The constructor either yields a non-null view or throws, so the accessors use it
 * without checks.
 */
package com.solsalio.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.solsalio.View.resources.AnimationIds;
import com.solsalio.View.resources.ViewIds;

public class InflatedView {
    private Context context;
    private int layoutId;
    private View view;

    public InflatedView(Context ctx, int layout) throws Exception {
        context = ctx;
        layoutId = layout;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        try {
            // Inflated with no parent, so the root's layout parameters only take effect once the
            // caller adds the view to a container.
            view = inflater.inflate(layoutId, null);
            if (view == null) {
                throw new Exception("Failed to inflate " + layoutId);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public View getView() {
        return view;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        view.setOnClickListener(onClickListener);
    }

    /**
     * Does nothing when the layout has no view with the photo ID. Otherwise the image becomes
     * visible and runs the push-up animation at constant speed, with a PanelAnimationEndListener
     * bound to this wrapper.
     */
    public void showHint() {
        ImageView imageView = (ImageView) view.findViewById(ViewIds.getPhoto(context));
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            Animation anim = null;
            if (anim == null) {
                anim = AnimationUtils.loadAnimation(context, AnimationIds.getPushUpIn(context));
            }
            anim.setInterpolator(new LinearInterpolator());
            anim.setAnimationListener(new PanelAnimationEndListener(this));
            imageView.startAnimation(anim);
        }
    }

    void hideHint() {
        ImageView imageView = (ImageView) view.findViewById(ViewIds.getPhoto(context));
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }
}
