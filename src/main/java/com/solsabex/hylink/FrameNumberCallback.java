/*
 * Reports a frame number read and caches it in GattOperationQueue.cachedFrameNumber. On state 4 it
 * stores a non-empty number before calling the listener, so a requestFrameNumber made from inside
 * the listener already hits the cache. Null or empty numbers are still reported as success but not cached. The
 * cache write sits inside the callback null check, so a null listener caches nothing.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.StringResultListener;
import com.solsabex.hylink.command.base.Command;

// call-back with cache
final class FrameNumberCallback implements Command.Listener {

    private StringResultListener callback;
    private GattOperationQueue queue;
    FrameNumberCallback(GattOperationQueue queue, StringResultListener callback) {
        this.queue = queue;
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
                    queue.cachedFrameNumber = value;
                }
                callback.onStringResult(success, value);
            } else {
                callback.onStringResult(success, value);
            }
        }
    }

}
