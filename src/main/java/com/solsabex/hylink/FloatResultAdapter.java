/*
 * Turns a command event into a float result. Only state 3 counts as success, passing the object
 * unboxed from Float. Other states report (false, 0f). GattOperationQueue.readModeDistance uses it.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.FloatResultListener;
import com.solsabex.hylink.command.base.Command;

final class FloatResultAdapter implements Command.Listener {

    private FloatResultListener callback;

    FloatResultAdapter(FloatResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onEvent(int state, Object object) {
        if (callback != null) {
            boolean success = false;
            float floatValue = 0;
            if (state == 3) {
                success = true;
                floatValue = (Float) object;
                callback.onFloatResult(success, floatValue);
            } else {
                callback.onFloatResult(success, floatValue);
            }
        }
    }

}
