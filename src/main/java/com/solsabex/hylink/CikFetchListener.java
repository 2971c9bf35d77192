package com.solsabex.hylink;

import com.solsabex.hylink.callback.StringResultListener;
import com.solsabex.hylink.command.base.Command;

final class CikFetchListener implements Command.Listener {
    private HyDeviceInfo device;
    private StringResultListener cikListener;

    CikFetchListener(HyDeviceInfo d, StringResultListener l) {
        device = d;
        cikListener = l;
    }

    @Override
    public final void onEvent(int state, Object param) {
        if (cikListener != null) {
            if (state == 4 && param != null) {
                String cik = (String) param;
                if (!cik.isEmpty()) {
                    device.cachedCik = cik;
                }
                cikListener.onStringResult(true, cik);
            } else {
                cikListener.onStringResult(false, "");
            }
        }
    }
}
