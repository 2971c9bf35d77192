/*
 * Stand-in e-bike. The real bike (a device) is not rebuilt: this is a plain stand-in that lets the
 * project's own Bluetooth code run on Robolectric's Bluetooth shadows. It advertises itself to a
 * scan (its name and the service UUID in the scan record, its address and RSSI), accepts the GATT
 * connection, offers the bike's service with its characteristics (notify allowed, CCCD 2902), and
 * answers every frame the command classes write with the framed reply their parse expects
 * (FF FF unit code length data... checksum, sent in 20-byte notifications), computed from its own
 * state below. Writes (assist mode, weight, name) change that state. A bike with accepting = false
 * never answers a connection. The codes are the ones in com.solsabex.hylink.command.Codes.
 */
package com.solsabex.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.solsabex.hylink.command.Codes;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class StandInBike {

    static final UUID HYENA_SERVICE = UUID.fromString("3a1bc6e0-fb06-11e1-b9c2-0002a5d5c51b");
    static final UUID HYENA_DATA = UUID.fromString("cc330a40-fb09-11e1-a84d-0002a5d5c51b");
    static final UUID DERBY_SERVICE = UUID.fromString("cb5f0001-672a-4e29-9f1e-e9dbcde39ce7");
    static final UUID DERBY_WRITE = UUID.fromString("cb5f0002-672a-4e29-9f1e-e9dbcde39ce7");
    static final UUID DERBY_NOTIFY = UUID.fromString("cb5f0003-672a-4e29-9f1e-e9dbcde39ce7");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public String name;
    public int rssi = -60;
    public boolean accepting = true;

    // riding state
    public int batteryPercent = 80;
    public boolean charging = false;
    public boolean powerOn = true;
    public boolean lightOn = false;
    public int assistMode = 1;          // 1 city, 2 performance
    public double odometerKm = 1234.5;
    public double tripKm = 12.3;
    public double rangeKm = 45;
    public double averageSpeedKmh = 18.5;
    public double tripMaxSpeedKmh = 31.2;
    public int tripTimeSeconds = 2460;
    public int speedRecordKmh = 42;
    public int rangeRecordKm = 88;
    public int speedKmh = 25;
    public int rpm = 62;
    public int booster = 40;            // 0..100 %
    public double averageCurrent = 6.4;
    public double batteryVolts = 36.8;
    public byte[] errorCodes = {};

    // stored values (a frame number of null: that read goes unanswered)
    public double[] modeDistanceKm = {520.4, 310.8, 140.2};
    public int[] modeTimeSeconds = {1560, 820, 300};
    public int chargeCount = 132;
    public int fullChargeCount = 57;
    public float weightKg = 75;
    public String frameNumber = "WSB2019A0012345";
    public String driverSoftware = "D1.07";
    public String model = "HY-250-M";
    public int[] batteryHardware = {2, 1};   // "2.01"
    public int[] batterySoftware = {3, 12};  // "3.0C"
    public String cik = "0123456789abcdef0123456789abcdef01234567";

    public final boolean derby;
    public BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifier;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final Handler main = new Handler(Looper.getMainLooper());

    public StandInBike(String name, String address) {
        this(name, address, false);
    }

    /** derby: the second bike family, with separate write and notify characteristics */
    public StandInBike(String name, String address, boolean derby) {
        this.name = name;
        this.address = address;
        this.derby = derby;
    }

    /** Makes the bike seen by the next scan, and ready for a connection. */
    public void advertise(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnection);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(ScanRecord.DATA_TYPE_FLAGS);
        record.write(6);
        UUID service = derby ? DERBY_SERVICE : HYENA_SERVICE;
        record.write(17);
        record.write(ScanRecord.DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE);
        record.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits()).array(), 0, 16);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        record.write(nameBytes.length + 1);
        record.write(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE);
        record.write(nameBytes, 0, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), rssi, 0L);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
    }

    private void onConnection(BluetoothGatt newGatt) {
        if (!accepting) return;
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service;
        BluetoothGattCharacteristic writer;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        if (derby) {
            service = new BluetoothGattService(DERBY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            writer = new BluetoothGattCharacteristic(DERBY_WRITE, write, BluetoothGattCharacteristic.PERMISSION_WRITE);
            notifier = new BluetoothGattCharacteristic(DERBY_NOTIFY, notify, BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(writer);
        } else {
            service = new BluetoothGattService(HYENA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notifier = new BluetoothGattCharacteristic(HYENA_DATA, notify | write,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        }
        notifier.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifier);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifier);
        shadow.setRssi(rssi);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        shadow.notifyConnection(address);
    }

    /** Sits between the GATT and the app's callback: passes every event on, and hears each write. */
    private final class Link extends BluetoothGattCallback {
        /**
         * Only these six events are overridden, so any other BluetoothGattCallback event, such as
         * onCharacteristicRead, onDescriptorRead or onMtuChanged, falls to the base class's empty
         * method, and the app's own callback never hears it. A plain BluetoothGatt delivers every
         * event to the callback the app passed to connectGatt.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            app.onReadRemoteRssi(g, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(g, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] chunk = characteristic.getValue();
            app.onCharacteristicWrite(g, characteristic, status);
            if (chunk != null) receive(chunk);
        }
    }

    private synchronized void receive(byte[] chunk) {
        if (incoming.size() == 0 && (chunk.length < 5 || chunk[0] != -1 || chunk[1] != -1)) return;
        incoming.write(chunk, 0, chunk.length);
        byte[] frame = incoming.toByteArray();
        int length = (frame[4] & 0xFF) + 6;
        if (frame.length < length) return;
        incoming.reset();
        frame = Arrays.copyOf(frame, length);
        if (frame[length - 1] != checksum(frame, length - 1)) return;
        final byte[] reply = answer(frame);
        if (reply == null) return;
        // Answered after the write returns, as a radio would, in 20-byte notifications.
        main.post(() -> notifyApp(reply));
    }

    private void notifyApp(byte[] reply) {
        BluetoothGattDescriptor cccd = notifier.getDescriptor(CCCD);
        if (gatt == null || !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
        for (int i = 0; i < reply.length; i += 20) {
            notifier.setValue(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
            app.onCharacteristicChanged(gatt, notifier);
        }
    }

    /** The reply to one frame, from the bike's state; null for a frame it does not know. */
    byte[] answer(byte[] frame) {
        byte unit = frame[2];
        switch (frame[3]) {
            case (byte) 0x83: return sensorReply(unit);
            case (byte) 0xA1: return stateReply(unit);
            case (byte) 0xA3: return reply(unit, frame[3], Arrays.copyOf(errorCodes, 8));
            case Codes.VERSION: {
                byte[] data = new byte[11];
                data[5] = (byte) batteryHardware[1];
                data[6] = (byte) batteryHardware[0];
                data[7] = (byte) batterySoftware[1];
                data[9] = (byte) batterySoftware[0];
                return reply(unit, frame[3], data);
            }
            case Codes.CHARGE_COUNT: {
                byte[] data = new byte[35];
                data[0] = (byte) chargeCount;
                data[1] = (byte) (chargeCount >> 8);
                data[2] = (byte) fullChargeCount;
                data[3] = (byte) (fullChargeCount >> 8);
                return reply(unit, frame[3], data);
            }
            case 'A': return readReply(frame);
            case '@': return writeReply(frame);
            case 'L': {
                name = new String(frame, 12, frame.length - 13, StandardCharsets.UTF_8);
                return reply(unit, frame[3], "OK".getBytes(StandardCharsets.US_ASCII));
            }
            default: return null;
        }
    }

    private byte[] sensorReply(byte unit) {
        byte[] d = new byte[27];
        put16(d, 0, speedRecordKmh);
        d[2] = (byte) (assistMode & 15);
        d[3] = (byte) (lightOn ? 8 : 0);
        d[4] = (byte) (batteryPercent & 127);
        d[7] = (byte) (charging ? 1 : 0);
        put16(d, 8, (int) Math.round(averageSpeedKmh * 10));
        put16(d, 12, (int) Math.round(rangeKm * 10));
        put16(d, 14, rangeRecordKm);
        put16(d, 16, (int) Math.round(tripMaxSpeedKmh * 10));
        put24(d, 18, tripTimeSeconds);
        put24(d, 21, (int) Math.round(tripKm * 10));
        put24(d, 24, (int) Math.round(odometerKm * 10));
        return reply(unit, (byte) 0x83, d);
    }

    private byte[] stateReply(byte unit) {
        byte[] d = new byte[26];
        put16(d, 1, (int) Math.round(batteryVolts * 10));
        put16(d, 3, speedKmh);
        put16(d, 5, (int) Math.round(averageCurrent * 10));
        d[11] = (byte) rpm;
        d[17] = (byte) ((booster & 127) | (powerOn ? 0 : 0x80));
        return reply(unit, (byte) 0xA1, d);
    }

    private byte[] readReply(byte[] frame) {
        int op = (frame[5] & 0xFF) | (frame[6] & 0xFF) << 8;
        int size = frame[7] & 0xFF;
        byte[] data;
        if (op > Codes.MODE_DISTANCE && op <= Codes.MODE_DISTANCE + 3) {
            data = int32((int) Math.round(modeDistanceKm[op - Codes.MODE_DISTANCE - 1] * Codes.FLOAT_SCALE));
        } else if (op > Codes.MODE_TIME && op <= Codes.MODE_TIME + 3) {
            data = int32(modeTimeSeconds[op - Codes.MODE_TIME - 1]);
        } else if (op == Codes.WEIGHT) {
            data = int32(Math.round(weightKg * Codes.FLOAT_SCALE));
        } else if (op == Codes.FRAME_NUMBER && frameNumber != null) {
            data = text(frameNumber, size);
        } else if (op == Codes.DRIVER_SW) {
            data = text(driverSoftware, size);
        } else if (op == Codes.MODEL) {
            data = text(model, size);
        } else if (op == Codes.CIK) {
            data = text(cik, size);
        } else {
            return null;
        }
        byte[] withEcho = new byte[data.length + 3];
        System.arraycopy(frame, 5, withEcho, 0, 3);
        System.arraycopy(data, 0, withEcho, 3, data.length);
        return reply(frame[2], (byte) 'A', withEcho);
    }

    private byte[] writeReply(byte[] frame) {
        int op = (frame[8] & 0xFF) | (frame[9] & 0xFF) << 8;
        if (op == Codes.WEIGHT) {
            weightKg = ByteBuffer.wrap(frame, 10, 4).getInt() / (float) Codes.FLOAT_SCALE;
        } else if (op == Codes.ASSIST_MODE) {
            assistMode = frame[10];
        } else {
            return null;
        }
        return reply(frame[2], (byte) '@', new byte[0]);
    }

    private static byte[] reply(byte unit, byte code, byte[] data) {
        byte[] out = new byte[data.length + 6];
        out[0] = -1;
        out[1] = -1;
        out[2] = unit;
        out[3] = code;
        out[4] = (byte) data.length;
        System.arraycopy(data, 0, out, 5, data.length);
        out[out.length - 1] = checksum(out, out.length - 1);
        return out;
    }

    static byte checksum(byte[] data, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) sum += data[i];
        sum++;
        return (byte) ~sum;
    }

    private static byte[] int32(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    private static byte[] text(String value, int size) {
        return Arrays.copyOf(value.getBytes(StandardCharsets.US_ASCII), size);
    }

    private static void put16(byte[] d, int at, int value) {
        d[at] = (byte) value;
        d[at + 1] = (byte) (value >> 8);
    }

    private static void put24(byte[] d, int at, int value) {
        d[at] = (byte) value;
        d[at + 1] = (byte) (value >> 8);
        d[at + 2] = (byte) (value >> 16);
    }
}
