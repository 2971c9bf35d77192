/*
 * On each LIST event, stores the packet as the device status and forwards it as STATUS. When log
 * reporters are registered, it also decides whether to send a log report. Checks are throttled to
 * one per 30 s. A report goes out when error byte 0 changed since the last check, or when the
 * odometer rose more than 0.5 km since the last report; every reporter receives the same value
 * map.
 */
package com.solsabex.hylink;

import android.util.Log;

import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.ListPacket;

import java.util.HashMap;

final class LogReportCallback implements Command.Listener {
    private HyDevice device;

    LogReportCallback(HyDevice d) { this.device = d; }

    @Override
    public final void onEvent(int event, Object param) {
        if (event == PacketType.LIST) {
            ListPacket pkt = (ListPacket) param;
            ListPacket previousStatus = this.device.reportedStatus; // as at the last report's check
            this.device.status = pkt;
            if (this.device.listener != null) this.device.listener.onDataReceived(this.device, PacketType.STATUS, pkt);
            if (device.tasks.size() != 0) {
                long now = System.currentTimeMillis();
                if ((now - device.lastReportTime) < 30 * 1000) return;
                // The check time is updated before deciding, so a check that ends with no report
                // still starts a new 30 s window.
                device.lastReportTime = now;
                String reportReason = null;
                if (previousStatus != null && pkt.getByte(0) != previousStatus.getByte(0)) {
                    reportReason = "ErrChanged";
                }
                // The baseline for error changes advances on every check that passes the throttle,
                // reported or not.
                device.reportedStatus = pkt;
                float odoKm = 0;
                // 里程增加超過 500 m
                if (reportReason == null && device.info != null && (device.info.getOdo() - device.lastReportOdoKm) > 0.5) {
                    // For example, a last report at 12.3 km and an odo of 12.9 give 0.6 > 0.5,
                    // reported as MoveOver500m; a zero baseline labels it Init.
                    reportReason = (device.lastReportOdoKm > 0) ? "MoveOver500m" : "Init";
                }
                if (reportReason == null) {
                    Log.i("AbstractDevice", "[reportLogIfConditionsOK] skip Report Log");
                    return;
                }
                HashMap<String, Object> logValues = new HashMap<>();
                logValues.put("log_trigger_reason", reportReason);
                if (device.info != null) {
                    odoKm = device.info.getOdo();
                    logValues.put("assist_mode", device.info.getAssistMode());
                    logValues.put("light_on", device.info.getLightBit() > 0);
                    logValues.put("battery_percentage", device.info.getBatteryPercent());
                    logValues.put("estimated_riding_range", device.info.getRange());
                    logValues.put("odo_km", odoKm);
                    logValues.put("trip_distance", device.info.getTripDistance());
                    logValues.put("trip_time", device.info.getTripTime());
                }
                if (device.settings != null) {
                    // Both drive values are divided by 10.0f, so a raw 125 is logged as 12.5.
                    logValues.put("drv_peak_current", device.settings.getValueA() / 10.0f);
                    logValues.put("drv_average_current", device.settings.getValueB() / 10.0f);
                    logValues.put("drv_rpm", device.settings.getRpm());
                    logValues.put("speed", device.settings.getBatteryVoltage());
                }
                if (device.status != null) {
                    logValues.put("error_code", device.status.getByte(0));
                }
                // odoKm stays 0 when info is null, which resets the baseline so the next
                // odometer-triggered report is labelled Init.
                device.lastReportOdoKm = odoKm;
                Log.i("AbstractDevice", "mLastReportOdoKM = " + device.lastReportOdoKm);
                for (LogReporter task : device.tasks) { task.report(logValues); }
            }
        }
    }
}
