/*
 * Reacts to system broadcasts about location providers and the Bluetooth adapter by updating flags
 * on the owning PairedView and asking its state checker to re-evaluate. A location change stops
 * any active scan before GPS is rechecked. Bluetooth switching off clears bleEnabled and the
 * scanning flag, while switching on sets bleEnabled and tries to start a scan.
 */
package com.solsabex.dynamo.paired.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

final class PairedStateReceiver extends BroadcastReceiver {
    private static final String TAG = "PairedView";
    final PairedView pairedView;

    PairedStateReceiver(PairedView pairedView) {
        this.pairedView = pairedView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case LocationManager.PROVIDERS_CHANGED_ACTION:
                Log.d(TAG, "onReceive: GPS Status Changed");

                if (pairedView.scanning) pairedView.stopScan();
                pairedView.stateChecker.checkGpsState(context);
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                Log.d(TAG, "onReceive: Bluetooth Status Changed");

                // ERROR is the default when the extra is missing; it matches no case below, so
                // such an intent is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF: {
                        Log.d(TAG, "onReceive: Bluetooth Off");

                        pairedView.bleEnabled = false;
                        // Clears the flag directly rather than through stopScan, so the presenter
                        // is not told to stop; with the flag cleared, a later startScan can pass
                        // its scanning guard.
                        if (pairedView.scanning) pairedView.scanning = !pairedView.scanning;
                        pairedView.stateChecker.checkHyLinkState(context);
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d(TAG, "onReceive: Bluetooth Turning Off");
                        break;
                    case BluetoothAdapter.STATE_ON: {
                        Log.d(TAG, "onReceive: Bluetooth On");

                        pairedView.bleEnabled = true;
                        // startScan still checks permission and GPS, so scanning only begins when
                        // those are satisfied too.
                        pairedView.startScan();
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d(TAG, "onReceive: Bluetooth Turning On");
                        break;
                }
                break;
        }
    }
}
