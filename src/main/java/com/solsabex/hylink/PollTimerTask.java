package com.solsabex.hylink;

import java.util.TimerTask;

/**
 * Timer task that calls back into the device
 */
final class PollTimerTask extends TimerTask {
    /*** The HyDevice object */
    private HyDevice device;

    /**
     * Constructor
     * @param d The HyDevice object
     */
    PollTimerTask(HyDevice d) { this.device = d; }

    @Override
    public final void run() {
        this.device.updateRssiAndInfo();
    }
}
