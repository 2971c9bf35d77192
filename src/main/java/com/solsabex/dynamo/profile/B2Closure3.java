package com.solsabex.dynamo.profile;

import android.view.View;
import android.view.ViewTreeObserver;

import com.solsabex.dynamo.utils.ViewAnimations;

final class B2Closure3 implements ViewTreeObserver.OnPreDrawListener {
    final ProfileView2 owner;

    B2Closure3(ProfileView2 view) {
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
