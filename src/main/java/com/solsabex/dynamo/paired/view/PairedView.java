/*
 * Runs the device-pairing screen: scanned devices are listed in two RecyclerViews, split into
 * previously connected ones (MAC addresses kept in a string-set preference) and new ones, and the
 * user can connect to or forget a device. Scanning goes through the presenter and is gated by four
 * flags (location permission, Bluetooth, GPS, already scanning), which are updated by lifecycle
 * callbacks, permission results, the state receiver and the state checker. A successful connection
 * saves the address, hands the device to DeviceHolder and opens FragmentActivity. A failure shows
 * a time-out warning whose acknowledgement restarts scanning, and a repeating clock task switches
 * day and night colours.
 */
package com.solsabex.dynamo.paired.view;

import android.Manifest;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.solsabex.dynamo.DeviceHolder;
import com.solsabex.dynamo.FragmentActivity;
import com.solsabex.dynamo.R;
import com.solsabex.dynamo.paired.presenter.PairedActions;
import com.solsabex.dynamo.paired.presenter.PairedPresenter;
import com.solsabex.dynamo.paired.view2.DeviceAdapter;
import com.solsabex.dynamo.paired.view2.DeviceAdapter.DeviceActionListener;
import com.solsabex.dynamo.state.ReceiverActivity;
import com.solsabex.dynamo.ui.ConfirmDialog;
import com.solsabex.dynamo.ui.ConnectDialog;
import com.solsabex.dynamo.ui.WarningDialog;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.dynamo.utils.DaylightTimeUtils;
import com.solsabex.hylink.HyDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PairedView extends ReceiverActivity
        implements DeviceActionListener, PairedListener, ConnectDialog.ConnectDialogListener,
        WarningDialog.WarningDialogListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "PairedView";
    /**
     * Package-private so RefreshUiTask can stop the refresh spinner.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Package-private, like scanning, so PairedStateReceiver can change it directly when Bluetooth
     * switches.
     */
    boolean bleEnabled = false;
    /**
     * True between startScan and stopScan; it stops a second scan from starting and a stop from
     * being sent twice.
     */
    boolean scanning = false;
    private boolean hasPermission = false;
    private boolean gpsEnabled = false;
    private boolean daytime = true;
    private PairedActions presenter;
    private List<HyDevice> pairedDevices;
    private List<HyDevice> unpairedDevices;
    private DeviceAdapter pairedAdapter;
    private DeviceAdapter unpairedAdapter;
    /**
     * MAC addresses of devices connected before, reloaded at each startScan; null until the first
     * scan starts, which onDeviceScanned checks for.
     */
    private Set<String> savedAddresses;
    private TextView versionTextView;
    private AlertDialog removeConfirmDialog;
    private AlertDialog connectConfirmDialog;
    /**
     * A non-null value holds back new Bluetooth and GPS warnings until the current one is
     * acknowledged.
     */
    private WarningDialog warningDialog;
    private ConnectDialog connectDialog;
    /**
     * The device chosen for connection, read again when the attempt finishes or is cancelled.
     */
    private HyDevice selectedDevice;
    private Handler handler = new Handler();
    /**
     * Reschedules itself every 10 seconds on handler until onDestroy removes it.
     */
    private Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            // Day runs from hour 6 up to 17, stretched to 19 while daylight saving time is in
            // effect; for example, hour 18 is night in standard time but day in summer time.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            daytime = hour >= 6 && hour < 17;
            daytime = DaylightTimeUtils.isDaylightTimeNow() ? (hour >= 6 && hour < 19) : daytime;
            Log.d(TAG, "run: " + daytime);
            if (daytime) {
                swipeRefreshLayout.setBackgroundColor(AppUtils.getBackgroundColor());
                versionTextView.setTextColor(Color.BLACK);
            } else {
                swipeRefreshLayout.setBackgroundColor(Color.BLACK);
                versionTextView.setTextColor(Color.WHITE);
            }

            // Passes the day flag so rows use dark text on the light day background and light text
            // on black.
            pairedAdapter.setDarkText(daytime);
            unpairedAdapter.setDarkText(daytime);

            handler.postDelayed(this, 10000);
        }
    };

    /**
     * EasyPermissions calls this again once request 456 is granted; it only records whether fine
     * location is held and requests it otherwise, it never starts a scan itself.
     */
    @AfterPermissionGranted(456)
    public void scanNeedPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            hasPermission = true;
        } else {
            hasPermission = false;

            String message = getString(R.string.request_permission, getString(R.string.app_name));

            String[] perm = {Manifest.permission.ACCESS_FINE_LOCATION};
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this, 456, perm);
            builder.setRationale(message);
            EasyPermissions.requestPermissions(builder.build());
        }
    }

    /**
     * Starts a fresh scan only when permission, Bluetooth and GPS are all available and no scan is
     * running, otherwise it returns silently, so callers may invoke it freely. Both lists and
     * adapters are emptied and saved addresses reloaded first, so every scan sorts devices into
     * paired and unpaired anew.
     */
    final void startScan() {
        Log.d(TAG, "startScan: " + String.format("Permission: %s, BLE: %s, GPS: %s",
                hasPermission, bleEnabled, gpsEnabled));

        if (!hasPermission) return;
        if (!bleEnabled) return;
        if (!gpsEnabled) return;
        if (scanning) return;

        Log.d(TAG, "startScan: ");
        pairedDevices.clear();
        unpairedDevices.clear();
        pairedAdapter.clear();
        unpairedAdapter.clear();

        loadSavedDevices();

        scanning = true;
        presenter.startScan();
    }

    /**
     * Does nothing when no scan is running, so pause and refresh paths can call it
     * unconditionally.
     */
    final void stopScan() {
        if (!scanning) return;

        Log.d(TAG, "stopScan: ");
        scanning = false;
        presenter.stopScan();
    }

    private void loadSavedDevices() {
        // Re-read from preferences so additions and removals made on this screen take effect in
        // the next scan.
        savedAddresses = AppUtils.getStringSetPref(getString(R.string.key_paired_device));
    }

    @Override
    public void onDeviceClick(final HyDevice device) {
        // Ignores taps while a connect confirmation is already on screen.
        if (connectConfirmDialog != null && connectConfirmDialog.isShowing()) return;

        connectConfirmDialog = ConfirmDialog.showCheckDialog(this, getString(R.string.dialog_check_connect),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // A non-null connectDialog means an attempt is already in progress, so
                        // confirming again only closes the confirmation.
                        if (connectDialog == null) {
                            Log.d(TAG, "onItemClicked: " + device.deviceName);

                            selectedDevice = device;
                            connectDialog = ConnectDialog.newInstance();
                            connectDialog.show(getFragmentManager(), "ConnectDialog");

                            // The scan stays stopped during the attempt; cancellation or
                            // acknowledging a time-out restarts it.
                            stopScan();
                            presenter.connectDevice(device);
                        }
                        connectConfirmDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        connectConfirmDialog.dismiss();
                    }
                });
        connectConfirmDialog.show();
    }

    @Override
    public void onDeleteClick(final HyDevice device) {
        if (removeConfirmDialog != null && removeConfirmDialog.isShowing()) return;
        removeConfirmDialog = ConfirmDialog.showCheckDialog(this, getString(R.string.dialog_check_remove),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Removes the device from the list, the saved set, the preference and its
                        // row, so if it is scanned again it lands in the unpaired list.
                        pairedDevices.remove(device);
                        savedAddresses.remove(device.macAddress);
                        AppUtils.setStringSetPref(getString(R.string.key_paired_device), savedAddresses);
                        pairedAdapter.removeDevice(device);
                        removeConfirmDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        removeConfirmDialog.dismiss();
                    }
                });
        removeConfirmDialog.show();
    }

    @Override
    public void onDeviceScanned(HyDevice device, int rssi) {
        DeviceAdapter adapter = null;

        if (pairedDevices.contains(device)) {
            adapter = pairedAdapter;

        } else if (unpairedDevices.contains(device)) {
            adapter = unpairedAdapter;

        } else {
            if (savedAddresses != null) {
                if (isSavedDevice(savedAddresses, device)) {
                    if (!pairedDevices.contains(device)) {
                        Log.d(TAG, "onDeviceScanned: " + device.deviceName + "/" + device.macAddress);

                        pairedDevices.add(device);
                        pairedAdapter.addDevice(device);
                    }
                    return;
                }

            }

            if (!unpairedDevices.contains(device)) {
                Log.d(TAG, "onDeviceScanned: " + device.deviceName + " / " + device.macAddress);

                unpairedDevices.add(device);
                unpairedAdapter.addDevice(device);
            }
            return;
        }

        adapter.updateDevice(device, rssi);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPerms) {
        hasPermission = false;

        // A permanently denied permission can only be granted from system settings, so that dialog
        // is offered; its cancelled result is handled in onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, deniedPerms)) {
            (new AppSettingsDialog.Builder(this)).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        hasPermission = true;
    }

    @Override
    public void onLinkChanged(boolean enabled) {
        // Enabling only sets the flag here and, unlike onGpsChanged, does not call startScan.
        if (enabled) {
            bleEnabled = true;
        } else {
            bleEnabled = false;

            if (warningDialog == null) {
                warningDialog = WarningDialog.newInstance(
                        getString(R.string.warning_no_turn_no_bluetooth),
                        getString(R.string.ok)
                );
                // The fragment tag tells onWarningAcknowledged which follow-up action to take.
                warningDialog.show(getFragmentManager(), getString(R.string.tag_ble));
            }
        }
    }

    @Override
    public void onGpsChanged(boolean enabled) {
        if (enabled) {
            gpsEnabled = true;
            startScan();

        } else {
            gpsEnabled = false;
            if (warningDialog == null) {
                warningDialog = WarningDialog.newInstance(
                        getString(R.string.warning_no_turn_no_gps),
                        getString(R.string.paired_setting)
                );
                warningDialog.show(getFragmentManager(), getString(R.string.tag_gps));
            }
        }
    }

    @Override
    public void onConnectCancelled() {
        // Asks the presenter to unpair the chosen device, closes the progress dialog and resumes
        // scanning.
        presenter.unpairDevice(selectedDevice);
        if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }
        startScan();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d(TAG, "finalize: ");
    }

    @Override
    public void onWarningAcknowledged() {
        // Identifies the visible warning by its tag: GPS opens location settings (request 565),
        // Bluetooth asks to enable the adapter (request 855, handled in onActivityResult), and a
        // time-out restarts scanning. GPS takes precedence if several are present.
        Fragment gps = getFragmentManager().findFragmentByTag(getString(R.string.tag_gps));
        Fragment ble = getFragmentManager().findFragmentByTag(getString(R.string.tag_ble));
        Fragment timeOut = getFragmentManager().findFragmentByTag(getString(R.string.tag_time_out));

        if (gps != null) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 565);
        } else if (ble == null) {
            if (timeOut != null) {
                startScan();
            }
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 855);
        }

        // Clearing the field allows the next Bluetooth or GPS warning to be shown.
        if (warningDialog != null) {
            warningDialog.dismiss();
            warningDialog = null;
        }
    }

    /**
     * Compares MAC strings exactly, so addresses that differ only in letter case count as
     * different devices.
     */
    private boolean isSavedDevice(Set<String> addresses, HyDevice device) {
        for (String address : addresses) {
            if (address.equals(device.macAddress)) return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the app settings screen without granting the permission.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE
                && resultCode == RESULT_CANCELED) {
            hasPermission = false;
        }

        // After the user enables Bluetooth, both states are rechecked so the flags are refreshed;
        // the location settings result (565) is not handled here.
        if (requestCode == 855 && resultCode == RESULT_OK) {
            Context appContext = getApplicationContext();
            stateChecker.checkHyLinkState(appContext);
            stateChecker.checkGpsState(appContext);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paired);

        // MVP
        presenter = new PairedPresenter(this);

        // Device List
        pairedDevices = new ArrayList<>();
        unpairedDevices = new ArrayList<>();

        // Receiver
        filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        receiver = new PairedStateReceiver(this);

        versionTextView = findViewById(R.id.paired_TextView_VersionName);

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionTextView.setText(info.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "initTextView: " + e.getMessage());
        }

        // List
        pairedAdapter = new DeviceAdapter(true);
        RecyclerView pairedList = findViewById(R.id.paired_RecyclerView_PairedList);
        pairedList.setAdapter(pairedAdapter);
        pairedList.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters report row and delete taps back to this activity.
        pairedAdapter.listener = this;

        unpairedAdapter = new DeviceAdapter(false);
        RecyclerView unpairedList = findViewById(R.id.paired_RecyclerView_UnpairedList);
        unpairedList.setAdapter(unpairedAdapter);
        unpairedList.setLayoutManager(new LinearLayoutManager(this));
        unpairedAdapter.listener = this;

        // Refresh layout.
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new PairedRefreshListener(this));

        // Time aware
        handler.post(clockTask);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // The presenter is released after onPause has already stopped the scan and unregistered
        // it.
        presenter.release();
        presenter = null;

        // Stops the clock task from touching views of a destroyed activity.
        handler.removeCallbacks(clockTask);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        // Mirrors onResume: the scan and presenter registration end here and start again there.
        stopScan();
        presenter.unregister();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
        // rerun the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        presenter.register();
        // Refreshes hasPermission before startScan, which returns early until it is true.
        scanNeedPermission();
        startScan();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    public void onConnectResult(boolean success) {
        Log.d(TAG, "onConnected: " + success);
        if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }

        if (success) {
            if (!selectedDevice.macAddress.equals(""))
                savedAddresses.add(selectedDevice.macAddress);
            AppUtils.setStringSetPref(getString(R.string.key_paired_device), savedAddresses);
            DeviceHolder.device = selectedDevice;
            startActivity(new Intent(this, FragmentActivity.class));
            finish();
        } else {
            warningDialog = WarningDialog.newInstance(getString(R.string.waring_connection_time_out),
                    getString(R.string.ok));
            warningDialog.show(getFragmentManager(), getString(R.string.tag_time_out));
        }
    }

}
