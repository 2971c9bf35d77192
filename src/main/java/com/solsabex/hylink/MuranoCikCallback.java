package com.solsabex.hylink;

import android.util.Log;

import com.solsabex.hylink.callback.StringResultListener;

/**
 * Receives the Murano CIK and registers a log reporter with it
 */
final class MuranoCikCallback implements StringResultListener {
    /*** The HyDevice instance */
    private HyDevice device;

    /**
     * Constructs a new listener
     * @param d The HyDevice instance
     */
    MuranoCikCallback(HyDevice d) { this.device = d; }

    @Override
    public final void onStringResult(boolean ok, String cik) {
        if (ok) {
            Log.i("AbstractDevice", "initMurano Cik : " + String.valueOf(cik));
            if(cik.length() < 30) {
                cik = device.getDefaultMuranoCik();
                Log.i("AbstractDevice", "initMurano Cik > NO CIK!  Use HY0001 CIK");
            }
            this.device.tasks.add(new MuranoLogReporter(cik));
        } else {
            Log.i("AbstractDevice", "initMurano getMuranoCik Failed!");
        }
    }
}
