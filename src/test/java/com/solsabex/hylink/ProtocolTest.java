/*
 * Checks the framed bike protocol offline, with no connection. Commands are checked against the
 * hex of their outgoing payloads. Replies built by frame() are fed to each command's parse, and an
 * Events listener records the event ids and packet objects it reports. Parse failures are reported
 * as id 1. A last test writes a long command through a shadow BluetoothGatt and records each chunk
 * it receives.
 */
package com.solsabex.hylink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.solsabex.hylink.callback.FloatResultListener;
import com.solsabex.hylink.command.ListCommand;
import com.solsabex.hylink.command.NameCommand;
import com.solsabex.hylink.command.SensorCommand;
import com.solsabex.hylink.command.StateCommand;
import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.command.query.CallbackCommand;
import com.solsabex.hylink.command.query.InfoCommand;
import com.solsabex.hylink.command.read.ReadFloatCommand;
import com.solsabex.hylink.command.read.ReadIntCommand;
import com.solsabex.hylink.command.read.ReadStringCommand;
import com.solsabex.hylink.command.write.WriteFloatCommand;
import com.solsabex.hylink.packet.CountPacket;
import com.solsabex.hylink.packet.ListPacket;
import com.solsabex.hylink.packet.SensorPacket;
import com.solsabex.hylink.packet.StatePacket;
import com.solsabex.hylink.packet.VersionPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The framed protocol: framing and checksum, each packet kind, rejection, chunking, event codes. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /** Records every event a command reports. */
    static final class Events implements Command.Listener {
        /**
         * Parallel lists: entry i of ids and entry i of data come from the same onEvent call.
         */
        final List<Integer> ids = new ArrayList<>();
        final List<Object> data = new ArrayList<>();

        @Override
        public void onEvent(int messageId, Object value) {
            ids.add(messageId);
            data.add(value);
        }
    }

    /**
     * Builds a reply frame: two 0xFF bytes, unit, code, data length, the data, then one checksum
     * byte. Each int is truncated to a byte, so 0xC2 becomes -62.
     */
    static byte[] frame(int unit, int code, int... data) {
        byte[] out = new byte[data.length + 6];
        out[0] = -1;
        out[1] = -1;
        out[2] = (byte) unit;
        out[3] = (byte) code;
        out[4] = (byte) data.length;
        for (int i = 0; i < data.length; i++) out[5 + i] = (byte) data[i];
        byte sum = 0;
        for (int i = 0; i < out.length - 1; i++) sum += out[i];
        // The checksum is the bitwise NOT of one plus the byte sum of everything before it. For
        // unit 33, code 0xA3 and no data, the sum is -1-1+33-93+0 = -62; ~(-61) is 60, which is
        // 0x3C. That matches ListCommand's payload on the next lines.
        out[out.length - 1] = (byte) ~(sum + 1);
        return out;
    }

    @Test
    public void commandsAreFramedWithTheirChecksum() {
        // Same layout as frame(): unit 0x21 is 33, followed by the code, length 0 and the checksum
        // traced above.
        assertEquals("FF FF 21 A3 00 3C ", new ListCommand(null).getHexPayload());
        assertEquals("FF FF 21 83 00 5C ", new SensorCommand(null).getHexPayload());
        // a read on BaseCommand: unit, 'A', length 3, op code little-endian, param type
        assertEquals("FF FF 21 41 03 12 00 04 85 ", new ReadFloatCommand(2, null).getHexPayload());
        // a write on PayloadCommand: '@', length, F4 01, payload length, payload
        String write = new WriteFloatCommand(75f, null).getHexPayload();
        assertTrue(write, write.startsWith("FF FF 22 40 09 F4 01 06 30 00 00 72 70 E0 "));
    }

    @Test
    public void eachPacketKindIsParsed() {
        Events sensor = new Events();
        int[] s = new int[27];
        s[2] = 2; s[3] = 8; s[4] = 80; s[7] = 1; s[12] = 0xC2; s[13] = 1;
        s[21] = 123; s[24] = 0x39; s[25] = 0x30;
        // The reply uses code 0x83, the one SensorCommand sends, with 27 data bytes; parse returns
        // true and reports id 5.
        assertTrue(new SensorCommand(sensor).parse(frame(33, 0x83, s)));
        SensorPacket info = (SensorPacket) sensor.data.get(0);
        assertEquals(Integer.valueOf(5), sensor.ids.get(0));
        assertEquals(2, info.getAssistMode());
        assertEquals(80, info.getBatteryPercent());
        assertEquals(8, info.getBatteryLevelIn10());
        assertTrue(info.isCharging());
        assertEquals(1, info.getLightBit());
        assertEquals(45.0f, info.getRange(), 0.001f);
        assertEquals(12.3f, info.getTripDistance(), 0.001f);
        assertEquals(1234.5f, info.getOdo(), 0.001f);

        Events state = new Events();
        int[] d = new int[26];
        // The assertions show getBooster reads 40 from this byte with bit 0x80 also set, while
        // isPowerOn still returns false.
        d[3] = 25; d[11] = 62; d[17] = 0x80 | 40;
        assertTrue(new StateCommand(state).parse(frame(34, 0xA1, d)));
        StatePacket drive = (StatePacket) state.data.get(0);
        assertEquals(Integer.valueOf(6), state.ids.get(0));
        assertEquals(25, drive.getValueA());
        assertEquals(62, drive.getRpm());
        assertEquals(40, drive.getBooster());
        assertFalse(drive.isPowerOn());

        Events list = new Events();
        // The ids list keeps only the two non-zero codes, and the flags asserted next are derived
        // from them.
        assertTrue(new ListCommand(list).parse(frame(33, 0xA3, 66, 113, 0, 0, 0, 0, 0, 0)));
        ListPacket warnings = (ListPacket) list.data.get(0);
        assertEquals(Integer.valueOf(7), list.ids.get(0));
        assertEquals("[66, 113]", warnings.ids.toString());
        assertFalse(warnings.hasError);
        assertTrue(warnings.needsMaintenance);
        // A second reply on a new command appends to the same Events, so its packet sits at index
        // 1.
        new ListCommand(list).parse(frame(33, 0xA3, 21, 0, 0, 0, 0, 0, 0, 0));
        assertTrue(((ListPacket) list.data.get(1)).hasError);

        Events version = new Events();
        assertTrue(new CallbackCommand(version).parse(frame(33, 0x85, 0, 0, 0, 0, 0, 1, 2, 12, 0, 3, 0)));
        assertEquals(Integer.valueOf(8), version.ids.get(0));
        assertEquals("2.01", ((VersionPacket) version.data.get(0)).getHardwareVersion());
        assertEquals("3.0C", ((VersionPacket) version.data.get(0)).getSoftwareVersion());

        Events counts = new Events();
        int[] c = new int[35];
        c[0] = 132; c[2] = 0x39; c[3] = 1;
        assertTrue(new InfoCommand(counts).parse(frame(33, 0x87, c)));
        assertEquals(Integer.valueOf(10), counts.ids.get(0));
        assertEquals(132, ((CountPacket) counts.data.get(0)).getChargeTimes());
        assertEquals(313, ((CountPacket) counts.data.get(0)).getFullChargeTimes());
    }

    @Test
    public void readsReachTheirAdapters() {
        final float[] distance = {-1};
        new ReadFloatCommand(1, new FloatResultAdapter(new FloatResultListener() {
            @Override
            public void onFloatResult(boolean ok, float value) {
                distance[0] = ok ? value : -2;
            }
        })).parse(frame(33, 'A', 0x11, 0, 4, 0x03, 0x1A, 0x11, 0x40)); // 52040000 -> 520.4
        assertEquals(520.4f, distance[0], 0.001f);

        Events time = new Events();
        // Read results go to the listener as id 2 with an Integer value, while string reads use id
        // 4.
        new ReadIntCommand(3, time).parse(frame(33, 'A', 0x23, 0, 4, 0, 0, 1, 0x2C));
        assertEquals("[2]", time.ids.toString());
        assertEquals(300, time.data.get(0));

        Events text = new Events();
        int[] t = new int[19];
        t[0] = 0x40; t[2] = 16;
        byte[] frameNumber = "WSB2019A".getBytes();
        for (int i = 0; i < frameNumber.length; i++) t[3 + i] = frameNumber[i];
        new ReadStringCommand(text).parse(frame(33, 'A', t));
        assertEquals("[4]", text.ids.toString());
        assertEquals("WSB2019A", text.data.get(0));

        Events written = new Events();
        // A write is acknowledged by an empty '@' frame from unit 34, reported as id 2, the same
        // id as an integer read.
        assertTrue(new WriteFloatCommand(80f, written).parse(frame(34, '@')));
        assertEquals("[2]", written.ids.toString());
    }

    @Test
    public void badChecksumOrLengthIsRejected() {
        Events events = new Events();
        byte[] reply = frame(33, 0xA3, 21, 0, 0, 0, 0, 0, 0, 0);
        // A checksum one too high.
        reply[reply.length - 1]++;
        assertFalse(new ListCommand(events).parse(reply));
        byte[] shortened = frame(33, 0xA3, 21, 0, 0, 0, 0, 0, 0, 0);
        // The length byte now claims 9 data bytes, but 8 follow.
        shortened[4] = 9;
        assertFalse(new ListCommand(events).parse(shortened));
        // A well-formed frame, but with the sensor code, which ListCommand does not accept.
        assertFalse(new ListCommand(events).parse(frame(33, 0x83, 0, 0, 0, 0, 0, 0, 0, 0)));
        // Each of the three rejections is reported once, as id 1.
        assertEquals("[1, 1, 1]", events.ids.toString());
    }

    @Test
    public void longFramesGoOutIn20ByteChunks() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(adapter.getRemoteDevice("00:11:22:33:44:55"));
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final List<Integer> sizes = new ArrayList<>();
        // The shadow calls onCharacteristicWrite for each write, so sizes records one entry per
        // chunk.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                sizes.add(ch.getValue().length);
                sent.write(ch.getValue(), 0, ch.getValue().length);
            }
        });
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                java.util.UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        // The characteristic is attached to a parent service before it is written.
        new BluetoothGattService(java.util.UUID.randomUUID(), 0).addCharacteristic(characteristic);
        NameCommand rename = new NameCommand("Dynamo-Rider-0042");
        assertTrue(rename.sendAll(gatt, characteristic));
        // The frame for this name is 30 bytes, so it goes out as 20 and 10; joined back together,
        // the chunks equal the full payload.
        assertEquals("[20, 10]", sizes.toString());
        assertEquals(rename.getHexPayload(), Command.toHex(sent.toByteArray()));
        assertTrue(rename.isSent());
        // Runs whatever sendAll posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
