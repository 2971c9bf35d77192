/*
 * Covers what comes before the main screen. It checks MainActivity's routing to the privacy screen
 * on first run and to the bike list after, the privacy consent rules, the bike list's Bluetooth
 * and GPS warnings, its location permission request and its day and night colours. setUp readies
 * the phone and keeps its adapter for the Bluetooth test, repoints AppUtils at this test's
 * Application and clears the held device. The static helpers are package-visible, and
 * MainScreenTest calls appUtilsFollow too. tearDown restores the default time zone that the colour
 * test replaces.
 */
package com.solsabex.dynamo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsabex.dynamo.paired.view.PairedView;
import com.solsabex.dynamo.privacy.view.PrivacyView;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.hylink.HyLink;
import com.solsabex.hylink.Rig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start with no bike: launch routing, privacy consent, the bike list's warnings, permission and colours. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    Application app;
    BluetoothAdapter adapter;
    /**
     * The default zone at construction, put back in tearDown.
     */
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        adapter = Rig.phoneReady();
        app = RuntimeEnvironment.getApplication();
        appUtilsFollow(app);
        DeviceHolder.device = null;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** AppUtils keeps the Application it first saw; each test has its own. */
    static void appUtilsFollow(Application app) throws Exception {
        // Sets the private static appContext by reflection; if that field is renamed in AppUtils,
        // every caller fails with NoSuchFieldException.
        Field field = AppUtils.class.getDeclaredField("appContext");
        field.setAccessible(true);
        field.set(null, app);
    }

    static Intent next(Activity activity) {
        // Idles 600 so any delayed launch has run, asserts the screen finished, and returns the
        // Intent it started, or null if it started none.
        Rig.idleFor(600);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsPrivacyLaterRunsTheBikeList() {
        // A fresh install has no first-run flag saved, and that routes to the privacy screen.
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PrivacyView.class.getName(), next(splash).getComponent().getClassName());

        // With the flag false, the same start goes to the bike list.
        AppUtils.setBooleanPref(app.getString(R.string.key_is_first), false);
        splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PairedView.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void consentNeedsReadingToTheBottomAndAgreeing() throws Exception {
        PrivacyView privacy = Robolectric.buildActivity(PrivacyView.class).setup().get();
        View agree = privacy.findViewById(R.id.privacy_CheckBox_Agree);
        View ok = privacy.findViewById(R.id.privacy_Button_OK);
        // Ticking before the page is read to the bottom shows the scroll warning and leaves the
        // box unticked.
        agree.performClick();
        assertEquals(app.getString(R.string.privacy_warning_scroll_to_bottom_to_accept_terms),
                ShadowToast.getTextOfLatestToast());
        assertFalse(((android.widget.CheckBox) agree).isChecked());
        assertEquals(View.INVISIBLE, ok.getVisibility());

        // the page's script calls the bridge once read to the bottom
        WebView page = privacy.findViewById(R.id.privacy_WebView_Content);
        // The bridge object registered under the name "Android"; its callJavaMethod is found and
        // invoked by reflection, as the page's script would call it.
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        Method reached = bridge.getClass().getDeclaredMethod("callJavaMethod");
        reached.setAccessible(true);
        reached.invoke(bridge);
        // Reaching the bottom alone does not show OK; the box must also be ticked.
        assertEquals(View.INVISIBLE, ok.getVisibility());
        agree.performClick();
        assertEquals(View.VISIBLE, ok.getVisibility());

        // OK clears the first-run flag, finishes the privacy screen and opens the bike list.
        ok.performClick();
        assertFalse(AppUtils.getBooleanPref(app.getString(R.string.key_is_first)));
        assertTrue(privacy.isFinishing());
        assertEquals(PairedView.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }

    static DialogFragment warning(Activity activity, int tag, int message) {
        Rig.idleFor(10);
        // The dialog is found by the text of the tag resource; if no such dialog exists, the
        // lookup gives null and the next line fails with NullPointerException.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(tag));
        assertEquals(activity.getString(message),
                ((TextView) dialog.getDialog().findViewById(R.id.dialog_Warning_TextView_Message)).getText().toString());
        return dialog;
    }

    @Test
    public void bluetoothAndGpsOffWarnAndOpenTheirSettings() {
        // Bluetooth and GPS are both off before the list opens; Bluetooth is warned about first.
        shadowOf(adapter).setEnabled(false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PairedView list = Robolectric.buildActivity(PairedView.class).setup().get();

        warning(list, R.string.tag_ble, R.string.warning_no_turn_no_bluetooth)
                .getDialog().findViewById(R.id.dialog_Warning_Button).performClick();
        // The warning's button asks to enable Bluetooth through an activity started for a result.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());

        // the user turns Bluetooth on: the GPS warning follows
        shadowOf(adapter).setEnabled(true);
        // Delivering RESULT_OK makes the list check again and move on to the GPS warning.
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, null);
        warning(list, R.string.tag_gps, R.string.warning_no_turn_no_gps)
                .getDialog().findViewById(R.id.dialog_Warning_Button).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(list).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void locationIsAskedForThenTheScanStarts() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Both location permissions are denied, so the list has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The HyLink privilege flag is set, so only the missing permission holds the scan back.
        HyLink.hasPrivilege = true;
        HyLink link = HyLink.getInstance(app);
        ActivityController<PairedView> controller = Robolectric.buildActivity(PairedView.class).setup();
        PairedView list = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        // 456 is the list's request code, and only fine location is asked for.
        assertEquals(456, request.requestCode);
        assertArrayEquals(location, request.requestedPermissions);
        assertFalse(link.scanning);

        // granted: the list scans once it is back in front
        shadowOf(app).grantPermissions(location);
        // The result is delivered by hand, because Robolectric shows no permission dialog.
        list.onRequestPermissionsResult(456, location, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        assertTrue(link.scanning);
    }

    static TimeZone zoneWhereItIs(int hour) {
        // Returns a fixed-offset zone whose local hour now equals hour, with floorMod keeping the
        // offset in 0..23: at 14:00 UTC, hour 12 gives floorMod(-2, 24) = 22, so GMT+22:00.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        return TimeZone.getTimeZone(String.format("GMT+%02d:00", offset));
    }

    @Test
    public void theBikeListIsLightByDayAndDarkByNight() {
        // At local noon the list uses the background colour resource and black version text.
        TimeZone.setDefault(zoneWhereItIs(12));
        PairedView list = Robolectric.buildActivity(PairedView.class).setup().get();
        Rig.idleFor(10);
        assertEquals(app.getColor(R.color.colorBackground23), background(list));
        assertEquals(Color.BLACK, version(list));

        TimeZone.setDefault(zoneWhereItIs(2));
        // A new activity is built so it reads the new zone; at 02:00 it uses a black background
        // and white text.
        list = Robolectric.buildActivity(PairedView.class).setup().get();
        Rig.idleFor(10);
        assertEquals(Color.BLACK, background(list));
        assertEquals(Color.WHITE, version(list));
    }

    static int background(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.swipe_refresh_layout).getBackground()).getColor();
    }

    static int version(Activity activity) {
        return ((TextView) activity.findViewById(R.id.paired_TextView_VersionName)).getCurrentTextColor();
    }
}
