/*
 * Defers delivery of a received packet: when run, it passes code and packet to every
 * HyLinkListener of the dispatcher's HyLink, so the fan-out happens on whichever thread runs it.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.packet.Packet;

final class DataReceivedRunnable implements Runnable {
    private DeviceEventDispatcher dispatcher;
    private int code;
    private HyDevice device;
    private Packet packet;

    DataReceivedRunnable(DeviceEventDispatcher dispatcher, HyDevice device, int code,
                         Packet packet) {
        this.dispatcher = dispatcher;
        this.device = device;
        this.code = code;
        this.packet = packet;
    }

    @Override
    public final void run() {
        HyLink.notifyDataReceived(this.dispatcher.link, this.code, this.packet);
    }
}
