/*
 * Legacy BluetoothAdapter LE scan callback that turns each discovered device into a
 * HyLink.hasFoundDevice call. The UUIDs come from the BluetoothDevice's getUuids, not from the
 * scan record bytes. They are passed as strings, or as null when there are none.
 */
package com.solsabex.hylink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.util.Log;

final class LeScanListener implements BluetoothAdapter.LeScanCallback {
    private HyLink link;

    LeScanListener(HyLink link) { this.link = link; }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.i("HyLink", "onLeScan > " + String.format("%1$s @ %2$s, RssI: %3$d", device.getName(), device.getAddress(), rssi));
        String[] uuids = null;
        ParcelUuid[] parcelableUuids = device.getUuids();
        if (parcelableUuids != null && parcelableUuids.length > 0) {
            uuids = new String[parcelableUuids.length];
            int i = 0;
            for (ParcelUuid pu: parcelableUuids) { uuids[i++] = pu.toString(); }
        }
        HyLink.hasFoundDevice(this.link, device, rssi, uuids);
    }
}
