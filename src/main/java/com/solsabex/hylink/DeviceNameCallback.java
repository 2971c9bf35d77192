/*
 * Reports a name read and caches it in GattOperationQueue.cachedName. On state 4 it stores a
 * non-empty name before calling the listener, so a requestName made from inside the listener
 * already hits the cache. Null or empty names are still reported as success but not cached. The
 * cache write sits inside the callback null check, so a null listener caches nothing.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.StringResultListener;
import com.solsabex.hylink.command.base.Command;

// call-back with cache
final class DeviceNameCallback implements Command.Listener {

    private StringResultListener callback;
    private GattOperationQueue device;
    DeviceNameCallback(GattOperationQueue device, StringResultListener callback) {
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onEvent(int state, Object object) {

        if (callback != null) {
            boolean success = false;
            String value = "";
            if (state == 4) {
                success = true;
                value = (String) object;
                if (value != null && !value.isEmpty()) {
                    // cache first
                    device.cachedName = value;
                }
                callback.onStringResult(success, value);
            } else {
                callback.onStringResult(success, value);
            }
        }
    }

}
