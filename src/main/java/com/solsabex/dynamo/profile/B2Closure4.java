package com.solsabex.dynamo.profile;

import android.view.View;
import android.view.ViewTreeObserver;

import com.solsabex.dynamo.utils.ViewAnimations;

final class B2Closure4 implements ViewTreeObserver.OnPreDrawListener {
    final ProfileView2 owner;

    B2Closure4(ProfileView2 view) {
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
