package com.solsabex.dynamo.map;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solsabex.dynamo.R;
import com.solsabex.dynamo.model.DefaultMapItem;
import com.solsabex.dynamo.model.MapItem;
import com.solsabex.dynamo.utils.AppUtils;

import java.net.InetAddress;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MapFragment extends Fragment {
    /**
     * Page to load when online; null means defaultUrl is used instead.
     */
    String currentUrl;
    ProgressBar loadBar;
    private MapItem mapItem;
    private WebView mapView;
    private View rootView;
    private ImageView errorImage;
    /**
     * A value of 1 means no check has run for the current view; the first check raises it to 2,
     * and only onCreateView sets it back.
     */
    private int retryCount = 1;
    /**
     * Last connectivity state acted on, compared with each new reading to detect a change.
     */
    private boolean connected;
    private String defaultUrl;

    private void checkConnectivity(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // A missing ConnectivityManager or no active network counts as disconnected.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        // The first check acts on the state whatever it is, so one of the two hidden views becomes
        // visible; the block below then sees no change, so the same check does not run twice.
        if (retryCount == 1) {
            connected = isConnected;
            if (connected) {
                checkInternetAccess();
            } else {
                showMap(false);
            }
            retryCount++;
            Log.v("MapView", "net count : " + retryCount);
        }
        // Later calls act only on a change: for example, with connected true and isConnected now
        // false, the error image replaces the map.
        if (connected != isConnected) {
            Log.v("MapView", "isConnected :" + isConnected);
            connected = isConnected;
            if (connected) {
                checkInternetAccess();
            } else {
                showMap(false);
            }
            Log.v("MapView", "malesure111 : ");
        }
    }

    /**
     * Touches views, so it must run on the main thread; checkInternetAccess posts it there.
     */
    private void showMap(boolean online) {
        if (online) {
            mapView.setVisibility(View.VISIBLE);
            String loadUrl = currentUrl == null ? defaultUrl : currentUrl;
            mapView.loadUrl(loadUrl);
            errorImage.setVisibility(View.GONE);
        }
        else {
            errorImage.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        }
    }

    private void checkInternetAccess() {
        // The lookup blocks, and Android forbids network work on the main thread, so it runs on a
        // new thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isOnline = false;
                try {
                    // 嘗試連接到一個常見網站，這裡使用Google作為範例
                    InetAddress address = InetAddress.getByName("www.google.com");
                    // Any resolved address counts as online, so this tests name resolution, not an
                    // HTTP connection.
                    isOnline = !address.getHostAddress().isEmpty();
                } catch (Exception e) {
                    Log.d("MapView", "checkNetWorkAvailable: " + e.getLocalizedMessage());
                } finally {
                    // Posting from finally means each check ends in exactly one showMap call,
                    // whether the lookup succeeded or threw.
                    Handler handler = new Handler(Looper.getMainLooper());
                    boolean finalIsOnline = isOnline;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMap(finalIsOnline);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("MapView", "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        Log.d("MapView", "onAttach: ");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("MapView", "onCreate: ");
        super.onCreate(savedInstanceState);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MapView", "onCreateView: ");
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapItem = new DefaultMapItem();
        getActivity().getApplicationContext();
        Locale locale = AppUtils.applySavedLocale();
        defaultUrl = "https://www.google.com/maps/?hl=" + locale.getLanguage();
        errorImage = rootView.findViewById(R.id.map_ImageView_InternetError);
        // Both views start hidden, and the first connectivity check decides which one appears.
        errorImage.setVisibility(View.GONE);
        Log.v("MapView", "test: 123456");

        loadBar = rootView.findViewById(R.id.map_ProgressBar_LoadBar);
        loadBar.setVisibility(View.GONE);
        mapView = rootView.findViewById(R.id.map_WebView_GoogleMap);
        mapView.setVisibility(View.GONE);
        retryCount = 1; // a new view: the first check shows the map or the error
        mapView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mapView.getSettings().setJavaScriptEnabled(true);
        mapView.getSettings().setLoadWithOverviewMode(true);
        mapView.getSettings().setUseWideViewPort(true);
        // Fixing text zoom at 100 stops the system font scale from enlarging the map page text.
        mapView.getSettings().setTextZoom(100);
        mapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is visible from page start until page finish.
                loadBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request overload forwards to the string overload, so both WebView callback
                // versions use the same logic.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For a map short link, currentUrl becomes everything after the first "link=" in
                // the decoded URL, including any later parameters; when "link=" is absent, indexOf
                // gives -1, so linkStart is 4 and the check below skips the assignment.
                if (url.contains("https://maps.app.goo.gl/")) {
                    String decoded = Uri.decode(url);
                    int linkStart = decoded.indexOf("link=") + 5;
                    int linkLength = decoded.length();
                    if (linkStart >= 5) currentUrl = decoded.substring(linkStart, linkLength);
                }
                if (url.startsWith("intent://")) {
                    if (url.contains("scheme=http")) {
                        String decoded = Uri.decode(url);
                        // 用正則表達式提取 URL
                        Pattern pattern = Pattern.compile("intent://(.*?)#");
                        Matcher matcher = pattern.matcher(decoded);
                        if (matcher.find()) {
                            String extractedUrl = matcher.group(1);
                            Intent extractedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((url.contains("scheme=https") ? "https://" : "http://")+extractedUrl));
                            getActivity().startActivity(extractedIntent);
                            return true;
                        }
                    }
                }
                // Returning false lets the WebView load everything else itself, including the
                // short link whose target was just recorded.
                return false;
            }
        });

        mapView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // 對地圖的位置請求，自動授權
                Uri originUri = Uri.parse(origin);
                String mapHost = Uri.parse(defaultUrl).getHost();
                boolean allow = "https".equalsIgnoreCase(originUri.getScheme())
                        && mapHost != null
                        && mapHost.equalsIgnoreCase(originUri.getHost());
                callback.invoke(origin, allow, false);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d("MapView", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d("MapView", "onDestroyView: ");
        super.onDestroyView();
        if (mapItem != null) {
            mapItem = null;
        }
    }

    @Override
    public void onDetach() {
        Log.d("MapView", "onDetach: ");
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so a fragment shown again picks up network changes made
        // while it was hidden.
        checkConnectivity();
    }

    @Override
    public void onPause() {
        Log.d("MapView", "onPause: ");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("MapView", "onResume: ");
        super.onResume();
        // Rechecks on each resume, so a network change made while the fragment was paused updates
        // the view.
        checkConnectivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("MapView", "onSaveInstanceState: "+ currentUrl);
        // Read back under the same "URL" key in onViewStateRestored.
        outState.putString("URL", currentUrl);
    }

    @Override
    public void onStart() {
        Log.d("MapView", "onStart: ");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("MapView", "onStop: ");
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("MapView", "onViewStateRestored: ");
        // This runs before onResume, so the first showMap after recreation loads the restored
        // page; a missing key leaves null, which means defaultUrl.
        if(savedInstanceState != null)
            currentUrl = savedInstanceState.getString("URL", null);
    }
}
