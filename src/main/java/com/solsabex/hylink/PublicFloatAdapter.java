/*
 * Same float handling as FloatResultAdapter: state 3 gives (true, unboxed Float) and anything else
 * gives (false, 0f). Being public, code outside the package can wrap a FloatResultListener for
 * commands it builds.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.FloatResultListener;
import com.solsabex.hylink.command.base.Command;

public final class PublicFloatAdapter  implements Command.Listener {

    private FloatResultListener callback;

    public PublicFloatAdapter(FloatResultListener callback) {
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
