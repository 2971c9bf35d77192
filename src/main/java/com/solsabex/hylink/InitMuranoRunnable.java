package com.solsabex.hylink;

/**
 * Runnable that triggers the device's connect state change
 */
final class InitMuranoRunnable implements Runnable {
    /*** The HyDevice object */
    private HyDevice device;

    /**
     * Constructor
     * @param d The HyDevice object
     */
    InitMuranoRunnable(HyDevice d) { this.device = d; }

    @Override
    public final void run() { this.device.initMurano(); }
}
