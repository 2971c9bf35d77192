/*
 * Drives the main screen (FragmentActivity) under Robolectric with no bike held and no network. It
 * clicks the tab buttons and reads back which tagged fragment is shown or hidden, and which values
 * landed in preferences. Each test starts from setUp, which readies the phone, points AppUtils at
 * this test's Application, clears the held device and builds a set-up activity. Tests then click,
 * idle so posted work runs, and assert on views, fragment tags and preference strings.
 * ServiceFragment.aboutClosed and the AppUtils preferences are static state that outlive one
 * activity, and the about test relies on that when it builds a second activity.
 */
package com.solsabex.dynamo;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.solsabex.dynamo.about.AboutFragment;
import com.solsabex.dynamo.dashboard2.DashboardView;
import com.solsabex.dynamo.map.MapFragment;
import com.solsabex.dynamo.profile.ProfileFragment;
import com.solsabex.dynamo.service.view.ServiceFragment;
import com.solsabex.dynamo.setting.view.SettingFragment;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.hylink.Rig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs with no bike connected: each screen, settings, map, service check, about. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    Application app;
    ActivityController<FragmentActivity> controller;
    FragmentActivity main;
    /**
     * The default locale at construction, put back in tearDown because the French test's language
     * choice may change it.
     */
    final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        Rig.phoneReady();
        app = RuntimeEnvironment.getApplication();
        // AppUtils keeps one Application in a static field; without repointing it, preferences
        // here would be read from and written to an earlier test's application.
        StartTest.appUtilsFollow(app);
        // DeviceHolder.device is static and could carry a bike over from another test, so each
        // test starts with none.
        DeviceHolder.device = null;
        // Starts with About marked closed so the about test's own opening and closing decide what
        // the service tab shows.
        ServiceFragment.aboutClosed = true;
        // no network: the map shows its error image and looks nothing up
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // setup() runs create, start and resume, so the activity's fragments exist once it
        // returns.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        main = controller.get();
        Rig.idleFor(10);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Clicks a tab button, idles so the fragment transaction commits, then returns whatever the
     * manager holds under the tag, or null if nothing was added.
     */
    Fragment tab(int button, String tag) {
        main.findViewById(button).performClick();
        Rig.idleFor(10);
        return main.getFragmentManager().findFragmentByTag(tag);
    }

    <T extends View> T view(int id) {
        // The generic return lets callers assign to a typed local without a cast; a wrong type
        // fails with ClassCastException at that assignment.
        return main.findViewById(id);
    }

    @Test
    public void eachTabShowsItsScreenAndBackClosesAbout() {
        // The dashboard is shown on start, before any tab is clicked.
        assertTrue(main.getFragmentManager().findFragmentByTag("DashboardView") instanceof DashboardView);
        Fragment map = tab(R.id.fragment_Button_Map, "MapView");
        assertTrue(map instanceof MapFragment && map.isVisible());
        assertTrue(tab(R.id.fragment_Button_Profile, "ProfileView") instanceof ProfileFragment);
        // Switching tabs hides the previous screen rather than removing it: the same map fragment
        // object is still held, only hidden.
        assertTrue(map.isHidden());
        assertTrue(tab(R.id.fragment_Button_Setting, "SettingView") instanceof SettingFragment);
        Fragment service = tab(R.id.fragment_Button_Service, "ServiceView");
        assertTrue(service instanceof ServiceFragment && service.isVisible());
        assertTrue(tab(R.id.fragment_Button_Dashboard, "DashboardView").isVisible());
        assertTrue(service.isHidden());

        // Opens the service tab again so its About text is on screen to click.
        tab(R.id.fragment_Button_Service, "ServiceView");
        view(R.id.service_TextView_About).performClick();
        Rig.idleFor(10);
        Fragment about = main.getFragmentManager().findFragmentByTag("AboutView");
        assertTrue(about instanceof AboutFragment && about.isVisible());
        // Back with About open closes About only; the activity must not finish.
        main.onBackPressed();
        Rig.idleFor(10);
        assertTrue(about.isHidden());
        assertFalse(main.isFinishing());
        view(R.id.service_TextView_About).performClick();
        Rig.idleFor(10);
        assertTrue(about.isVisible());

        // left open when the main screen closes: shown again with the service screen, and Back closes it
        tab(R.id.fragment_Button_Dashboard, "DashboardView");
        // Back from the dashboard finishes the activity while About is still left open.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // A second activity built from scratch has new fragment objects, so About is looked up
        // again by tag below.
        main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab(R.id.fragment_Button_Service, "ServiceView");
        Fragment again = main.getFragmentManager().findFragmentByTag("AboutView");
        assertTrue(again.isVisible());
        main.onBackPressed();
        Rig.idleFor(10);
        assertTrue(again.isHidden());
        assertFalse(main.isFinishing());
    }

    @Test
    public void frenchChosenTheScreensSpeakFrench() {
        tab(R.id.fragment_Button_Setting, "SettingView");
        ((Spinner) view(R.id.setting_Spinner_Language)).setSelection(1);
        Rig.idleFor(10);
        // The choice is saved as a language tag under the LANGUAGE-TAG preference.
        assertEquals("fr-FR", AppUtils.getStringPref("LANGUAGE-TAG"));
        // The tab label is read after the change, so the bar's text has been reloaded in French
        // while the settings screen stays shown.
        assertEquals("Réglages", ((Button) view(R.id.fragment_Button_Setting)).getText().toString());
        assertTrue(main.getFragmentManager().findFragmentByTag("SettingView").isVisible());
    }

    @Test
    public void noUnitSavedEveryScreenShowsMilesUntilMetricIsChosen() throws Exception {
        // With no unit preference saved, the dashboard starts in miles per hour.
        assertEquals(app.getString(R.string.mi_h), ((TextView) view(R.id.dashboard_TextView_SpeedUnit)).getText());
        // The value is a semicolon-ended list of item names; this one shows only Altitude, and
        // refreshUi makes the dashboard read it again.
        AppUtils.setStringPref(app.getString(R.string.key_sub_info), "Altitude;");
        main.refreshUi();
        assertEquals("ft", altitudeUnit());
        tab(R.id.fragment_Button_Setting, "SettingView");
        Spinner unit = view(R.id.setting_Spinner_Unit);
        // While the saved unit is still empty the spinner sits on position 1, the imperial choice,
        // as the pound label and the empty preference show.
        assertEquals(1, unit.getSelectedItemPosition());
        assertEquals(app.getString(R.string.lb), ((TextView) view(R.id.setting_TextView_WeightUnit)).getText());
        assertEquals("", AppUtils.getStringPref(app.getString(R.string.key_unit)));
        // Picking position 0 saves "Metric" and switches units everywhere: kilograms here, km/h
        // and metres on the dashboard.
        unit.setSelection(0);
        Rig.idleFor(10);
        assertEquals("Metric", AppUtils.getStringPref(app.getString(R.string.key_unit)));
        assertEquals(app.getString(R.string.kg), ((TextView) view(R.id.setting_TextView_WeightUnit)).getText());
        tab(R.id.fragment_Button_Dashboard, "DashboardView");
        assertEquals(app.getString(R.string.km_h), ((TextView) view(R.id.dashboard_TextView_SpeedUnit)).getText());
        assertEquals("m", altitudeUnit());
    }

    String altitudeUnit() throws Exception {
        // Waits until the sub-info list has laid out exactly one row, then reads that row's unit
        // label.
        Rig.until(() -> ((RecyclerView) view(R.id.dashboard_RecyclerView_SubInfo)).getChildCount() == 1);
        RecyclerView items = view(R.id.dashboard_RecyclerView_SubInfo);
        return ((TextView) items.getChildAt(0).findViewById(R.id.recyclerView_SubInfo_TextView_Unit)).getText().toString();
    }

    @Test
    public void aSeventhDashboardItemIsRefused() {
        tab(R.id.fragment_Button_Setting, "SettingView");
        int[] switches = {R.id.setting_Switch_RangeRecord, R.id.setting_Switch_ODO, R.id.setting_Switch_RPM,
                R.id.setting_Switch_Range, R.id.setting_Switch_TripTime, R.id.setting_Switch_AvgSpeed,
                R.id.setting_Switch_Altitude};
        // Seven switches are clicked; the first six are accepted and the seventh, Altitude, stays
        // off, so six is the most the dashboard takes.
        for (int id : switches) view(id).performClick();
        assertFalse(((Switch) view(R.id.setting_Switch_Altitude)).isChecked());
        assertTrue(((Switch) view(R.id.setting_Switch_AvgSpeed)).isChecked());
        // The saved list follows an order of its own, not the click order.
        assertEquals("ODO;Range;RPM;AvgSpeed;TripTime;RangeRecord;",
                AppUtils.getStringPref(app.getString(R.string.key_sub_info)));
    }

    @Test
    public void offlineTheMapShowsItsErrorAndHandsWebLinksToTheBrowser() {
        // The network was set to none in setUp, so the map shows its error image.
        tab(R.id.fragment_Button_Map, "MapView");
        assertEquals(View.VISIBLE, view(R.id.map_ImageView_InternetError).getVisibility());
        WebView page = view(R.id.map_WebView_GoogleMap);
        assertEquals(View.GONE, page.getVisibility());

        // The WebViewClient the map installed, taken from the shadow so URLs can be fed to it
        // directly.
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "intent://www.example.com/route#Intent;scheme=http;end"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/route", browser.getDataString());
        // An ordinary maps page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://www.google.com/maps/place/x"));
        // a short link with no link parameter is left to load as it is
        assertFalse(client.shouldOverrideUrlLoading(page, "https://maps.app.goo.gl/AbCd"));
        // Nothing was loaded offline, so the saved state holds no URL.
        Bundle state = new Bundle();
        main.getFragmentManager().findFragmentByTag("MapView").onSaveInstanceState(state);
        assertNull(state.getString("URL"));
    }

    @Test
    public void aScreenWhoseViewIsMadeAnewWorksAsBefore() {
        // Two sub-info items give the dashboard content to rebuild.
        AppUtils.setStringPref(app.getString(R.string.key_sub_info), "ODO;RPM;");
        main.refreshUi();
        Rig.idleFor(10);
        // Detach and attach destroy and recreate the fragment's view; the asserts check that the
        // new views got their click listener and offline image again.
        remake(main.getFragmentManager().findFragmentByTag("DashboardView"));
        assertTrue(view(R.id.dashboard_Button_OpenMore).hasOnClickListeners());
        remake(tab(R.id.fragment_Button_Map, "MapView"));
        assertEquals(View.VISIBLE, view(R.id.map_ImageView_InternetError).getVisibility());
    }

    void remake(Fragment screen) {
        // commitNow runs each transaction at once, so the detach has completed before the attach
        // starts.
        main.getFragmentManager().beginTransaction().detach(screen).commitNow();
        main.getFragmentManager().beginTransaction().attach(screen).commitNow();
        Rig.idleFor(10);
    }

    @Test
    public void theServiceCheckPassesAndSavesItsDate() {
        tab(R.id.fragment_Button_Service, "ServiceView");
        // The date is read both before and after the check, so a run that crosses midnight still
        // matches one of them.
        String before = LocalDate.now().toString();
        view(R.id.service_TextView_Go).performClick();
        // Leaves the check partway through, then takes the activity through pause, stop, restart
        // and resume.
        Rig.idleFor(1000);
        controller.pause().stop().restart().resume(); // the check goes on once back
        Rig.idleFor(5000);
        String after = LocalDate.now().toString();
        assertEquals(View.VISIBLE, view(R.id.service_TextView_CheckPass).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.service_ImageView_Success).getVisibility());
        String saved = AppUtils.getStringPref(app.getString(R.string.key_last_check));
        // The saved value is compared with LocalDate's ISO text, in the yyyy-MM-dd form.
        assertTrue(saved, saved.equals(before) || saved.equals(after));
    }
}
