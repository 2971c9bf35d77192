/*
 * Launch screen that applies the saved locale, shows its layout with the screen kept on, and after
 * half a second opens either the privacy screen or the paired-device screen. A boolean preference
 * picks the target: true opens PrivacyView and false opens PairedView. The activity then finishes,
 * so Back does not return to it.
 */
package com.solsabex.dynamo;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.solsabex.dynamo.paired.view.PairedView;
import com.solsabex.dynamo.privacy.view.PrivacyView;
import com.solsabex.dynamo.utils.AppUtils;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private boolean isFirst;
    /**
     * Runs once from the delayed post in onCreate, reading the first-run flag at launch time
     * rather than at construction.
     */
    private Runnable launchRunnable = new Runnable() {
        @Override
        public final void run() {
            isFirst = AppUtils.getBooleanPref(getString(R.string.key_is_first));
            if (isFirst) {
                startActivity(new Intent().setClass(getApplicationContext(), PrivacyView.class));
            } else {
                startActivity(new Intent().setClass(getApplicationContext(), PairedView.class));
            }
            // Removes this launcher from the back stack once the next screen has been started.
            finish();
        }
    };

    /**
     * Each call resets the shared Resources to a default Configuration, so any locale applied
     * earlier is replaced until it is set again.
     */
    @Override
    public Resources getResources() {
        final Resources resources = super.getResources();
        final Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getApplicationContext();
        final Locale locale = AppUtils.applySavedLocale();
        Log.v("MainActivity", "locale: " + locale);
        // getResources() resets the configuration to defaults first, and then only the locale is
        // put back on that config before it is pushed to the base context.
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        // The locale is applied before super.onCreate and setContentView, so the inflated layout
        // already uses the saved language.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getResources();
        // A Handler built with no arguments uses the current thread's looper, which is the main
        // thread here, so the screen switch runs on the UI thread about 500 ms later.
        new Handler().postDelayed(launchRunnable, 500);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getResources();
    }
}
