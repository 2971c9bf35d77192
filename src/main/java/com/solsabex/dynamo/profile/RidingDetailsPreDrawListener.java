package com.solsabex.dynamo.profile;

import android.view.View;
import android.view.ViewTreeObserver;

import com.solsabex.dynamo.utils.ViewAnimations;

final class RidingDetailsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ProfileFragment owner;

    RidingDetailsPreDrawListener(ProfileFragment view) {
        owner = view;
    }

    @Override
    public final boolean onPreDraw() {
        // Unregister the listener to avoid being called again
        owner.ridingDetails.getViewTreeObserver().removeOnPreDrawListener(this);

        owner.ridingDetails.setVisibility(View.GONE);
        owner.ridingAnimator = ViewAnimations.createHeightAnimator(
                owner.ridingDetails, 0, owner.ridingDetails.getMeasuredHeight());

        // Return true to proceed with the current drawing pass
        return true;
    }
}
