/*
 * Builds the rider profile screen entirely in code: a scroll view holding three collapsible
 * sections (system versions, riding figures per mode, charge counts), each a header icon and title
 * over an indented block of label and value rows. Every label and value is a TextLayoutView whose
 * layout comes from one shared TextLayoutBuilder, so each use sets the text right before calling
 * build. While the fragment is resumed, a ProfilePresenter is asked for each section, and the
 * value views change only through the three ProfileView setters, which take enum constant names as
 * categories. A task repeating every ten seconds picks day or night colors from the clock and
 * rebuilds the labels. A click on any header changes which single section is expanded.
 */
package com.solsabex.dynamo.profile;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.facebook.fbui.textlayoutbuilder.util.LayoutMeasureUtil;
import com.solsabex.dynamo.R;
import com.solsabex.dynamo.presenter.ProfileContract;
import com.solsabex.dynamo.presenter.ProfilePresenter;
import com.solsabex.dynamo.ui.TextLayoutView;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.dynamo.utils.DaylightTimeUtils;
import com.solsabex.dynamo.utils.ViewAnimations;

import java.util.Calendar;

/**
 * Implements ProfileView so the presenter can fill the value views, and View.OnClickListener for
 * the six header views. The fragment owns the Handler task and the presenter and lets go of them
 * at the end of the view's life (onDestroyView) and of each resume (onPause).
 */
public final class ProfileFragment extends Fragment implements View.OnClickListener, ProfileView
{
    /*==============================================================================================
    ENUMERATED DATA TYPES
    ==============================================================================================*/

    enum ModeSelection
    {
        /**
         * No section expanded. This is the state onCreateView starts with, and the one reached by
         * tapping the open section's header again.
         */
        None,
        /**
         * System, Riding and Energy each stand for one collapsible section. Their name() strings
         * are also what onResume and applyDayNightMode pass to presenter.handleStage.
         */
        System,
        Riding,
        Energy
    }

    /**
     * Categories parsed by setChargeInfo with valueOf. Only ChargeTimes and FullChargeTimes have a
     * view, so BatterySpec and BatteryAging are accepted and then ignored by the default branch.
     */
    enum ChargeStat
    {
        ChargeTimes,
        FullChargeTimes,
        BatterySpec,
        BatteryAging,
    }

    /**
     * Categories for setTripInfo: a distance and time pair for each of the three mode blocks.
     * Performance pairs sit under the mode 1 label, City pairs under mode 2, and Off pairs under
     * the off label.
     */
    enum TripStat
    {
        PerformanceDistance,
        PerformanceTime,
        CityDistance,
        CityTime,
        OffDistance,
        OffTime,
    }

    /**
     * Categories for setVersionInfo. ConsoleSW and ConsoleHW have no row in the system block, so
     * values for them reach the default branch and change nothing on screen.
     */
    enum SpecItem
    {
        FrameNo,
        ConsoleSW,
        ConsoleHW,
        DriverSW,
        DriverHW,
        BatterySW,
        BatteryHW,
    }

    /*==============================================================================================
    CLASS FIELDS
    ==============================================================================================*/

    // View ids of the section switches and their titles
    private static final int SwitchSystem = 64;
    /**
     * A section's icon and title share one case group in onClick, so tapping either one toggles
     * the same section. All six values must differ, since Java rejects duplicate case labels. They
     * are given to views built in code through setId, not taken from R.id.
     */
    private static final int SwitchSystemText = 4605;
    private static final int SwitchRiding = 289;
    private static final int SwitchRidingText = 6842;
    private static final int SwitchEnergy = 9183;
    private static final int SwitchEnergyText = 5256;

    /**
     * Written only by refreshTask and read only by applyDayNightMode. It starts as true, but the
     * first run of the task recomputes it from the clock before any colors are applied.
     */
    private boolean isDaytime = true;

    /**
     * Label views hold fixed text from string resources. They are built once in onCreateView and
     * rebuilt only in applyDayNightMode, with the builder's current color.
     */
    private TextLayoutView modeOneLabel;
    private TextLayoutView frameNoLabel;
    private TextLayoutView driverSwLabel;
    private TextLayoutView driverHwLabel;
    private TextLayoutView batterySwLabel;
    private TextLayoutView batteryHwLabel;
    private TextLayoutView ridingDistanceLabel;
    private TextLayoutView ridingTimeLabel;
    private TextLayoutView cityModeLabel;
    private TextLayoutView cityDistanceLabel;
    private TextLayoutView cityTimeLabel;
    private TextLayoutView offModeLabel;
    private TextLayoutView offDistanceLabel;
    private TextLayoutView offTimeLabel;
    private TextLayoutView chargeTimesLabel;
    private TextLayoutView fullChargeLabel;

    /**
     * Value views start with the placeholder layout and later change only through setVersionInfo,
     * setTripInfo and setChargeInfo.
     */
    private TextLayoutView frameNoValue;
    private TextLayoutView driverSwValue;
    private TextLayoutView driverHwValue;
    private TextLayoutView batterySwValue;
    private TextLayoutView batteryHwValue;
    private TextLayoutView performanceDistanceValue;
    private TextLayoutView performanceTimeValue;
    private TextLayoutView cityDistanceValue;
    private TextLayoutView cityTimeValue;
    private TextLayoutView offDistanceValue;
    private TextLayoutView offTimeValue;
    private TextLayoutView chargeTimesValue;
    private TextLayoutView fullChargeValue;

