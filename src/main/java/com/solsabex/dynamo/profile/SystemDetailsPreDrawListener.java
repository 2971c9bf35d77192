package com.solsabex.dynamo.profile;

import android.view.View;
import android.view.ViewTreeObserver;

import com.solsabex.dynamo.utils.ViewAnimations;

final class SystemDetailsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ProfileFragment owner;

    SystemDetailsPreDrawListener(ProfileFragment view) {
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
