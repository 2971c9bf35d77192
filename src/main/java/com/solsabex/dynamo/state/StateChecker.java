/*
 * Concrete checker that stores the activity receiving the link and GPS callbacks.
 */
package com.solsabex.dynamo.state;

public final class StateChecker extends DeviceStateChecker {

    public StateChecker(StateActivity activity) {
        this.activity = activity;
    }
}
