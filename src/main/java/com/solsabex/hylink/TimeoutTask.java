/*
 * Runs when a connection attempt times out. It logs the trigger, sends a "timeout" connect log,
 * and then ends the attempt as failed through finishConnect(false).
 */
package com.solsabex.hylink;

import android.util.Log;

final class TimeoutTask implements Runnable {

    private AbstractDevice link;

    TimeoutTask(AbstractDevice device) {
        this.link = device;
    }

    @Override
    public void run() {
        Log.i("Connect", link.deviceName + " - TimeoutMonitor trigger!");
        link.sendConnectLog("timeout");
        link.finishConnect(false);
    }

}
