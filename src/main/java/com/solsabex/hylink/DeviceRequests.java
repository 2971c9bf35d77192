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

    private WeakReference<HyDevice> deviceRef;

    String cachedName;

    String cachedAddress;

    public DeviceRequests(HyDevice device) {
        this.deviceRef = new WeakReference(device);
    }

    private void sendCallbackRequest(ResponseCallback callback) {
        dispatch(new CallbackCommand(new InfoResponseHandler(this, callback)));
    }

    private void dispatch(Command command) {
        HyDevice device = this.deviceRef.get();
        if (device != null) {
            device.addPriorityInst(command);
        }
    }

    /**
     * 取得漫游單元的基本參數
     */
    public final void requestInfo(final InfoCallback callback) {
        dispatch(new InfoCommand(new ObjectResultAdapter(callback)));
    }

    /**
     * 取得藍芽名稱, 有快取時直接回傳
     */
    public final void requestName(StringResultListener listener) {
        if (cachedName == null || cachedName.length() <= 0) {
            sendCallbackRequest(new FirstStringResultAdapter(listener));
        } else {
            listener.onStringResult(true, cachedName);
        }
    }

    /**
     * 取得實體 MAC 位址, 有快取時直接回傳
     */
    public final void requestAddress(StringResultListener listener) {
        if (cachedAddress == null || cachedAddress.length() <= 0) {
            sendCallbackRequest(new SecondStringResultAdapter(listener));
        } else {
            listener.onStringResult(true, this.cachedAddress);
        }
    }
}
