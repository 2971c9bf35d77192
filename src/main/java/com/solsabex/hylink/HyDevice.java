/*
 * Represents one connected unit on top of AbstractDevice's GATT handling. A synced finishConnect
 * sets started, schedules PollTimerTask on a Timer every 600 ms, and posts InitMuranoRunnable one
 * second later. While started and connected, updateRssiAndInfo queues state and sensor queries and
 * alternates a list query with an RSSI read. While not connected, it reports RSSI 0 at most every
 * 3 seconds and disconnects after more than 10 such reports. Disconnection cancels the timer,
 * tells the single DeviceEventListener, and closes every LogReporter.
 */
package com.solsabex.hylink;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.solsabex.hylink.callback.BoolResultListener;
import com.solsabex.hylink.command.ListCommand;
import com.solsabex.hylink.command.NameCommand;
import com.solsabex.hylink.command.SensorCommand;
import com.solsabex.hylink.command.StateCommand;
import com.solsabex.hylink.command.setting.CityAssistCommand;
import com.solsabex.hylink.packet.ListPacket;
import com.solsabex.hylink.packet.Packet;
import com.solsabex.hylink.packet.SensorPacket;
import com.solsabex.hylink.packet.StatePacket;

import java.util.Timer;
import java.util.Vector;

public class HyDevice extends AbstractDevice {

    static {
        // Loads the native library behind getDefaultMuranoCik; the static block ensures this
        // happens before the native method can be called.
        System.loadLibrary("hylink-lib");
    }

    /**
     * 漫游单元状态回调
     */
    static interface DeviceEventListener {
        /**
         * 更新 RSSI
         */
        public abstract void onRssiChanged(HyDevice device, int rssi);

        public abstract void onDataReceived(HyDevice device, int code, Packet packet);

        /**
         * 漫游单元已断开连接
         */
        public abstract void onDisconnected(HyDevice device);
    }

    public static interface DeviceCallback {
    }

    /**
     * True only between a synced finishConnect and disconnect; updateRssiAndInfo does nothing
     * while it is false.
     */
    public boolean started = false;

    public final GattOperationQueue operationQueue = new GattOperationQueue(this);

    public final HyDeviceInfo infoUpdater = new HyDeviceInfo(this);

    public final DeviceRequests requests = new DeviceRequests(this);

    /**
     * volatile, so a listener assigned by HyLink.hasFoundDevice is visible to threads that later
     * read it here.
     */
    volatile DeviceEventListener listener;

    /**
     * Written by HyLink.hasFoundDevice with each scan sighting.
     */
    public int rssi = 0;

    public SensorPacket info = null;

    public StatePacket settings = null;

    public ListPacket status = null;

    ListPacket reportedStatus = null;

    float lastReportOdoKm = 0.0F;

    private DeviceCallback callback;

    private Timer pollTimer;

    /**
     * A Vector, so add and clear are synchronized; filled on a synced connect, then closed and
     * emptied on disconnect.
     */
    final Vector<LogReporter> tasks = new Vector<>();

    /**
     * Counts not-connected polls that passed the 3-second gate; reset to 0 by any connected poll.
     */
    private int retryCount = 0;

    String[] uuids = null;

    private long lastPollTime = 0L;

    long lastReportTime = 0L;

    /**
     * Flips on every connected poll: true sends a ListCommand and false reads RSSI, so each
     * happens on every second tick.
     */
    private boolean alternate = true;

    HyDevice(BluetoothDevice device) {
        super(device.getAddress());
    }

    /**
     * Timer.cancel stops future runs; clearing the field lets the next finishConnect create a
     * fresh timer.
     */
    private void cancelPollTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    final native String getDefaultMuranoCik();

    @Override
    protected final void disconnect() {
        // Stops polling and clears started before the base disconnect, so later polls do nothing.
        cancelPollTimer();
        this.started = false;
        super.disconnect();
    }

    @Override
    protected final void onReadRssi(int rssi) {
        super.onReadRssi(rssi);
        // Each RSSI reading is handled by the base class first, then forwarded to the event
        // listener.
        if (listener != null) {
            listener.onRssiChanged(this, rssi);
        }
    }

