package com.solsabex.hylink;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.solsabex.hylink.packet.ListPacket;
import com.solsabex.hylink.packet.Packet;
import com.solsabex.stubs.ExositeServer;
import com.solsabex.stubs.StandInBike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ride logs: to Segment through its SDK, and to the Exosite stand-in under the bike's CIK. The 30 s
 * rule reads the real clock, so a test moves the last report's time back instead of waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class RideLogTest {

    final AtomicInteger lists = new AtomicInteger();
    ExositeServer cloud;
    BluetoothAdapter adapter;
    HyLink link;

    @Before
    public void setUp() throws Exception {
        cloud = new ExositeServer(0);
        System.setProperty("hylink.exosite.url", cloud.url());
        adapter = Rig.phoneReady();
        link = HyLink.getInstance(RuntimeEnvironment.getApplication());
        HyLink.hasPrivilege = true;
        link.addListener(new HyLink.HyLinkListener() {
            public void onDisconnected() { }
            public void onRssiChanged(HyDevice device, int rssi) { }
            public void onDataReceived(int code, Packet packet) { if (packet instanceof ListPacket) lists.incrementAndGet(); }
            public void onRssiRead(int state) { }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("hylink.exosite.url");
        cloud.stop();
    }

    /** Segment's on-disk queue of events not yet uploaded. */
    static String segmentQueue() throws Exception {
        StringBuilder all = new StringBuilder();
        for (File file : RuntimeEnvironment.getApplication().getDir("segment-disk-queue", Context.MODE_PRIVATE).listFiles()) {
            all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        }
        return all.toString();
    }

    void waitForLists(int count) throws Exception {
        int start = lists.get();
        Rig.until(() -> lists.get() >= start + count);
    }

    @Test
    public void aRideLogsAtMostEvery30sOnMoreThanHalfAKilometreOrAnErrorChange() throws Exception {
        StandInBike bike = new StandInBike("DYN-0001", "00:11:22:33:44:01");
        HyDevice device = LinkTest.connect(link, adapter, bike, new Vector<Boolean>());
        device.started = false; // the poll waits for the CIK
        // a tick of the 600 ms (real time) poll already begun ends first: moving the clock on
        // while its commands await replies would time them out
        Thread.sleep(700);
        Rig.until(() -> true);
        Rig.idleFor(1000); // 1 s after connecting HyDevice reads the bike's CIK
        Rig.until(() -> device.tasks.size() == 2);
        device.started = true;
        Rig.until(() -> cloud.writes(bike.cik).size() == 1);
        Map<String, String> log = cloud.writes(bike.cik).get(0);
        assertEquals("Init", log.get("log_trigger_reason"));
        assertEquals("1234.5", log.get("odo_km"));
        assertEquals("80", log.get("battery_percentage"));
        assertEquals("1", log.get("assist_mode"));
        assertEquals("0", log.get("error_code"));

        bike.odometerKm += 0.6;
        waitForLists(2);
        assertEquals(1, cloud.writes(bike.cik).size()); // not inside 30 s
        device.lastReportTime -= 30_000; // 30 s on
        Rig.until(() -> cloud.writes(bike.cik).size() == 2);
        log = cloud.writes(bike.cik).get(1);
        assertEquals("MoveOver500m", log.get("log_trigger_reason"));
        assertEquals("1235.1", log.get("odo_km"));
        Rig.until(() -> segmentQueue().contains("\"odo_km\":1235.1"));
        assertTrue(segmentQueue().contains("\"event\":\"BikeLogs\""));

        waitForLists(1);
        bike.errorCodes = new byte[] {21};
        waitForLists(2);
        assertEquals(2, cloud.writes(bike.cik).size()); // not inside 30 s, but kept for the next report
        device.lastReportTime -= 30_000; // 30 s on
        Rig.until(() -> cloud.writes(bike.cik).size() == 3);
        log = cloud.writes(bike.cik).get(2);
        assertEquals("ErrChanged", log.get("log_trigger_reason"));
        assertEquals("21", log.get("error_code"));
        HyLink.disconnect(device);
    }

    @Test
    public void aValueWithFormCharactersReachesTheCloudWhole() throws Exception {
        String cik = "CIK-0123456789-0123456789-0123";
        Map<String, Object> values = new HashMap<>();
        values.put("log_trigger_reason", "a b&c=d 100%+");
        new ExositeCloudSink(cik).send(values);
        Rig.until(() -> cloud.writes(cik).size() == 1);
        assertEquals("a b&c=d 100%+", cloud.writes(cik).get(0).get("log_trigger_reason"));
    }
}
