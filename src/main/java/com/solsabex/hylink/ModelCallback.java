/*
 * Reports a model read and caches it in HyDeviceInfo.cachedModel. Unlike FrameNumberCallback, a
 * null object on state 4 counts as failure with "". An empty string is still success but is not
 * cached, so the next requestModel asks the device again. With a null listener nothing is cached.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.StringResultListener;
import com.solsabex.hylink.command.base.Command;

/**
 * String callback that caches the device model
 */
final class ModelCallback implements Command.Listener {

    private HyDeviceInfo info;
    private StringResultListener callback;

    ModelCallback(HyDeviceInfo info, StringResultListener callback) {
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void onEvent(int state, Object object) {

        if (callback != null) {
            boolean success = false;
            String value = "";
            if (state == 4 && object != null) {
                success = true;
                value = (String) object;
                if (!value.isEmpty()) {
                    // cache first
                    info.cachedModel = value;
                }
                callback.onStringResult(success, value);
            } else {
                callback.onStringResult(success, value);
            }
        }
    }

}
