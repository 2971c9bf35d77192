package com.solsabex.hylink;

import android.bluetooth.BluetoothAdapter;

import com.solsabex.hylink.packet.Packet;
import com.solsabex.hylink.packet.SensorPacket;
import com.solsabex.stubs.StandInBike;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Scanning, connecting and polling through HyLink, against the stand-in bike. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    final List<Packet> packets = new Vector<>();
    final List<Boolean> results = new Vector<>();
    BluetoothAdapter adapter;
    HyLink link;

    @Before
    public void setUp() throws Exception {
        adapter = Rig.phoneReady();
        link = HyLink.getInstance(RuntimeEnvironment.getApplication());
        HyLink.hasPrivilege = true;
        link.addListener(new HyLink.HyLinkListener() {
            public void onScanFinished() { }
            public void onRssiChanged(HyDevice device, int rssi) { }
            public void onDataReceived(int code, Packet packet) { packets.add(packet); }
            public void onStateChanged(int state) { }
        });
    }

    @Test
    public void scanConnectAndPoll() throws Exception {
        StandInBike bike = new StandInBike("DYN-0001", "00:11:22:33:44:01");
        bike.advertise(adapter);
        link.scanning = true;
        HyLink.startScan(link, link.serviceUuids, adapter);
        Rig.until(() -> link.devices.containsKey(bike.address));
        HyDevice device = link.devices.get(bike.address);
        assertEquals("DYN-0001", device.deviceName);
        assertTrue(link.connectDevice(device, results::add));
        Rig.idleFor(800);
        Rig.until(() -> !results.isEmpty());
        assertEquals(Boolean.TRUE, results.get(0));
        Rig.until(() -> {
            for (Packet p : packets) if (p instanceof SensorPacket) return true;
            return false;
        });
        HyLink.disconnect(device);
    }
}
