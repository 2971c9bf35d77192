/*
 * Drives HyLink end to end against StandInBike advertisements on a Robolectric-shadowed phone.
 * setUp points the ride-log URL at a local ExositeServer and registers a listener that turns
 * callbacks into entries in the shared events and rssi lists. The static helpers scan, connect and
 * settle are also called from QueueTest and RideLogTest. connect advertises the bike, scans until
 * HyLink lists its address and connects. It then settles the device's DispatchQueue, so a test
 * starts with the connection's own steps finished.
 */
package com.solsabex.hylink;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solsabex.hylink.command.ListCommand;
import com.solsabex.hylink.command.SensorCommand;
import com.solsabex.hylink.dispatch.DispatchQueue;
import com.solsabex.hylink.packet.Packet;
import com.solsabex.stubs.ExositeServer;
import com.solsabex.stubs.StandInBike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Scanning, connecting, disconnecting and polling through HyLink, against the stand-in bike. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * Vectors, because the listener and result callbacks may add from a thread other than the
     * test's; every test reads them only after a Rig.until condition holds.
     */
    final List<Boolean> results = new Vector<>();
    final List<String> events = new Vector<>();
    final List<Integer> rssi = new Vector<>();
    BluetoothAdapter adapter;
    HyLink link;
    ExositeServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new ExositeServer(0); // ride logs go to this machine, not to the product's cloud
        System.setProperty("hylink.exosite.url", cloud.url());
        adapter = Rig.phoneReady();
        link = HyLink.getInstance(RuntimeEnvironment.getApplication());
        HyLink.hasPrivilege = true;
        link.addListener(new HyLink.HyLinkListener() {
            public void onDisconnected() { events.add("disconnected"); }
            public void onRssiChanged(HyDevice device, int value) { rssi.add(value); }
            public void onDataReceived(int code, Packet packet) {
                // Any onDataReceived off the main looper leaves this marker, which the poll test
                // asserts never appears.
                if (Looper.myLooper() != Looper.getMainLooper()) events.add("off the main thread");
                events.add(packet.getClass().getSimpleName() + " " + code);
            }
            public void onRssiRead(int value) { events.add("rssi " + value); }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("hylink.exosite.url");
        cloud.stop();
    }

    /** Scans as the app does, on HyLink's queue. */
    static void scan(HyLink link, BluetoothAdapter adapter) {
        // scanning is set before ScanStarter is posted with no delay on link.logger, the queue
        // that settle(link.logger) later drains.
        link.scanning = true;
        link.logger.post(0, new ScanStarter(link, link.serviceUuids, adapter));
    }

    /** Scans until the bike is found, and connects to it; the poll then runs. */
    public static HyDevice connect(HyLink link, BluetoothAdapter adapter, StandInBike bike, List<Boolean> results)
            throws Exception {
        bike.advertise(adapter);
        scan(link, adapter);
        // The device appears in link.devices only once the scan has reported the advertised
        // address; connectDevice must get that same HyDevice instance.
        Rig.until(() -> link.devices.containsKey(bike.address));
        HyDevice device = link.devices.get(bike.address);
        // connectDevice returns true when the attempt is accepted; the outcome arrives later as
        // one Boolean in results, true on success, false after the 30 s timeout tested below.
        assertTrue(link.connectDevice(device, results::add));
        Rig.idleFor(800);
        Rig.until(() -> !results.isEmpty());
        settle(device.dispatchQueue); // the connection's own steps are done
        return device;
    }

    /** Runs what the queue holds that is due by now, then what that posted to the main thread. */
    static void settle(DispatchQueue queue) throws Exception {
        // The marker is posted with delay 0 behind whatever is already due, so once it has run,
        // the earlier work has run too. The final Rig.until(() -> true) then lets the main thread
        // handle what that work posted to it.
        final AtomicBoolean reached = new AtomicBoolean();
        queue.post(0, () -> reached.set(true));
        Rig.until(reached::get);
        Rig.until(() -> true);
    }

    @Test
    public void scanKeepsNamesWithThePrefixAndReportsRssiUntilOutOfRange() throws Exception {
        // Only names starting with this prefix are kept, so CITY-0002 must not end up in
        // link.devices.
        link.prefix = "DYN-";
        StandInBike bike = new StandInBike("DYN-0001", "00:11:22:33:44:01");
        bike.advertise(adapter);
        new StandInBike("CITY-0002", "00:11:22:33:44:02").advertise(adapter);
        scan(link, adapter);
        // One sighting gives one onRssiChanged with the advertised -60.
        Rig.until(() -> rssi.size() == 1);
        assertEquals("[00:11:22:33:44:01]", link.devices.keySet().toString());
        assertEquals("DYN-0001", link.devices.get(bike.address).deviceName);
        // seen again after 9 s: the 10 s out-of-range count starts over
        Rig.idleFor(9_000);
        link.scanner.stopScan(link.scanCallback);
        scan(link, adapter);
        Rig.until(() -> rssi.size() == 2);
        Rig.idleFor(9_000);
        settle(link.logger);
        // At 18 s the bike was last seen 9 s ago, so after draining the logger queue there is
        // still no out-of-range report.
        assertEquals(2, rssi.size());
        Rig.idleFor(1_000);
        Rig.until(() -> rssi.size() == 3);
        // After one more second, 10 s have passed since the second sighting and a third report
        // carries 0. That gives -60, -60, then 0.
        assertEquals("[-60, -60, 0]", rssi.toString());
    }

    @Test
    public void pollDispatchesEachPacketOnTheMainThreadAndAlternatesListAndRssi() throws Exception {
        StandInBike bike = new StandInBike("DYN-0001", "00:11:22:33:44:01");
        HyDevice device = connect(link, adapter, bike, results);
        assertEquals("[true]", results.toString());
        // Two of each shows the poll repeating the list request and the RSSI read, not just making
        // one pass.
        Rig.until(() -> Collections.frequency(events, "ListPacket 7") >= 2 && Collections.frequency(events, "rssi -60") >= 2);
        assertFalse(events.contains("off the main thread"));
        assertTrue(events.toString(), events.contains("SensorPacket 5") && events.contains("StatePacket 6"));
        // These come from the bike's sensor and state packets, so parsed values reach device.info
        // and device.settings as well as the listener.
        assertEquals(80, device.info.getBatteryPercent());
        assertEquals(1234.5f, device.info.getOdo(), 0.01f);
        assertEquals(62, device.settings.getRpm());
        HyLink.disconnect(device);
    }

    @Test
    public void derbyBikeConnectsThroughItsOwnCharacteristicsAndLogsTheSteps() throws Exception {
        final List<String> log = new Vector<>();
        final List<Long> times = new Vector<>();
        // HyLink broadcasts each connection step locally: the text goes in ExtString and a
        // timestamp in ExtLong. The test checks both the message order and that the timestamps do
        // not go backwards.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                log.add(intent.getStringExtra("ExtString"));
                times.add(intent.getLongExtra("ExtLong", 0));
            }
        }, new IntentFilter("IntentConnectLog"));
        StandInBike bike = new StandInBike("DYN-0003", "00:11:22:33:44:03", true);
        HyDevice device = connect(link, adapter, bike, results);
        assertEquals("[true]", results.toString());
        assertEquals("cb5f0002-672a-4e29-9f1e-e9dbcde39ce7", device.characteristicWrite.getUuid().toString());
        // the bike notifies only once its notify characteristic was enabled
        Rig.until(() -> events.contains("SensorPacket 5"));
        assertTrue(log.toString(), log.contains("onServicesDiscovered DERBY Characteristic R Uuid = cb5f0003-672a-4e29-9f1e-e9dbcde39ce7"));
        assertEquals("finishConnectCompletion : Success", log.get(log.size() - 1));
        assertTrue(times.get(0) > 0 && times.get(times.size() - 1) >= times.get(0));
        HyLink.disconnect(device);
    }

    @Test
    public void connectingToABikeThatDoesNotAnswerFailsAfter30Seconds() throws Exception {
        StandInBike bike = new StandInBike("DYN-0004", "00:11:22:33:44:04");
        bike.accepting = false;
        bike.advertise(adapter);
        scan(link, adapter);
        Rig.until(() -> link.devices.containsKey(bike.address));
        HyDevice device = link.devices.get(bike.address);
        assertTrue(link.connectDevice(device, results::add));
        // 29 900 ms plus the 100 ms below lands exactly on 30 000 ms; results must stay empty
        // before that point and hold false right after it.
        Rig.idleFor(29_900);
        settle(device.dispatchQueue);
        assertTrue(results.isEmpty());
        Rig.idleFor(100);
        Rig.until(() -> !results.isEmpty());
        assertEquals("[false]", results.toString());
    }

    @Test
    public void aSecondConnectionWorksAsTheFirst() throws Exception {
        StandInBike bike = new StandInBike("DYN-0005", "00:11:22:33:44:05");
        HyDevice device = connect(link, adapter, bike, results);
        for (int round = 1; round <= 2; round++) {
            device.started = false; // holds the poll: the queue keeps only what this test adds
            Rig.idleFor(1000); // 1 s after connecting HyDevice asks for the CIK and adds its cloud reporter
            Rig.until(() -> device.tasks.size() == 2);
            events.clear();
            device.addNormalInst(new SensorCommand((id, data) -> events.add("sensor")));
            device.addNormalInst(new ListCommand((id, data) -> events.add("list")));
            device.operationQueue.readModeTime(1, (ok, value) -> events.add("time " + value));
            Rig.until(() -> events.size() == 3);
            // SensorCommand goes out at once as the head of the queue; the priority readModeTime
            // is then sent ahead of the normal ListCommand added before it.
            assertEquals("[sensor, time 1560, list]", events.toString());
            events.clear();
            device.started = true;
            Rig.until(() -> events.contains("StatePacket 6"));
            if (round == 2) break;
            // A priority read left without an answer at disconnect; the second round must still
            // see the same order, so it must not block the queue after reconnecting.
            device.operationQueue.readModeTime(2, (ok, value) -> events.add("lost read"));
            HyLink.disconnect(device); // with a priority read unanswered
            Rig.until(() -> events.contains("disconnected"));
            assertTrue(link.connectDevice(device, results::add));
            Rig.idleFor(800);
            Rig.until(() -> results.size() == 2);
            // results accumulates across rounds: the first connection's true, then the
            // reconnection's.
            assertEquals("[true, true]", results.toString());
            settle(device.dispatchQueue);
        }
        HyLink.disconnect(device);
    }
}
