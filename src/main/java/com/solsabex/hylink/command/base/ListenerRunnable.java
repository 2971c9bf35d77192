/*
 * Carries a listener, event id and data, so that Command.notifyListener can post the onEvent call
 * to the main looper.
 */
package com.solsabex.hylink.command.base;

final class ListenerRunnable implements Runnable
{
    private Command.Listener listener;
    private int what;
    private Object arg;

    ListenerRunnable(Command.Listener listener, int what, Object arg) {
        this.listener = listener;
        this.what = what;
        this.arg = arg;
    }

    @Override
    public final void run()
    {
        // Send the message...
        this.listener.onEvent(this.what, this.arg);
    }
}
