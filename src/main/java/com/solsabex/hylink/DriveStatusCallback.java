/*
 * Command listener that acts only on a SETTINGS event: it caches the StatePacket as the device's
 * settings and forwards it under the same SETTINGS type.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.StatePacket;

final class DriveStatusCallback implements Command.Listener {
    private HyDevice device;

    DriveStatusCallback(HyDevice d) { this.device = d; }

    @Override
    public final void onEvent(int state, Object param) {
        if (state == PacketType.SETTINGS) {
            StatePacket pkt = (StatePacket) param;
            this.device.settings = pkt;
            if (this.device.listener != null) this.device.listener.onDataReceived(this.device, PacketType.SETTINGS, pkt);
        }
    }
}
