package com.solsabex.dynamo.dashboard2;

import android.view.ViewTreeObserver;

final class DashboardView$6 implements ViewTreeObserver.OnGlobalLayoutListener {
    final DashboardView this$0;

    DashboardView$6(DashboardView this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        this.this$0.batteryDots.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.this$0.batteryDots.setHeight(this.this$0.batteryDots.getHeight());
        this.this$0.batteryDots.setIsDay(this.this$0.isDay);
        this.this$0.batteryDots.setBatteryLevel(this.this$0.batteryLevelIn10);
    }
}
