/*
 * Defers a GATT connection: run() asks the stored AbstractDevice to connect to bluetoothDevice
 * with the stored context, so the call can be posted and executed later on another thread.
 */
package com.solsabex.hylink;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

final class ConnectRunnable implements Runnable {
    private AbstractDevice device;
    private Context context;
    private BluetoothDevice bluetoothDevice;

    ConnectRunnable(AbstractDevice device, Context context,
                    BluetoothDevice bluetoothDevice) {
        this.device = device;
        this.context = context;
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public final void run() {
        this.device.connectGatt(this.context, this.bluetoothDevice);
    }
}
