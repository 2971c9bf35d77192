/*
 * Animates a view's height by rewriting its layout params on every animator frame.
 * createHeightAnimator returns an animator that has not been started; collapse builds one from the
 * current height to zero and starts it, and showAndAnimate makes the view visible before starting
 * an animator the caller built.
 */
package com.solsabex.dynamo.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class ViewAnimations {

    public static ValueAnimator createHeightAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });

        return animator;
    }

    /**
     * getHeight is 0 before the view has been laid out, in which case the animation runs from 0 to
     * 0.
     */
    public static void collapse(View view) {
        int initialHeight = view.getHeight();
        createHeightAnimator(view, initialHeight, 0).start();
    }

    public static void showAndAnimate(View view, ValueAnimator animator) {
        view.setVisibility(View.VISIBLE);
        animator.start();
    }
}
