/*
 * Command listener that acts only on a SENSOR event: it caches the SensorPacket as the device's
 * info and forwards it to the device listener tagged as INFO.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.SensorPacket;

final class BatteryStatusCallback implements Command.Listener {
    private HyDevice device;

    BatteryStatusCallback(HyDevice d) { this.device = d; }

    @Override
    public final void onEvent(int state, Object param) {
        if (state == PacketType.SENSOR) {
            SensorPacket pkt = (SensorPacket) param;
            this.device.info = pkt;
            if (this.device.listener != null) this.device.listener.onDataReceived(this.device, PacketType.INFO, pkt);
        }
    }
}
