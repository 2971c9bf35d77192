/*
 * Settings screen for a dashboard. When the view is built it reads the stored language, unit and
 * chosen dashboard sub-info items, mirrors them into spinners and switches, and writes user
 * changes straight back through AppUtils preference calls. Riding mode, weight and bike name go
 * through a presenter that exists only between onStart and onStop, and the SettingView callbacks
 * (showWeight, showSettingMode, showDeviceName, dismissWeightDialog) update the screen. A task on
 * the main-thread handler recolors the screen for day or night every ten seconds until the view is
 * destroyed. Weight and bike name are edited in dialogs held in fields, so only one of each is
 * open at a time.
 */
package com.solsabex.dynamo.setting.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.solsabex.dynamo.FragmentActivity;
import com.solsabex.dynamo.R;
import com.solsabex.dynamo.setting.presenter.SettingPresenter;
import com.solsabex.dynamo.setting.presenter.SettingContract;
import com.solsabex.dynamo.setting.ui.FontSpinnerAdapter;
import com.solsabex.dynamo.ui.InputConfirmListener;
import com.solsabex.dynamo.ui.InputResetListener;
import com.solsabex.dynamo.ui.InputTextWatcher;
import com.solsabex.dynamo.ui.InputValidator;
import com.solsabex.dynamo.ui.InputWeightDialog;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.dynamo.utils.DashboardItem;
import com.solsabex.dynamo.utils.DaylightTimeUtils;
import com.solsabex.dynamo.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as its own click listener for the two mode icons and the weight value, and as the item
 * listener for both spinners. In onCreateView it registers itself as the host activity's
 * callbacks.
 */
public final class SettingFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, FragmentActivity.ActivityCallbacks, SettingView {

  private View rootView;
  private ImageView performanceIcon;
  private ImageView normalIcon;
  private TextView performanceLabel;
  private TextView normalLabel;
  private FontSpinnerAdapter languageAdapter;
  private Spinner languageSpinner;
  private FontSpinnerAdapter unitAdapter;
  private Spinner unitSpinner;
  private TextView weightValue;
  private ConstraintLayout contentLayout;
  /**
   * Null whenever no weight dialog is tracked. onClick opens a new one only while it is null, and
   * dismissWeightDialog or onWeightConfirmed set it back to null.
   */
  private InputWeightDialog weightDialog = null;
  /**
   * Dashboard items currently switched on. subInfoListener keeps the list sorted by enum ordinal
   * and caps it at six entries, and it writes the list to the preference in this order.
   */
  private ArrayList<DashboardItem> selectedSubInfo;
  private String language;
  private String unit;
  private List<CharSequence> languageItems;
  private List<CharSequence> unitItems;
  private ArrayList<String> languageNames;
  AppCompatTextView bikeNameView = null;
  /**
   * Built on the first bike-name tap and reused after that. onPause and each new tap only dismiss
   * it and never discard it.
   */
  AlertDialog bikeNameDialog = null;
  /**
   * Created in onStart and set to null in onStop, so every call on it must happen while the
   * fragment is started.
   */
  SettingContract presenter;

  /**
   * Written only by clockTask; it stays true until the first run.
   */
  private boolean isDaytime = true;

  /**
   * Bound to the looper of the thread that builds the fragment, normally the main thread, so
   * clockTask runs where view changes are allowed.
   */
  private Handler handler = new Handler();

