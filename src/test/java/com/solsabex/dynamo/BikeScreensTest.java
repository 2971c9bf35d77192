/*
 * Robolectric tests that drive the app's FragmentActivity against a StandInBike connected through
 * HyLink, while an ExositeServer receives cloud traffic at the URL given in a system property.
 * setUp connects the bike before each test and publishes the HyDevice in DeviceHolder.device;
 * tearDown destroys the activity, disconnects, and clears that state again. Each test sets fields
 * on the bike, opens the activity through open, and taps views. It then polls with Rig.until or
 * within until the screen or the bike shows the expected values, because replies arrive
 * asynchronously. The helpers at the end read private fields and drawn texts by reflection.
 */
package com.solsabex.dynamo;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.hylink.HyDevice;
import com.solsabex.hylink.HyLink;
import com.solsabex.hylink.LinkTest;
import com.solsabex.hylink.PacketType;
import com.solsabex.hylink.Rig;
import com.solsabex.hylink.packet.Packet;
import com.solsabex.stubs.ExositeServer;
import com.solsabex.stubs.StandInBike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's fragments with the stand-in bike connected through HyLink. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp") // a phone's screen
public class BikeScreensTest {

    StandInBike bike;
    HyDevice device;
    ExositeServer cloud;
    ActivityController<FragmentActivity> controller;
    FragmentActivity activity;
    /**
     * The default locale is captured when the test object is built, so tearDown can restore it
     * after a test switches the app's language.
     */
    final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // Cleared before connecting, so no device from an earlier test sits in the holder while
        // setup runs.
        DeviceHolder.device = null;
        cloud = new ExositeServer(0);
        // The stub server's URL goes into this property; tearDown clears it after stopping the
        // server.
        System.setProperty("hylink.exosite.url", cloud.url());
        BluetoothAdapter adapter = Rig.phoneReady();
        Application app = RuntimeEnvironment.getApplication();
        StartTest.appUtilsFollow(app);
        HyLink.hasPrivilege = true;
        HyLink link = HyLink.getInstance(app);
        bike = new StandInBike("DYN-0007", "00:11:22:33:44:07");
        // A Vector, a synchronized list, receives the results that LinkTest.connect reports.
        List<Boolean> results = new Vector<>();
        device = LinkTest.connect(link, adapter, bike, results);
        // The first result must be TRUE; with no result at all, get(0) throws and setUp fails.
        assertEquals(Boolean.TRUE, results.get(0));
        DeviceHolder.device = device;
    }

    @After
    public void tearDown() {
        // controller stays null when a test never called open; otherwise the activity runs down
        // its lifecycle before the device is disconnected.
        if (controller != null) controller.pause().stop().destroy();
        HyLink.disconnect(device);
        DeviceHolder.device = null;
        cloud.stop();
        System.clearProperty("hylink.exosite.url");
        Locale.setDefault(locale);
    }

    /**
     * The unit preference is stored first, because setup() takes the new activity through create,
     * start and resume, so the screen is built with that unit already saved.
     */
    void open(String unit) {
        AppUtils.setStringPref(string(R.string.key_unit), unit);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns null when the id is not in the current layout, which is why the waits after
     * switching screens check for null first.
     */
    TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Covers the dashboard: speed, power, booster, battery and odometer digits, then changes on
     * the bike, the tap cycle of the sub-info title, the sub-info list, and the switches to
     * imperial units and to French.
     */
    @Test
    public void dashboardShowsTheBike() throws Exception {
        // Four sub-info items in this order; they later become list rows 0 to 3.
        AppUtils.setStringPref(string(R.string.key_sub_info), "ODO;RPM;TripTime;RangeRecord;");
        bike.rangeRecordKm = 300; // two bytes
        open("Metric");
        // Waits for the first data; the speed stays unchanged for the rest of the test and
        // reappears below as 15.5 mph and as 15,5.
        Rig.until(() -> text(R.id.dashboard_TextView_Speed).getText().toString().equals("25.0"));
        assertEquals("km/h", text(R.id.dashboard_TextView_SpeedUnit).getText().toString());
        assertEquals("ON", text(R.id.dashboard_TextView_PowerOnOff).getText().toString());
        // progress and batteryLevel are private fields read through field; the float compare uses
        // a delta of 0, so the value must be exactly 40.
        assertEquals(40f, (Float) field(activity.findViewById(R.id.dashboard_CircleProgressBar_Booster), "progress"), 0);
        assertEquals(8, field(activity.findViewById(R.id.dashboard_BatteryDotView_BatteryDots), "batteryLevel"));
        assertEquals(R.drawable.battery_g, icon(R.id.dashboard_ImageView_Battery));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dashboard_ImageView_BatteryCharging).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dashboard_ImageView_PowerLevel_OutCircle).getVisibility());
        // 01234 is the odometer's 1234.5 km with the fraction dropped, padded to five digits.
        assertEquals("01234", digits());

        // low battery, power off, a maintenance notice and an error
        bike.batteryPercent = 8;
        // At 8 % the battery shows the red icon and one dot; the until below waits for both that
        // icon and the error icon.
        bike.powerOn = false;
        bike.errorCodes = new byte[] {113, 12};
        Rig.until(() -> icon(R.id.dashboard_ImageView_Battery) == R.drawable.battery_r
                && activity.findViewById(R.id.dashboard_ImageView_Error).getVisibility() == View.VISIBLE);
        assertEquals(1, field(activity.findViewById(R.id.dashboard_BatteryDotView_BatteryDots), "batteryLevel"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dashboard_ImageView_BatteryCharging).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dashboard_ImageView_Maintain).getVisibility());
        // Power off is waited for separately, because the until above only covered the battery and
        // error icons.
        Rig.until(() -> text(R.id.dashboard_TextView_PowerOnOff).getText().toString().equals("OFF"));
        // Charging at 30 % shows the red charging icon and hides the separate charging indicator;
        // once charging ends, 30 % shows the yellow icon.
        bike.charging = true;
        bike.batteryPercent = 30;
        Rig.until(() -> icon(R.id.dashboard_ImageView_Battery) == R.drawable.ic_battery_charging_red);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dashboard_ImageView_BatteryCharging).getVisibility());
        bike.charging = false;
        Rig.until(() -> icon(R.id.dashboard_ImageView_Battery) == R.drawable.battery_y);

        // each tap on the title shows the next of odometer, trip and range at once
        TextView title = text(R.id.dashboard_TextView_SimpleSubInfoTitle);
        // Each tap changes the title and the digits at once, with no wait: Trip gives 00012, Range
        // gives 00045, and a third tap returns to the odometer's 01234.
        title.performClick();
        assertEquals("Trip", title.getText().toString());
        assertEquals("00012", digits());
        title.performClick();
        assertEquals("Range", title.getText().toString());
        assertEquals("00045", digits());
        title.performClick();
        assertEquals("01234", digits());

        // the chosen sub-info items
        activity.findViewById(R.id.dashboard_Button_OpenMore).performClick();
        RecyclerView items = activity.findViewById(R.id.dashboard_RecyclerView_SubInfo);
        // itemText returns an empty string for a row not yet laid out, so this condition can be
        // polled before the list fills; it waits for four rows and the RPM value 62.
        Rig.until(() -> items.getChildCount() == 4 && itemText(items, 1, R.id.recyclerView_SubInfo_TextView_Value).equals("62"));
        // item joins title, value and unit with spaces, so rows without a unit, such as RPM and
        // trip time, end in a space.
        assertEquals("ODO 1234.5 km", item(items, 0));
        assertEquals("RPM 62 ", item(items, 1));
        assertEquals("Trip time 41:00 ", item(items, 2));
        assertEquals("Range record 300 km", item(items, 3));

        // imperial units, chosen on the settings screen
        activity.findViewById(R.id.fragment_Button_Setting).performClick();
        // The unit spinner is looked up only once the settings screen is in the layout.
        Rig.until(() -> activity.findViewById(R.id.setting_Spinner_Unit) != null);
        ((Spinner) activity.findViewById(R.id.setting_Spinner_Unit)).setSelection(1);
        // Position 1 of the unit spinner is Imperial; the wait ends when that choice is saved as
        // the unit preference.
        Rig.until(() -> AppUtils.getStringPref(string(R.string.key_unit)).equals("Imperial"));
        activity.findViewById(R.id.fragment_Button_Dashboard).performClick();
        // The speed view is null until the dashboard is back, hence the null check; 25.0 km/h now
        // reads 15.5 mph.
        Rig.until(() -> text(R.id.dashboard_TextView_Speed) != null
                && text(R.id.dashboard_TextView_Speed).getText().toString().equals("15.5"));
        assertEquals("mph", text(R.id.dashboard_TextView_SpeedUnit).getText().toString());
        // The odometer digits in miles are waited for separately from the speed.
        Rig.until(() -> digits().equals("00765"));

        // French chosen: the trip's decimal comma is cut off, as the odometer's is
        activity.findViewById(R.id.fragment_Button_Setting).performClick();
        // Here the clock is idled for a short fixed time instead of polling for the language
        // spinner.
        Rig.idleFor(10);
        ((Spinner) activity.findViewById(R.id.setting_Spinner_Language)).setSelection(1);
        // Position 1 of the language spinner stores fr-FR under the literal key LANGUAGE-TAG, not
        // under a string resource.
        Rig.until(() -> AppUtils.getStringPref("LANGUAGE-TAG").equals("fr-FR"));
        activity.findViewById(R.id.fragment_Button_Dashboard).performClick();
        // French formatting writes the speed with a decimal comma.
        Rig.until(() -> text(R.id.dashboard_TextView_Speed) != null
                && text(R.id.dashboard_TextView_Speed).getText().toString().equals("15,5"));
        // The rebuilt dashboard starts again at the odometer, so one tap shows the trip, now 00007
        // in miles.
        text(R.id.dashboard_TextView_SimpleSubInfoTitle).performClick();
        assertEquals("00007", digits());
    }

    /**
     * Covers the profile: every value but the frame number appears while the bike leaves the frame
     * number unanswered, and the repeated request fills it in once the bike has one. Then the
     * system and riding sections open and close.
     */
    @Test
    public void profileShowsTheBikesRecordsAndAsksAgainUntilAnswered() throws Exception {
        bike.frameNumber = null; // unanswered for now: asked again every half second
        open("Imperial");
        activity.findViewById(R.id.fragment_Button_Profile).performClick();
        Rig.until(() -> activity.getFragmentManager().findFragmentByTag("ProfileView") != null);
        Fragment profile = activity.getFragmentManager().findFragmentByTag("ProfileView");
        // within the first 10 s, before the screen's own refresh asks for everything again
        within(5000, () -> {
            // VALUES[0] is the frame number, and a single space is what an unanswered value view
            // draws, so this waits until every other value has text.
            for (int i = 1; i < VALUES.length; i++) if (shown(profile, VALUES[i]).equals(" ")) return false;
            return true;
        });
        assertEquals(" ", shown(profile, VALUES[0]));
        bike.frameNumber = "WSB2019A0012345";
        // The repeated request picks up the new frame number within three seconds.
        within(3000, () -> !shown(profile, VALUES[0]).equals(" "));
        // Frame number, driver software, model, battery software and battery hardware, VALUES 0 to
        // 4; the two battery versions come from the VERSION query.
        assertEquals("WSB2019A0012345 D1.07 HY-250-M 3.0C 2.01", shown(profile, VALUES[0], VALUES[1], VALUES[2], VALUES[3], VALUES[4]));
        // Distance and time for the performance, city and off modes, VALUES 5 to 10, shown in
        // miles and as days, hours, minutes and seconds.
        assertEquals("192.7 mi|0d 0h 13m 40s|322.6 mi|0d 0h 26m 0s|86.9 mi|0d 0h 5m 0s", String.join("|",
                shown(profile, VALUES[5]), shown(profile, VALUES[6]), shown(profile, VALUES[7]),
                shown(profile, VALUES[8]), shown(profile, VALUES[9]), shown(profile, VALUES[10])));
        // VALUES 11 and 12 are the charge counts that the CHARGE_COUNT query asks for.
        assertEquals("132 57", shown(profile, VALUES[11], VALUES[12]));

        // one section open at a time; a second tap closes it
        View system = profile.getView().findViewById(64);
        // systemDetails and ridingDetails are private fields of the fragment, read through field.
        View systemDetails = (View) field(profile, "systemDetails");
        View ridingDetails = (View) field(profile, "ridingDetails");
        system.performClick();
        // A second of test clock passes before the icon, visibility and height are checked.
        Rig.idleFor(1000);
        assertEquals(R.drawable.ic_btn_off, icon((ImageView) system));
        assertEquals(View.VISIBLE, systemDetails.getVisibility());
        assertTrue(systemDetails.getLayoutParams().height > 0);
        // The view with id 6842 opens the riding section, which collapses the system section to
        // height 0 and restores its icon; a second tap collapses riding too.
        profile.getView().findViewById(6842).performClick();
        Rig.idleFor(1000);
        assertEquals(R.drawable.ic_btn_on, icon((ImageView) system));
        assertEquals(0, systemDetails.getLayoutParams().height);
        assertTrue(ridingDetails.getLayoutParams().height > 0);
        profile.getView().findViewById(6842).performClick();
        Rig.idleFor(1000);
        assertEquals(0, ridingDetails.getLayoutParams().height);
    }

    /**
     * Covers settings: the assist mode and weight read from the bike, a mode change and a weight
     * sent to it, and the checks in the bike name dialog.
     */
    @Test
    public void settingsShowAndSendTheBikesModeWeightAndName() throws Exception {
        // Assist mode 2 is performance in ASSIST_MODE, so the performance icon is highlighted and
        // the normal city icon greyed.
        bike.assistMode = 2;
        open("Metric");
        activity.findViewById(R.id.fragment_Button_Setting).performClick();
        // replies that a busy radio loses are asked for again half a second later
        within(5000, () -> activity.findViewById(R.id.setting_TextView_WeightValue) != null
                && text(R.id.setting_TextView_WeightValue).getText().toString().equals("75")
                && icon(R.id.setting_ImageView_CityPerformance) == R.drawable.city_performance_b);
        Fragment settings = activity.getFragmentManager().findFragmentByTag("SettingView");
        assertEquals(R.drawable.city_performance_b, icon(R.id.setting_ImageView_CityPerformance));
        assertEquals(R.drawable.city_normal_gy, icon(R.id.setting_ImageView_CityNormal));
        assertEquals("DYN-0007", text(R.id.setting_TextView_BikeName).getText().toString());

        // The icon changes at once on the tap; the bike reaches mode 1, city, later, so within
        // waits for it.
        activity.findViewById(R.id.setting_ImageView_CityNormal).performClick();
        assertEquals(R.drawable.city_normal_b, icon(R.id.setting_ImageView_CityNormal));
        within(5000, () -> bike.assistMode == 1);

        // a weight out of range is refused with its warning; one in range is sent
        text(R.id.setting_TextView_WeightValue).performClick();
        // The weight dialog is a child fragment of the settings fragment, so it is looked up only
        // after this wait finds it.
        Rig.until(() -> settings.getChildFragmentManager().findFragmentByTag("InputWeightDialog") != null);
        Dialog weight = ((DialogFragment) settings.getChildFragmentManager().findFragmentByTag("InputWeightDialog")).getDialog();
        EditText weightInput = weight.findViewById(R.id.dialog_InputWeight_EditText_Weight);
        // 5 is below the range 10 to 200, so OK shows the warning and leaves the dialog open.
        weightInput.setText("5");
        weight.findViewById(R.id.dialog_InputWeight_Button_OK).performClick();
        assertEquals("Weight must be between 10 and 200.",
                ((TextView) weight.findViewById(R.id.dialog_InputWeight_TextView_WarningContent)).getText().toString());
        assertTrue(weight.isShowing());
        // 82 is in range, so the dialog closes and the label shows 82; per Codes, a weight travels
        // to the bike as 82 × 100000 = 8200000.
        weightInput.setText("82");
        weight.findViewById(R.id.dialog_InputWeight_Button_OK).performClick();
        Rig.until(() -> !weight.isShowing());
        assertEquals("82", text(R.id.setting_TextView_WeightValue).getText().toString());
        within(5000, () -> bike.weightKg == 82f);

        // a name with other than letters and digits, or longer than 15, cannot be confirmed
        text(R.id.setting_TextView_BikeName).performClick();
        // The name dialog is read from the fragment's private bikeNameDialog field.
        Dialog name = (Dialog) field(settings, "bikeNameDialog");
        EditText nameInput = name.findViewById(R.id.edit_user_input);
        View confirm = name.findViewById(R.id.btn_confirm);
        // The space and the exclamation mark break the letters-and-digits rule, so the format
        // alert shows and confirm is disabled.
        nameInput.setText("My bike!");
        assertEquals(View.VISIBLE, name.findViewById(R.id.layout_alert_characters_format).getVisibility());
        assertFalse(confirm.isEnabled());
        // 18 letters and digits: the format alert hides, and the length alert shows because the
        // limit is 15.
        nameInput.setText("Swift9Swift9Swift9");
        assertEquals(View.INVISIBLE, name.findViewById(R.id.layout_alert_characters_format).getVisibility());
        assertEquals(View.VISIBLE, name.findViewById(R.id.layout_alert_characters_oversize).getVisibility());
        assertFalse(confirm.isEnabled());
        nameInput.setText("Swift9");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The label changes at once, while the bike's name is waited for.
        assertEquals("Swift9", text(R.id.setting_TextView_BikeName).getText().toString());
        Rig.until(() -> "Swift9".equals(bike.name));
    }

    /**
     * Covers the service check: with the bike reporting errors 45 and 113, Go lists both errors in
     * place of the pass message and stores today's date as the last check.
     */
    @Test
    public void serviceCheckListsTheBikesErrors() throws Exception {
        bike.errorCodes = new byte[] {45, 113};
        open("Metric");
        // no sub-info items chosen: the dashboard offers no more
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dashboard_Button_OpenMore).getVisibility());
        activity.findViewById(R.id.fragment_Button_Service).performClick();
        Rig.until(() -> activity.findViewById(R.id.service_TextView_Go) != null);
        // the bike's error list reaches the screen with the next poll
        List<Packet> lists = new Vector<>();
        // Collects LIST packets (type 7), so the wait below ends only once the bike's error list
        // has been received, before Go is tapped.
        HyLink.getInstance(activity).addListener(new HyLink.HyLinkListener() {
            public void onDisconnected() { }
            public void onRssiChanged(HyDevice d, int rssi) { }
            public void onDataReceived(int type, Packet packet) { if (type == PacketType.LIST) lists.add(packet); }
            public void onRssiRead(int state) { }
        });
        Rig.until(() -> !lists.isEmpty());

        activity.findViewById(R.id.service_TextView_Go).performClick();
        within(6000, () -> activity.findViewById(R.id.service_ImageView_Error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.service_ImageView_Success).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.service_TextView_CheckPass).getVisibility());
        RecyclerView errors = activity.findViewById(R.id.service_RecyclerView_ErrorList);
        // Rows follow the order of the bike's error codes, 45 then 113.
        Rig.until(() -> errors.getChildCount() == 2);
        assertEquals("Error 45: Fault reported by the drive system", ((TextView) errors.getChildAt(0)
                .findViewById(R.id.recyclerView_Error_TextView_ErrorContent)).getText().toString());
        assertEquals("Error 113: Service due", ((TextView) errors.getChildAt(1)
                .findViewById(R.id.recyclerView_Error_TextView_ErrorContent)).getText().toString());
        // The date is stored as year-month-day with a zero-padded month and day; Calendar.MONTH
        // counts from 0, hence the + 1.
        Calendar today = Calendar.getInstance();
        assertEquals(String.format("%d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)), AppUtils.getStringPref(string(R.string.key_last_check)));
    }

    /** idles the clock in steps of 100 ms, at most the given time, until the condition holds */
    static void within(long millis, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each step; a step fails the test once waited reaches
        // millis, and otherwise idles the main looper, advances Rig's clock 100 ms and sleeps 10
        // ms of real time. For 5000 the condition gets 51 checks, at waited 0 to 5000.
        for (long waited = 0; !condition.call(); waited += 100) {
            assertTrue("not within " + millis + " ms", waited < millis);
            shadowOf(Looper.getMainLooper()).idle();
            Rig.idleFor(100);
            Thread.sleep(10);
        }
    }

    /**
     * Names of the profile fragment's private value-view fields; the tests refer to them by index,
     * so the order matters.
     */
    static final String[] VALUES = {"frameNoValue", "driverSwValue", "driverHwValue", "batterySwValue",
            "batteryHwValue", "performanceDistanceValue", "performanceTimeValue", "cityDistanceValue",
            "cityTimeValue", "offDistanceValue", "offTimeValue", "chargeTimesValue", "fullChargeValue"};

    /** the texts that the profile's value views draw, space-separated */
    static String shown(Fragment profile, String... views) throws Exception {
        // Reads each named view through field, then that view's private layout field, and takes
        // the Layout's text, which is what the view draws; the texts are joined by single spaces.
        StringBuilder sb = new StringBuilder();
        for (String view : views) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(((Layout) field(field(profile, view), "layout")).getText());
        }
        return sb.toString();
    }

    /**
     * The resource id from which Robolectric records the view's drawable was created, compared
     * against R.drawable ids.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    int icon(int id) {
        return icon((ImageView) activity.findViewById(id));
    }

    /**
     * Concatenates the five digit views from left to right into five characters, such as 01234.
     */
    String digits() {
        int[] ids = {R.id.dashboard_TextView_SimpleSubInfoContent1, R.id.dashboard_TextView_SimpleSubInfoContent2,
                R.id.dashboard_TextView_SimpleSubInfoContent3, R.id.dashboard_TextView_SimpleSubInfoContent4,
                R.id.dashboard_TextView_SimpleSubInfoContent5};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(text(id).getText());
        return sb.toString();
    }

    /**
     * Returns an empty string rather than throwing when the row does not exist yet.
     */
    static String itemText(RecyclerView list, int position, int id) {
        View row = list.getChildAt(position);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    static String item(RecyclerView list, int position) {
        return itemText(list, position, R.id.recyclerView_SubInfo_TextView_Title) + " "
                + itemText(list, position, R.id.recyclerView_SubInfo_TextView_Value) + " "
                + itemText(list, position, R.id.recyclerView_SubInfo_TextView_Unit);
    }

    /**
     * getDeclaredField sees only one class's own fields, so the search walks up the superclass
     * chain, and setAccessible opens private fields. It returns the match nearest the subclass and
     * throws NoSuchFieldException with the name if no class declares it.
     */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
