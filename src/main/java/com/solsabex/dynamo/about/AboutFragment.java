package com.solsabex.dynamo.about;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.dynamo.R;
import com.solsabex.dynamo.ui.JustifyTextView;
import com.solsabex.dynamo.utils.DaylightTimeUtils;

import java.util.Calendar;

public final class AboutFragment extends Fragment {

    private ConstraintLayout root;
    private JustifyTextView content;
    private TextView copyright;

    /**
     * Holds the result of the most recent check, true when the light scheme is used.
     */
    private boolean isDay = true;

    private Handler handler = new Handler();
    private Runnable updateRunnable = new Runnable() {
        public final void run() {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Worked example: at 17:30 the hour is 17, so this gives false (dark) and stays false
            // unless daylight saving time is in effect, in which case the next line widens the
            // window to 6 through 18 and gives true (light).
            isDay = (hour >= 6) && (hour < 17);
            // With daylight saving time the light theme lasts until 19:00
            isDay = DaylightTimeUtils.isDaylightTimeNow()
                    ? ((hour >= 6) && (hour < 19))
                    : isDay;
            Log.d("AboutView", "run: " + isDay);
            if (isDay) {
                root.setBackgroundColor(Color.WHITE);
                content.setTextColor(Color.BLACK);
                copyright.setTextColor(Color.BLACK);
            } else {
                root.setBackgroundColor(Color.BLACK);
                content.setTextColor(Color.WHITE);
                copyright.setTextColor(Color.WHITE);
            }
            // Posts itself again, so the colors are rechecked every 10 seconds until the callback
            // is removed.
            handler.postDelayed(this, 10000);
        }
    };

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stops the repeating runnable, which would otherwise keep changing the colors of views
        // from the destroyed layout.
        handler.removeCallbacks(updateRunnable);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view.findViewById(R.id.about_ConstraintLayout);
        content = view.findViewById(R.id.about_JustifyTextView_Content);
        copyright = view.findViewById(R.id.about_TextView_CopyRight);
        // Runs the first check immediately so the correct colors show before the first 10-second
        // interval passes.
        handler.post(updateRunnable);
    }
}
