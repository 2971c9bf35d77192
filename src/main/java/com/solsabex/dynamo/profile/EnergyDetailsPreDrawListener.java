package com.solsabex.dynamo.profile;

import android.view.View;
import android.view.ViewTreeObserver;

import com.solsabex.dynamo.utils.ViewAnimations;

final class EnergyDetailsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ProfileFragment owner;

    EnergyDetailsPreDrawListener(ProfileFragment view) {
        owner = view;
    }

    @Override
    public final boolean onPreDraw() {
        // Unregister the listener to avoid being called again
        owner.energyDetails.getViewTreeObserver().removeOnPreDrawListener(this);

        owner.energyDetails.setVisibility(View.GONE);
        owner.energyAnimator = ViewAnimations.createHeightAnimator(
                owner.energyDetails, 0, owner.energyDetails.getMeasuredHeight());

        // Return true to proceed with the current drawing pass
        return true;
    }
}