    /**
     * The section that is currently expanded. At most one is open at a time, and each build of the
     * view resets this to None.
     */
    private ModeSelection selectedMode;

    /**
     * Package-private so pre-draw listener classes in this package can assign them.
     * EnergyDetailsPreDrawListener sets energyAnimator on the first pre-draw of energyDetails, so
     * until then it is null when onClick passes it on.
     */
    ValueAnimator systemAnimator;
    ValueAnimator ridingAnimator;
    ValueAnimator energyAnimator;

    /**
     * One builder shared by every text view in the fragment. Its text and color are kept as state:
     * each build must be preceded by setText, and a color change reaches only the layouts built
     * after it.
     */
    private TextLayoutBuilder textStyler;
    /**
     * Non-null only between onResume and onPause. applyDayNightMode checks for null because
     * refreshTask keeps running while the fragment is paused.
     */
    private ProfileContract presenter;
    /**
     * Pixel spacing taken from AppUtils.dipToPx(8). It is used for section margins, gaps between
     * rows and the indent of the detail blocks.
     */
    private int margin;
    private int textSize;
    /**
     * A single space shown in every value until data arrives, and used in place of an empty
     * display string.
     */
    private String placeholder;

    /**
     * scrollView is the root returned by onCreateView and carries the day or night background.
     * contentLayout stacks the three sections, and innerLayout is the system section.
     */
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private LinearLayout innerLayout;
    /**
     * The collapsible block of each section. These are package-private so pre-draw listeners can
     * reach them, as EnergyDetailsPreDrawListener does when it reads and hides energyDetails.
     */
    LinearLayout systemDetails;
    private LinearLayout ridingSection;
    LinearLayout ridingDetails;
    private LinearLayout energySection;
    LinearLayout energyDetails;

    /**
     * Each icon shows ic_btn_on while its section is collapsed and ic_btn_off while it is
     * expanded; onClick sets them that way.
     */
    private ImageView systemIcon;
    private ImageView ridingIcon;
    private ImageView energyIcon;

    /**
     * Created along with the fragment, so it is bound to the looper of the thread that constructs
     * it. refreshTask reposts itself on this handler.
     */
    private Handler handler = new Handler();

    // Re-evaluates day or night every 10 seconds and restyles the texts accordingly
    private Runnable refreshTask = new Runnable()
    {
        @Override
        public final void run()
        {
            // The current local hour, 0 to 23.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // The base day window runs from 06:00 to 16:59. At 18:00 the hour is 18, so this line
            // gives night; when daylight time is in effect the check below widens the window to
            // 06:00–18:59, and 18 becomes day. An hour of 5 is night in both cases.
            isDaytime = hour >= 6 && hour < 17;
            if (DaylightTimeUtils.isDaylightTimeNow())
            {
                // Replaces the first result rather than adding to it: the wider window is computed
                // again from the hour alone.
                isDaytime = hour >= 6 && hour < 19;
            }
            Log.d("ProfileView", "run: " + isDaytime);
            // Styling runs before the next run is scheduled, so the first pass happens as soon as
            // the posted task first runs after the view is built.
            applyDayNightMode();
            // Reposts itself every 10000 ms until onDestroyView removes it. Without that removal
            // it would keep restyling the views of a layout that is gone.
            handler.postDelayed(this, 10000L);
        }
    };

    /*===================================================================================CALLBACKS==*/

