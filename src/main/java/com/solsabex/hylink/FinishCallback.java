/*
 * Reports true only when the command event is 2; AbstractDevice's timeout (0) and failed-write
 * (-1) notifications both report false.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.BoolResultListener;
import com.solsabex.hylink.command.base.Command;

final class FinishCallback implements Command.Listener {
    private BoolResultListener listener;

    FinishCallback(BoolResultListener l) { listener = l; }

    @Override
    public final void onEvent(int state, Object param) {
        if (listener != null) listener.onBoolResult(state == 2);
    }
}
