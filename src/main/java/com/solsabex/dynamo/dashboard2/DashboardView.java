/*
 * Shows a dashboard screen of speed, battery, power state, a booster progress ring, maintenance
 * and error icons, and odometer, trip and range readouts, and keeps it coloured for day or night.
 * onCreateView inflates the layout, resets the display state, looks up the views and creates a
 * DashboardPresenter with this fragment as its callback; the presenter is started in onResume,
 * stopped in onPause and released in onDestroyView. The DashboardCallback methods store incoming
 * readings in fields and write them into the views and, once it exists, the sub-info grid adapter.
 * A Runnable on a Handler re-evaluates day or night every ten seconds and recolours the views.
 * One-shot global layout listeners measure the booster ring before sizing and placing the power
 * circles over it.
 */
package com.solsabex.dynamo.dashboard2;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.dynamo.R;
import com.solsabex.dynamo.adapter.SubInfoAdapter;
import com.solsabex.dynamo.dashboard.DashboardPresenter;
import com.solsabex.dynamo.dashboard.Presenter;
import com.solsabex.dynamo.ui.BatteryDotView;
import com.solsabex.dynamo.ui.CircleProgressBar;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.dynamo.utils.DaylightTimeUtils;
import com.solsabex.dynamo.utils.DashboardItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Every view field below is assigned in onCreateView, so the callback methods and clockTask rely
 * on that method having run for the current view.
 */
public final class DashboardView extends Fragment implements View.OnClickListener, DashboardCallback {

    /**
     * Codes for what the five-cell simple readout shows; onClick steps through them in the order
     * ODO, TRIP, RANGE and back to ODO.
     */
    static final class SubInfoMode {
        public static final int ODO = 1, RANGE = 2, TRIP = 3;
        private static final int[] VALUES = new int[]{ODO, RANGE, TRIP};
        protected SubInfoMode() {}
    }

    /**
     * Inflated in onCreateView; each findViewById in this class, including those in
     * setUpSubInfoGrid, showSimpleSubInfo and the layout listeners, searches under it.
     */
    View rootView;
    /**
     * Created with the no-argument constructor inside onCreateView, so it posts to the looper of
     * the thread that creates the view; it carries clockTask.
     */
    private Handler handler;
    private Presenter presenter;

    /**
     * shownSubInfo is the mode currently in the simple readout and nextSubInfo is what the next
     * tap on the title shows; onCreateView starts them at ODO and TRIP.
     */
    private int shownSubInfo, nextSubInfo;
    /**
     * Raw strings from updateSpeedInfo; showSimpleSubInfo overwrites odoText and tripText with
     * their integer part, so later calls see the shortened text.
     */
    private String odoText, tripText, rangeText;
    private int batteryValue;
    /**
     * Kept in a field so BatteryDotsLayoutListener can hand the latest level to batteryDots once
     * that view has been measured; also drives the icon choice in updateSpeedInfo.
     */
    int batteryLevelIn10;
    private boolean charging;
    private boolean powerOn;
    private int boosterLevel;
    private String speedValue;
    private boolean maintainVisible, errorVisible;

    private ImageView batteryIcon, chargingIcon, errorIcon, maintainIcon;
    ImageView powerOuterCircle, powerInnerCircle;

    private TextView speedView, speedUnitView, powerStateView, subInfoTitleView;
    private RecyclerView subInfoRecycler;
    private Button openMoreButton, closeMoreButton;

    CircleProgressBar boosterProgress;
    BatteryDotView batteryDots;

    private ConstraintLayout dashboardLayout, completeSubInfoLayout, simpleSubInfoLayout;

    /**
     * Keeps its last value across view recreation because the fragment instance outlives its
     * views; on the first view it is true, so onCreateView styles for day until clockTask first
     * runs.
     */
    boolean isDay = true;
    /**
     * Decides day or night from the current hour, recolours every styled view, then schedules
     * itself again; it keeps running until onDestroyView removes it from the handler.
     */
    private Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            // Daytime by standard hours
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Example: at 17:30 the hour is 17, so this gives night; if daylight time is in effect
            // the next check widens the window to before 19 and the result becomes day.
            isDay = hour >= 6 && hour < 17;

            // Longer daytime while daylight time is in effect
            if (DaylightTimeUtils.isDaylightTimeNow())
                isDay = hour >= 6 && hour < 19;

