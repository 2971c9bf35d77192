/*
 * Holds one HyDevice in a static volatile field, so a value written on one thread is seen by any
 * other thread that reads it.
 */
package com.solsabex.dynamo;

import com.solsabex.hylink.HyDevice;

public final class DeviceHolder {

    public static volatile HyDevice device = null;
}
