/*
 * Checks the Bluetooth link state reported by HyLink and whether the GPS provider is enabled, and
 * reports each result to the activity's onLinkChanged and onGpsChanged callbacks. The activity
 * field must be set before either check runs, since both call into it.
 */
package com.solsabex.dynamo.state;

import android.content.Context;
import android.location.LocationManager;

import com.solsabex.hylink.HyLink;

public abstract class DeviceStateChecker {

    /**
     * Receiver of the state callbacks; StateChecker sets it in its constructor.
     */
    protected StateActivity activity;

    public final void checkHyLinkState(Context context) {
        // A value of 1 is reported as linked and 0 as not linked.
        short bluetoothState = HyLink.getInstance(context).getBluetoothState();
        // Other states leave the activity untouched
        if (bluetoothState == 1) {
            activity.onLinkChanged(true);
        } else if (bluetoothState == 0) {
            activity.onLinkChanged(false);
        }
    }

    public final void checkGpsState(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isOpened = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Always reports the current GPS state, whether or not it changed since the last check.
        activity.onGpsChanged(isOpened);
    }
}