            Log.d("DashboardView", "run: " + isDay);

            // Update styling
            if (isDay) {
                // Day styling uses AppUtils.getBackgroundColor for both the dashboard and the
                // outer power circle, so the circle's fill matches the layout behind it.
                speedView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedDay));
                speedUnitView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedDay));
                subInfoTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSimpleSubInfoTitleDay));
                boosterProgress.setBackColor(ContextCompat.getColor(getActivity(), R.color.colorBoosterBackgroundDay));
                AppUtils.setBackgroundFillColor(powerOuterCircle , AppUtils.getBackgroundColor());
                // The inner circle colour depends on powerOn as well as the time of day, so a
                // restyle keeps the on or off look that updateStatus last set.
                AppUtils.setBackgroundFillColor(powerInnerCircle, powerOn ? ContextCompat.getColor(getActivity(), R.color.colorHasLevel) : ContextCompat.getColor(getActivity(), R.color.colorNoLevelDay));
                dashboardLayout.setBackgroundColor(AppUtils.getBackgroundColor());
                completeSubInfoLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBoosterBackgroundDay));
                subInfoRecycler.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBoosterBackgroundDay));
                closeMoreButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBoosterBackgroundDay));
                openMoreButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBoosterBackgroundDay));
            } else {
                // Night styling mirrors the day branch with night colour resources and plain black
                // for the dashboard and the outer circle.
                speedView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedNight));
                speedUnitView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedNight));
                subInfoTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSimpleSubInfoTitleNight));
                boosterProgress.setBackColor(ContextCompat.getColor(getActivity(), R.color.colorBoosterBackgroundNight));
                AppUtils.setBackgroundFillColor(powerOuterCircle , Color.BLACK);
                AppUtils.setBackgroundFillColor(powerInnerCircle, powerOn ? ContextCompat.getColor(getActivity(), R.color.colorHasLevel) : ContextCompat.getColor(getActivity(), R.color.colorNoLevelNight));
                dashboardLayout.setBackgroundColor(Color.BLACK);
                completeSubInfoLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBatteryNoPowerNight));
                subInfoRecycler.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBatteryNoPowerNight));
                closeMoreButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBatteryNoPowerNight));
                openMoreButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBatteryNoPowerNight));
            }
            // batteryDots receives the flag instead of a colour, so it chooses its own day or
            // night drawing.
            batteryDots.setIsDay(isDay);
            // Every child of simpleSubInfoLayout is cast to TextView, so that layout must hold
            // only TextViews or this loop throws ClassCastException.
            for (int i = 0; i < simpleSubInfoLayout.getChildCount(); i++) {
                TextView tv = (TextView) simpleSubInfoLayout.getChildAt(i);
                tv.setTextColor(ContextCompat.getColor(getActivity(), isDay ? R.color.colorSimpleSubInfoContentDay : R.color.colorSimpleSubInfoContentNight));
            }

            // Reposting from inside run makes this a ten-second repeating timer; onDestroyView
            // removes it so it stops touching views that are gone.
            handler.postDelayed(this, 10000L);
        }
    };

    /**
     * Stays null until the Runnable posted in setUpSubInfoGrid runs; the update methods check for
     * null, so readings that arrive earlier reach only the simple readout.
     */
    public SubInfoAdapter subInfoAdapter;

    /**
     * Filled in by BoosterLayoutListener and read by OuterCircleLayoutListener and
     * InnerCircleLayoutListener; they are 0 until the booster ring has been measured.
     */
    int boosterHeight;
    int boosterStrokeWidth;

    /**
     * Builds the grid of extra readings from a preference string of item names separated by
     * semicolons; only the number of names decides the grid shape and cell size. Called from
     * onCreateView and whenever the fragment is shown again.
     */
    private void setUpSubInfoGrid() {
        final ArrayList<DashboardItem> subInfos = new ArrayList<>();
        String subInfoNames = AppUtils.getStringPref(getString(R.string.key_sub_info));
        // Skips all work when the preference is unchanged since the last setup for this view;
        // onDestroyView clears lastSubInfo so a new view always runs through.
        if (lastSubInfo != null && lastSubInfo.contentEquals(subInfoNames))
            return;
        lastSubInfo = subInfoNames;
        // Example: "ODO;Range;;TripTime" splits into four tokens, the empty one is skipped, and
        // count becomes 3.
        for (String s : subInfoNames.split(";")) {
            if (!s.isEmpty())
                subInfos.add(DashboardItem.valueOf(s));
        }
        final int count = subInfos.size();
        // These lookups come before the empty-list return, so the fields clockTask recolours are
        // assigned even when no items are configured.
        openMoreButton = rootView.findViewById(R.id.dashboard_Button_OpenMore);
        closeMoreButton = rootView.findViewById(R.id.dashboard_Button_CloseMore);
        subInfoRecycler = rootView.findViewById(R.id.dashboard_RecyclerView_SubInfo);
        // With no items the open button and the full panel are both hidden; the listeners below
        // are never attached and no adapter is created.
        if (count == 0) {
            openMoreButton.setVisibility(View.INVISIBLE);
            completeSubInfoLayout.setVisibility(View.INVISIBLE);
            return;
        }
        openMoreButton.setOnClickListener(this);
        // Shows the open button only while the full panel is not already visible, so running setup
        // again while it is expanded does not show both.
        openMoreButton.setVisibility((completeSubInfoLayout.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.INVISIBLE);
        closeMoreButton.setOnClickListener(this);
        // Posted to the recycler so its width and height are read on a later pass of the message
        // loop, after layout has measured it; read right away they can still be 0.
        subInfoRecycler.post(new Runnable() {
            @Override
            public void run() {
                final int spanCount;
                final int rowCount;
                int viewHeight = subInfoRecycler.getHeight();
                final int viewWidth = subInfoRecycler.getWidth();
                int itemHeight;
                int itemWidth;
                // Maps the item count to columns and rows and splits the recycler's size into
                // cells. Example: 5 items in a 600 by 200 recycler give 3 columns and 2 rows, so
                // each cell is 200 by 100. One item, or more than six, falls to the default of one
                // full-size column.
                switch (count) {
                    case 2:
                        spanCount = 2;
                        rowCount = 1;
                        itemHeight = viewHeight;
                        itemWidth = viewWidth / spanCount;
                        break;
                    case 3:
                        spanCount = 3;
                        rowCount = 1;
                        itemHeight = viewHeight;
                        itemWidth = viewWidth / spanCount;
                        break;
                    case 4:
                        spanCount = 2;
                        rowCount = 2;
                        itemHeight = viewHeight / rowCount;
                        itemWidth = viewWidth / spanCount;
                        break;
                    case 5:
                    case 6:
                        spanCount = 3;
                        rowCount = 2;
                        itemHeight = viewHeight / rowCount;
                        itemWidth = viewWidth / spanCount;
                        break;
                    default:
                        spanCount = 1;
                        rowCount = 1;
                        itemHeight = viewHeight;
                        itemWidth = viewWidth / spanCount;
                        break;
                }
                // The adapter gets fixed cell dimensions; a fresh adapter replaces the old one
                // each time this setup runs, and the update methods write into whichever is
                // current.
                subInfoAdapter = new SubInfoAdapter(itemWidth, itemHeight);
                subInfoRecycler.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
                // Forces every item offset to zero so the cells computed above fill the recycler
                // exactly, with no gaps between columns or rows.
                subInfoRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view,
                                  RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        outRect.set(0, 0, 0, 0);
                    }
                });
                subInfoRecycler.setAdapter(subInfoAdapter);
            }
        });
    }

    /**
     * The preference string used for the last completed setup; compared in setUpSubInfoGrid to
     * avoid rebuilding the grid when nothing changed.
     */
    private String lastSubInfo;

    /**
     * Writes the chosen reading into five single-character TextViews, right-aligned and padded on
     * the left with "0". Example: odoText "1234.5" is cut to "1234", offset is 1, so the cells
     * read 0, 1, 2, 3, 4. A value longer than five characters gives a negative offset, so only its
     * last five characters are shown.
     */
    private void showSimpleSubInfo() {
        TextView odo1 = rootView.findViewById(R.id.dashboard_TextView_SimpleSubInfoContent1);
        TextView odo2 = rootView.findViewById(R.id.dashboard_TextView_SimpleSubInfoContent2);
        TextView odo3 = rootView.findViewById(R.id.dashboard_TextView_SimpleSubInfoContent3);
        TextView odo4 = rootView.findViewById(R.id.dashboard_TextView_SimpleSubInfoContent4);
        TextView odo5 = rootView.findViewById(R.id.dashboard_TextView_SimpleSubInfoContent5);
        TextView[] subs = new TextView[] {odo1, odo2, odo3, odo4, odo5};
        if (shownSubInfo == SubInfoMode.ODO) {
            // Cuts at the first '.' and then at the first ',', so the integer part is kept
            // whichever character separates the decimals.
            if (odoText.contains("."))
                odoText = odoText.substring(0, odoText.indexOf("."));
            if (odoText.contains(","))
                odoText = odoText.substring(0, odoText.indexOf(","));
            int offset = subs.length - odoText.length();
            for (int i = subs.length - 1; i >= 0; i--) {
                int j = i - offset;
                if (j >= 0)
                    subs[i].setText(String.valueOf(odoText.charAt(j)));
                else
                    subs[i].setText("0");
            }
        } else if (shownSubInfo == SubInfoMode.TRIP) {
            if (tripText.contains("."))
                tripText = tripText.substring(0, tripText.indexOf("."));
            if (tripText.contains(","))
                tripText = tripText.substring(0, tripText.indexOf(","));
            int offset = subs.length - tripText.length();
            for (int i = subs.length - 1; i >= 0; i--) {
                int j = i - offset;
                if (j >= 0)
                    subs[i].setText(String.valueOf(tripText.charAt(j)));
                else
                    subs[i].setText("0");
            }
        } else if (shownSubInfo == SubInfoMode.RANGE) {
            // Range text is not cut at a separator, so a value such as "12.5" fills the cells as
            // 0, 1, 2, ., 5.
            int offset = subs.length - rangeText.length();
            for (int i = subs.length - 1; i >= 0; i--) {
                int j = i - offset;
                if (j >= 0)
                    subs[i].setText(String.valueOf(rangeText.charAt(j)));
                else
                    subs[i].setText("0");
            }
        }
    }

    /**
     * Stores the battery state, picks the battery icon, refreshes the simple readout and forwards
     * every reading to the grid adapter if it exists. Example: a level of 3 gives the yellow icon,
     * 1 or less the red icon with chargingIcon shown, 4 or more the green one.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void updateSpeedInfo(boolean charging, int batteryLevelPercent, int batteryLevelIn10, String odo, String trip, String range, String avgSpeed, String maxSpeed, String time, String maxSpeedRecord, String rangeRecord) {
        this.charging = charging;
        this.batteryLevelIn10 = batteryLevelIn10;
        this.batteryValue = batteryLevelPercent;

        Log.d("DashboardView", "mBatteryIn10: " + this.batteryLevelIn10);
        Log.d("DashboardView", "mBatteryValue: " + this.batteryValue);

        batteryDots.setBatteryLevel(this.batteryLevelIn10);
        if (this.batteryLevelIn10 > 1 && this.batteryLevelIn10 <= 3) {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.battery_y));
            chargingIcon.setVisibility(View.INVISIBLE);
        } else if (this.batteryLevelIn10 <= 1) {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.battery_r));
            chargingIcon.setVisibility(View.VISIBLE);
        } else {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.battery_g));
            chargingIcon.setVisibility(View.INVISIBLE);
        }
        // Checked after the level branches so that charging always replaces whichever icon they
        // chose and hides chargingIcon again.
        if (this.charging) {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_battery_charging_red));
            chargingIcon.setVisibility(View.INVISIBLE);
        }
        // The three raw strings are stored before showSimpleSubInfo, which reads them from the
        // fields for whichever mode is currently shown.
        this.odoText = odo;
        this.tripText = trip;
        this.rangeText = range;
        showSimpleSubInfo();
        // Only odo, trip and range are kept in fields; the other readings go straight to the
        // adapter and are not replayed into an adapter created later.
        if (subInfoAdapter != null) {
            subInfoAdapter.updateValue(DashboardItem.ODO, odo);
            subInfoAdapter.updateValue(DashboardItem.TripDistance, trip);
            subInfoAdapter.updateValue(DashboardItem.Range, range);
            subInfoAdapter.updateValue(DashboardItem.AvgSpeed, avgSpeed);
            subInfoAdapter.updateValue(DashboardItem.TripMaxSpeed, maxSpeed);
            subInfoAdapter.updateValue(DashboardItem.TripTime, time);
            subInfoAdapter.updateValue(DashboardItem.SpeedRecord, maxSpeedRecord);
            subInfoAdapter.updateValue(DashboardItem.RangeRecord, rangeRecord);
        }
    }

    /**
     * Stores power, booster and speed, then updates the on or off label, the inner circle, the
     * booster ring and the speed text; rpm goes only to the grid adapter.
     */
    @Override
    public void updateStatus(boolean powerOn, int boosterLevel, String rpm, String speed) {
        this.powerOn = powerOn;
        this.boosterLevel = boosterLevel;
        this.speedValue = speed;

        if (this.powerOn) {
            powerStateView.setText(R.string.dashboard_on);
            powerStateView.setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.colorPrimaryDark));
            AppUtils.setBackgroundFillColor(powerInnerCircle, ContextCompat
                    .getColor(getActivity(), R.color.colorHasLevel));
        } else {
            powerStateView.setText(R.string.dashboard_off);
            powerStateView.setTextColor(Color.WHITE);
            // The off colour follows isDay so it agrees with what clockTask would set for the
            // current time of day.
            AppUtils.setBackgroundFillColor(powerInnerCircle, ContextCompat
                    .getColor(getActivity(), isDay ? R.color.colorNoLevelDay : R.color.colorNoLevelNight));
        }

        boosterProgress.setProgress(boosterLevel);
        speedView.setText(this.speedValue);
        if (subInfoAdapter != null)
            subInfoAdapter.updateValue(DashboardItem.RPM, rpm);
    }

    /**
     * The maintenance icon is made INVISIBLE and keeps its space in the layout, while the error
     * icon is made GONE and gives its space up to the layout.
     */
    @Override
    public void showMaintainAndError(final boolean maintain, final boolean error) {
        this.maintainVisible = maintain;
        this.errorVisible = error;

        maintainIcon.setVisibility(maintainVisible ? View.VISIBLE : View.INVISIBLE);
        errorIcon.setVisibility(errorVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The lifecycle overrides that only log leave the base behaviour unchanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("DashboardView", "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        Log.d("DashboardView", "onAttach: ");
        super.onAttach(context);
    }

    /**
     * Handles taps on the simple readout title and on the buttons that open and close the full
     * sub-info panel.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Sub Info
        switch (id) {
            // Each tap shows nextSubInfo and then advances it: starting from ODO shown and TRIP
            // next, taps show TRIP, then RANGE, then ODO again.
            case R.id.dashboard_TextView_SimpleSubInfoTitle:
                if (nextSubInfo == SubInfoMode.ODO) {
                    subInfoTitleView.setText(R.string.sub_info_odo);
                    shownSubInfo = nextSubInfo;
                    showSimpleSubInfo();
                    nextSubInfo = SubInfoMode.TRIP;
                } else if (nextSubInfo == SubInfoMode.TRIP) {
                    subInfoTitleView.setText(R.string.sub_info_trip);
                    shownSubInfo = nextSubInfo;
                    showSimpleSubInfo();
                    nextSubInfo = SubInfoMode.RANGE;
                } else if (nextSubInfo == SubInfoMode.RANGE) {
                    subInfoTitleView.setText(R.string.sub_info_range);
                    shownSubInfo = nextSubInfo;
                    showSimpleSubInfo();
                    nextSubInfo = SubInfoMode.ODO;
                }
                break;
            // The open button removes itself with GONE while the panel is up; the close branch
            // restores it.
            case R.id.dashboard_Button_OpenMore:
                view.setVisibility(View.GONE);
                completeSubInfoLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.dashboard_Button_CloseMore:
                completeSubInfoLayout.setVisibility(View.INVISIBLE);
                openMoreButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("DashboardView", "onCreate: ");
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: views are looked up and styled before setUpSubInfoGrid and before any
     * layout listener can fire, and clockTask is only posted, so it first runs after every field
     * it touches has been assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DashboardView", "onCreateView: ");

        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        handler = new Handler();
        // The presenter is created per view and started only in onResume, which comes after this
        // method has assigned every view that the callbacks write to.
        presenter = new DashboardPresenter(this);

        // Display state is reset for each new view, so a recreated view starts on the odometer
        // with zero readings and power off.
        shownSubInfo = SubInfoMode.ODO;
        nextSubInfo = SubInfoMode.TRIP;
        odoText = "0";
        tripText = "0";
        rangeText = "0";
        batteryValue = 0;
        batteryLevelIn10 = 0;
        charging = false;
        powerOn = false;
        boosterLevel = 0;
        // Formatted with the default locale, so the zero speed shows as "0,0" in locales that use
        // a comma as decimal separator.
        speedValue = String.format(Locale.getDefault(), "%.1f", 0.0);
        maintainVisible = false;
        errorVisible = false;

        // post rather than a direct call, so the first run happens after this method returns and
        // every view field it recolours is set.
        handler.post(clockTask);

        // Layout Background Colors

        dashboardLayout = rootView.findViewById(R.id.dashboard_ConstraintLayout_Dashboard);
        completeSubInfoLayout = rootView.findViewById(R.id.dashboard_ConstraintLayout_CompleteSubInfo);
        simpleSubInfoLayout = rootView.findViewById(R.id.dashboard_ConstraintLayout_SimpleSubInfoContent);

        // Uses isDay as left by the last clockTask run, or true for the first view; clockTask
        // corrects the colours on its first run.
        if (isDay) {
            dashboardLayout.setBackgroundColor(AppUtils.getBackgroundColor());
            completeSubInfoLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBoosterBackgroundDay));
        } else {
            dashboardLayout.setBackgroundColor(Color.BLACK);
            completeSubInfoLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBatteryNoPowerNight));
        }

        // Level Configuration

        powerOuterCircle = rootView.findViewById(R.id.dashboard_ImageView_PowerLevel_OutCircle);
        powerInnerCircle = rootView.findViewById(R.id.dashboard_ImageView_PowerLevel_InCircle);

        batteryIcon = rootView.findViewById(R.id.dashboard_ImageView_Battery);
        chargingIcon = rootView.findViewById(R.id.dashboard_ImageView_BatteryCharging);
        chargingIcon.setVisibility(View.INVISIBLE);

        errorIcon = rootView.findViewById(R.id.dashboard_ImageView_Error);
        errorIcon.setVisibility(View.GONE);

        maintainIcon = rootView.findViewById(R.id.dashboard_ImageView_Maintain);
        maintainIcon.setVisibility(View.INVISIBLE);

        if (isDay) {
            AppUtils.setBackgroundFillColor(powerOuterCircle, AppUtils.getBackgroundColor());
            AppUtils.setBackgroundFillColor(powerInnerCircle, ContextCompat
                    .getColor(getActivity(), R.color.colorNoLevelDay));
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_battery_gray));
        } else {
            AppUtils.setBackgroundFillColor(powerOuterCircle, Color.BLACK);
            AppUtils.setBackgroundFillColor(powerInnerCircle, ContextCompat
                    .getColor(getActivity(), R.color.colorNoLevelNight));
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_battery_white));
        }

        // The level circles stay hidden until OuterCircleLayoutListener has sized and placed the
        // outer circle, so they never show at a temporary position.
        rootView.findViewById(R.id.dashboard_Group_LevelCircle).setVisibility(View.INVISIBLE);

        // Two listeners go on the outer circle's observer: this one sets its size from the
        // dashboard height, and OuterCircleLayoutListener then resizes and places it through a
        // ConstraintSet. Both remove themselves, so each runs once.
        powerOuterCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                Log.d("DashboardView", "onGlobalLayout: powerOuterCircle");
                final ViewGroup.LayoutParams params = powerOuterCircle.getLayoutParams();
                // Integer division runs first: a dashboard 500 high gives 500 / 5 * 3 = 300, while
                // 499 gives 99 * 3 = 297.
                params.width = params.height = dashboardLayout.getHeight() / 5 * 3;
                powerOuterCircle.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    powerOuterCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    powerOuterCircle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // This listener reads boosterHeight and boosterStrokeWidth; if it fires before
        // BoosterLayoutListener they are still 0, giving a zero size.
        powerOuterCircle.getViewTreeObserver().addOnGlobalLayoutListener(new OuterCircleLayoutListener());

        powerInnerCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                Log.d("DashboardView", "onGlobalLayout: powerInnerCircle");
                final ViewGroup.LayoutParams params = powerInnerCircle.getLayoutParams();
                // The inner circle is three quarters of the outer circle's current width; a
                // 300-wide outer circle gives 225.
                params.width = params.height = (int) (powerOuterCircle.getWidth() * 0.75f);
                powerInnerCircle.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    powerInnerCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    powerInnerCircle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        powerInnerCircle.getViewTreeObserver().addOnGlobalLayoutListener(new InnerCircleLayoutListener());

        // Booster Configuration
        boosterProgress = rootView.findViewById(R.id.dashboard_CircleProgressBar_Booster);
        boosterProgress.setForeColor(ContextCompat.getColor(getActivity(), R.color.colorBoosterForeground));
        // Starts from the booster level just reset to 0; updateStatus sets the real progress
        // later.
        boosterProgress.setProgress(boosterLevel);
        boosterProgress.setBackColor(ContextCompat.getColor(getActivity(), isDay ? R.color.colorBoosterBackgroundDay : R.color.colorBoosterBackgroundNight));
        // Only logs the measured pass and removes itself; BoosterLayoutListener below records the
        // measurements.
        boosterProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                Log.d("DashboardView", "onGlobalLayout: boosterProgress");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    boosterProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    boosterProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        boosterProgress.getViewTreeObserver().addOnGlobalLayoutListener(new BoosterLayoutListener());

        speedView = rootView.findViewById(R.id.dashboard_TextView_Speed);
        speedView.setText(String.format(Locale.getDefault(), "%.1f", 0.0));

        speedUnitView = rootView.findViewById(R.id.dashboard_TextView_SpeedUnit);
        // The unit is read once per view creation, so a change to the unit setting shows only when
        // the view is created again.
        speedUnitView.setText(AppUtils.isMetricUnits() ? R.string.km_h : R.string.mi_h);

        powerStateView = rootView.findViewById(R.id.dashboard_TextView_PowerOnOff);
        if (powerOn) {
            powerStateView.setText(R.string.dashboard_on);
            AppUtils.setBackgroundFillColor(powerInnerCircle, ContextCompat.getColor(getActivity(), R.color.colorHasLevel));
        } else {
            powerStateView.setText(R.string.dashboard_off);
        }
        // Always white at creation; updateStatus switches the label to colorPrimaryDark when power
        // is on and back to white when it is off.
        powerStateView.setTextColor(Color.WHITE);

        subInfoTitleView = rootView.findViewById(R.id.dashboard_TextView_SimpleSubInfoTitle);
        subInfoTitleView.setOnClickListener(this);
        if (isDay) {
            speedView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedDay));
            speedUnitView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedDay));
            subInfoTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSimpleSubInfoTitleDay));
        } else {
            speedView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedNight));
            speedUnitView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedNight));
            subInfoTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSimpleSubInfoTitleNight));
        }

        batteryDots = rootView.findViewById(R.id.dashboard_BatteryDotView_BatteryDots);
        batteryDots.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("DashboardView", "onGlobalLayout: batteryDots " + batteryDots.getHeight());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    batteryDots.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    batteryDots.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Once measured, batteryDots gets its own height plus the current isDay and battery level.
        batteryDots.getViewTreeObserver().addOnGlobalLayoutListener(new BatteryDotsLayoutListener());



        // Runs last because it needs rootView and completeSubInfoLayout, both assigned above.
        setUpSubInfoGrid();

        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.d("DashboardView", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d("DashboardView", "onDestroyView: ");
        // Without this the ten-second task would keep reposting itself and recolouring views that
        // no longer belong to a live layout.
        handler.removeCallbacks(clockTask);
        lastSubInfo = null; // a new view sets its sub-info up again
        // The null check makes a second call harmless, since presenter is set to null after its
        // release.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d("DashboardView", "onDetach: ");
        super.onDetach();
    }

    /**
     * When the fragment is shown again the sub-info preference is read once more, and the grid is
     * rebuilt only if the string has changed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setUpSubInfoGrid();
        }
    }

    @Override
    public void onPause() {
        Log.d("DashboardView", "onPause: ");
        // presenter is null after onDestroyView, hence the guard in both onPause and onResume.
        if (presenter != null)
            presenter.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("DashboardView", "onResume: ");
        super.onResume();
        if (presenter != null)
            presenter.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("DashboardView", "onSaveInstanceState: ");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Log.d("DashboardView", "onStart: ");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("DashboardView", "onStop: ");
        super.onStop();
    }

    /**
     * Sizes the outer circle from the booster height and pins it to the booster so its centre sits
     * on the ring's stroke line. Example: boosterHeight 400 and stroke 20 give outerSize 96 and
     * margin 400 - 48 - 10 = 342, so its centre lands at 390, half a stroke above the booster's
     * bottom.
     */
    private final class OuterCircleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public final void onGlobalLayout() {
            ConstraintLayout constraintLayout = rootView.findViewById(R.id.dashboard_ConstraintLayout_SpeedInfo);
            ConstraintSet constraintSet = new ConstraintSet();
            int outerSize = (int) (boosterHeight * 0.242f);
            constraintSet.constrainWidth(R.id.dashboard_ImageView_PowerLevel_OutCircle, outerSize);
            constraintSet.constrainHeight(R.id.dashboard_ImageView_PowerLevel_OutCircle, outerSize);
            int margin = (boosterHeight - (outerSize / 2)) - (boosterStrokeWidth / 2);
            // Pin the outer circle's top to the booster's top, offset by the computed margin
            constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_OutCircle, ConstraintSet.TOP, R.id.dashboard_CircleProgressBar_Booster, ConstraintSet.TOP, margin);
            constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_OutCircle, ConstraintSet.START, R.id.dashboard_CircleProgressBar_Booster, ConstraintSet.START);
            constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_OutCircle, ConstraintSet.END, R.id.dashboard_CircleProgressBar_Booster, ConstraintSet.END);
            constraintSet.applyTo(constraintLayout);
            // Reveals the level circles that onCreateView hid, now that the outer circle has a
            // size and position.
            rootView.findViewById(R.id.dashboard_Group_LevelCircle).setVisibility(View.VISIBLE);
            powerOuterCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Makes the inner circle a fifth of the booster height, 80 for a booster 400 high, and pins
     * all four sides to the outer circle so it sits centred inside it.
     */
    private final class InnerCircleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public final void onGlobalLayout() {
            ConstraintLayout constraintLayout = rootView.findViewById(R.id.dashboard_ConstraintLayout_SpeedInfo);
            ConstraintSet constraintSet = new ConstraintSet();
            int innerSize = (int) (boosterHeight * 0.2f);
            constraintSet.constrainWidth(R.id.dashboard_ImageView_PowerLevel_InCircle, innerSize);
            constraintSet.constrainHeight(R.id.dashboard_ImageView_PowerLevel_InCircle, innerSize);
            constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_InCircle, ConstraintSet.TOP, R.id.dashboard_ImageView_PowerLevel_OutCircle, ConstraintSet.TOP);
            constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_InCircle, ConstraintSet.START, R.id.dashboard_ImageView_PowerLevel_OutCircle, ConstraintSet.START);
            constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_InCircle, ConstraintSet.END, R.id.dashboard_ImageView_PowerLevel_OutCircle, ConstraintSet.END);
            constraintSet.connect(R.id.dashboard_ImageView_PowerLevel_InCircle, ConstraintSet.BOTTOM, R.id.dashboard_ImageView_PowerLevel_OutCircle, ConstraintSet.BOTTOM);
            constraintSet.applyTo(constraintLayout);
            powerInnerCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Records the booster's measured height and stroke width for the circle listeners; the cast
     * drops any fraction of the stroke width, so 12.7 becomes 12.
     */
    private final class BoosterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public final void onGlobalLayout() {
            boosterHeight = boosterProgress.getHeight();
            boosterStrokeWidth = (int) boosterProgress.getStrokeWidth();
            boosterProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Removes itself first so the calls below cannot run it again, then passes batteryDots its own
     * measured height and reapplies the current day flag and battery level.
     */
    private final class BatteryDotsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public final void onGlobalLayout() {
            batteryDots.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            batteryDots.setHeight(batteryDots.getHeight());
            batteryDots.setIsDay(isDay);
            batteryDots.setBatteryLevel(batteryLevelIn10);
        }
    }
}
