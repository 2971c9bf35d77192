/*
 * Turns a command event into an int result. Only state 2 counts as success, passing the object
 * unboxed from Integer. Other states report (false, 0). A null object on state 2 throws
 * NullPointerException at unboxing.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.IntResultListener;
import com.solsabex.hylink.command.base.Command;

final class IntegerResultAdapter implements Command.Listener {

    private IntResultListener callback;

    IntegerResultAdapter(IntResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onEvent(int state, Object object) {
        if (callback != null) {
            boolean success = false;
            int intValue = 0;
            if (state == 2) {
                success = true;
                intValue = (Integer) object;
                callback.onIntResult(success, intValue);
            } else {
                callback.onIntResult(success, intValue);
            }
        }
    }

}
