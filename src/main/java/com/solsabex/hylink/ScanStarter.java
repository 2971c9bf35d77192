package com.solsabex.hylink;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import java.util.UUID;

/**
 * Starts a Bluetooth LE scan, using the Android 5.0 scanner API when available
 *
 */
public final class ScanStarter implements Runnable {
    /*** The HyLInk instance */
    private HyLink link;
    /*** The UUID of services want to scan */
    private UUID[] uuids;
    /*** THe BluetoothAdapter for scanner */
    private BluetoothAdapter adapter;

    /**
     * Constructs the scanner
     * @param link The HyLInk instance
     * @param uuids The UUID of services want to scan
     * @param adapter THe BluetoothAdapter for scanner
     */
    public ScanStarter(HyLink link, UUID[] uuids, BluetoothAdapter adapter) {
        this.link = link;
        this.uuids = uuids;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HyLink.startScan(this.link, this.uuids, this.adapter);
        } else {
            this.adapter.startLeScan(this.uuids, this.link.leScanCallback);
        }
    }
}
