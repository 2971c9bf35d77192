/*
 * Runs when a connection attempt times out. It logs the trigger, sends a "timeout" connect log,
 * and then ends the attempt as failed through finishConnect(false).
 */
package com.solsabex.hylink;

import android.util.Log;

final class TimeoutTask implements Runnable {

    private AbstractDevice device;

    TimeoutTask(AbstractDevice device) {
        this.device = device;
    }

    @Override
    public void run() {
        Log.i("Connect", device.deviceName + " - TimeoutMonitor trigger!");
        device.sendConnectLog("timeout");
        device.finishConnect(false);
    }

}
