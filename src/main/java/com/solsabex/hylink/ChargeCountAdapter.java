/*
 * Turns a command event into an InfoCallback result. Only state 10 counts as success, passing the
 * object cast to CountPacket. Any other state reports failure with null, and a null callback drops
 * the event.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.CountPacket;

/**
 * Adapts a count response to an info callback
 */
final class ChargeCountAdapter implements Command.Listener {

    private DeviceRequests.InfoCallback callback;

    ChargeCountAdapter(DeviceRequests.InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onEvent(int state, Object object) {
        if (callback != null) {
            boolean success = false;
            if (state == 10) {
                success = true;
                // A state-10 event whose object is not a CountPacket throws ClassCastException
                // here.
                CountPacket value = (CountPacket) object;
                callback.onInfo(success, value);
            } else {
                callback.onInfo(success, null);
            }
        }
    }

}
