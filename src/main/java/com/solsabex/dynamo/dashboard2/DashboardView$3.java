package com.solsabex.dynamo.dashboard2;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.ViewTreeObserver;

import com.solsabex.dynamo.R;

final class DashboardView$3 implements ViewTreeObserver.OnGlobalLayoutListener {
    final DashboardView this$0;

    DashboardView$3(DashboardView this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        ConstraintLayout constraintLayout = (ConstraintLayout) this.this$0.rootView.findViewById(R.id.dashboard_ConstraintLayout_SpeedInfo);
        ConstraintSet constraintSet = new ConstraintSet();
        int innerSize = (int) (this.this$0.subInfoCount * 0.2f);
        constraintSet.constrainWidth(R.id.dashboard_ImageView_PowerLevel_InCircle, innerSize);
        constraintSet.constrainHeight(R.id.dashboard_ImageView_PowerLevel_InCircle, innerSize);
        constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_InCircle, 3, R.id.dashboard_ImageView_PowerLevel_OutCircle, 3);
        constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_InCircle, 6, R.id.dashboard_ImageView_PowerLevel_OutCircle, 6);
        constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_InCircle, 7, R.id.dashboard_ImageView_PowerLevel_OutCircle, 7);
        constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_InCircle, 4, R.id.dashboard_ImageView_PowerLevel_OutCircle, 4);
        constraintSet.applyTo(constraintLayout);
        this.this$0.powerInnerCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
