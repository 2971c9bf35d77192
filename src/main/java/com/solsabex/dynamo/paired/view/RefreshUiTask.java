/*
 * Runs on the UI thread after the refresh delay: hides the pull-to-refresh spinner and tries to
 * start a new scan, which startScan may still refuse.
 */
package com.solsabex.dynamo.paired.view;

final class RefreshUiTask implements Runnable {
    final RefreshWorker worker;

    RefreshUiTask(RefreshWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.refreshListener.pairedView.swipeRefreshLayout.setRefreshing(false);
        worker.refreshListener.pairedView.startScan();
    }
}
