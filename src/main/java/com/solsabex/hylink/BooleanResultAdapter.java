/*
 * Turns a command event into a boolean result: true only for state 2, with no value passed on.
 * HyDeviceInfo.writeWeight uses it; a null listener drops the event.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.BoolResultListener;
import com.solsabex.hylink.command.base.Command;

final class BooleanResultAdapter implements Command.Listener {

    private BoolResultListener callback;

    BooleanResultAdapter(BoolResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onEvent(int state, Object object) {
        if (callback != null) {
            boolean success = (state == 2);
            callback.onBoolResult(success);
        }
    }

}
