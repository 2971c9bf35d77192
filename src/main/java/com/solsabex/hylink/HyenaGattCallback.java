/*
 * Receives Android GATT events for one AbstractDevice and drives its connect sequence. On connect
 * it stores the gatt and starts service discovery if a connect listener is set, and disconnects
 * otherwise. Discovery picks the write characteristic from one of two known services, enables
 * notifications, and calls finishConnect with whether a write characteristic was found.
 * Disconnection closes the gatt, reports completion and calls onDisconnected. Write, notification
 * and RSSI events are passed straight to the device.
 */
package com.solsabex.hylink;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.List;
import java.util.UUID;

final class HyenaGattCallback extends BluetoothGattCallback {

    private AbstractDevice device;

    HyenaGattCallback(AbstractDevice device) {
        this.device = device;
    }

    /**
     * Returns false without touching gatt when the characteristic lacks PROPERTY_NOTIFY. Otherwise
     * it turns on local notification and writes ENABLE_NOTIFICATION_VALUE to the standard client
     * characteristic configuration descriptor. A missing descriptor returns false even though
     * local notification is already on. Otherwise it returns writeDescriptor's result, which only
     * says whether the write was started.
     */
    private static boolean enableNotifications(BluetoothGatt gatt,
                                               BluetoothGattCharacteristic characteristic) {
        int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return false;
        }
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Set before any branch, so connectionState matches newState even when status is an error.
        device.connectionState = newState;

        // A failing status is only logged and does not skip the switch; e.g. a failing status with
        // STATE_DISCONNECTED logs here and still runs the disconnect branch.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            String text = "onConnectionStateChange(" + status + "): Not GATT_SUCCESS";
            device.sendConnectLog(text);
            Log.w("Connect", text);
        }

        String content;
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                content = "onConnectionStateChange(" + status + "): " + "Connected";
                device.sendConnectLog(content);
                Log.i("Connect", content);

                // start discover
                if (device.connectListener != null) {
                    // Attempts to discover services after successful connection.
                    device.gatt = gatt;
                    device.sendConnectLog("BluetoothGatt discoverServices ...");
                    // The gatt is stored first so that code reached after discovery can use
                    // device.gatt; discovery results arrive in onServicesDiscovered.
                    gatt.discoverServices();
                } else {
                    // no connect listener, disconnect
                    device.sendConnectLog("BluetoothGatt disconnect ...");
                    // With no pending connect listener, the link is dropped; the later
                    // STATE_DISCONNECTED event then closes the gatt.
                    gatt.disconnect();
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                content = "onConnectionStateChange(" + status +
                        "): " + "Disconnected, BluetoothGatt Close";
                device.sendConnectLog(content);
                Log.i("Connect", content);
                // clear resource
                gatt.close();

                // callback disconnect
                if (device.connectListener != null) {
                    // The gatt is already closed by this point. Completion is reported as failed
                    // with the raw status only while a listener exists, and onDisconnected runs in
                    // every case.
                    device.finishConnectCompletion(false, status);
                }

                device.onDisconnected();
                break;
            case BluetoothProfile.STATE_CONNECTING:
                content = "onConnectionStateChange(" + status + "): " + "Connecting";
                device.sendConnectLog(content);
                Log.i("Connect", content);
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                content = "onConnectionStateChange(" + status + "): " + "Disconnecting";
                device.sendConnectLog(content);
                Log.i("Connect", content);
                break;
            // Other states go only to Logcat, not to sendConnectLog.
            default:
                content = "onConnectionStateChange (" + status + "): " + newState;
                Log.i("Connect", content);
                break;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        String text;
        // A failed discovery ends the attempt through finishConnect(false) and returns before any
        // characteristic is chosen.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            text = "onServicesDiscovered Failed: " + status;
            device.sendConnectLog(text);
            Log.i("Connect", text);
            device.finishConnect(false);
            return;
        } else {
            // start services and characteristics descriptor
            device.sendConnectLog("onServicesDiscovered SUCCESS");
        }

        // Every service is scanned. If both known services are present, the one later in
        // getServices order sets characteristicWrite last.
        for (BluetoothGattService service : gatt.getServices()) {
            String serviceUuid = service.getUuid().toString();
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            switch (serviceUuid) {
                case "3a1bc6e0-fb06-11e1-b9c2-0002a5d5c51b":
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        String uuid = characteristic.getUuid().toString();
                        Log.i("Connect", "HYENA_SERVICE_UUID Characteristic: " + uuid);
                        // In this service one characteristic serves for both writes and
                        // notifications.
                        if ("cc330a40-fb09-11e1-a84d-0002a5d5c51b".equals(uuid)) {
                            text = "onServicesDiscovered HYENA Characteristic Uuid = " + uuid;
                            device.sendConnectLog(text);
                            device.characteristicWrite = characteristic;

                            // A notification setup failure is only logged and does not fail the
                            // connection.
                            if (enableNotifications(gatt, characteristic)) {
                                Log.i("Connect", "HYENA_SERVICE_UUID enableNotifications OK");
                            } else {
                                Log.w("Connect", "HYENA_SERVICE_UUID enableNotifications Failed!");
                            }
                        }
                    }
                    break;
                case "cb5f0001-672a-4e29-9f1e-e9dbcde39ce7":
                    Log.d("Connect", "getCharacteristic: EAGLE");
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        String uuid = characteristic.getUuid().toString();
                        Log.i("Connect", "DERBY_SERVICE_UUID Characteristic: " + uuid);
                        // This service uses separate characteristics for writing (this one) and
                        // notifying (the next check). WRITE_TYPE_DEFAULT asks for a write
                        // response, which reaches onCharacteristicWrite.
                        if ("cb5f0002-672a-4e29-9f1e-e9dbcde39ce7".equals(uuid)) {
                            text = "onServicesDiscovered DERBY Characteristic W Uuid = " + uuid;
                            device.sendConnectLog(text);
                            device.characteristicWrite = characteristic;
                            device.characteristicWrite.setWriteType(
                                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        }
                        if ("cb5f0003-672a-4e29-9f1e-e9dbcde39ce7".equals(uuid)) {
                            text = "onServicesDiscovered DERBY Characteristic R Uuid = " + uuid;
                            device.sendConnectLog(text);
                            if (enableNotifications(gatt, characteristic)) {
                                Log.i("Connect", "DERBY_SERVICE_UUID enableNotifications OK");
                            } else {
                                Log.w("Connect", "DERBY_SERVICE_UUID enableNotifications Failed!");
                            }
                        }
                    }
                    break;
                // Unknown services are logged and ignored.
                default:
                    text = "onServicesDiscovered Unknown Service Uuid = " + serviceUuid;
                    device.sendConnectLog(text);
                    Log.d("Connect", "Unknown Service Uuid = " + serviceUuid);
                    break;
            }
        }
        // ready once a write characteristic was found
        boolean readyWrite = false;
        if (device.characteristicWrite != null) {
            readyWrite = true;
        }
        // Readiness depends only on a write characteristic being present, not on whether
        // notifications were enabled.
        device.finishConnect(readyWrite);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                      int status) {
        device.onCharacteristicWrite(characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        device.onCharacteristicChanged(characteristic);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // The status is ignored and the RSSI value is passed on as it arrived.
        device.onReadRssi(rssi);
    }

}
