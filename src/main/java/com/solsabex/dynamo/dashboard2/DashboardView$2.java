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
        constraintSet.b(R.id.dashboard_ImageView_PowerLevel_OutCircle, outC);
        constraintSet.a(R.id.dashboard_ImageView_PowerLevel_OutCircle, outC);
        int margin = (this.this$0.subInfoCount - (outC / 2)) - (this.this$0.subInfoOrder / 2);
        if (!constraintSet.a.containsKey(R.id.dashboard_ImageView_PowerLevel_OutCircle)) {
            constraintSet.a.put(Integer.valueOf(R.id.dashboard_ImageView_PowerLevel_OutCircle), new ConstraintSet.Constraint((byte) 0));
        }
        // Pin the outer circle's top to the booster's top, offset by the computed margin
        ConstraintSet.Constraint constraint = constraintSet.a.get(Integer.valueOf(R.id.dashboard_ImageView_PowerLevel_OutCircle));
        constraint.l = R.id.dashboard_CircleProgressBar_Booster;
        constraint.m = -1;
        constraint.p = -1;
        constraint.F = margin;
        constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_OutCircle, 6, R.id.dashboard_CircleProgressBar_Booster, 6);
        constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_OutCircle, 7, R.id.dashboard_CircleProgressBar_Booster, 7);
        constraintSet.a(constraintLayout);
        this.this$0.rootView.findViewById(R.id.dashboard_Group_LevelCircle).setVisibility(View.VISIBLE);
        this.this$0.powerOuterCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
