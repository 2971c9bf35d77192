/*
 * Read API for a HyDevice. Each method wraps the listener in an adapter, builds a read command and
 * enqueues it on the device. requestFrameNumber reads through FrameNumberCallback, which fills
 * cachedFrameNumber so later calls answer at once. requestDriverSoftwareVersion reads the version
 * through StringCallbackAdapter, which counts only state 4 as success. If the device has been collected, commands are dropped and
 * listeners are never called.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.FloatResultListener;
import com.solsabex.hylink.callback.IntResultListener;
import com.solsabex.hylink.callback.StringResultListener;
import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.command.read.ReadFloatCommand;
import com.solsabex.hylink.command.read.ReadIntCommand;
import com.solsabex.hylink.command.read.ReadStringCommand;
import com.solsabex.hylink.command.read.ReadVersionCommand;

import java.lang.ref.WeakReference;

/**
 * GATT read operations
 * Use adapter for listener
 * Support Interface for data: float, int, string
 */
public final class GattOperationQueue {

    /**
     * Held weakly, so this object does not keep the device alive.
     */
    private WeakReference<HyDevice> deviceRef;

    private int counter = 0;
    private boolean flagged = false;
    // Cache for the frame number
    String cachedFrameNumber;

    public GattOperationQueue(HyDevice device) {
        this.deviceRef = new WeakReference<>(device);
    }

    /***
     * Send command to device GATT Queue
     * @param command command pattern
     */
    private void dispatch(Command command) {
        // A collected device drops the command silently, and its listener never runs.
        HyDevice device = deviceRef.get();
        if (device != null) {
            device.addPriorityInst(command);
        }
    }

    public final void requestFrameNumber(StringResultListener callback) {
        // Cached value short-circuit
        if (cachedFrameNumber != null) {
            // The cached path calls the listener at once, and a null callback throws here. The
            // cache is filled only by a successful non-empty read, so an empty result is read
            // again next time.
            callback.onStringResult(true, cachedFrameNumber);
            return;
        }
        // issue Request Packet
        dispatch(new ReadStringCommand(new FrameNumberCallback(this, callback)));
    }

    public final boolean readModeDistance(int offset, FloatResultListener callback) {
        boolean success = false;
        // Accepts offsets 1 to 3 only; e.g. 0 or 4 returns false and enqueues nothing. A true
        // result means only that the command was handed to dispatch, not that the read succeeded.
        if (offset > 0 && offset <= 3) {
            dispatch(new ReadFloatCommand(offset, new FloatResultAdapter(callback)));
            success = true;
        }
        return success;
    }

    /***
     * Action Interface: read Int value
     * @param offset (1, 2, 3)
     * @param callback Integer Type Value, use Int
     */
    public final boolean readModeTime(int offset, IntResultListener callback) {
        boolean success = false;
        // Same 1-to-3 range as readModeDistance; anything else returns false without a command.
        if (offset > 0 && offset <= 3) {
            dispatch(new ReadIntCommand(offset, new IntegerResultAdapter(callback)));
            success = true;
        }
        return success;
    }

    /***
     * Action: read Version
     * @param callback String Callback
     */
    public final void requestDriverSoftwareVersion(StringResultListener callback) {
        // issue Request Packet
        dispatch(new ReadVersionCommand(new StringCallbackAdapter(callback)));
    }

}