    @Override
    protected final void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // 有 callback 時攔下此事件, 不往下傳遞
        if (this.callback != null) {
            characteristic.getValue();
            return;
        }
        super.onCharacteristicChanged(characteristic);
    }

    @Override
    protected final void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        // 有 callback 時攔下此事件, 不往下傳遞
        if (this.callback != null) {
            characteristic.getValue();
            return;
        }
        super.onCharacteristicWrite(characteristic, status);
    }

    public final void changeName(String name) {
        // Precondition: HyLink.getInstance must already have run with a real context, because null
        // is passed here. Example: prefix "AB" with name "Bike" sends "ABBike".
        String prefix = HyLink.getInstance(null).prefix;
        if (prefix != null && prefix.length() > 0) {
            name = prefix + name;
        }
        Log.i("AbstractDevice", "changeName : " + String.valueOf(name));
        this.addPriorityInst(new NameCommand(name));
    }

    @Override
    protected final void finishConnect(boolean synced) {
        // synced decides whether polling starts; false leaves started false and schedules nothing.
        super.finishConnect(synced);
        this.started = synced;
        if (synced) {
            pollTimer = new Timer();
            // The first tick comes after 600 ms, then one every 600 ms.
            pollTimer.schedule(new PollTimerTask(this), 600L, 600L);

            this.tasks.add(new AnalyticsLogReporter());
            // A fresh AnalyticsLogReporter is added per synced connection, and InitMuranoRunnable
            // is posted with a 1000 ms delay on the device's dispatch queue.
            this.dispatchQueue.post(1000L, new InitMuranoRunnable(this));
        }
    }

    /**
     * 連線 1 秒後: 向設備取得 CIK, 並以它建立 Murano 紀錄
     */
    final void initMurano() {
        infoUpdater.requestCik(new MuranoCikCallback(this));
    }

    final void updateRssiAndInfo() {
        if (started) {
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("AbstractDevice", "updateRssiAndInfo : Connected");
                // Any connected poll clears the failure count.
                retryCount = 0;

                addNormalInst(new StateCommand(new DriveStatusCallback(this)));
                addNormalInst(new SensorCommand(new BatteryStatusCallback(this)));

                // 輪流查詢清單與讀取 RSSI
                if (alternate) {
                    addNormalInst(new ListCommand(new LogReportCallback(this)));
                } else {
                    if (gatt != null) {
                        gatt.readRemoteRssi();
                    }
                }
                alternate = !alternate;
            } else {
                Log.i("AbstractDevice", "updateRssiAndInfo : Connect State = " + connectionState);
                // Gate: one report per gap longer than 3000 ms, although polls run every 600 ms.
                // With exact ticks, each gap is 6 ticks (3600 ms), so the 11th report, which
                // disconnects, comes about 36 s after the first.
                if (System.currentTimeMillis() - lastPollTime > 3000L) {
                    lastPollTime = System.currentTimeMillis();
                    if (this.listener != null) {
                        this.listener.onRssiChanged(this, 0);
                    }
                    retryCount++;
                    if (retryCount > 10) {
                        // disconnect cancels the timer, so polling ends here.
                        disconnect();
                    }
                }
            }
        }
    }

    @Override
    protected final void onDisconnected() {
        super.onDisconnected();

        // The timer is also cancelled here, to cover disconnections that did not come through
        // disconnect().
        cancelPollTimer();

        if (this.listener != null) {
            this.listener.onDisconnected(this);
        }

        // Each reporter is closed before the list is cleared, so the next synced connect starts
        // with only its new reporter.
        for (LogReporter task:this.tasks) {
            task.close();
        }
        this.tasks.clear();
    }

    public boolean setCityAssistMode(byte level, BoolResultListener listener) {
        boolean cmdResult = true;
        // Only levels 1 and 2 are accepted; anything else returns false, queues nothing, and never
        // calls the listener.
        if (level <= 0 || level > 2) {
            cmdResult = false;
            Log.i("AbstractDevice", "setCityAssistMode (not support) : " + String.valueOf(level));
        } else {
            this.addPriorityInst(new CityAssistCommand(level, new FinishCallback(listener)));
        }
        return cmdResult;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances with the same MAC address compare equal.
        return (obj instanceof HyDevice) && macAddress.equals(((HyDevice)obj).macAddress);
    }
}
