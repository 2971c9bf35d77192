package com.solsabex.hylink;

/**
 * Runnable that triggers the device's connect state change
 */
final class DeviceRunnable implements Runnable {
    /*** The HyDevice object */
    private HyDevice device;

    /**
     * Constructor
     * @param d The HyDevice object
     */
    DeviceRunnable(HyDevice d) { this.device = d; }

    @Override
    public final void run() { this.device.changeConnectState(); }
}
