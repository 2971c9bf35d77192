/*
 * Static helpers shared across the app: unit conversions, dp and sp to pixel sizes, time and
 * number formatting, and typed reads and writes to one private SharedPreferences file. Every
 * helper that needs a context uses appContext, taken from DynamoApplication when the class loads,
 * so the application context must exist before first use. The stored language tag and unit setting
 * feed applySavedLocale and isMetricUnits, which other screens such as the weight dialog consult
 * on each call.
 */
package com.solsabex.dynamo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

import com.solsabex.dynamo.DynamoApplication;
import com.solsabex.dynamo.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class AppUtils {

    /**
     * Read once at class load; getBackgroundColor switches on it.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;

    private static Context appContext = DynamoApplication.getAppContext();
    /**
     * Holds whatever setLastLocation last stored; null until the first call.
     */
    private static Location lastLocation;

    public static float dipToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) dp, appContext.getResources().getDisplayMetrics());
    }

    /**
     * Fixed factors: 1 m gives 3.28 ft and 10 km gives 6.2 miles; the product is computed as a
     * double and narrowed back to float.
     */
    public static float mToFeet(float m) {
        return Double.valueOf(m * 3.28).floatValue();
    }

    public static float kmToMiles(float km) {
        return Double.valueOf(km * 0.62).floatValue();
    }

    public static float lbToKg(float lb) {
        return Double.valueOf(lb / 2.2).floatValue();
    }

    public static float kgToLb(float kg) {
        return Double.valueOf(kg * 2.2).floatValue();
    }

    /**
     * 14 sp in pixels, which scales with both screen density and the user's font size setting.
     */
    public static float getDefaultTextSizePx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                appContext.getResources().getDisplayMetrics());
    }

    public static int getRecordLimit() {
        return 10000;
    }

    // Serves as upper limit for sample views
    public static int getSampleLimit() {
        return 10000;
    }

    /**
     * Splits seconds into days, hours, minutes and seconds by subtracting each larger unit before
     * dividing, so 90061 gives 1 day, 1 hr, 1 min, 1 sec. Zero or negative input prints all four
     * as 0, and the unit labels come from string resources.
     */
    @SuppressLint("DefaultLocale")
    public static String formatElapsedTime(int ticksInSeconds) {
        int ONE_SECOND = 1;
        int MINUTES = 60 * ONE_SECOND;
        int HOURS = 60 * MINUTES;
        int DAYS = 24 * HOURS;

        int day = 0;
        int hr = 0;
        int min = 0;
        int sec = 0;

        if (ticksInSeconds > 0) {
            day = ticksInSeconds / DAYS;
            hr = (ticksInSeconds - DAYS * day) / HOURS;
            min = (ticksInSeconds - DAYS * day - HOURS * hr) / MINUTES;
            sec = (ticksInSeconds - DAYS * day - HOURS * hr - MINUTES * min) / ONE_SECOND;
        }

        return String.format("%d%s %d%s %d%s %d%s",
                day, appContext.getString(R.string.day),
                hr, appContext.getString(R.string.hr),
                min, appContext.getString(R.string.min),
                sec, appContext.getString(R.string.sec));
    }

    /**
     * Minutes are not capped at 60: 125 gives "02:05" and 3725 gives "62:05"; zero or negative
     * input gives "00:00".
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(int tripTime) {
        int sec = 0;
        int min = 0;
        if (tripTime > 0) {
            min = tripTime / 60;
            sec = tripTime - (min * 60);
        }

        return String.format("%02d:%02d", min, sec);
    }

    /**
     * The decimal separator follows the default locale, which applySavedLocale sets.
     */
    public static String formatOneDecimal(float value) {
        return new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.getDefault()))
                .format(value);
    }

    public static String formatWholeNumber(float value) {
        return new DecimalFormat("#", new DecimalFormatSymbols(Locale.getDefault()))
                .format(value);
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    public static void setLastLocation(Location value) {
        lastLocation = value;
    }

    @SuppressWarnings("ConstantConditions")
    public static void setBackgroundFillColor(View view, int color) {
        ((GradientDrawable) view.getBackground()).setColor(color);
    }

    /**
     * Every preference helper opens the same file, named by the key_person_preferences resource;
     * apply queues the write to disk without blocking.
     */
    public static void setStringPref(String key, String value) {
        SharedPreferences pref = appContext.getSharedPreferences(
                appContext.getString(R.string.key_person_preferences), Context.MODE_PRIVATE);

        pref.edit().putString(key, value).apply();
    }

    public static String getStringPref(String key) {
        SharedPreferences pref = appContext.getSharedPreferences(
                appContext.getString(R.string.key_person_preferences), Context.MODE_PRIVATE);

        // A missing key reads as an empty string.
        return pref.getString(key, "");
    }

    public static Set<String> getStringSetPref(String key) {
        SharedPreferences pref = appContext.getSharedPreferences(
                appContext.getString(R.string.key_person_preferences), Context.MODE_PRIVATE);

        // A missing key gives a new empty set.
        return pref.getStringSet(key, new HashSet<String>());
    }

    public static void setStringSetPref(String key, Set<String> value) {
        SharedPreferences pref = appContext.getSharedPreferences(
                appContext.getString(R.string.key_person_preferences), Context.MODE_PRIVATE);

        if (pref.contains(key)) {
            pref.edit().remove(key).apply();
        }

        pref.edit().putStringSet(key, value).apply();
    }

    public static void setBooleanPref(String key, Boolean value) {
        SharedPreferences pref = appContext.getSharedPreferences(
                appContext.getString(R.string.key_person_preferences), Context.MODE_PRIVATE);

        pref.edit().putBoolean(key, value).apply();
    }

    public static Boolean getBooleanPref(String key) {
        SharedPreferences pref = appContext.getSharedPreferences(
                appContext.getString(R.string.key_person_preferences), Context.MODE_PRIVATE);

        // A missing key reads as true.
        return pref.getBoolean(key, true);
    }

    /**
     * On first run no tag is stored, so English is chosen and its tag "en" saved; later runs
     * rebuild the Locale from the stored tag. Setting the JVM default changes what the
     * DecimalFormat helpers here use.
     */
    public static Locale applySavedLocale() {
        Locale locale;

        String languageTag = AppUtils.getStringPref("LANGUAGE-TAG");
        if (languageTag.isEmpty()) {
            locale = Locale.ENGLISH;
            AppUtils.setStringPref("LANGUAGE-TAG", locale.toLanguageTag());
        } else {
            locale = Locale.forLanguageTag(languageTag);
        }

        Locale.setDefault(locale);

        return locale;
    }

    /**
     * An unset unit preference reads as the empty string, so units count as imperial until
     * "Metric" is saved.
     */
    public static boolean isMetricUnits() {
        return getStringPref(appContext.getString(R.string.key_unit)).equals("Metric");
    }

    public static int getBackgroundColor() {
        int backgroundColor;

        // M and default share one branch, so every SDK version gets the same colour.
        switch (sdkVersion) {
            case Build.VERSION_CODES.M:
            default:
                backgroundColor = ContextCompat.getColor(appContext, R.color.colorBackground23);
        }

        return backgroundColor;
    }

    public static String getDefaultDeviceCode() {
        return "0A000001";
    }
}
