/*
 * LOLLIPOP scanner callback that forwards each single scan result to HyLink.hasFoundDevice,
 * together with the device, the RSSI and the scan record's service UUIDs as strings. Null is
 * passed when the record or its UUID list is missing or empty. Batch results and scan failures are
 * only logged.
 */
package com.solsabex.hylink;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class ScanResultCallback extends ScanCallback {
    private HyLink link;

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        String[] uuids = null;
        BluetoothDevice device = result.getDevice();
        int rssi = result.getRssi();
        // getScanRecord can return null, so it is checked before the service UUIDs are read.
        List<ParcelUuid> parcelableUuids = result.getScanRecord() == null ? null : result.getScanRecord().getServiceUuids();
        if (parcelableUuids != null && parcelableUuids.size() > 0) {
            uuids = new String[parcelableUuids.size()];
            int i = 0;
            for (ParcelUuid puuid: parcelableUuids) { uuids[i++] = puuid.toString(); }
        }
        Log.i("HyLink", String.format("onScanResult [%1$s] %2$d : %3$s",
                device.getAddress(), rssi, device.getName()));
        HyLink.hasFoundDevice(this.link, device, rssi, uuids);
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        Log.d("HyLink", "onBatchScanResults: " + results.size());
    }

    @Override
    public final void onScanFailed(int errorCode) {
        Log.d("HyLink", "onScanFailed: " + String.valueOf(errorCode));
    }

    ScanResultCallback(HyLink link) {
        this.link = link;
    }
}
