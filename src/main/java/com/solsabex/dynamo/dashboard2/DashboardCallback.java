package com.solsabex.dynamo.dashboard2;

public interface DashboardCallback {
    void setPowerMode(boolean powerOn, boolean power);
    void updateSpeedInfo(boolean isBatteryInfo, int value0to100, int speedUnitInt, String batteryLevel, String healthDrawable, String batteryRate, String batteryTemp, String remainingTime, String travelTime, String averageSpeed, String distance);
    void updateStatus(boolean isOnline, int statusIndex, String errorCode, String errorMessage);
}
