/*
 * Turns device packets into formatted dashboard values and hands them to a weakly held view. start
 * registers the presenter as a HyLink listener and replays the info, settings and status packets
 * cached on DeviceHolder.device, so the view is filled before new data arrives. Later packets come
 * in through onDataReceived. Distances and speeds are shown in kilometres, or converted to miles,
 * according to the unit choice read once at construction. stop unregisters using the context
 * stored by start, and release then drops that context, so calls go start, stop, release.
 */
package com.solsabex.dynamo.dashboard;

import android.content.Context;
import android.util.Log;

import com.solsabex.dynamo.DeviceHolder;
import com.solsabex.dynamo.DynamoApplication;
import com.solsabex.dynamo.dashboard2.DashboardCallback;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.hylink.HyDevice;
import com.solsabex.hylink.HyLink;
import com.solsabex.hylink.PacketType;
import com.solsabex.hylink.packet.ListPacket;
import com.solsabex.hylink.packet.Packet;
import com.solsabex.hylink.packet.SensorPacket;
import com.solsabex.hylink.packet.StatePacket;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Vector;

public final class DashboardPresenter implements Presenter, HyLink.HyLinkListener {

    private static final String TAG = "DashboardPresenter";

    private Context context;
    /**
     * Held weakly so the presenter does not keep a closed view alive; every update reads it with
     * get() and skips the call when it returns null.
     */
    private WeakReference<DashboardCallback> view = null;
    /**
     * Fixed at construction, so a later change of the unit setting reaches the dashboard only
     * through a new presenter.
     */
    private boolean metric;

    public DashboardPresenter(final DashboardCallback view) {
        this.view = new WeakReference<>(view);
        metric = AppUtils.isMetricUnits();
    }

    @Override
    public final void start() {
        context = DynamoApplication.getContext();
        // Registered before the cached packets are replayed, so packets that arrive during the
        // replay also reach onDataReceived.
        HyLink.getInstance(context).addListener(this);

        final HyDevice device = DeviceHolder.device;
        // With no device yet, only the listener is registered and the view waits for live packets.
        if (device == null) return;

        //update dashboard view with device data
        onDataReceived(PacketType.INFO, device.info);
        onDataReceived(PacketType.SETTINGS, device.settings);
        onDataReceived(PacketType.STATUS, device.status);
    }

    @Override
    public final void onDataReceived(final int category, final Packet packet) {
        // Each category expects a matching packet class. A packet of another class makes the cast
        // throw ClassCastException, while a null packet passes the cast and returns at the null
        // check.
        switch (category) {
            case PacketType.INFO: {
                final SensorPacket sensorPacket = (SensorPacket) packet;
                if (sensorPacket == null) return;

                final boolean isCharge = sensorPacket.isCharging();
                final short batteryValue = sensorPacket.getBatteryPercent();
                final short batteryIn10 = sensorPacket.getBatteryLevelIn10();
                // Each distance or speed goes through kmToMiles when metric is false and is then
                // formatted; trip time is formatted as a duration with no unit conversion.
                final String odo = AppUtils.formatOneDecimal(metric ? sensorPacket.getOdo() : AppUtils.kmToMiles(sensorPacket.getOdo()));
                final String trip = AppUtils.formatOneDecimal(metric ? sensorPacket.getTripDistance() : AppUtils.kmToMiles(sensorPacket.getTripDistance()));
                // Range values use whole numbers, unlike the one-decimal distances and speeds.
                final String range = AppUtils.formatWholeNumber(metric ? sensorPacket.getRange() : AppUtils.kmToMiles(sensorPacket.getRange()));
                final String avgSpeed = AppUtils.formatOneDecimal(metric ? sensorPacket.getAverageSpeed() : AppUtils.kmToMiles(sensorPacket.getAverageSpeed()));
                final String tripMaxSpeed = AppUtils.formatOneDecimal(metric ? sensorPacket.getTripMaxSpeed() : AppUtils.kmToMiles(sensorPacket.getTripMaxSpeed()));
                final String tripTime = AppUtils.formatDuration(sensorPacket.getTripTime());
                final String speedRecord = AppUtils.formatOneDecimal(metric ? sensorPacket.getSpeedRecord() : AppUtils.kmToMiles(sensorPacket.getSpeedRecord()));
                final String rangeRecord = AppUtils.formatWholeNumber(metric ? sensorPacket.getRangeRecord() : AppUtils.kmToMiles(sensorPacket.getRangeRecord()));
                Log.d(TAG, String.format("isCharge: %s, BatteryVale: %d, BatteryIn10: %d, ODO: %s, Trip: %s, Range: %s, AvgSpeed: %s, TripMaxSpeed: %s, TripTime: %s, SpeedRecord: %s, RangeRecord: %s",
                        String.valueOf(isCharge), Integer.valueOf(batteryValue), Integer.valueOf(batteryIn10), odo, trip, range, avgSpeed, tripMaxSpeed, tripTime, speedRecord, rangeRecord));

                final DashboardCallback callback = view.get();
                if (callback != null) {
                    callback.updateSpeedInfo(isCharge, batteryValue, batteryIn10, odo, trip, range, avgSpeed, tripMaxSpeed, tripTime, speedRecord, rangeRecord);
                }

                break;
            }

            case PacketType.SETTINGS: {
                final StatePacket statePacket = (StatePacket) packet;
                if (statePacket == null) return;

                final boolean isOn = statePacket.isPowerOn();
                final String speed = AppUtils.formatOneDecimal(metric ? statePacket.getValueA() : AppUtils.kmToMiles(statePacket.getValueA()));
                // RPM is passed as its plain string and is not unit-converted, unlike speed.
                final String rpm = String.valueOf(statePacket.getRpm());
                final short booster = statePacket.getBooster();
                Log.d(TAG, String.format("ON/OFF: %s, Booster: %d, RPM: %s, Speed: %s", String.valueOf(isOn), Integer.valueOf(booster), rpm, speed));

                final DashboardCallback callback = view.get();
                if (callback != null) {
                    callback.updateStatus(isOn, booster, rpm, speed);
                }

                break;
            }

            case PacketType.STATUS: {
                final ListPacket listPacket = (ListPacket) packet;
                if (listPacket == null) return;

                final boolean isError = listPacket.hasError;
                final boolean isMaintain = listPacket.needsMaintenance;
                // Error codes are copied only for the log line; the view receives just the
                // maintenance and error flags.
                final Vector<Integer> errorCodes = new Vector<>();
                errorCodes.addAll(listPacket.ids);
                Log.d(TAG, String.format("isMaintain: %s, isError: %s, ErrorCodes: %s", Boolean.valueOf(isMaintain), Boolean.valueOf(isError), Arrays.toString(errorCodes.toArray())));

                final DashboardCallback callback = view.get();
                if (callback != null) {
                    callback.showMaintainAndError(isMaintain, isError);
                }

                break;
            }

            default:
                break;
        }
    }

    @Override
    public final void onRssiChanged(final HyDevice device, final int rssi) {

    }

    @Override
    public final void onRssiRead(final int rssi) {
        Log.i(TAG, "hyLinkDidReadRSSI = " + rssi);
    }

    @Override
    public final void onDisconnected() {

    }

    @Override
    public final void stop() {
        // Uses the context set in start, so this runs after start and before release clears it.
        HyLink.getInstance(context).removeListener(this);
    }

    @Override
    public final void release() {
        context = null;
    }

}
