/*
 * Reports a fetched CIK string to a StringResultListener. Event 4 with a non-null value is a
 * success, and the value is cached on the HyDeviceInfo unless it is empty. Any other event reports
 * failure with an empty string, and nothing happens without a listener.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.StringResultListener;
import com.solsabex.hylink.command.base.Command;

final class CikFetchListener implements Command.Listener {
    private HyDeviceInfo info;
    private StringResultListener cikListener;

    CikFetchListener(HyDeviceInfo d, StringResultListener l) {
        info = d;
        cikListener = l;
    }

    @Override
    public final void onEvent(int state, Object param) {
        if (cikListener != null) {
            if (state == 4 && param != null) {
                String cik = (String) param;
                if (!cik.isEmpty()) {
                    info.cachedCik = cik;
                }
                cikListener.onStringResult(true, cik);
            } else {
                cikListener.onStringResult(false, "");
            }
        }
    }
}
