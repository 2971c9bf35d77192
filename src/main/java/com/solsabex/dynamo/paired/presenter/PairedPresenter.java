/*
 * Connects a pairing screen to the shared HyLink instance: requests from the view for scanning,
 * connecting and unpairing go to HyLink, and scan results and connect outcomes come back to the
 * view. The view is held only through a weak reference, so results are dropped once it has been
 * collected. register must come before scanning, or onRssiChanged never fires. register,
 * startScan, connectDevice, stopScan and unregister all use the hyLink field, and release sets it
 * to null, so release has to be the last call.
 */
package com.solsabex.dynamo.paired.presenter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.solsabex.dynamo.DynamoApplication;
import com.solsabex.dynamo.paired.view.PairedListener;
import com.solsabex.hylink.HyDevice;
import com.solsabex.hylink.HyLink;
import com.solsabex.hylink.ScanStarter;
import com.solsabex.hylink.ScanStatus;
import com.solsabex.hylink.dispatch.DispatchQueue;
import com.solsabex.hylink.packet.Packet;

import java.lang.ref.WeakReference;
import java.util.UUID;

public final class PairedPresenter implements PairedActions, HyLink.HyLinkListener {
    private Context context;
    private HyLink hyLink;
    private WeakReference<PairedListener> viewRef = null;

    public PairedPresenter(PairedListener view) {
        this.viewRef = new WeakReference<>(view);
        this.context = DynamoApplication.getAppContext();
        this.hyLink = HyLink.getInstance(context);
    }

    @Override
    public final void register() {
        this.hyLink.addListener(this);
    }

    @Override
    public final void startScan() {
        // scan status codes are computed but not reported to the caller
        HyLink hyLink = this.hyLink;
        // The service UUIDs are read before any check and are only used at the end, when they are
        // handed to ScanStarter.
        UUID[] serviceUuids = hyLink.serviceUuids;
        // The checks run in a fixed order and the first that fails ends the call, so with no
        // privilege and a scan already running the outcome is NO_TOKEN, not ALREADY_SCANNING.
        if (!HyLink.hasPrivilege) {
            Log.i("HyLink", "startScan NoToken");
            int result = ScanStatus.NO_TOKEN;
            return;
        }
        if (hyLink.scanning) {
            int result = ScanStatus.ALREADY_SCANNING;
            return;
        }
        // A context that has already been collected leaves permitted false, so that case counts as
        // missing permission.
        Context context = hyLink.contextRef.get();
        // Either location permission is enough; 0 is the granted result of checkSelfPermission.
        boolean permitted = context != null
                && (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0
                || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0);
        if (!permitted) {
            int result = ScanStatus.NO_PERMISSION;
            return;
        }
        short bluetoothState = hyLink.getBluetoothState();
        // The state returned by HyLink is mapped here: 0 means off and -1 means unavailable; any
        // other value passes through.
        if (bluetoothState == 0) {
            int result = ScanStatus.BLUETOOTH_OFF;
            return;
        }
        if (bluetoothState == -1) {
            int result = ScanStatus.BLUETOOTH_UNAVAILABLE;
            return;
        }
        BluetoothAdapter adapter = hyLink.getBluetoothAdapter();
        if (adapter == null) {
            int result = ScanStatus.BLUETOOTH_UNAVAILABLE;
            return;
        }
        // The flag and the cleared device list are set before the start is posted, so a second
        // startScan made before ScanStarter runs already returns ALREADY_SCANNING.
        hyLink.scanning = true;
        hyLink.devices.clear();
        DispatchQueue queue = hyLink.logger;
        ScanStarter starter = new ScanStarter(hyLink, serviceUuids, adapter);
        // ScanStarter runs later on the handler's thread, not inside this call, and it is posted
        // only when the queue has a handler.
        if (queue.handler != null) {
            queue.handler.post(starter);
        }
        int result = ScanStatus.STARTED;
    }

    @Override
    public final void connectDevice(HyDevice hyDevice) {
        hyLink.connectDevice(hyDevice, new HyLink.ConnectListener() {
            @Override
            public final void onConnectResult(boolean connectSuccess) {
                // The connect result arrives asynchronously and may come after the view is gone,
                // so it is only forwarded when the view is still reachable.
                if (viewRef == null) return;
                PairedListener pairedListener = viewRef.get();
                if (pairedListener != null) {
                    pairedListener.onConnectResult(connectSuccess);
                }
            }
        });
    }

    @Override
    public final void stopScan() {
        if (hyLink.scanning) {
            // Any scheduled stop task is removed from the queue and cleared so it does not run
            // later on a scan that has already ended.
            if (hyLink.stopScanTask != null) {
                hyLink.logger.remove(hyLink.stopScanTask);
                hyLink.stopScanTask = null;
            }
            // Android stops a scan only when given the same callback object that started it, so
            // each API path passes its own matching callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (hyLink.scanner != null) {
                    hyLink.scanner.stopScan(hyLink.scanCallback);
                }
            } else {
                hyLink.getBluetoothAdapter().stopLeScan(hyLink.leScanCallback);
            }
            // The whole block is skipped when no scan is running, so calling stopScan twice does
            // nothing the second time.
            hyLink.scanning = false;
            hyLink.devices.clear();
        }
    }

    @Override
    public final void unpairDevice(HyDevice device) {
        // Uses HyLink's static disconnect, so unpairing does not depend on the hyLink field.
        HyLink.disconnect(device);
    }

    @Override
    public final void unregister() {
        this.hyLink.removeListener(this);
    }

    @Override
    public final void release() {
        hyLink = null;
        context = null;
    }

    @Override
    public final void onRssiChanged(HyDevice hyDevice, int rssi) {
    	Log.d("PairedPresenter", "hyLinkScan: " + hyDevice.deviceName + "/" + rssi);

        // Each scan result is passed to the view together with its signal strength.
        if (viewRef == null) return;
        PairedListener pairedListener = viewRef.get();
        if (pairedListener != null) {
            pairedListener.onDeviceScanned(hyDevice, rssi);
        }
    }

    /**
     * The remaining listener callbacks are deliberately left empty.
     */
    @Override
    public final void onDisconnected() {

    }

    @Override
    public final void onRssiRead(int rssi) {

    }

    @Override
    public final void onDataReceived(int channel, Packet packet) {

    }
}