    @Override
    public final void onAttach(Context context)
    {
        // Lifecycle hooks other than onCreateView, onResume, onPause and onDestroyView only log
        // under the tag ProfileView and call through to the superclass.
        Log.d("ProfileView", "onAttach: ");
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        Log.d("ProfileView", "onCreate: ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the whole tree in code each time the view is created, so every view field is
        // replaced when the view is recreated. Order matters: each row takes its height from
        // textStyler as it stands when that row is added.
        Log.d("ProfileView", "onCreateView: ");

        margin = (int) AppUtils.dipToPx(8);
        // The pixel size given to textStyler, so every label and value shares one text size.
        textSize = (int) AppUtils.getDefaultTextSizePx();

        placeholder = " ";

        // Reset to None so a rebuilt view starts with every section collapsed, which matches the
        // icons, all given ic_btn_on below.
        selectedMode = ModeSelection.None;

        // The builder starts with black text; the first run of refreshTask replaces that color.
        Typeface typeface = ResourcesCompat.getFont(getActivity(), R.font.arial_normal);
        textStyler = new TextLayoutBuilder()
                .setTypeface(typeface)
                .setTextColor(Color.BLACK)
                .setTextSize(textSize);

        scrollView = new ScrollView(getActivity());
        // fillViewport stretches contentLayout to the viewport's height when the content is
        // shorter than the screen.
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentLayout = new LinearLayout(getActivity());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(margin, margin, margin, margin);
        contentLayout.setLayoutParams(contentParams);
        scrollView.addView(contentLayout);

        // The system section lives inside innerLayout, while the riding and energy sections are
        // added straight to contentLayout further down. All three get a margin on every side.
        innerLayout = new LinearLayout(getActivity());
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerParams.setMargins(margin, margin, margin, margin);
        innerLayout.setLayoutParams(innerParams);
        contentLayout.addView(innerLayout);

        LinearLayout systemHead = new LinearLayout(getActivity());
        systemHead.setOrientation(LinearLayout.HORIZONTAL);
        systemHead.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        innerLayout.addView(systemHead);

        systemIcon = new ImageView(getActivity());
        // Set in code so onClick can tell the header views apart. The icon and the title both get
        // this fragment as their click listener.
        systemIcon.setId(SwitchSystem);
        systemIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_on));
        systemIcon.setOnClickListener(this);
        systemIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) systemIcon.getLayoutParams()).gravity = Gravity.CENTER;
        systemHead.addView(systemIcon);

        TextView systemText = new TextView(getActivity());
        systemText.setId(SwitchSystemText);
        systemText.setText(R.string.profile_system);
        TextViewCompat.setTextAppearance(systemText, R.style.TextAppearance_AppCompat_Medium);
        systemText.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.arial_normal_italic));
        systemText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        systemText.setOnClickListener(this);
        systemText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) systemText.getLayoutParams()).setMargins(margin, 0, 0, 0);
        systemHead.addView(systemText);

        systemDetails = new LinearLayout(getActivity());
        systemDetails.setOrientation(LinearLayout.VERTICAL);
        systemDetails.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Indents the rows so they start under the title text. The icon uses WRAP_CONTENT, so it
        // is as wide as its drawable, and the title has a left margin of margin. For example, with
        // a 48 px drawable and a 16 px margin, the rows start 64 px in.
        int systemIndent = systemIcon.getDrawable().getIntrinsicWidth() + margin;
        ((LinearLayout.LayoutParams) systemDetails.getLayoutParams()).setMargins(systemIndent, margin, 0, 0);
        innerLayout.addView(systemDetails);
        // Registered before the rows are added, but a pre-draw callback only comes after layout,
        // so the block is measured with all its rows in it. EnergyDetailsPreDrawListener shows
        // what such a listener does for energyDetails: it removes itself, hides the block, and
        // builds energyAnimator from 0 to the measured height.
        systemDetails.getViewTreeObserver().addOnPreDrawListener(new SystemDetailsPreDrawListener(this));

        LinearLayout firstRow = new LinearLayout(getActivity());
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        systemDetails.addView(firstRow);

        // Text must be set before every build, because the builder still holds whatever text the
        // previous view used.
        textStyler.setText(getString(R.string.profile_frame_no));

        frameNoLabel = new TextLayoutView(getActivity());
        frameNoLabel.setLayout(textStyler.build());
        // The height is fixed here to the pixel height of the built layout. Both builds give the
        // same height because nothing on the builder changes between them. Later calls to
        // setLayout leave these layout params alone.
        frameNoLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) frameNoLabel.getLayoutParams()).weight = 1f;
        firstRow.addView(frameNoLabel);

        // Value views take their height from the one-space placeholder layout.
        textStyler.setText(placeholder);

        frameNoValue = new TextLayoutView(getActivity());
        frameNoValue.setLayout(textStyler.build());
        frameNoValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) frameNoValue.getLayoutParams()).weight = 1f;
        firstRow.addView(frameNoValue);

        // Rows after the first get a top margin of margin; the first row sits right under the
        // block's own top margin.
        LinearLayout secondRow = new LinearLayout(getActivity());
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) secondRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        systemDetails.addView(secondRow);

        textStyler.setText(getString(R.string.profile_driver_sw));

        driverSwLabel = new TextLayoutView(getActivity());
        driverSwLabel.setLayout(textStyler.build());
        driverSwLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) driverSwLabel.getLayoutParams()).weight = 1f;
        secondRow.addView(driverSwLabel);

        textStyler.setText(placeholder);

        driverSwValue = new TextLayoutView(getActivity());
        driverSwValue.setLayout(textStyler.build());
        driverSwValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) driverSwValue.getLayoutParams()).weight = 1f;
        secondRow.addView(driverSwValue);

        LinearLayout thirdRow = new LinearLayout(getActivity());
        thirdRow.setOrientation(LinearLayout.HORIZONTAL);
        thirdRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) thirdRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        systemDetails.addView(thirdRow);

        textStyler.setText(getString(R.string.profile_driver_hw));

        driverHwLabel = new TextLayoutView(getActivity());
        driverHwLabel.setLayout(textStyler.build());
        driverHwLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) driverHwLabel.getLayoutParams()).weight = 1f;
        thirdRow.addView(driverHwLabel);

        textStyler.setText(placeholder);

        driverHwValue = new TextLayoutView(getActivity());
        driverHwValue.setLayout(textStyler.build());
        driverHwValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) driverHwValue.getLayoutParams()).weight = 1f;
        thirdRow.addView(driverHwValue);

        LinearLayout fourthRow = new LinearLayout(getActivity());
        fourthRow.setOrientation(LinearLayout.HORIZONTAL);
        fourthRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) fourthRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        systemDetails.addView(fourthRow);

        textStyler.setText(getString(R.string.profile_battery_sw));

        batterySwLabel = new TextLayoutView(getActivity());
        batterySwLabel.setLayout(textStyler.build());
        batterySwLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) batterySwLabel.getLayoutParams()).weight = 1f;
        fourthRow.addView(batterySwLabel);

        textStyler.setText(placeholder);

        batterySwValue = new TextLayoutView(getActivity());
        batterySwValue.setLayout(textStyler.build());
        batterySwValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) batterySwValue.getLayoutParams()).weight = 1f;
        fourthRow.addView(batterySwValue);

        LinearLayout fifthRow = new LinearLayout(getActivity());
        fifthRow.setOrientation(LinearLayout.HORIZONTAL);
        fifthRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) fifthRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        systemDetails.addView(fifthRow);

        textStyler.setText(getString(R.string.profile_battery_hw));

        batteryHwLabel = new TextLayoutView(getActivity());
        batteryHwLabel.setLayout(textStyler.build());
        batteryHwLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) batteryHwLabel.getLayoutParams()).weight = 1f;
        fifthRow.addView(batteryHwLabel);

        textStyler.setText(placeholder);

        batteryHwValue = new TextLayoutView(getActivity());
        batteryHwValue.setLayout(textStyler.build());
        batteryHwValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) batteryHwValue.getLayoutParams()).weight = 1f;
        fifthRow.addView(batteryHwValue);

        // A separator 1 dp tall, added to innerLayout rather than to systemDetails, so it stays
        // visible when the block collapses.
        View driverBorder = new View(getActivity());
        driverBorder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSeparatorLine));
        driverBorder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dipToPx(1)));
        ((LinearLayout.LayoutParams) driverBorder.getLayoutParams()).setMargins(0, margin, 0, 0);
        innerLayout.addView(driverBorder);

        // The riding section follows the same pattern as the system section: a header, an indented
        // block of details, then a separator.
        ridingSection = new LinearLayout(getActivity());
        ridingSection.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ridingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ridingParams.setMargins(margin, margin, margin, margin);
        ridingSection.setLayoutParams(ridingParams);
        contentLayout.addView(ridingSection);

        LinearLayout ridingHead = new LinearLayout(getActivity());
        ridingHead.setOrientation(LinearLayout.HORIZONTAL);
        ridingHead.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ridingSection.addView(ridingHead);

        ridingIcon = new ImageView(getActivity());
        ridingIcon.setId(SwitchRiding);
        ridingIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_on));
        ridingIcon.setOnClickListener(this);
        ridingIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) ridingIcon.getLayoutParams()).gravity = Gravity.CENTER;
        ridingHead.addView(ridingIcon);

        TextView ridingText = new TextView(getActivity());
        ridingText.setId(SwitchRidingText);
        ridingText.setText(R.string.profile_riding);
        TextViewCompat.setTextAppearance(ridingText, R.style.TextAppearance_AppCompat_Medium);
        ridingText.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.arial_normal_italic));
        ridingText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        ridingText.setOnClickListener(this);
        ridingText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) ridingText.getLayoutParams()).setMargins(margin, 0, 0, 0);
        ridingHead.addView(ridingText);

        // The same indent rule as the system block, based on the width of ridingIcon's drawable.
        ridingDetails = new LinearLayout(getActivity());
        ridingDetails.setOrientation(LinearLayout.VERTICAL);
        ridingDetails.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int ridingIndent = ridingIcon.getDrawable().getIntrinsicWidth() + margin;
        ((LinearLayout.LayoutParams) ridingDetails.getLayoutParams()).setMargins(ridingIndent, margin, 0, 0);
        ridingSection.addView(ridingDetails);
        // Registered on ridingDetails in the same way as the system block; ridingAnimator is what
        // onClick hands to showAndAnimate for this block.
        ridingDetails.getViewTreeObserver().addOnPreDrawListener(new RidingDetailsPreDrawListener(this));

        // Mode labels span the full width with no weight. The distance and time rows beneath each
        // one belong to that mode.
        textStyler.setText(getString(R.string.profile_mode_1));

        modeOneLabel = new TextLayoutView(getActivity());
        modeOneLabel.setLayout(textStyler.build());
        modeOneLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ridingDetails.addView(modeOneLabel);

        LinearLayout ridingFirstRow = new LinearLayout(getActivity());
        ridingFirstRow.setOrientation(LinearLayout.HORIZONTAL);
        ridingFirstRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) ridingFirstRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        ridingDetails.addView(ridingFirstRow);

        textStyler.setText(getString(R.string.profile_riding_trip_distance));

        ridingDistanceLabel = new TextLayoutView(getActivity());
        ridingDistanceLabel.setLayout(textStyler.build());
        ridingDistanceLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) ridingDistanceLabel.getLayoutParams()).weight = 1f;
        ridingFirstRow.addView(ridingDistanceLabel);

        textStyler.setText(placeholder);

        // Receives TripStat.PerformanceDistance, which is the mode 1 distance.
        performanceDistanceValue = new TextLayoutView(getActivity());
        performanceDistanceValue.setLayout(textStyler.build());
        performanceDistanceValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) performanceDistanceValue.getLayoutParams()).weight = 1f;
        ridingFirstRow.addView(performanceDistanceValue);

        LinearLayout ridingSecondRow = new LinearLayout(getActivity());
        ridingSecondRow.setOrientation(LinearLayout.HORIZONTAL);
        ridingSecondRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) ridingSecondRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        ridingDetails.addView(ridingSecondRow);

        textStyler.setText(getString(R.string.profile_riding_trip_time));

        ridingTimeLabel = new TextLayoutView(getActivity());
        ridingTimeLabel.setLayout(textStyler.build());
        ridingTimeLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) ridingTimeLabel.getLayoutParams()).weight = 1f;
        ridingSecondRow.addView(ridingTimeLabel);

        textStyler.setText(placeholder);

        // Receives TripStat.PerformanceTime.
        performanceTimeValue = new TextLayoutView(getActivity());
        performanceTimeValue.setLayout(textStyler.build());
        performanceTimeValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) performanceTimeValue.getLayoutParams()).weight = 1f;
        ridingSecondRow.addView(performanceTimeValue);

        textStyler.setText(getString(R.string.profile_mode_2));

        cityModeLabel = new TextLayoutView(getActivity());
        cityModeLabel.setLayout(textStyler.build());
        // Mode labels after the first get a top margin that separates one mode block from the
        // next.
        cityModeLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) cityModeLabel.getLayoutParams()).setMargins(0, margin, 0, 0);
        ridingDetails.addView(cityModeLabel);

        LinearLayout ridingThirdRow = new LinearLayout(getActivity());
        ridingThirdRow.setOrientation(LinearLayout.HORIZONTAL);
        ridingThirdRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) ridingThirdRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        ridingDetails.addView(ridingThirdRow);

        textStyler.setText(getString(R.string.profile_riding_trip_distance));

        cityDistanceLabel = new TextLayoutView(getActivity());
        cityDistanceLabel.setLayout(textStyler.build());
        cityDistanceLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) cityDistanceLabel.getLayoutParams()).weight = 1f;
        ridingThirdRow.addView(cityDistanceLabel);

        textStyler.setText(placeholder);

        // Receives TripStat.CityDistance; the label in its row uses the same distance string as
        // the mode 1 row.
        cityDistanceValue = new TextLayoutView(getActivity());
        cityDistanceValue.setLayout(textStyler.build());
        cityDistanceValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) cityDistanceValue.getLayoutParams()).weight = 1f;
        ridingThirdRow.addView(cityDistanceValue);

        LinearLayout ridingFourthRow = new LinearLayout(getActivity());
        ridingFourthRow.setOrientation(LinearLayout.HORIZONTAL);
        ridingFourthRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) ridingFourthRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        ridingDetails.addView(ridingFourthRow);

        textStyler.setText(getString(R.string.profile_riding_trip_time));

        cityTimeLabel = new TextLayoutView(getActivity());
        cityTimeLabel.setLayout(textStyler.build());
        cityTimeLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) cityTimeLabel.getLayoutParams()).weight = 1f;
        ridingFourthRow.addView(cityTimeLabel);

        textStyler.setText(placeholder);

        cityTimeValue = new TextLayoutView(getActivity());
        cityTimeValue.setLayout(textStyler.build());
        cityTimeValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) cityTimeValue.getLayoutParams()).weight = 1f;
        ridingFourthRow.addView(cityTimeValue);

        textStyler.setText(getString(R.string.profile_mode_off));

        // The third mode block; its values come from TripStat.OffDistance and OffTime.
        offModeLabel = new TextLayoutView(getActivity());
        offModeLabel.setLayout(textStyler.build());
        offModeLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) offModeLabel.getLayoutParams()).setMargins(0, margin, 0, 0);
        ridingDetails.addView(offModeLabel);

        LinearLayout ridingFifthRow = new LinearLayout(getActivity());
        ridingFifthRow.setOrientation(LinearLayout.HORIZONTAL);
        ridingFifthRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) ridingFifthRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        ridingDetails.addView(ridingFifthRow);

        textStyler.setText(getString(R.string.profile_riding_trip_distance));

        offDistanceLabel = new TextLayoutView(getActivity());
        offDistanceLabel.setLayout(textStyler.build());
        offDistanceLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) offDistanceLabel.getLayoutParams()).weight = 1f;
        ridingFifthRow.addView(offDistanceLabel);

        textStyler.setText(placeholder);

        offDistanceValue = new TextLayoutView(getActivity());
        offDistanceValue.setLayout(textStyler.build());
        offDistanceValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) offDistanceValue.getLayoutParams()).weight = 1f;
        ridingFifthRow.addView(offDistanceValue);

        LinearLayout ridingSixthRow = new LinearLayout(getActivity());
        ridingSixthRow.setOrientation(LinearLayout.HORIZONTAL);
        ridingSixthRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) ridingSixthRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        ridingDetails.addView(ridingSixthRow);

        textStyler.setText(getString(R.string.profile_riding_trip_time));

        offTimeLabel = new TextLayoutView(getActivity());
        offTimeLabel.setLayout(textStyler.build());
        offTimeLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) offTimeLabel.getLayoutParams()).weight = 1f;
        ridingSixthRow.addView(offTimeLabel);

        textStyler.setText(placeholder);

        offTimeValue = new TextLayoutView(getActivity());
        offTimeValue.setLayout(textStyler.build());
        offTimeValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) offTimeValue.getLayoutParams()).weight = 1f;
        ridingSixthRow.addView(offTimeValue);

        View ridingBorder = new View(getActivity());
        ridingBorder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSeparatorLine));
        ridingBorder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dipToPx(1)));
        ((LinearLayout.LayoutParams) ridingBorder.getLayoutParams()).setMargins(0, margin, 0, 0);
        // Added to ridingSection after ridingDetails, so it remains the section's bottom line when
        // the details collapse.
        ridingSection.addView(ridingBorder);

        // The energy section, last of the three, holds only two rows, for charge counts.
        energySection = new LinearLayout(getActivity());
        energySection.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams energyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        energyParams.setMargins(margin, margin, margin, margin);
        energySection.setLayoutParams(energyParams);
        contentLayout.addView(energySection);

        LinearLayout energyHead = new LinearLayout(getActivity());
        energyHead.setOrientation(LinearLayout.HORIZONTAL);
        energyHead.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        energySection.addView(energyHead);

        energyIcon = new ImageView(getActivity());
        energyIcon.setId(SwitchEnergy);
        energyIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_on));
        energyIcon.setOnClickListener(this);
        energyIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) energyIcon.getLayoutParams()).gravity = Gravity.CENTER;
        energyHead.addView(energyIcon);

        TextView energyText = new TextView(getActivity());
        energyText.setId(SwitchEnergyText);
        energyText.setText(R.string.profile_energy);
        TextViewCompat.setTextAppearance(energyText, R.style.TextAppearance_AppCompat_Medium);
        energyText.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.arial_normal_italic));
        energyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        energyText.setOnClickListener(this);
        energyText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) energyText.getLayoutParams()).setMargins(margin, 0, 0, 0);
        energyHead.addView(energyText);

        energyDetails = new LinearLayout(getActivity());
        energyDetails.setOrientation(LinearLayout.VERTICAL);
        energyDetails.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int energyIndent = energyIcon.getDrawable().getIntrinsicWidth() + margin;
        ((LinearLayout.LayoutParams) energyDetails.getLayoutParams()).setMargins(energyIndent, margin, 0, 0);
        energySection.addView(energyDetails);
        // EnergyDetailsPreDrawListener hides this block on its first pre-draw. Until that has
        // happened, energyAnimator is null.
        energyDetails.getViewTreeObserver().addOnPreDrawListener(new EnergyDetailsPreDrawListener(this));

        LinearLayout energyFirstRow = new LinearLayout(getActivity());
        energyFirstRow.setOrientation(LinearLayout.HORIZONTAL);
        energyFirstRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        energyDetails.addView(energyFirstRow);

        textStyler.setText(getString(R.string.profile_charge_times));

        chargeTimesLabel = new TextLayoutView(getActivity());
        chargeTimesLabel.setLayout(textStyler.build());
        chargeTimesLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) chargeTimesLabel.getLayoutParams()).weight = 1f;
        energyFirstRow.addView(chargeTimesLabel);

        textStyler.setText(placeholder);

        // Receives ChargeStat.ChargeTimes.
        chargeTimesValue = new TextLayoutView(getActivity());
        chargeTimesValue.setLayout(textStyler.build());
        chargeTimesValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) chargeTimesValue.getLayoutParams()).weight = 1f;
        energyFirstRow.addView(chargeTimesValue);

        LinearLayout energySecondRow = new LinearLayout(getActivity());
        energySecondRow.setOrientation(LinearLayout.HORIZONTAL);
        energySecondRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) energySecondRow.getLayoutParams()).setMargins(0, margin, 0, 0);
        energyDetails.addView(energySecondRow);

        textStyler.setText(getString(R.string.profile_full_charge_times));

        fullChargeLabel = new TextLayoutView(getActivity());
        fullChargeLabel.setLayout(textStyler.build());
        fullChargeLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) fullChargeLabel.getLayoutParams()).weight = 1f;
        energySecondRow.addView(fullChargeLabel);

        textStyler.setText(placeholder);

        // Receives ChargeStat.FullChargeTimes.
        fullChargeValue = new TextLayoutView(getActivity());
        fullChargeValue.setLayout(textStyler.build());
        fullChargeValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutMeasureUtil.getHeight(textStyler.build())));
        ((LinearLayout.LayoutParams) fullChargeValue.getLayoutParams()).weight = 1f;
        energySecondRow.addView(fullChargeValue);

        View energyBorder = new View(getActivity());
        energyBorder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSeparatorLine));
        energyBorder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dipToPx(1)));
        ((LinearLayout.LayoutParams) energyBorder.getLayoutParams()).setMargins(0, margin, 0, 0);
        energySection.addView(energyBorder);

        // Posted rather than run at once, so the first day or night pass happens after this method
        // returns. The task touches scrollView and every label, and all of them are set by this
        // point.
        handler.post(refreshTask);

        return scrollView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        Log.d("ProfileView", "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onStart()
    {
        Log.d("ProfileView", "onStart: ");
        super.onStart();
    }

    @Override
    public final void onResume()
    {
        Log.d("ProfileView", "onResume: ");
        super.onResume();

        // A new presenter is made on each resume. The detach and null in onPause mean at most one
        // presenter is attached at a time.
        presenter = new ProfilePresenter(this);

        // Asks for all three sections whatever is expanded, so collapsed blocks are filled as
        // well.
        presenter.handleStage(ModeSelection.System.name());
        presenter.handleStage(ModeSelection.Riding.name());
        presenter.handleStage(ModeSelection.Energy.name());
    }

    @Override
    public final void onPause()
    {
        Log.d("ProfileView", "onPause: ");
        super.onPause();

        // Relies on onResume having set the presenter. Detaching here stops updates while the
        // fragment is not in the foreground.
        presenter.detach();
        presenter = null;
    }

    @Override
    public final void onStop()
    {
        Log.d("ProfileView", "onStop: ");
        super.onStop();
    }

    @Override
    public final void onDestroyView()
    {
        Log.d("ProfileView", "onDestroyView: ");
        super.onDestroyView();

        // Stops the repeating task together with the view it styles; the next onCreateView posts
        // it again.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public final void onDestroy()
    {
        Log.d("ProfileView", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public final void onDetach()
    {
        Log.d("ProfileView", "onDetach: ");
        super.onDetach();
    }

    @Override
    public final void onClick(View v)
    {
        // Toggles the section: tapping the open section's icon or title closes it (None), and
        // tapping another section opens that one. For example, with Riding open, tapping the
        // energy title sets Energy.
        switch (v.getId())
        {
            case SwitchSystem:
            case SwitchSystemText:
                selectedMode = selectedMode != ModeSelection.System ? ModeSelection.System : ModeSelection.None;
                break;
            case SwitchRiding:
            case SwitchRidingText:
                selectedMode = selectedMode != ModeSelection.Riding ? ModeSelection.Riding : ModeSelection.None;
                break;
            case SwitchEnergy:
            case SwitchEnergyText:
                selectedMode = selectedMode != ModeSelection.Energy ? ModeSelection.Energy : ModeSelection.None;
                break;
            default:
                break;
        }

        // Every section is first collapsed and reset to ic_btn_on, so the switch below leaves at
        // most one section open.
        systemIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_on));
        ViewAnimations.collapse(systemDetails);

        ridingIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_on));
        ViewAnimations.collapse(ridingDetails);

        energyIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_on));
        ViewAnimations.collapse(energyDetails);

        // With None, all three sections stay collapsed and every icon shows ic_btn_on.
        switch (selectedMode)
        {
            case System:
                systemIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_off));
                // Only the section being opened gets ic_btn_off, together with the animator its
                // pre-draw listener stored.
                ViewAnimations.showAndAnimate(systemDetails, systemAnimator);
                break;
            case Riding:
                ridingIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_off));
                ViewAnimations.showAndAnimate(ridingDetails, ridingAnimator);
                break;
            case Energy:
                energyIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_btn_off));
                ViewAnimations.showAndAnimate(energyDetails, energyAnimator);
                break;
            default:
                break;
        }
    }

    @Override
    public final void setVersionInfo(String category, String display)
    {
        // The category must match a SpecItem constant name exactly, since valueOf throws
        // IllegalArgumentException for any other string. A null display throws on isEmpty. An
        // empty display becomes the placeholder.
        String headString = display.isEmpty() ? placeholder : display;

        // The builder's current color is used, so the value matches whatever day or night mode was
        // applied last.
        textStyler.setText(headString);

        switch (SpecItem.valueOf(category))
        {
            case FrameNo:
                frameNoValue.setLayout(textStyler.build());

                // invalidate schedules a redraw with the new layout; the view keeps the size set
                // in onCreateView.
                frameNoValue.invalidate();
                break;
            case DriverSW:
                driverSwValue.setLayout(textStyler.build());

                driverSwValue.invalidate();
                break;
            case DriverHW:
                driverHwValue.setLayout(textStyler.build());

                driverHwValue.invalidate();
                break;
            case BatterySW:
                batterySwValue.setLayout(textStyler.build());

                batterySwValue.invalidate();
                break;
            case BatteryHW:
                batteryHwValue.setLayout(textStyler.build());

                batteryHwValue.invalidate();
                break;
            default:
                break;
        }
    }

    @Override
    public final void setTripInfo(String category, String display)
    {
        // The same empty-text fallback as setVersionInfo, so a cleared figure still shows the
        // one-space layout.
        String headString = display.isEmpty() ? placeholder : display;

        textStyler.setText(headString);

        // Every TripStat constant has a value view, so for any name that valueOf accepts, the
        // default branch is never taken.
        switch (TripStat.valueOf(category))
        {
            case PerformanceDistance:
                performanceDistanceValue.setLayout(textStyler.build());

                performanceDistanceValue.invalidate();
                break;
            case PerformanceTime:
                performanceTimeValue.setLayout(textStyler.build());

                performanceTimeValue.invalidate();
                break;
            case CityDistance:
                cityDistanceValue.setLayout(textStyler.build());

                cityDistanceValue.invalidate();
                break;
            case CityTime:
                cityTimeValue.setLayout(textStyler.build());

                cityTimeValue.invalidate();
                break;
            case OffDistance:
                offDistanceValue.setLayout(textStyler.build());

                offDistanceValue.invalidate();
                break;
            case OffTime:
                offTimeValue.setLayout(textStyler.build());

                offTimeValue.invalidate();
                break;
            default:
                break;
        }
    }

    @Override
    public final void setChargeInfo(String category, String display)
    {
        String headString = display.isEmpty() ? placeholder : display;

        textStyler.setText(headString);

        // BatterySpec and BatteryAging parse without error but have no view, so they end in the
        // default branch.
        switch (ChargeStat.valueOf(category))
        {
            case ChargeTimes:
                chargeTimesValue.setLayout(textStyler.build());
                chargeTimesValue.invalidate();
                break;
            case FullChargeTimes:
                fullChargeValue.setLayout(textStyler.build());

                fullChargeValue.invalidate();
                break;
            default:
                break;
        }
    }

    /*==============================================================================================
    CLASS METHODS
    ==============================================================================================*/

    // Switches background and text color between day and night, then re-requests the data
    // and rebuilds every label with the new text color
    private void applyDayNightMode()
    {
        // Day uses the background from AppUtils.getBackgroundColor and colorSpeedDay for text;
        // night uses a black background with white text. Only textStyler's color changes for the
        // text: views that are already built keep their old layouts until they are rebuilt.
        if (isDaytime)
        {
            scrollView.setBackgroundColor(AppUtils.getBackgroundColor());
            textStyler.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSpeedDay));
        }
        else
        {
            scrollView.setBackgroundColor(Color.BLACK);
            textStyler.setTextColor(Color.WHITE);
        }

        // The value views change only through the ProfileView setters, so asking for the stages
        // again is the path by which values can be built anew with the new color. This is skipped
        // while the fragment is paused.
        if (presenter != null)
        {
            presenter.handleStage(ModeSelection.System.name());
            presenter.handleStage(ModeSelection.Riding.name());
            presenter.handleStage(ModeSelection.Energy.name());
        }

        // Labels are rebuilt in the order they were created, each with setText first, since the
        // builder still holds the previous text. Afterwards the builder is left holding the
        // full-charge label text, which any later caller overwrites before building.
        textStyler.setText(getString(R.string.profile_frame_no));
        frameNoLabel.setLayout(textStyler.build());
        frameNoLabel.invalidate();
        textStyler.setText(getString(R.string.profile_driver_sw));
        driverSwLabel.setLayout(textStyler.build());
        driverSwLabel.invalidate();
        textStyler.setText(getString(R.string.profile_driver_hw));
        driverHwLabel.setLayout(textStyler.build());
        driverHwLabel.invalidate();
        textStyler.setText(getString(R.string.profile_battery_sw));
        batterySwLabel.setLayout(textStyler.build());
        batterySwLabel.invalidate();
        textStyler.setText(getString(R.string.profile_battery_hw));
        batteryHwLabel.setLayout(textStyler.build());
        batteryHwLabel.invalidate();
        textStyler.setText(getString(R.string.profile_mode_1));
        modeOneLabel.setLayout(textStyler.build());
        modeOneLabel.invalidate();
        textStyler.setText(getString(R.string.profile_riding_trip_distance));
        ridingDistanceLabel.setLayout(textStyler.build());
        ridingDistanceLabel.invalidate();
        textStyler.setText(getString(R.string.profile_riding_trip_time));
        ridingTimeLabel.setLayout(textStyler.build());
        ridingTimeLabel.invalidate();
        textStyler.setText(getString(R.string.profile_mode_2));
        cityModeLabel.setLayout(textStyler.build());
        cityModeLabel.invalidate();
        textStyler.setText(getString(R.string.profile_riding_trip_distance));
        cityDistanceLabel.setLayout(textStyler.build());
        cityDistanceLabel.invalidate();
        textStyler.setText(getString(R.string.profile_riding_trip_time));
        cityTimeLabel.setLayout(textStyler.build());
        cityTimeLabel.invalidate();
        textStyler.setText(getString(R.string.profile_mode_off));
        offModeLabel.setLayout(textStyler.build());
        offModeLabel.invalidate();
        textStyler.setText(getString(R.string.profile_riding_trip_distance));
        offDistanceLabel.setLayout(textStyler.build());
        offDistanceLabel.invalidate();
        textStyler.setText(getString(R.string.profile_riding_trip_time));
        offTimeLabel.setLayout(textStyler.build());
        offTimeLabel.invalidate();
        textStyler.setText(getString(R.string.profile_charge_times));
        chargeTimesLabel.setLayout(textStyler.build());
        chargeTimesLabel.invalidate();
        textStyler.setText(getString(R.string.profile_full_charge_times));
        fullChargeLabel.setLayout(textStyler.build());
        fullChargeLabel.invalidate();
    }
}
