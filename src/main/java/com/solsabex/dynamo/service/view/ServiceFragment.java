/*
 * Runs a timed self-check animation and then shows either a pass state or a list of error codes
 * reported by the device. A ServicePresenter created in onStart feeds onCheckResult, which only
 * stores the flag and codes. A tap starts progressTask, which counts from 0 to 100 on a 50 ms
 * handler loop and, at 100, shows whatever result was stored last. A second loop, clockTask,
 * repaints day or night colours every ten seconds while the view exists. The About panel is a
 * separate fragment tagged AboutView that is shown or hidden through the fragment manager, and a
 * static flag records whether it is open.
 */
package com.solsabex.dynamo.service.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.dynamo.FragmentActivity;
import com.solsabex.dynamo.R;
import com.solsabex.dynamo.about.AboutFragment;
import com.solsabex.dynamo.service.error.ErrorAdapter;
import com.solsabex.dynamo.service.presenter.Presenter;
import com.solsabex.dynamo.service.presenter.ServicePresenter;
import com.solsabex.dynamo.ui.CircleProgressBar;
import com.solsabex.dynamo.ui.DrawView;
import com.solsabex.dynamo.ui.WheelPicker;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.dynamo.utils.DaylightTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public final class ServiceFragment extends Fragment implements View.OnClickListener, ServiceListener {

    // true while the about view is not open
    public static boolean aboutClosed = true;

    /**
     * Created in onStart and nulled in onStop, so it is null while the fragment is stopped.
     */
    private Presenter presenter;

    private View rootView;

    private ConstraintLayout layout;
    private CircleProgressBar progressBar;
    private ImageView checkButton, successIcon, errorIcon;
    private TextView lastCheckText, finishText, tooltipText, passText, goText;
    private DrawView percentText;
    private WheelPicker wheelPicker;
    private RecyclerView errorList;
    /**
     * Drives only progressTask; it is recreated in each onCreateView.
     */
    private Handler handler;
    /**
     * Created once in the constructor and drives only clockTask.
     */
    private Handler clockHandler;
    private ErrorAdapter adapter;

    private boolean isDay;
    /**
     * Last result delivered by the presenter, read by progressTask when it reaches 100; errorCodes
     * is null until the first result, which the adapter treats as zero rows.
     */
    private boolean hasError;
    private Vector<Integer> errorCodes;

    /**
     * True from a starting tap until progress reaches 100; it blocks a second start and tells
     * onStart to resume the loop.
     */
    private boolean checking;
    /**
     * Percent shown, from 0 to 100; it is reset only when a new check starts, so a resumed check
     * continues where onStop paused it.
     */
    private int progress;

    public ServiceFragment() {
        isDay = true;
        clockHandler = new Handler();
    }

    private Runnable progressTask = new Runnable() {
        @Override
        public final void run() {
            // Each run adds one percent and reposts after 50 ms, so a full check takes about 100 ×
            // 50 ms = 5 s plus scheduling delay.
            progress++;
            percentText.setText(String.valueOf(progress));
            progressBar.setProgress(progress);
            // The picker steps to item 1 at 35%, item 2 at 55% and item 3 at 75%, and goes back to
            // item 0 at the end.
            if (progress == 35) {
                wheelPicker.selectItemPosition(1);
            } else if (progress == 55) {
                wheelPicker.selectItemPosition(2);
            } else if (progress == 75) {
                wheelPicker.selectItemPosition(3);
            }
            // Reposting stops at 100, which ends the loop; otherwise only removeCallbacks in
            // onStop stops it.
            if (progress < 100) {
                handler.postDelayed(this, 50);
            } else {
                checking = false;
                progressBar.setProgress(progress);
                wheelPicker.setVisibility(View.INVISIBLE);
                wheelPicker.setSelectedItemPosition(0);
                finishText.setVisibility(View.VISIBLE);
                Calendar today = Calendar.getInstance();
                // Calendar.MONTH is zero-based, hence the +1; month and day are zero-padded to two
                // digits.
                AppUtils.setStringPref(getString(R.string.key_last_check),
                        String.format("%d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)));
                goText.setVisibility(View.GONE);
                // Uses whatever onCheckResult stored last; if no result has arrived, hasError is
                // false and the pass state is shown.
                if (hasError) {
                    successIcon.setVisibility(View.GONE);
                    errorIcon.setVisibility(View.VISIBLE);
                    // Hands the stored vector to the adapter by reference, then refreshes the list
                    // and scrolls to the first code.
                    adapter.errorCodes = errorCodes;
                    adapter.notifyDataSetChanged();
                    errorList.setVisibility(View.VISIBLE);
                    errorList.scrollToPosition(0);
                    passText.setVisibility(View.GONE);
                } else {
                    successIcon.setVisibility(View.VISIBLE);
                    errorIcon.setVisibility(View.GONE);
                    errorList.setVisibility(View.INVISIBLE);
                    passText.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    // switches between the day and night colours every ten seconds
    private Runnable clockTask = new Runnable() {
        @Override
        public final void run() {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Day runs from 06:00 to 16:59, or from 06:00 to 18:59 when DaylightTimeUtils reports
            // daylight time; for example, hour 18 counts as night normally but as day in daylight
            // time.
            isDay = hour >= 6 && hour < 17;
            isDay = DaylightTimeUtils.isDaylightTimeNow() ? (hour >= 6 && hour < 19) : isDay;
            Log.d("ServiceView", "run: " + isDay);
            if (isDay) {
                layout.setBackgroundColor(AppUtils.getBackgroundColor());
                lastCheckText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedDay));
                finishText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedDay));
                percentText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedDay));
                wheelPicker.setSelectedItemTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedDay));
                AppUtils.setBackgroundFillColor((ImageView) rootView.findViewById(R.id.service_ImageView_CheckProgress_OutCircle), AppUtils.getBackgroundColor());
            } else {
                layout.setBackgroundColor(Color.BLACK);
                lastCheckText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedNight));
                finishText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedNight));
                percentText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedNight));
                wheelPicker.setSelectedItemTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedNight));
                AppUtils.setBackgroundFillColor((ImageView) rootView.findViewById(R.id.service_ImageView_CheckProgress_OutCircle), Color.BLACK);
            }
            // Reposts itself, so it runs until onDestroyView removes it; the first run is posted
            // from onCreateView.
            clockHandler.postDelayed(this, 10000);
        }
    };

    /**
     * Adds an AboutView fragment into fragment_FrameLayout_Center only when none carries the tag,
     * otherwise shows the existing one, so repeated calls do not stack copies.
     */
    public final void showAbout() {
        FragmentManager fm = getFragmentManager();
        Fragment aboutFragment = fm.findFragmentByTag("AboutView");
        FragmentTransaction transaction;
        if (aboutFragment == null) {
            aboutFragment = new AboutFragment();
            transaction = getActivity().getFragmentManager().beginTransaction()
                    .add(R.id.fragment_FrameLayout_Center, aboutFragment, "AboutView");
        } else {
            transaction = fm.beginTransaction().show(aboutFragment);
        }
        transaction.commit();
    }

    @Override
    public final void onCheckResult(boolean isError, Vector<Integer> errorCodes) {
        hasError = isError;
        this.errorCodes = errorCodes;
    }

    /**
     * Hides rather than removes the panel, so showAbout can show the same instance again;
     * aboutClosed is left unchanged here.
     */
    public final void hideAbout() {
        Fragment aboutFragment = getFragmentManager().findFragmentByTag("AboutView");
        if (aboutFragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .hide(aboutFragment)
                    .commit();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        Log.d("ServiceView", "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        Log.d("ServiceView", "onAttach: ");
        super.onAttach(context);
    }

    @Override
    public final void onClick(View v) {
        // The inner circle, both result icons and the go text start a check; the about text opens
        // the panel; other ids do nothing.
        switch (v.getId()) {
            case R.id.service_ImageView_CheckProgress_InCircle:
            case R.id.service_ImageView_Success:
            case R.id.service_ImageView_Error:
            case R.id.service_TextView_Go:
                // Ignored while a check runs, so repeated taps do not post progressTask twice and
                // double its speed.
                if (!checking) {
                    checking = true;
                    progress = 0;
                    tooltipText.setVisibility(View.INVISIBLE);
                    passText.setVisibility(View.GONE);
                    goText.setVisibility(View.VISIBLE);
                    successIcon.setVisibility(View.GONE);
                    errorIcon.setVisibility(View.GONE);
                    lastCheckText.setVisibility(View.INVISIBLE);
                    finishText.setVisibility(View.INVISIBLE);
                    errorList.setVisibility(View.INVISIBLE);
                    wheelPicker.setVisibility(View.VISIBLE);
                    AppUtils.setBackgroundFillColor(checkButton, ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                    handler.post(progressTask);
                }

                break;
            case R.id.service_TextView_About:
                // Guarded by the static flag, so the panel is shown once until aboutClosed is set
                // back to true.
                if (aboutClosed) {
                    showAbout();
                    ((FragmentActivity) getActivity()).setAboutVisible(true);
                    aboutClosed = false;
                }

                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d("ServiceView", "onCreate: ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ServiceView", "onCreateView: ");

        rootView = inflater.inflate(R.layout.fragment_service, container, false);

        // A new handler for each created view; progressTask posts to whichever handler was created
        // last.
        handler = new Handler();
        // Recreating the view resets checking, so a check that was running when the old view was
        // destroyed does not resume, although progress keeps its old value until the next tap.
        checking = false;
        hasError = false;

        layout = rootView.findViewById(R.id.service_ConstraintLayout);

        List<String> data = new ArrayList<>();
        Collections.addAll(data, getResources().getStringArray(R.array.check_list));

        wheelPicker = rootView.findViewById(R.id.service_WheelPicker_CheckPicker);
        wheelPicker.setData(data);
        // the picker only shows the check progress and ignores touches
        wheelPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        wheelPicker.setVisibility(View.INVISIBLE);

        progressBar = rootView.findViewById(R.id.service_CircleProgressBar_CheckProgressBar);
        progressBar.setProgress(0);
        progressBar.setForeColor(ContextCompat.getColor(getActivity(), R.color.colorBoosterForeground));
        progressBar.setBackColor(ContextCompat.getColor(getActivity(), R.color.colorBoosterBackgroundDay));

        AppUtils.setBackgroundFillColor((ImageView) rootView.findViewById(R.id.service_ImageView_CheckProgress_OutCircle), AppUtils.getBackgroundColor());
        checkButton = rootView.findViewById(R.id.service_ImageView_CheckProgress_InCircle);
        checkButton.setOnClickListener(this);
        AppUtils.setBackgroundFillColor(checkButton, ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        successIcon = rootView.findViewById(R.id.service_ImageView_Success);
        successIcon.setOnClickListener(this);
        errorIcon = rootView.findViewById(R.id.service_ImageView_Error);
        errorIcon.setOnClickListener(this);

        String lastCheck = AppUtils.getStringPref(getString(R.string.key_last_check));
        lastCheckText = rootView.findViewById(R.id.service_TextView_LastCheck);
        lastCheckText.setText(String.format(getString(R.string.service_last_check), lastCheck));
        finishText = rootView.findViewById(R.id.service_TextView_CheckFinish);
        finishText.setVisibility(View.INVISIBLE);
        percentText = rootView.findViewById(R.id.service_DrawView_Percent);
        percentText.setText("0");

        goText = rootView.findViewById(R.id.service_TextView_Go);
        goText.setOnClickListener(this);

        tooltipText = rootView.findViewById(R.id.service_TextView_CheckToolTip);
        passText = rootView.findViewById(R.id.service_TextView_CheckPass);

        TextView about = rootView.findViewById(R.id.service_TextView_About);
        about.setOnClickListener(this);

        adapter = new ErrorAdapter();

        errorList = rootView.findViewById(R.id.service_RecyclerView_ErrorList);
        errorList.setLayoutManager(new LinearLayoutManager(getActivity()));
        errorList.setAdapter(adapter);
        errorList.setVisibility(View.INVISIBLE);

        // Starts the colour loop at once, so colours match the hour before the first ten-second
        // tick.
        clockHandler.post(clockTask);

        // Restores the About panel if it was open when the previous view was destroyed, because
        // onDestroyView hides it without clearing aboutClosed.
        if (!aboutClosed) {
            showAbout();
            ((FragmentActivity) getActivity()).setAboutVisible(true);
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        Log.d("ServiceView", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        Log.d("ServiceView", "onDestroyView:");
        super.onDestroyView();
        hideAbout();
        // Without this removal, clockTask would keep updating views of the destroyed layout every
        // ten seconds.
        clockHandler.removeCallbacks(clockTask);
    }

    @Override
    public final void onDetach() {
        Log.d("ServiceView", "onDetach: ");
        super.onDetach();
    }

    @Override
    public final void onPause() {
        Log.d("ServiceView", "onPause: ");
        super.onPause();
    }

    @Override
    public final void onResume() {
        Log.d("ServiceView", "onResume: ");
        super.onResume();
    }

    @Override
    public final void onStart() {
        Log.d("ServiceView", "onStart: ");
        super.onStart();
        // A fresh presenter on each start, because onStop destroys the previous one.
        presenter = new ServicePresenter(this);
        presenter.start();
        if (checking) handler.post(progressTask); // a check stopped by onStop goes on
    }

    @Override
    public final void onStop() {
        Log.d("ServiceView", "onStop: ");
        super.onStop();
        // Pauses the check loop before the presenter goes away; checking stays true, so onStart
        // posts the loop again.
        handler.removeCallbacks(progressTask);
        // stop has to come before destroy, which nulls the presenter's link.
        presenter.stop();
        presenter.destroy();
        presenter = null;
    }
}
