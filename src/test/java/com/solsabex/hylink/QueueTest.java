/*
 * Checks HyDevice's command queues against a connected StandInBike. setUp connects through
 * LinkTest.connect and stops the poll, so each test's commands are the only ones queued. Commands
 * go in through addNormalInst, operationQueue, infoUpdater and requests. The tests then assert the
 * order of the callbacks and their values, a timeout as a failure, and that writes change the
 * bike's state.
 */
package com.solsabex.hylink;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.solsabex.hylink.command.ListCommand;
import com.solsabex.hylink.command.SensorCommand;
import com.solsabex.hylink.command.read.ReadFloatCommand;
import com.solsabex.hylink.parcel.InstLog;
import com.solsabex.hylink.protocol.command.GetWeightCommand;
import com.solsabex.stubs.StandInBike;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** HyDevice's command queue and its reads and writes, against the stand-in bike. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    final List<String> got = new Vector<>();
    StandInBike bike = new StandInBike("DYN-0001", "00:11:22:33:44:01");
    HyLink link;
    HyDevice device;

    @Before
    public void setUp() throws Exception {
        BluetoothAdapter adapter = Rig.phoneReady();
        link = HyLink.getInstance(RuntimeEnvironment.getApplication());
        HyLink.hasPrivilege = true;
        // The connection results are discarded; connect already waited for one.
        device = LinkTest.connect(link, adapter, bike, new Vector<Boolean>());
        device.started = false; // holds the poll: the queue keeps only what a test adds
    }

    @Test
    public void priorityCommandsGoAfterPendingPriorityOnesAndBeforeNormalOnes() throws Exception {
        device.addNormalInst(new SensorCommand((id, data) -> got.add("sensor")));  // sent at once
        device.addNormalInst(new SensorCommand((id, data) -> got.add("second sensor"))); // one pending per class
        device.addNormalInst(new ListCommand((id, data) -> got.add("list")));
        device.operationQueue.readModeTime(1, (ok, value) -> got.add("time " + value));
        device.infoUpdater.requestModel((ok, value) -> got.add("model " + value));
        Rig.until(() -> got.size() == 4);
        // The second SensorCommand never answers and is absent from the four. Both priority reads,
        // readModeTime and requestModel, come in the order added. They go after the already-sent
        // sensor and before the normal list.
        assertEquals("[sensor, time 1560, model HY-250-M, list]", got.toString());

        // with a priority command at the head; the sensor class is free again
        got.clear();
        device.operationQueue.readModeTime(2, (ok, value) -> got.add("time " + value));
        device.addNormalInst(new SensorCommand((id, data) -> got.add("sensor")));
        device.operationQueue.readModeDistance(3, (ok, value) -> got.add("distance " + value));
        Rig.until(() -> got.size() == 3);
        // readModeTime is at the head when the other two arrive, so the priority readModeDistance
        // still goes before the normal sensor added ahead of it.
        assertEquals("[time 820, distance 140.2, sensor]", got.toString());
    }

    @Test
    public void aCommandTimesOutAsAFailureAndTheQueueGoesOn() throws Exception {
        final List<InstLog> logs = new Vector<>();
        // Only ReadFloatCommand logs are kept, so logs holds the unanswered read and then the
        // distance read.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                InstLog log = intent.getParcelableExtra("InstLog");
                if ("ReadFloatCommand".equals(log.name)) logs.add(log);
            }
        }, new IntentFilter("IntentInstLog"));
        // the bike has no fourth mode and leaves this read unanswered
        ReadFloatCommand unanswered = new ReadFloatCommand(4, new PublicFloatAdapter((ok, value) -> got.add("mode 4 " + ok)));
        // dispatch places the command on the same queue as the priority reads, so the distance
        // read waits behind it.
        device.infoUpdater.dispatch(unanswered);
        device.operationQueue.readModeDistance(1, (ok, value) -> got.add("distance " + value));
        Rig.idleFor(300); // a command waits 250 ms for its answer
        Rig.until(() -> got.size() == 2 && logs.size() == 2); // the poll held, the next is sent at once
        assertEquals("[mode 4 false, distance 520.4]", got.toString());
        // A timed-out command keeps the hex it sent and when it was sent; the one that finished
        // also records the reply it got.
        assertEquals("Timeout", logs.get(0).status);
        assertEquals(unanswered.getHexPayload(), logs.get(0).hex);
        assertTrue(logs.get(0).sentAt > 0);
        assertEquals("Finish", logs.get(1).status);
        // The reply starts with two 0xFF bytes, unit 0x21, 'A' (0x41) and length 7, the layout of
        // ProtocolTest's frame().
        assertTrue(logs.get(1).lastHex, logs.get(1).lastHex.startsWith("FF FF 21 41 07 11 00 04 "));
    }

    @Test
    public void readsAndWritesReachTheBike() throws Exception {
        // changeName prepends this prefix, so the bike's name becomes DYN-Rider.
        link.prefix = "DYN-";
        device.operationQueue.requestFrameNumber((ok, value) -> got.add("frame " + value));
        device.operationQueue.requestDriverSoftwareVersion((ok, value) -> got.add("driver sw " + value));
        device.infoUpdater.requestModel((ok, value) -> got.add("driver hw " + value));
        device.requests.requestBatteryHardwareVersion((ok, value) -> got.add("battery hw " + value));
        device.requests.requestBatterySoftwareVersion((ok, value) -> got.add("battery sw " + value));
        device.operationQueue.readModeDistance(2, (ok, value) -> got.add("distance " + value));
        device.operationQueue.readModeTime(3, (ok, value) -> got.add("time " + value));
        device.requests.requestChargeCounts((ok, counts) -> got.add("charges " + counts.getChargeTimes() + "/" + counts.getFullChargeTimes()));
        device.infoUpdater.writeWeight(82.5f, ok -> got.add("weight set " + ok));
        // Queued after writeWeight, so it reads back the weight just written.
        device.infoUpdater.dispatch(new GetWeightCommand(new PublicFloatAdapter((ok, value) -> got.add("weight " + value))));
        assertTrue(device.setCityAssistMode((byte) 2, ok -> got.add("mode set " + ok)));
        // Rejected at once, returns false and never calls back, so 11 callbacks are expected, not
        // 12.
        assertFalse(device.setCityAssistMode((byte) 3, ok -> got.add("mode 3 set " + ok)));
        // changeName takes no callback, so the wait below watches bike.name instead.
        device.changeName("Rider");
        Rig.until(() -> got.size() == 11 && "DYN-Rider".equals(bike.name));
        assertEquals("[frame WSB2019A0012345, driver sw D1.07, driver hw HY-250-M, battery hw 2.01, battery sw 3.0C, "
                + "distance 310.8, time 300, charges 132/57, weight set true, weight 82.5, mode set true]", got.toString());
        assertEquals(82.5f, bike.weightKg, 0.001f);
        assertEquals(2, bike.assistMode);
    }
}
