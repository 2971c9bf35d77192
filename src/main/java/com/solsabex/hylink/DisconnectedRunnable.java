/*
 * Runnable that, when run, calls HyLink.notifyDisconnected with the dispatcher's link, so the
 * notice can be posted to another thread.
 */
package com.solsabex.hylink;

final class DisconnectedRunnable implements Runnable {
    private DeviceEventDispatcher dispatcher;
    private HyDevice device;

    DisconnectedRunnable(DeviceEventDispatcher dispatcher, HyDevice device) {
        this.dispatcher = dispatcher;
        this.device = device;
    }

    @Override
    public final void run() {
        HyLink.notifyDisconnected(this.dispatcher.link);
    }
}
