/*
 * A mutable holder for one trip's readings, with public fields written and read directly, plus int
 * codes for the two unit systems; values returns a copy, so callers cannot alter ALL_UNITS.
 */
package com.solsabex.dynamo.utils;

public final class TripData {

    public static final class UnitSystem {

        public static final int METRIC   = 1;
        public static final int IMPERIAL = 2;

        private static final int[] ALL_UNITS = {METRIC, IMPERIAL};

        public static int[] values() {
            return ALL_UNITS.clone();
        }

        protected UnitSystem() {}
    }

    public boolean isMetric;

    public float averageSpeed;
    public float maxSpeed;
    public float range;
    public float tripDistance;

    public int rpm;

    public long elapsedTime;
}
