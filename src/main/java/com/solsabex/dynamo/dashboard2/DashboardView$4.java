package com.solsabex.dynamo.dashboard2;

import android.view.ViewTreeObserver;

final class DashboardView$4 implements ViewTreeObserver.OnGlobalLayoutListener {
    final DashboardView this$0;

    DashboardView$4(DashboardView this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        this.this$0.subInfoCount = this.this$0.boosterProgress.getHeight();
        this.this$0.subInfoOrder = (int) this.this$0.boosterProgress.getStrokeWidth();
        this.this$0.boosterProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
