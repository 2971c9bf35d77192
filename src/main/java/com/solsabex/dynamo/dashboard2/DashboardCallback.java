/*
 * Declares three dashboard updates: maintenance and error flags, battery and trip figures as
 * preformatted strings, and power, booster, rpm and speed.
 */
package com.solsabex.dynamo.dashboard2;

public interface DashboardCallback {
    void showMaintainAndError(boolean maintain, boolean error);
    void updateSpeedInfo(boolean charging, int batteryLevelPercent, int batteryLevelIn10, String odo, String trip, String range, String avgSpeed, String maxSpeed, String time, String maxSpeedRecord, String rangeRecord);
    void updateStatus(boolean powerOn, int boosterLevel, String rpm, String speed);
}
