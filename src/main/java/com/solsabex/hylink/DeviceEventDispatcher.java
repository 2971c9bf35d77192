/*
 * Forwards HyDevice events to HyLink's static notify methods, always on the main thread. A call
 * already on the main looper is forwarded at once. Otherwise a runnable carrying the event and
 * device is posted to the link's mainHandler.
 */
package com.solsabex.hylink;

import android.os.Looper;

import com.solsabex.hylink.packet.Packet;

/**
 * Dispatches HyDevice events to HyLink on the main thread
 *
 */
final class DeviceEventDispatcher implements HyDevice.DeviceEventListener {
    /**
     * The link is both the target of every notify call and the owner of the mainHandler used for
     * posting.
     */
    final HyLink link;

    @Override
    public final void onDisconnected(HyDevice device) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            HyLink.notifyDisconnected(this.link);
        } else {
            this.link.mainHandler.post(new DisconnectedRunnable(this, device));
        }
    }

    @Override
    public final void onRssiChanged(HyDevice device, int rssi) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            HyLink.notifyRssiRead(this.link, rssi);
        } else {
            this.link.mainHandler.post(new RssiReadRunnable(this, device, rssi));
        }
    }

    @Override
    public final void onDataReceived(HyDevice device, int type, Packet packet) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            HyLink.notifyDataReceived(this.link, type, packet);
        } else {
            this.link.mainHandler.post(new DataReceivedRunnable(this, device, type, packet));
        }
    }

    DeviceEventDispatcher(HyLink link) { this.link = link; }
}
