/*
 * Runs the bike list against two advertising bikes, one whose address is already in the
 * paired-device preference and one that is not. It checks which list each bike lands in, greying
 * after silence, rescans on pull, connecting, the time-out, cancelling and removal. setUp readies
 * the phone, allows HyLink scans, makes both bikes advertise and saves the first one's address;
 * openList then waits until each list shows exactly its one bike. The row helpers read the
 * RecyclerViews' laid-out children, so they see only rows on screen. tearDown disconnects any bike
 * a test connected, since DeviceHolder.device is static.
 */
package com.solsabex.dynamo.paired;

import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solsabex.dynamo.DeviceHolder;
import com.solsabex.dynamo.FragmentActivity;
import com.solsabex.dynamo.R;
import com.solsabex.dynamo.paired.view.PairedView;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.hylink.HyLink;
import com.solsabex.hylink.Rig;
import com.solsabex.stubs.StandInBike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bike list screen (PairedView) against two stand-in bikes: one saved, one new. */
@RunWith(RobolectricTestRunner.class)
public class PairedTest {

    /**
     * Id of the list of saved bikes; NEW is the list of bikes found but not saved.
     */
    static final int SAVED = R.id.paired_RecyclerView_PairedList;
    static final int NEW = R.id.paired_RecyclerView_UnpairedList;

    BluetoothAdapter adapter;
    StandInBike saved;
    StandInBike fresh;
    PairedView view;

    @Before
    public void setUp() throws Exception {
        adapter = Rig.phoneReady();
        HyLink.hasPrivilege = true;
        DeviceHolder.device = null;
        saved = new StandInBike("DYN-SAVED", "00:11:22:33:44:01");
        fresh = new StandInBike("DYN-NEW", "00:11:22:33:44:02");
        // Both bikes advertise from the start, so the first scan finds them.
        saved.advertise(adapter);
        fresh.advertise(adapter);
        // the app keeps the addresses of the bikes it connected to in this preference
        AppUtils.setStringSetPref(key(), new HashSet<>(Collections.singleton(saved.address)));
    }

    @After
    public void tearDown() {
        if (DeviceHolder.device != null) HyLink.disconnect(DeviceHolder.device);
    }

    private void openList() throws Exception {
        view = Robolectric.buildActivity(PairedView.class).setup().get();
        // Waits until each list holds exactly its one expected name.
        Rig.until(() -> names(SAVED).equals(Arrays.asList("DYN-SAVED")) && names(NEW).equals(Arrays.asList("DYN-NEW")));
    }

    @Test
    public void listsSavedAndNewBikesGreysTheSilentOnesAndRescansOnPull() throws Exception {
        openList();
        // Only saved rows offer a delete button; new rows hide it with INVISIBLE, so it keeps its
        // space.
        assertEquals(View.VISIBLE, row(SAVED).findViewById(R.id.recyclerView_Button_DeleteDevice).getVisibility());
        assertEquals(View.INVISIBLE, row(NEW).findViewById(R.id.recyclerView_Button_DeleteDevice).getVisibility());

        // At 9 s the rows are still enabled; one more second later both turn disabled.
        Rig.idleFor(9_000);
        assertTrue(row(SAVED).isEnabled() && row(NEW).isEnabled());
        Rig.idleFor(1_000);
        Rig.until(() -> !row(SAVED).isEnabled() && !row(NEW).isEnabled());
        TextView name = row(NEW).findViewById(R.id.recyclerView_TextView_DeviceName);
        // A disabled row draws its name in the disabled colour.
        assertEquals(view.getColor(R.color.colorDisabled), name.getCurrentTextColor());

        // A third bike advertises only now, so only the rescan from the pull can find it.
        new StandInBike("DYN-LATE", "00:11:22:33:44:03").advertise(adapter);
        SwipeRefreshLayout layout = view.findViewById(R.id.swipe_refresh_layout);
        pull();
        Rig.until(() -> !layout.isRefreshing() && names(NEW).size() == 2);
        // The order inside the new list is not fixed, hence the comparison as sets.
        assertEquals(new HashSet<>(Arrays.asList("DYN-NEW", "DYN-LATE")), new HashSet<>(names(NEW)));
        assertEquals(Arrays.asList("DYN-SAVED"), names(SAVED));
        assertTrue(row(SAVED).isEnabled() && row(NEW).isEnabled()); // rows found again are enabled
    }

    @Test
    public void withoutThePrivilegeTheScanAnswersNoTokenAndListsNothing() throws Exception {
        // Without the privilege the scan is refused: HyLink logs "startScan NoToken", scanning
        // stays false and neither list gets a row.
        HyLink.hasPrivilege = false;
        view = Robolectric.buildActivity(PairedView.class).setup().get();
        Rig.idleFor(1_000);
        assertTrue(ShadowLog.getLogsForTag("HyLink").stream().anyMatch(log -> log.msg.equals("startScan NoToken")));
        assertFalse(HyLink.getInstance(view).scanning);
        assertEquals(0, names(SAVED).size() + names(NEW).size());
    }

