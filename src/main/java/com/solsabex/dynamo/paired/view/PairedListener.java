/*
 * Callbacks the pairing screen receives when a device is scanned and when a connection attempt
 * ends.
 */
package com.solsabex.dynamo.paired.view;

import com.solsabex.hylink.HyDevice;

public interface PairedListener {
    void onDeviceScanned(HyDevice device, int rssi);

    void onConnectResult(boolean success);
}
