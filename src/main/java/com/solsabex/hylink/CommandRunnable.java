/*
 * Scheduled for each command; when run, it reports that command's timeout to the device through
 * onInstTimeout.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.command.base.Command;

final class CommandRunnable implements Runnable {

    private Command command;
    private AbstractDevice device;

    CommandRunnable(AbstractDevice device, Command command) {
        this.device = device;
        this.command = command;
    }

    @Override
    public void run() {
        device.onInstTimeout(command);
    }

}
