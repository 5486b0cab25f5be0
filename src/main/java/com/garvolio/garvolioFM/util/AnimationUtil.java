/*
 * Starts scale and fade animations on a View, and each one takes a listener from the caller so the
 * caller can react when the animation ends.
 */
package com.garvolio.garvolioFM.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 动画特效
 */
public class AnimationUtil {
    
    /**
     * 缩放动画效果
     * @param mContext
     * @param v 要播放动画效果的View
     * @param animationListener
     * @param type 0为放大，否则为缩小
     */
    public static void scaleAnimation(Context mContext,View v,Animation.AnimationListener animationListener, int type){
        ScaleAnimation scaleani = null;
        if (type==0) {
            // Type 0 grows the view from 20% to full size around the point (0.2, 0.2), which this
            // constructor reads as absolute pixels. Any other type shrinks the view to 20% around
            // its top-left corner, and both run for three seconds.
            scaleani = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, 0.2f, 0.2f);
        }else{
            scaleani =new ScaleAnimation(1f, 0.2f, 1f, 0.2f);
        }
        scaleani.setAnimationListener(animationListener);
        scaleani.setDuration(3000);    // 动画执行时间
        v.setAnimation(scaleani);
        scaleani.start();
    }
    
    /**
     * 透明渐变动画效果，先将View设为可见
     * @param v 要播放动画效果的View
     * @param durationTime 动画持续时间
     */
    public static void alphaAnimation(Context mContext,View v,Animation.AnimationListener animationListener,int durationTime){
        // Visibility is set first so the fade can be seen even on a hidden view. The alpha is not
        // kept after the animation ends, so the view returns to full opacity unless the listener
        // hides it.
        v.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setAnimationListener(animationListener);
        animation.setDuration(durationTime);
        v.startAnimation(animation);
    }
    
    /**
     * 逐渐全显动画效果，先将View设为可见
     * @param v 要播放动画效果的View
     * @param durationTime 动画持续时间
     */
    public static void fullAlphaAnimation(Context mContext,View v,Animation.AnimationListener animationListener,int durationTime){
        v.setVisibility(View.VISIBLE);
        // Fades in from fully transparent to opaque over durationTime milliseconds.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setAnimationListener(animationListener);
        animation.setDuration(durationTime);
        v.startAnimation(animation);
    }

}
