/*
 * Lists the ten values, from ODO to RangeRecord, used as dashboard items.
 */
package com.solsabex.dynamo.utils;

public enum DashboardItem {
    ODO,
    TripDistance,
    Range,
    RPM,
    Altitude,
    AvgSpeed,
    TripMaxSpeed,
    TripTime,
    SpeedRecord,
    RangeRecord
}
