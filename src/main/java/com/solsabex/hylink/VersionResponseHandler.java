/*
 * Handles a version response. On state 8 it casts the object to VersionPacket and caches its
 * hardware and software versions in requests.cachedHardwareVersion and requests.cachedSoftwareVersion. It
 * then passes the packet, or null for any other state, to the callback. Caching happens even when callback is
 * null.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.VersionPacket;

final class VersionResponseHandler implements Command.Listener {

    private DeviceRequests requests;
    private DeviceRequests.ResponseCallback callback;

    VersionResponseHandler(DeviceRequests requests, DeviceRequests.ResponseCallback callback) {
        this.requests = requests;
        this.callback = callback;
    }

    @Override
    public void onEvent(int state, Object object) {
        VersionPacket value = null;
        if (state == 8) {
            value = (VersionPacket) object;
            // cache values for fast access later
            requests.cachedHardwareVersion = value.getHardwareVersion();
            requests.cachedSoftwareVersion = value.getSoftwareVersion();
        }
        if (callback != null) {
            callback.onInfo(value);
        }
    }

}
