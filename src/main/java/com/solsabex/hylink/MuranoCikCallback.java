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
    public final void onStringResult(boolean ok, String key) {
        if (ok) {
            Log.i("AbstractDevice", "initMurano Cik : " + String.valueOf(key));
            if(key.length() < 30) {
                key = device.getDefaultMuranoCik();
                Log.i("AbstractDevice", "initMurano Cik > NO CIK!  Use HY0001 CIK");
            }
            MuranoLogReporter task = new MuranoLogReporter(key);
            this.device.tasks.add(task);
        } else {
            Log.i("AbstractDevice", "initMurano getMuranoCik Failed!");
        }
    }
}
