/*
 * Process-wide singleton that runs BLE scanning, keeps one HyDevice per MAC address, and fans
 * device events out to registered HyLinkListeners. Scan results enter through hasFoundDevice. It
 * filters by advertised name and creates or updates the device, reports its RSSI on the main
 * thread, and re-arms a 10-second timeout that reports RSSI 0 if the device stops being seen. The
 * constructor installs analytics and decides whether the app is privileged and which device-name
 * prefix applies, from the package name or from a token set earlier through setToken. The listener
 * Vector is the lock object for every add, remove and notify.
 */
package com.solsabex.hylink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Base64;
import android.util.Log;

import com.segment.analytics.Analytics;

import com.solsabex.hylink.dispatch.DispatchQueue;
import com.solsabex.hylink.packet.Packet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class HyLink {

    /**
     * Created lazily in getInstance and never reset in this class.
     */
    private static HyLink instance;

    /**
     * Set by the constructor from the package name; it selects the naming rules in hasFoundDevice.
     */
    protected static boolean isPartnerApp;

    /**
     * Public and static, so other classes can read the result of the package or token check.
     */
    public static boolean hasPrivilege;

    /**
     * Read only by the constructor, so setToken must be called before the first getInstance.
     */
    private static String token = "";

    static {
        System.loadLibrary("hylink-lib");
    }

    /**
     * Holds the application context weakly; methods that need it fall back or return early when it
     * is gone.
     */
    public WeakReference<Context> contextRef;

    /**
     * In this class, schedules and cancels the per-device DeviceTimeoutTask runs.
     */
    public DispatchQueue logger;

    /**
     * Bound to the main looper; moves listener notifications onto the main thread.
     */
    Handler mainHandler;

    Vector<HyLinkListener> listeners;

    public Runnable stopScanTask;

    /**
     * volatile, and checked by notifyRssi, so RSSI changes reach listeners only while this flag is
     * set.
     */
    public volatile boolean scanning;

    public BluetoothLeScanner scanner;

    public BluetoothAdapter.LeScanCallback leScanCallback;

    public final ScanCallback scanCallback;

    public final UUID[] serviceUuids = { UUID.fromString("3a1bc6e0-fb06-11e1-b9c2-0002a5d5c51b"), UUID.fromString("cb5f0001-672a-4e29-9f1e-e9dbcde39ce7") };

    /**
     * Keyed by MAC address; hasFoundDevice adds entries, and nothing in this class removes them.
     */
    public HashMap<String, HyDevice> devices;

    /**
     * Holds at most one pending timeout per address; hasFoundDevice cancels the old one before
     * posting its replacement.
     */
    HashMap<String, Runnable> timeoutTasks;

    /**
     * Name prefix taken from a valid token; null means no name filter in hasFoundDevice and
     * nothing prepended by HyDevice.changeName.
     */
    String prefix = null;

    /**
     * One dispatcher shared by every HyDevice this instance creates.
     */
    HyDevice.DeviceEventListener deviceListener = new DeviceEventDispatcher(this);

    private HyLink(Context context) {
        this.logger = new DispatchQueue("HyLink");
        this.listeners = new Vector();
        this.scanning = false;
        this.devices = new HashMap<>();
        this.leScanCallback = new LeScanListener(this);
        this.scanCallback = new ScanResultCallback(this);

        this.contextRef = new WeakReference(context);

        // Installs the analytics singleton; getInstance ensures this constructor runs once per
        // process.
        Analytics.Builder analyticsBuilder = new Analytics.Builder(context, "YOUR_SEGMENT_WRITE_KEY");
        analyticsBuilder.trackApplicationLifecycleEvents();
        Analytics.setSingletonInstance(analyticsBuilder.build());
        Analytics.with(context).track("Segment SDK Init OK", null);

        String pkgName = context.getPackageName();
        // A case-insensitive substring test on the package name selects the partner naming rules.
        isPartnerApp = pkgName.toLowerCase().contains("qwic");
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.timeoutTasks = new HashMap<>();
        // Without a token, privilege depends on the package name starting with a prefix supplied
        // by native code.
        if (token.isEmpty()) {
            hasPrivilege = pkgName.startsWith(getPrivilegePrefix());
        } else {
            prefix = null;
            // Tokens shorter than 64 characters are ignored, which leaves hasPrivilege unchanged
            // and prefix null.
            if (token.length() >= 64) {
                // Token layout is Base64 of a 16-byte IV followed by ciphertext; for example, a
                // 64-character token decodes to 48 bytes, of which 16 are IV and 32 are
                // ciphertext.
                byte[] encrypted = Base64.decode(token, Base64.NO_WRAP);

                byte[] iv = new byte[16]; // Save first 16 bytes as Initial Vector
                System.arraycopy(encrypted, 0, iv, 0, iv.length);

                byte[] passData = new byte[encrypted.length - iv.length]; // Rest bytes are the encrypted payload
                System.arraycopy(encrypted, iv.length, passData, 0, passData.length);

                // --- Start Decrypt --- //
                String jsonData = null;
                try {
                    // The transformation and key string both come from native code; the key's
                    // UTF-8 bytes become the AES key, so their length must be a valid AES key
                    // size.
                    Cipher cipher = Cipher.getInstance(getCipherTransformation());
                    SecretKeySpec secret = new SecretKeySpec(getAesKey().getBytes("UTF-8"), "AES");
                    cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));

                    String plainText = new String(cipher.doFinal(passData), "UTF-8");
                    Log.i("HyLink", "AES Decrypt OK");

                    jsonData = plainText;
                }
                catch (Exception e) {
                    // Any decryption failure, such as a wrong key or bad padding, leaves jsonData
                    // null and skips the privilege check entirely.
                    Log.w("HyLink", e.getLocalizedMessage());
                }

                String appId = "";
                if (jsonData != null) {
                    String tokenPrefix = null;
                    try {
                        JSONObject jsonObj = new JSONObject(jsonData);
                        appId = jsonObj.getString("app_id");
                        tokenPrefix = jsonObj.getString("prefix");
                    }
                    catch (JSONException e) {
                        Log.w("HyLink", e.getLocalizedMessage());
                    }
                    // Privileged when the package name starts with the token's app_id; only then
                    // does the token's prefix apply.
                    hasPrivilege = pkgName.startsWith(appId);
                    if (hasPrivilege) {
                        prefix = tokenPrefix;
                        Log.i("HyLink", "[Token] PASS");
                    } else {
                        Log.w("HyLink", "[Token] FAILED!");
                    }
                }
            }

        }
    }

    /**
     * synchronized, so concurrent first calls create a single instance; the context is used only
     * on the first call, and HyDevice.changeName passes null later.
     */
    public static synchronized HyLink getInstance(Context context) {
        if (instance == null) {
            instance = new HyLink(context.getApplicationContext());
        }
        return instance;
    }

    private native String getAesKey();

    private native String getCipherTransformation();

    private native String getPrivilegePrefix();

    public static void disconnect(HyDevice device) {
        device.disconnect();
    }

    /**
     * Prefers the system BluetoothManager's adapter, and falls back to the default adapter once
     * the context has been collected.
     */
    public final BluetoothAdapter getBluetoothAdapter() {
        Context context = this.contextRef.get();
        if (context == null) {
            return BluetoothAdapter.getDefaultAdapter();
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }

    /**
     * 註冊掃描結果監聽器
     */
    public final void addListener(HyLinkListener hyLinkListener) {
        synchronized (this.listeners) {
            this.listeners.add(hyLinkListener);
        }
    }

    /**
     * Returns false without trying when the context is gone; otherwise returns the device's own
     * connect result.
     */
    public final boolean connectDevice(HyDevice device, ConnectListener listener) {
        Context context = this.contextRef.get();
        if (context != null) {
            return device.connect(context, listener);
        }
        return false;
    }

    /**
     * Called on the main thread by hasFoundDevice and by the timeout tasks; it notifies listeners
     * only while scanning.
     */
    final void notifyRssi(HyDevice device, int rssi) {
        if (this.scanning) {
            synchronized (this.listeners) {
                for (HyLinkListener listener:this.listeners) {
                    listener.onRssiChanged(device, rssi);
                }
            }
        }
    }

    /**
     * Unlike notifyRssi, this is not limited to times when scanning is set.
     */
    static void notifyRssiRead(HyLink link, int rssi) {
        synchronized (link.listeners) {
            for (HyLinkListener listener : link.listeners) {
                listener.onRssiRead(rssi);
            }
        }
    }

    static void notifyDataReceived(HyLink link, int code, Packet packet) {
        synchronized (link.listeners) {
            for (HyLinkListener listener : link.listeners) {
                listener.onDataReceived(code, packet);
            }
        }
    }

    /**
     * 掃描到裝置: 建立或更新裝置, 通知 RSSI, 並重設 10 秒逾時
     */
    static void hasFoundDevice(HyLink link, BluetoothDevice device, int rssi, String[] uuids) {
        // Devices that advertise no service UUIDs are logged and ignored.
        if (uuids == null) {
            Log.i("HyLink", "hasFoundDevice : stringUuids is null > Name = " + device.getName());
            Log.i("HyLink", "hasFoundDevice Address = " + device.getAddress());
            return;
        }
        for (String uuid : uuids) {
            Log.i("HyLink", "[" + uuid + "] hasFoundDevice : " + device.getName());
        }
        // A known address skips name filtering and only refreshes its RSSI and timeout.
        HyDevice hyDevice = link.devices.get(device.getAddress());
        if (hyDevice == null) {
            // Partner apps accept any device with a non-empty name and ignore prefix.
            if (isPartnerApp) {
                String name = device.getName();
                if (name != null && !name.isEmpty()) {
                    hyDevice = new HyDevice(device);
                    // 去掉 "QWQW" 名稱的前兩個字元
                    if (name.startsWith("QWQW")) {
                        hyDevice.deviceName = name.substring(2);
                    } else {
                        hyDevice.deviceName = name;
                    }
                    hyDevice.listener = link.deviceListener;
                }
            } else {
                String name = device.getName();
                // Other apps need a non-empty name that starts with the token prefix when one is
                // set; for example, prefix "HY" accepts "HY-01" but not "XY-01".
                if (name != null && !name.isEmpty() && (link.prefix == null || name.startsWith(link.prefix))) {
                    hyDevice = new HyDevice(device);
                    hyDevice.deviceName = name;
                    hyDevice.listener = link.deviceListener;
                }
            }
            // Rejected devices are not stored, so each later scan result for them is evaluated
            // again.
            if (hyDevice != null) {
                hyDevice.uuids = uuids;
                link.devices.put(hyDevice.macAddress, hyDevice);
            }
        }
        if (hyDevice != null) {
            // The RSSI field is updated on the calling thread before listeners are notified.
            hyDevice.rssi = rssi;
            // Cancels the pending timeout, so a device that keeps being seen within 10 s never
            // reaches it.
            Runnable timeoutTask = link.timeoutTasks.remove(hyDevice.macAddress);
            if (timeoutTask != null) {
                link.logger.remove(timeoutTask);
            }
            // Listeners run on the main thread: directly if already there, otherwise through a
            // posted DeviceFoundRunnable.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                link.notifyRssi(hyDevice, rssi);
            } else {
                link.mainHandler.post(new DeviceFoundRunnable(link, hyDevice, rssi));
            }
            String address = hyDevice.macAddress;
            DeviceTimeoutTask newTimeoutTask = new DeviceTimeoutTask(link, address);
            link.timeoutTasks.put(address, newTimeoutTask);
            // Re-armed on every sighting; 10 s without another sighting runs DeviceTimeoutTask,
            // which reports RSSI 0.
            link.logger.post(10000L, newTimeoutTask);
        }
    }

    /**
     * Creates the scanner lazily and reuses it. With UUIDs, each one becomes its own ScanFilter, a
     * result passes if it matches any of them, low-latency mode is used, and the method returns
     * true. Without UUIDs, it starts an unfiltered scan with default settings and returns false.
     */
    static boolean startScan(HyLink link, UUID[] uuids, BluetoothAdapter adapter) {
        if (link.scanner == null) {
            link.scanner = adapter.getBluetoothLeScanner();
        }
        if (uuids != null) {
            List<ScanFilter> filters = new ArrayList<>();
            for (UUID uuid : uuids) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            link.scanner.startScan(filters, settings, link.scanCallback);
            return true;
        }
        link.scanner.startScan(link.scanCallback);
        return false;
    }

    static void notifyDisconnected(HyLink link) {
        // An exception from any listener is caught and printed, which also stops notifying the
        // listeners after it.
        try {
            synchronized (link.listeners) {
                for (HyLinkListener listener : link.listeners) {
                    listener.onDisconnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -1: 不支援 BLE, 0: 藍芽未開啟, 1: 藍芽已開啟
    public final short getBluetoothState() {
        int state = -1;
        Context context = this.contextRef.get();
        if (context != null) {
            // A missing BLE feature gives -1, a null adapter gives 0, and a collected context also
            // yields -1.
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                state = -1;
            } else {
                BluetoothAdapter adapter = getBluetoothAdapter();
                state = 0;
                if (adapter != null) {
                    state = (adapter.isEnabled() ? 1 : 0);
                }
            }
        }
        return (short)state;
    }

    public final void removeListener(HyLinkListener hyLinkListener) {
        synchronized (this.listeners) {
            this.listeners.remove(hyLinkListener);
        }
    }

    /**
     * Takes effect only before the first getInstance call, because the constructor is its only
     * reader.
     */
    public static void setToken(String value) {
        token = value;
    }

    /**
     * 掃描結果回呼
     */
    public static interface HyLinkListener {
        public abstract void onDisconnected();

        public abstract void onRssiChanged(HyDevice device, int rssi);

        public abstract void onDataReceived(int code, Packet packet);

        public abstract void onRssiRead(int rssi);
    }

    public static interface ConnectListener {
        public abstract void onConnectResult(boolean connected);
    }
}
