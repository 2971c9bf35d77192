/*
 * Reduces a VersionPacket response to its software version. A non-null packet gives (true,
 * getSoftwareVersion()); a null packet, as VersionResponseHandler passes for any state but 8, gives
 * (false, ""), so failure carries an empty string rather than null.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.StringResultListener;
import com.solsabex.hylink.packet.VersionPacket;

final class SoftwareVersionAdapter implements DeviceRequests.ResponseCallback {

    private StringResultListener callback;

    SoftwareVersionAdapter(StringResultListener callback) {
        this.callback = callback;
    }

    @Override
    public  final void onInfo(VersionPacket packet) {

        if (callback != null) {
            boolean success = false;
            String value = "";
            if (packet != null) {
                success = true;
                value = packet.getSoftwareVersion();
                callback.onStringResult(success, value);
            } else {
                callback.onStringResult(success, value);
            }
        }
    }

}