  private Runnable clockTask = new Runnable() {
    @Override
    public void run() {
      // Day runs from 06:00 up to but not including 17:00, or up to 19:00 while daylight saving
      // time is in effect. For example, hour 18 counts as day with daylight saving time and as
      // night without it.
      int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      isDaytime = hour >= 6 && hour < 17; //default detection
      if (DaylightTimeUtils.isDaylightTimeNow()) { // if daylight saving time is on
        isDaytime = hour >= 6 && hour < 19;
      }
      Log.d("SettingView", "run: " + isDaytime);

      // Day palette: the AppUtils background color, colorSpeedDay for the item labels, and
      // colorSubInfoBackground for the bike name, the weight value and both selected spinner
      // texts.
      if (isDaytime) { // day time
        contentLayout.setBackgroundColor(
            AppUtils.getBackgroundColor());
        ((TextView) rootView.findViewById(R.id.setting_TextView_ODO))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedDay));
        ((TextView) rootView.findViewById(R.id.setting_TextView_TripDistance))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedDay));
        ((TextView) rootView.findViewById(R.id.setting_TextView_Range))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedDay));
        ((TextView) rootView.findViewById(R.id.setting_TextView_RPM))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedDay));
        ((TextView) rootView.findViewById(R.id.setting_TextView_Altitude))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedDay));
        ((TextView) rootView.findViewById(R.id.setting_TextView_AvgSpeed))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedDay));
        ((TextView) rootView.findViewById(R.id.setting_TextView_TripMaxSpeed))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedDay));
        ((TextView) rootView.findViewById(R.id.setting_TextView_TripTime))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedDay));
        ((TextView) rootView.findViewById(R.id.setting_TextView_SpeedRecord))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedDay));
        ((TextView) rootView.findViewById(R.id.setting_TextView_RangeRecord))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedDay));
        ((TextView) rootView.findViewById(R.id.setting_TextView_BikeName))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSubInfoBackground));
        ((TextView) rootView.findViewById(R.id.setting_TextView_WeightValue))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSubInfoBackground));
        ((TextView) languageSpinner.getSelectedView())
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSubInfoBackground));
        ((TextView) unitSpinner.getSelectedView())
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSubInfoBackground));
      } else {//night time
        // Night palette: a black background with every listed text in colorSpeedNight.
        contentLayout.setBackgroundColor(
            Color.BLACK);
        ((TextView) rootView.findViewById(R.id.setting_TextView_ODO))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_TripDistance))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_Range))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_RPM))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_Altitude))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_AvgSpeed))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_TripMaxSpeed))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_TripTime))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_SpeedRecord))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_RangeRecord))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_BikeName))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) rootView.findViewById(R.id.setting_TextView_WeightValue))
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) languageSpinner.getSelectedView())
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
        ((TextView) unitSpinner.getSelectedView())
            .setTextColor(ContextCompat.getColor(getActivity(),
                R.color.colorSpeedNight));
      }
      // Reposts itself, so the colors are rechecked every 10 seconds. The chain stops only when
      // onDestroyView removes the callback.
      handler.postDelayed(this, 10000L);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d("SettingView", "onCreateView: ");
    // Not attached to container here, because attachToRoot is false; the fragment manager adds the
    // returned view itself.
    rootView = inflater.inflate(R.layout.fragment_setting, container, false);

    selectedSubInfo = new ArrayList<>();
    languageItems = new ArrayList<>();
    unitItems = new ArrayList<>();
    languageNames = new ArrayList<>();
    language = LanguageUtils.getLanguage(getActivity());
    // This stored string is later matched against "Metric" and "Imperial" to preselect the unit
    // spinner.
    unit = AppUtils.getStringPref(getString(R.string.key_unit));
    languageItems.addAll(Arrays.asList(getResources().
        getStringArray(R.array.language)));
    unitItems.addAll(Arrays.asList(getResources().getStringArray(R.array.unit)));
    // The preference holds DashboardItem names, each followed by ';', as written by
    // subInfoListener. For example, "ODO;RPM;" splits into ODO and RPM, because split drops
    // trailing empty strings.
    String subInfoSetting = AppUtils.getStringPref(getString(R.string.key_sub_info));
    for (String str : subInfoSetting.split(";")) {
      // An empty preference splits into a single empty string, which this check skips. Any other
      // name that is not a DashboardItem makes valueOf throw.
      if (!str.isEmpty()) {
        DashboardItem info = DashboardItem.valueOf(str);
        selectedSubInfo.add(info);
      }
    }
    contentLayout =
        rootView.findViewById(R.id.setting_ConstraintLayout_ContentLayout);
    // languageNames holds only "English", so the indexOf below finds a position only for that
    // name.
    Collections.addAll(languageNames, "English");


    performanceIcon = rootView.findViewById(R.id.setting_ImageView_CityPerformance);
    performanceIcon.setOnClickListener(this);
    normalIcon = rootView.findViewById(R.id.setting_ImageView_CityNormal);
    normalIcon.setOnClickListener(this);

    performanceLabel = rootView.findViewById(R.id.setting_TextView_CityPerformance);
    normalLabel = rootView.findViewById(R.id.setting_TextView_CityNormal);

    weightValue = rootView.findViewById(R.id.setting_TextView_WeightValue);
    // The underline marks the weight as tappable; onClick opens the weight dialog for it.
    weightValue.setPaintFlags(weightValue.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    weightValue.setOnClickListener(this);

    TextView weightUnit = rootView.findViewById(R.id.setting_TextView_WeightUnit);
    // The unit label follows the current unit setting: kg when metric, lb otherwise.
    weightUnit.setText(AppUtils.isMetricUnits() ? R.string.kg : R.string.lb);

    bikeNameView = rootView.findViewById(R.id.setting_TextView_BikeName);
    bikeNameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes the dialog if it is still showing and then shows it again. The dialog is built
        // only when no cached one exists.
        dismissBikeNameDialog();
        if (bikeNameDialog == null) {
          // Create Bike Name dialog
          Activity activity = getActivity();
          InputValidator.InputListener listener = new InputValidator.InputListener() {
            @Override
            public void onTextSubmitted(String input) {
              // A submitted name is shown only if it is non-empty, alphanumeric and within
              // InputValidator's maximum length. Otherwise the previous text stays on screen.
              if (input != null && !input.isEmpty()
                  && InputValidator.isAlphanumeric(input) && InputValidator.isWithinMaxLength(
                  input)) {
                bikeNameView.setText(input);
              }
            }

            @Override
            public void onActionSelected(int action) {
              // On confirm, the presenter receives the text currently in bikeNameView, which is
              // the last name accepted by onTextSubmitted.
              if (action == InputValidator.InputAction.CONFIRM) {
                presenter.setDeviceName(bikeNameView.getText().toString());
              }
            }
          };
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          View dialogView = LayoutInflater.from(activity)
              .inflate(R.layout.dialog_input_bikename, null, false);
          AppCompatEditText nameInput =
              dialogView.findViewById(R.id.edit_user_input);
          ConstraintLayout formatAlert =
              dialogView.findViewById(R.id.layout_alert_characters_format);
          ConstraintLayout oversizeAlert =
              dialogView.findViewById(R.id.layout_alert_characters_oversize);
          // Both alerts start hidden and the confirm button starts disabled. The text watcher
          // below is given all three to update as the user types.
          formatAlert.setVisibility(View.INVISIBLE);
          oversizeAlert.setVisibility(View.INVISIBLE);
          Button confirmButton = dialogView.findViewById(R.id.btn_confirm);
          Button cancelButton = dialogView.findViewById(R.id.btn_cancel);
          confirmButton.setEnabled(false);
          builder.setView(dialogView);
          AlertDialog dialog = builder.create();
          // The confirm and cancel listeners are handed the dialog, the input field and the
          // listener above; cancel also gets the confirm button.
          confirmButton.setOnClickListener(
              new InputConfirmListener(dialog, listener, nameInput));
          cancelButton.setOnClickListener(
              new InputResetListener(dialog, listener, nameInput, confirmButton));
          nameInput.addTextChangedListener(
              new InputTextWatcher(formatAlert, oversizeAlert, confirmButton));
          bikeNameDialog = dialog;
        }
        bikeNameDialog.show();
      }
    });

    // Must run after selectedSubInfo is filled, because each switch's initial state is read from
    // it.
    initSubInfoSwitches();

    languageSpinner = rootView.findViewById(R.id.setting_Spinner_Language);
    languageAdapter = new FontSpinnerAdapter(getActivity(),
        languageItems);
    languageSpinner.setAdapter(languageAdapter);
    int languageIndex = languageNames.indexOf(language);
    languageSpinner.setSelection(languageIndex, true);

    unitSpinner = rootView.findViewById(R.id.setting_Spinner_Unit);
    unitAdapter = new FontSpinnerAdapter(getActivity(),
        unitItems);
    unitSpinner.setAdapter(unitAdapter);

    getActivity().getApplicationContext();
    Locale locale =
        AppUtils.applySavedLocale();
    // Preselects the language from the display name of the applied locale, overriding the
    // indexOf-based selection above. Any other language leaves that earlier selection in place.
    switch (locale.getDisplayLanguage()) {
      case "English": //English
        languageSpinner.setSelection(0, true);
        break;
      case "français": //French
        languageSpinner.setSelection(1, true);
        break;
    }

    // unit must not be null here, since a switch on a null String throws. With none saved yet,
    // Imperial is selected, as AppUtils.isMetricUnits() counts it, so the spinner has its
    // selected view for clockTask.
    switch (unit) {
      case "Metric": // Metric
        unitSpinner.setSelection(0, true);
        break;
      case "Imperial": // Imperial
      default:
        unitSpinner.setSelection(1, true);
        break;
    }

    languageSpinner.setOnItemSelectedListener(this);
    unitSpinner.setOnItemSelectedListener(this);

    // Runs the first day/night check right away; after that the task reschedules itself.
    handler.post(clockTask);

    ((FragmentActivity) getActivity()).activityCallbacks = this;
    // At this point the fragment has registered itself with the host, so the host must be a
    // FragmentActivity or the cast above throws.
    return rootView;
  }

  /**
   * Package-visible so code outside this class can close the bike-name dialog. It does nothing
   * when the dialog was never built or is not showing.
   */
  final void dismissBikeNameDialog() {
    if (bikeNameDialog != null && bikeNameDialog.isShowing()) {
      bikeNameDialog.dismiss();
    }
  }

  private void initSubInfoSwitches() {
    // Maps each dashboard item to its switch. The item is stored as the switch's tag so the shared
    // subInfoListener can tell which item changed.
    Map<DashboardItem, Switch> switchMap = new HashMap<>();
    switchMap.put(DashboardItem.ODO, rootView.findViewById(R.id.setting_Switch_ODO));
    switchMap.put(DashboardItem.TripDistance,
        rootView.findViewById(R.id.setting_Switch_TripDistance));
    switchMap.put(DashboardItem.Range, rootView.findViewById(R.id.setting_Switch_Range));
    switchMap.put(DashboardItem.RPM, rootView.findViewById(R.id.setting_Switch_RPM));
    switchMap.put(DashboardItem.Altitude, rootView.findViewById(R.id.setting_Switch_Altitude));
    switchMap.put(DashboardItem.AvgSpeed, rootView.findViewById(R.id.setting_Switch_AvgSpeed));
    switchMap.put(DashboardItem.TripMaxSpeed,
        rootView.findViewById(R.id.setting_Switch_TripMaxSpeed));
    switchMap.put(DashboardItem.TripTime, rootView.findViewById(R.id.setting_Switch_TripTime));
    switchMap.put(DashboardItem.SpeedRecord, rootView.findViewById(R.id.setting_Switch_SpeedRecord));
    switchMap.put(DashboardItem.RangeRecord, rootView.findViewById(R.id.setting_Switch_RangeRecord));

    for (Map.Entry<DashboardItem, Switch> entry : switchMap.entrySet()) {
      DashboardItem key = entry.getKey();
      Switch value = entry.getValue();
      value.setTag(key);
      // The checked state is set before the listener is attached, so setting up the switches does
      // not rewrite the preference.
      value.setChecked(selectedSubInfo.contains(key));
      value.setOnCheckedChangeListener(subInfoListener);
    }
  }

  private CompoundButton.OnCheckedChangeListener subInfoListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

      // At most six items may be on, so turning on a seventh is undone at once. That
      // setChecked(false) calls this listener again with isChecked false. The remove then finds
      // nothing to remove, and the unchanged list is written back.
      if (selectedSubInfo.size() == 6 && isChecked) {
        buttonView.setChecked(false);
      } else {
        Log.v("SettingView",
            "onCheckedChanged: Before" + Arrays
                .toString(selectedSubInfo.toArray()));
        DashboardItem value = (DashboardItem) buttonView.getTag();
        if (isChecked) {
          selectedSubInfo.add(value);
        } else {
          selectedSubInfo.remove(value);
        }

        // Keeps the list in enum ordinal order whatever order the switches are toggled in. For
        // example, turning on ordinal 3 and then ordinal 1 stores them as 1, 3.
        Collections.sort(selectedSubInfo, new Comparator<DashboardItem>() {

          @Override
          public int compare(DashboardItem o1, DashboardItem o2) {
            return o1.ordinal() - o2.ordinal();
          }
        });

        Log.v("SettingView",
            "onCheckedChanged: After" + Arrays
                .toString(selectedSubInfo.toArray()));

        // Builds the item names, each followed by ';', in the format onCreateView parses. When
        // nothing is on, the result is an empty string.
        StringBuilder sb = new StringBuilder();
        if (selectedSubInfo.size() > 0) {
          for (DashboardItem item : selectedSubInfo) {
            sb.append(item.name()).append(";");
          }
        }
        AppUtils.setStringPref(getString(R.string.key_sub_info), sb.toString());
      }
    }
  };

  /**
   * Grays both mode icons and labels; callers then highlight the chosen mode.
   */
  private void resetCityButtons() {
    performanceIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.city_performance_gy));
    performanceLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPerformanceNoSelect));
    normalIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.city_normal_gy));
    normalLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPerformanceNoSelect));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.setting_ImageView_CityPerformance:
        // The presenter is told first, then the highlight changes locally without waiting for a
        // showSettingMode callback.
        presenter.setPerformance();
        resetCityButtons();
        performanceIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.city_performance_b));
        performanceLabel
            .setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPerformanceSelected));
        break;
      case R.id.setting_ImageView_CityNormal:
        presenter.setCity();
        resetCityButtons();
        normalIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.city_normal_b));
        normalLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPerformanceSelected));
        break;
      case R.id.setting_TextView_WeightValue:
        // Opens a dialog only when none is tracked, which prevents stacking dialogs on repeated
        // taps.
        if (weightDialog==null) {
          weightDialog = InputWeightDialog.newInstance(weightValue.getText().toString());
          weightDialog.show(getChildFragmentManager(),"InputWeightDialog");
        }
        break;
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    getActivity().getApplicationContext();
    AppUtils.applySavedLocale();
    // Name of the language now in use, as the spinner lists it. It is compared with the picked item
    // so that choosing the current language changes nothing.
    String currentLanguage = LanguageUtils.getLanguage(getActivity());
    Log.v("SettingView",
        "adapterView.getId():" + adapterView.getId() + " R.id.setting_Spinner_Language:"
            + R.id.setting_Spinner_Language + " R.id.setting_Spinner_Unit:"
            + R.id.setting_Spinner_Unit);
    if (adapterView.getId() == R.id.setting_Spinner_Language) {
      String pickedLanguage = languageAdapter.getItem(position).toString();
      Log.v("SettingView", pickedLanguage);
      if (!pickedLanguage.equals(currentLanguage)) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // An item other than these two keeps the current conf.locale, which is still applied and
        // saved below.
        switch (pickedLanguage) {
          case "Francais": // French
            conf.locale = Locale.FRANCE;
            break;
          case "English": // English
            conf.locale = Locale.ENGLISH;
            break;
        }
        res.updateConfiguration(conf, dm);
        // Saved as a language tag under "LANGUAGE-TAG", for example "fr-FR" for Locale.FRANCE or
        // "en" for Locale.ENGLISH.
        AppUtils.setStringPref("LANGUAGE-TAG", conf.locale.toLanguageTag());
        ((FragmentActivity) getActivity()).refreshUi();
      }
    }
    if (adapterView.getId() == R.id.setting_Spinner_Unit) {
      // Position 0 is Metric and 1 is Imperial, the same order onCreateView uses to preselect.
      // Each choice saves the unit and asks the activity to refresh its screens.
      if (position == 0) { // Metric
        Log.v("SettingView", "inside-mertic");
        AppUtils.setStringPref(getString(R.string.key_unit), "Metric");
        ((FragmentActivity) getActivity()).refreshUi();
      } else if (position == 1) { // Imperial
        AppUtils.setStringPref(getString(R.string.key_unit), "Imperial");
        ((FragmentActivity) getActivity()).refreshUi();
        Log.v("SettingView", "inside-imperial");
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {

  }

  @Override
  public void onStop() {
    Log.d("SettingView", "onStop: ");
    super.onStop();
    // The presenter is detached and released on every stop and rebuilt in onStart, so it never
    // outlives a started period.
    presenter.detach();
    presenter.release();
    presenter = null;
  }

  @Override
  public void onDestroy() {
    Log.d("SettingView", "onDestroy: ");
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    Log.d("SettingView", "onDestroyView: ");
    super.onDestroyView();
    // Stops the recurring clock task so it no longer touches views of the destroyed layout.
    handler.removeCallbacks(clockTask);
  }

  @Override
  public void onResume() {
    Log.d("SettingView", "onResume: ");
    super.onResume();
  }

  @Override
  public void onPause() {
    Log.d("SettingView", "onPause: ");
    // Closes a showing bike-name dialog before pausing; the dialog stays cached for the next tap.
    dismissBikeNameDialog();
    super.onPause();
  }

  @Override
  public void onAttach(Context context) {
    Log.d("SettingView", "onAttach: ");
    super.onAttach(context);
  }

  @Override
  public void onDetach() {
    Log.d("SettingView", "onDetach: ");
    super.onDetach();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    Log.d("SettingView", "onActivityCreated: ");
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onStart() {
    Log.d("SettingView", "onStart: ");
    super.onStart();
    // A fresh presenter is made on each start and attached before the weight and device name are
    // loaded.
    presenter = new SettingPresenter(this);
    presenter.attach();
    presenter.loadWeight();
    presenter.loadDeviceName();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    Log.d("SettingView", "onCreate: ");
    super.onCreate(savedInstanceState);
  }

  @Override
  public void showWeight(String weight) {
    weightValue.setText(weight);
  }

  @Override
  public void dismissWeightDialog() {
    // Does nothing when no weight dialog is tracked. Otherwise it closes the dialog and clears the
    // field so a new one can open.
    if (weightDialog != null) {
      weightDialog.dismiss();
      weightDialog = null;
    }
  }

  @Override
  public void showSettingMode(int settingMode) {
    // Mode 1 highlights normal and mode 2 highlights performance. Any other value leaves both
    // grayed.
    resetCityButtons();
    switch(settingMode){
      case 1: // normal mode
        normalIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.city_normal_b));
        normalLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPerformanceSelected));
        break;
      case 2: // performance mode
        performanceIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.city_performance_b));
        performanceLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPerformanceSelected));
        break;
    }
  }

  @Override
  public void showDeviceName(String deviceName) {
    // A null name leaves the current text unchanged.
    if (deviceName != null)
      bikeNameView.setText(deviceName);
  }

  @Override
  public void onWeightConfirmed(int weight) {
    if (weightDialog != null) {
      // Ignored when no weight dialog is tracked. The entered value is in the display unit: the
      // presenter always gets kilograms, converted with AppUtils.lbToKg when imperial, while the
      // screen shows the number as entered. For example, 150 entered in imperial shows 150.
      presenter.setWeight(AppUtils.isMetricUnits() ? weight : AppUtils.lbToKg(weight));
      weightValue.setText(String.format(Locale.getDefault(), "%d", weight));
      if (weightDialog!=null) {
        weightDialog.dismiss();
        weightDialog = null;
      }
    }
  }

}
