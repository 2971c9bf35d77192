package com.solsabex.hylink.command;

import com.solsabex.hylink.command.base.Command;

final class NoopListener implements Command.Listener {
    @Override
    public final void onEvent(int messageId, final Object data) {
        // Never remove or change this class...
    }
}