    @Test
    public void aConfirmedTapConnectsOpensTheMainScreenAndRemembersTheBike() throws Exception {
        openList();
        tapAndConfirm(NEW);
        Rig.until(() -> showing("ConnectDialog"));
        Rig.idleFor(800);
        Rig.until(view::isFinishing);
        assertEquals(FragmentActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertFalse(showing("ConnectDialog"));
        // The connected bike is held in DeviceHolder, and its address joins the saved set next to
        // the earlier one.
        assertEquals(fresh.address, DeviceHolder.device.macAddress);
        assertEquals(new HashSet<>(Arrays.asList(saved.address, fresh.address)), AppUtils.getStringSetPref(key()));
        // the held bike is polled (and its connection has settled before tearDown drops it)
        Rig.until(() -> DeviceHolder.device.info != null);
    }

    @Test
    public void aSilentBikeTimesOutAfter30sAndBothTheWarningAndCancelRescan() throws Exception {
        // The new bike refuses connections, so connecting to it runs until the time-out.
        fresh.accepting = false;
        openList();
        tapAndConfirm(NEW);
        // At 29 s the connect dialog is still up; one more second brings the time-out warning in
        // its place.
        Rig.idleFor(29_000);
        Rig.until(() -> showing("ConnectDialog"));
        Rig.idleFor(1_000);
        Rig.until(() -> showing(view.getString(R.string.tag_time_out)));
        assertFalse(showing("ConnectDialog"));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(view.getString(R.string.waring_connection_time_out),
                ((TextView) warning.findViewById(R.id.dialog_Warning_TextView_Message)).getText().toString());
        // A late bike advertises before the warning's button is pressed, so two new names show
        // that the button rescanned.
        new StandInBike("DYN-LATE", "00:11:22:33:44:03").advertise(adapter);
        warning.findViewById(R.id.dialog_Warning_Button).performClick();
        Rig.until(() -> names(NEW).size() == 2);

        tapAndConfirm(SAVED);
        Rig.until(() -> showing("ConnectDialog"));
        // The same check for Cancel: a fourth bike is listed only if Cancel rescans.
        new StandInBike("DYN-LAST", "00:11:22:33:44:04").advertise(adapter);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Connect_Button_Cancel).performClick();
        Rig.until(() -> names(NEW).size() == 3);
        Rig.idleFor(800);
        assertFalse(showing("ConnectDialog"));
        // Cancelling leaves the list open and no bike held.
        assertFalse(view.isFinishing());
        assertNull(DeviceHolder.device);
    }

    @Test
    public void removesASavedBikeOnlyOnceConfirmed() throws Exception {
        openList();
        row(SAVED).findViewById(R.id.recyclerView_Button_DeleteDevice).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(view.getString(R.string.dialog_check_remove),
                ((TextView) confirm.findViewById(R.id.dialog_Check_TextView_Title)).getText().toString());
        // Cancel in the confirm dialog leaves the saved set unchanged.
        confirm.findViewById(R.id.dialog_Check_Button_Cancel).performClick();
        Rig.until(() -> !confirm.isShowing());
        assertEquals(Collections.singleton(saved.address), AppUtils.getStringSetPref(key()));

        row(SAVED).findViewById(R.id.recyclerView_Button_DeleteDevice).performClick();
        // OK empties the saved list and the preference; the pull then finds both bikes as new,
        // because the first address is no longer saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Check_Button_OK).performClick();
        Rig.until(() -> names(SAVED).isEmpty());
        assertTrue(AppUtils.getStringSetPref(key()).isEmpty());
        pull();
        Rig.until(() -> names(NEW).size() == 2);
        assertTrue(names(SAVED).isEmpty());
    }

    private void tapAndConfirm(int list) throws Exception {
        // Clicks the list's first row, checks that the confirm title is the connect question,
        // presses OK and waits for the dialog to close.
        row(list).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(view.getString(R.string.dialog_check_connect),
                ((TextView) confirm.findViewById(R.id.dialog_Check_TextView_Title)).getText().toString());
        confirm.findViewById(R.id.dialog_Check_Button_OK).performClick();
        Rig.until(() -> !confirm.isShowing());
    }

    private boolean showing(String tag) {
        DialogFragment dialog = (DialogFragment) view.getFragmentManager().findFragmentByTag(tag);
        // True only when a dialog fragment with this tag exists, has a dialog and that dialog is
        // showing.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    /**
     * A pull on the list. A finger's pull ends in the layout calling its refresh listener when its
     * spinner animation ends, and Robolectric runs no view animation: the listener is called here.
     */
    private void pull() throws Exception {
        SwipeRefreshLayout layout = view.findViewById(R.id.swipe_refresh_layout);
        // mListener is a private field of SwipeRefreshLayout, so this helper depends on that
        // field's name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so callers can wait for it to turn false when the rescan ends.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static String key() {
        // The preference key of the saved set of bike addresses.
        return RuntimeEnvironment.getApplication().getString(R.string.key_paired_device);
    }

    private View row(int list) {
        // The list's first laid-out row, or null if it has none.
        return ((RecyclerView) view.findViewById(list)).getChildAt(0);
    }

    private List<String> names(int list) {
        RecyclerView recycler = view.findViewById(list);
        List<String> names = new ArrayList<>();
        // Collects the names of every laid-out row, in display order.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(R.id.recyclerView_TextView_DeviceName);
            names.add(name.getText().toString());
        }
        return names;
    }
}
