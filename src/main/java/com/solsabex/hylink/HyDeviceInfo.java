/*
 * Write and info API for a HyDevice, holding the device weakly like GattOperationQueue. writeWeight
 * enqueues a WriteFloatCommand whose result arrives as a boolean. requestCik and requestModel
 * answer from cachedCik or cachedModel when set, and otherwise enqueue a command with a listener.
 * ModelCallback fills cachedModel after a successful non-empty reply.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.BoolResultListener;
import com.solsabex.hylink.callback.StringResultListener;
import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.command.write.WriteFloatCommand;
import com.solsabex.hylink.command.write.WriteModelCommand;
import com.solsabex.hylink.command.write.WriteNameCommand;

import java.lang.ref.WeakReference;

/**
 * GATT operations For Device Info
 * Use adapter for listener
 */
public final class HyDeviceInfo {

    private WeakReference<HyDevice> deviceRef;

    // Cache for the bike's CIK
    String cachedCik;
    // Cache for device host model
    String cachedModel;

    public HyDeviceInfo(HyDevice device) {
        this.deviceRef = new WeakReference<>(device);
    }

    /***
     * Action: write Float
     * @param value float value
     * @param callback boolean for result
     */
    public final void writeWeight(float value, BoolResultListener callback) {
        HyDevice device = deviceRef.get();
        if (device != null) {
            // Enqueues directly, not through dispatch, with the same effect: nothing happens if
            // the device is gone.
            device.addPriorityInst(new WriteFloatCommand(value, new BooleanResultAdapter(callback)));
        }
    }

    public final void requestCik(StringResultListener callback) {
        // Cached value short-circuit
        if (cachedCik != null) {
            // Answers at once only once package code has set cachedCik; a null callback throws
            // here.
            callback.onStringResult(true, cachedCik);
        } else {
            // issue Request Packet
            dispatch(new WriteNameCommand(new CikFetchListener(this, callback)));
        }
    }

    /***
     * Send command to device GATT Queue
     * @param command command pattern
     */
    public final void dispatch(Command command) {
        // Drops the command silently when the device has been collected.
        HyDevice device = deviceRef.get();
        if (device != null) {
            device.addPriorityInst(command);
        }
    }

    public final void requestModel(StringResultListener callback) {
        // Cached value short-circuit
        if (cachedModel != null) {
            // Set by ModelCallback after a non-empty success, after which model requests
            // skip the device round trip.
            callback.onStringResult(true, cachedModel);
        } else {
            // issue Request Packet
            dispatch(new WriteModelCommand(new ModelCallback(this, callback)));
        }
    }
}
