package com.solsabex.dynamo.profile;

import android.view.View;
import android.view.ViewTreeObserver;

import com.solsabex.dynamo.utils.ViewAnimations;

final class B2Closure2 implements ViewTreeObserver.OnPreDrawListener {
    final ProfileView2 owner;

    B2Closure2(ProfileView2 view) {
        owner = view;
    }

    @Override
    public final boolean onPreDraw() {
        // Unregister the listener to avoid being called again
        owner.systemDetails.getViewTreeObserver().removeOnPreDrawListener(this);

        owner.systemDetails.setVisibility(View.GONE);
        owner.systemAnimator = ViewAnimations.createHeightAnimator(
                owner.systemDetails, 0, owner.systemDetails.getMeasuredHeight());

        // Return true to proceed with the current drawing pass
        return true;
    }
}
