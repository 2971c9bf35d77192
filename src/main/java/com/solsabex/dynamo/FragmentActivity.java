package com.solsabex.dynamo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solsabex.dynamo.dashboard2.DashboardView;
import com.solsabex.dynamo.map.MapFragment;
import com.solsabex.dynamo.profile.ProfileFragment;
import com.solsabex.dynamo.service.view.ServiceFragment;
import com.solsabex.dynamo.setting.view.SettingFragment;
import com.solsabex.dynamo.ui.InputWeightDialog;

/**
 * The main screen once a bike is connected: the dashboard, map, profile, settings and service
 * screens share the centre frame, one shown at a time, picked with the row of tab buttons.
 * Screens are added on first use and then hidden and shown; the about page that the service
 * screen opens over itself stays with that screen until Back closes it.
 */
public class FragmentActivity extends AppCompatActivity
        implements View.OnClickListener, InputWeightDialog.WeightDialogListener {

    /**
     * What the screen shown needs to hear from the activity; the settings screen registers itself.
     */
    public interface ActivityCallbacks {
        void onWeightConfirmed(int weight);

        void dismissWeightDialog();
    }

    public ActivityCallbacks activityCallbacks;

    private static final int[] TAB_BUTTONS = {R.id.fragment_Button_Dashboard, R.id.fragment_Button_Map,
            R.id.fragment_Button_Profile, R.id.fragment_Button_Setting, R.id.fragment_Button_Service};
    private static final String[] TAGS = {"DashboardView", "MapView", "ProfileView", "SettingView", "ServiceView"};
    private static final int SERVICE = 4;
    // the tag ServiceFragment gives the about page
    private static final String ABOUT = "AboutView";

    private int shown = 0;
    private boolean aboutVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildUi();
    }

    private void buildUi() {
        setContentView(R.layout.activity_fragment);
        for (int id : TAB_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        showScreen(shown);
    }

    private Fragment newScreen(int index) {
        switch (index) {
            case 1:
                return new MapFragment();
            case 2:
                return new ProfileFragment();
            case 3:
                return new SettingFragment();
            case SERVICE:
                return new ServiceFragment();
            default:
                return new DashboardView();
        }
    }

    private void showScreen(int index) {
        shown = index;
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            findViewById(TAB_BUTTONS[i]).setSelected(i == index);
            Fragment screen = manager.findFragmentByTag(TAGS[i]);
            if (i != index) {
                if (screen != null) transaction.hide(screen);
            } else if (screen == null) {
                transaction.add(R.id.fragment_FrameLayout_Center, newScreen(i), TAGS[i]);
            } else {
                transaction.show(screen);
            }
        }
        Fragment about = manager.findFragmentByTag(ABOUT);
        if (about != null) {
            if (index == SERVICE && aboutVisible) transaction.show(about);
            else transaction.hide(about);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            if (view.getId() == TAB_BUTTONS[i] && i != shown) showScreen(i);
        }
    }

    /**
     * Builds the screens anew, so that a new language or unit shows; the screen shown stays.
     */
    public void refreshUi() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (String tag : TAGS) {
            Fragment screen = manager.findFragmentByTag(tag);
            if (screen != null) transaction.remove(screen);
        }
        Fragment about = manager.findFragmentByTag(ABOUT);
        if (about != null) transaction.remove(about);
        transaction.commit();
        manager.executePendingTransactions();
        buildUi();
    }

    public void setAboutVisible(boolean visible) {
        aboutVisible = visible;
        Fragment about = getFragmentManager().findFragmentByTag(ABOUT);
        if (about != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (visible) transaction.show(about);
            else transaction.hide(about);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (aboutVisible && shown == SERVICE) {
            // closes the about page; the service screen may open it again
            setAboutVisible(false);
            ServiceFragment.aboutClosed = true;
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onWeightConfirmed(int weight) {
        if (activityCallbacks != null) activityCallbacks.onWeightConfirmed(weight);
    }

    @Override
    public void onWeightCancelled() {
        if (activityCallbacks != null) activityCallbacks.dismissWeightDialog();
    }
}
