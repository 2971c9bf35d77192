/*
 * Shows a privacy policy page bundled in the app's assets inside a WebView, and lets the user
 * continue only after the page's script calls the "Android" bridge and the agree box is checked.
 * The two flags reachedBottom and agreed are shared by the bridge callback and the checkbox
 * listener, and both paths end in updateButtonVisibility, which shows the accept button only when
 * both flags are true. Clicking the button stores false under the key_is_first preference, opens
 * PairedView and finishes this screen. The Resources configuration is reset to defaults on create,
 * on restart and on every getResources call.
 */
package com.solsabex.dynamo.privacy.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solsabex.dynamo.R;
import com.solsabex.dynamo.paired.view.PairedView;
import com.solsabex.dynamo.utils.AppUtils;

public class PrivacyView extends AppCompatActivity
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Becomes true only through JavaScriptBridge.callJavaMethod; it is reset to false only in
     * onCreate.
     */
    private boolean reachedBottom;
    /**
     * Mirrors the checkbox, but onCheckedChanged updates it only after reachedBottom is true.
     */
    private boolean agreed;

    private Button acceptButton;
    private CheckBox agreeCheckBox;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("PrivacyView", "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // resets the resource configuration to defaults
        getResources();

        reachedBottom = false;
        agreed = false;

        progressBar = findViewById(R.id.privacy_ProgressBar);
        // Hidden until the WebView client below reports a page start, and hidden again when the
        // page finishes.
        progressBar.setVisibility(View.GONE);

        WebView webView = findViewById(R.id.privacy_WebView_Content);
        webView.getSettings().setTextZoom(100);
        // Script must be enabled so the policy page can reach the "Android" bridge registered
        // below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Page script sees the bridge as the global object "Android"; its annotated methods run on
        // a WebView thread, not the UI thread.
        webView.addJavascriptInterface(new JavaScriptBridge(), "Android");
        webView.loadUrl("file:///android_asset/privacy_policy.html");

        agreeCheckBox = findViewById(R.id.privacy_CheckBox_Agree);
        agreeCheckBox.setOnCheckedChangeListener(this);
        acceptButton = findViewById(R.id.privacy_Button_OK);
        // Starts hidden; INVISIBLE keeps the button's layout space, so the screen does not shift
        // when it appears.
        acceptButton.setVisibility(View.INVISIBLE);
        acceptButton.setOnClickListener(this);
    }

    @Override
    public Resources getResources() {
        // Each call builds a default Configuration and applies it to the shared Resources object
        // before returning it, so strings and sizes resolve against defaults such as a font scale
        // of 1.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reapplies the default configuration when the activity comes back from the stopped state.
        getResources();
    }

    final class JavaScriptBridge {
        @JavascriptInterface
        public final void callJavaMethod() {
            Log.d("JavaScriptInterface", "callJavaMethod: ");
            // Views may only be touched on the UI thread, so the flag change and the button update
            // are posted there.
            runOnUiThread(new Runnable() { // called on the page's script thread
                @Override
                public void run() {
                    reachedBottom = true;
                    updateButtonVisibility();
                }
            });
        }

        @JavascriptInterface
        public final void callValue(float scrolled, float height, float total) {
            // Only logs; the last value compares floats exactly, e.g. scrolled 1200, height 800,
            // total 2000 logs true.
            Log.d("JavaScriptInterface", "callValue: " + scrolled + ", " + height + ", " + total + ", " + ((scrolled + height) == total));
        }
    }

    private void updateButtonVisibility() {
        // Both conditions are needed; e.g. agreed true but reachedBottom false keeps the button
        // hidden.
        if (!agreed || !reachedBottom) {
            acceptButton.setVisibility(View.INVISIBLE);
            return;
        }

        acceptButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Before the bottom is reached, any check is undone and a toast is shown.
        // setChecked(false) calls this listener again with isChecked false, and that call takes
        // this same branch.
        if (!reachedBottom) {
            agreeCheckBox.setChecked(false);
            Toast.makeText(this,
                    getResources().getString(R.string.privacy_warning_scroll_to_bottom_to_accept_terms),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Once the bottom is reached, unchecking sets agreed to false and hides the button again.
        agreed = isChecked;
        updateButtonVisibility();
    }

    @Override
    public void onClick(View v) {
        // Stores false under key_is_first before leaving; finish removes this screen so Back does
        // not return to it.
        AppUtils.setBooleanPref(getString(R.string.key_is_first), Boolean.FALSE);
        startActivity(new Intent().setClass(this, PairedView.class));
        finish();
    }
}
