/*
 * Turns a command event into a string result. Only state 4 counts as success, passing the object
 * cast to String, which stays null if the object is null. Other states report (false, "").
 * GattOperationQueue.requestDriverSoftwareVersion uses it for version reads.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.StringResultListener;
import com.solsabex.hylink.command.base.Command;

/**
 * Standard Adapter class for string type callback
 */
final class StringCallbackAdapter implements Command.Listener {

    private StringResultListener callback;

    StringCallbackAdapter(StringResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onEvent(int state, Object object) {

        if (callback != null) {
            boolean success = false;
            String value = "";
            if (state == 4) {
                success = true;
                value = (String) object;
                callback.onStringResult(success, value);
            } else {
                callback.onStringResult(success, value);
            }
        }
    }

}
