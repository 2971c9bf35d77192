/*
 * Activity base declaring the two callbacks a state checker uses to report link and GPS status.
 */
package com.solsabex.dynamo.state;

import android.support.v7.app.AppCompatActivity;

public abstract class StateActivity extends AppCompatActivity {

    protected abstract void onLinkChanged(boolean isLinked);

    protected abstract void onGpsChanged(boolean isGpsOpened);
}
