/*
 * Builds query commands for one device and places them on its priority queue, turning packet
 * replies into callbacks through adapter classes. The device is held weakly, so once it has been
 * collected, requests are dropped. Version lookups are answered from two string caches when those
 * hold a value; otherwise a version query is sent.
 */
package com.solsabex.hylink;

import com.solsabex.hylink.callback.StringResultListener;
import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.command.query.CallbackCommand;
import com.solsabex.hylink.command.query.InfoCommand;
import com.solsabex.hylink.packet.CountPacket;
import com.solsabex.hylink.packet.VersionPacket;

import java.lang.ref.WeakReference;

public final class DeviceRequests {

    public static interface InfoCallback {
        public abstract void onInfo(boolean success, CountPacket packet);
    }

    public static interface ResponseCallback {
        public abstract void onInfo(VersionPacket versionPacket);
    }

    /**
     * Weak, so this helper does not keep the device alive; dispatch checks for null on every call.
     */
    private WeakReference<HyDevice> deviceRef;

    /**
     * Null or empty means unknown; any non-empty value is returned without querying the device.
     */
    String cachedHardwareVersion;

    String cachedSoftwareVersion;

    public DeviceRequests(HyDevice device) {
        this.deviceRef = new WeakReference(device);
    }

    private void requestVersion(ResponseCallback callback) {
        dispatch(new CallbackCommand(new VersionResponseHandler(this, callback)));
    }

    /**
     * When the device has been collected, the command is discarded and no callback runs.
     */
    private void dispatch(Command command) {
        HyDevice device = this.deviceRef.get();
        if (device != null) {
            device.addPriorityInst(command);
        }
    }

    /**
     * 取得充電次數
     */
    public final void requestChargeCounts(final InfoCallback callback) {
        dispatch(new InfoCommand(new ChargeCountAdapter(callback)));
    }

    /**
     * 取得電池硬體版本, 有快取時直接回傳
     */
    public final void requestBatteryHardwareVersion(StringResultListener listener) {
        // An empty cached string counts as missing and triggers a fresh query.
        if (cachedHardwareVersion == null || cachedHardwareVersion.length() <= 0) {
            requestVersion(new HardwareVersionAdapter(listener));
        } else {
            // The cached path answers synchronously on the caller's thread.
            listener.onStringResult(true, cachedHardwareVersion);
        }
    }

    /**
     * 取得電池軟體版本, 有快取時直接回傳
     */
    public final void requestBatterySoftwareVersion(StringResultListener listener) {
        if (cachedSoftwareVersion == null || cachedSoftwareVersion.length() <= 0) {
            requestVersion(new SoftwareVersionAdapter(listener));
        } else {
            listener.onStringResult(true, this.cachedSoftwareVersion);
        }
    }
}
