package com.solsabex.hylink;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.segment.analytics.Analytics;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rig shared by the tests: a phone with Bluetooth LE on, location on and granted, and a
 * HyLink made anew for this test's Application. The privilege (licence) check stays as the library
 * leaves it; a test that needs a scan sets HyLink.hasPrivilege itself.
 */
public final class Rig {

    private Rig() {
    }

    public static BluetoothAdapter phoneReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (HyDevice device : instanceDevices()) {
            device.disconnect();
        }
        setStatic(HyLink.class, "instance", null);
        Analytics old = (Analytics) getStatic(Analytics.class, "singleton");
        setStatic(Analytics.class, "singleton", null);
        if (old != null) old.shutdown();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HyLink.getInstance(app);
        return adapter;
    }

    private static Iterable<HyDevice> instanceDevices() throws Exception {
        HyLink link = (HyLink) getStatic(HyLink.class, "instance");
        return link == null ? new java.util.ArrayList<HyDevice>() : new java.util.ArrayList<>(link.devices.values());
    }

    /** Runs the main looper's due tasks, and waits (real time, up to 10 s) until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.nanoTime() > end) throw new AssertionError("condition not reached");
            Thread.sleep(10);
        }
    }

    /** Moves the clock on (the main and background loopers follow it), running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
