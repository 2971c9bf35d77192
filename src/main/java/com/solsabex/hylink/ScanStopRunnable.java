package com.solsabex.hylink;

final class ScanStopRunnable implements Runnable {
    private DeviceEventDispatcher dispatcher;
    private HyDevice device;

    ScanStopRunnable(DeviceEventDispatcher dispatcher, HyDevice device) {
        this.dispatcher = dispatcher;
        this.device = device;
    }

    @Override
    public final void run() {
        HyLink.notifyScanFinished(this.dispatcher.link);
    }
}
