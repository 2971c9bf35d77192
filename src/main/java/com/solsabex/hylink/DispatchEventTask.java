package com.solsabex.hylink;

final class DispatchEventTask implements Runnable {
    private DeviceEventDispatcher dispatcher;
    private HyDevice device;
    private int status;

    DispatchEventTask(DeviceEventDispatcher d, HyDevice device, int s) {
        this.dispatcher = d;
        this.device = device;
        this.status = s;
    }

    public final void run() { HyLink.notifyStateChanged(this.dispatcher.link, this.status); }
}
