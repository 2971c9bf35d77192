/*
 * On a swipe-to-refresh gesture, stops any running scan and starts a background RefreshWorker
 * thread, which later restarts scanning on the UI thread.
 */
package com.solsabex.dynamo.paired.view;

import android.support.v4.widget.SwipeRefreshLayout;

final class PairedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final PairedView pairedView;

    PairedRefreshListener(PairedView pairedView) {
        this.pairedView = pairedView;
    }

    @Override
    public void onRefresh() {
        pairedView.stopScan();

        Thread thread = new Thread(new RefreshWorker(this));
        thread.start();
    }
}
