/*
 * Base activity for screens that track the device link and GPS. getResources applies the saved
 * locale on every call, and onCreate keeps the screen on and creates a StateChecker bound to this
 * activity. A broadcast receiver is registered with the application context in onResume and
 * unregistered in onPause. The link and GPS states are checked in onStart.
 */
package com.solsabex.dynamo.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import com.solsabex.dynamo.utils.AppUtils;

public class ReceiverActivity extends StateActivity {

    /**
     * Subclasses must set the filter and receiver before onResume, because both are passed to
     * registerReceiver there.
     */
    protected IntentFilter filter;
    protected BroadcastReceiver receiver;

    public StateChecker stateChecker;

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.locale = AppUtils.applySavedLocale();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stateChecker = new StateChecker(this);
        getResources();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from the same application context it was registered with in onResume,
        // keeping the two calls paired.
        getApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        getApplicationContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getApplicationContext();
        // Checks the states on each start, so changes made while the screen was hidden are
        // reported when it returns.
        stateChecker.checkHyLinkState(context);
        stateChecker.checkGpsState(context);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onLinkChanged(boolean isLinked) {

    }

    @Override
    protected void onGpsChanged(boolean isGpsOpened) {

    }
}
