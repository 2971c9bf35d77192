/*
 * Background step of a refresh: waits 1.5 seconds off the UI thread, then posts RefreshUiTask to
 * the activity's UI thread. If the sleep is interrupted, the stack trace is printed and
 * RefreshUiTask is not posted.
 */
package com.solsabex.dynamo.paired.view;

final class RefreshWorker implements Runnable {
    final PairedRefreshListener refreshListener;

    RefreshWorker(PairedRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1500);
            refreshListener.pairedView.runOnUiThread(new RefreshUiTask(this));

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
