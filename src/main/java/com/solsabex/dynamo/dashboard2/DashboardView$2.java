package com.solsabex.dynamo.dashboard2;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.solsabex.dynamo.R;

final class DashboardView$2 implements ViewTreeObserver.OnGlobalLayoutListener {
    final DashboardView this$0;

    DashboardView$2(DashboardView this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        ConstraintLayout constraintLayout = (ConstraintLayout) this.this$0.rootView.findViewById(R.id.dashboard_ConstraintLayout_SpeedInfo);
        ConstraintSet constraintSet = new ConstraintSet();
        int outC = (int) (this.this$0.subInfoCount * 0.242f);
        constraintSet.constrainWidth(R.id.dashboard_ImageView_PowerLevel_OutCircle, outC);
        constraintSet.constrainHeight(R.id.dashboard_ImageView_PowerLevel_OutCircle, outC);
        int margin = (this.this$0.subInfoCount - (outC / 2)) - (this.this$0.subInfoOrder / 2);
        // Pin the outer circle's top to the booster's top, offset by the computed margin
        constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_OutCircle, ConstraintSet.TOP, R.id.dashboard_CircleProgressBar_Booster, ConstraintSet.TOP, margin);
        constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_OutCircle, 6, R.id.dashboard_CircleProgressBar_Booster, 6);
        constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_OutCircle, 7, R.id.dashboard_CircleProgressBar_Booster, 7);
        constraintSet.applyTo(constraintLayout);
        this.this$0.rootView.findViewById(R.id.dashboard_Group_LevelCircle).setVisibility(View.VISIBLE);
        this.this$0.powerOuterCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
