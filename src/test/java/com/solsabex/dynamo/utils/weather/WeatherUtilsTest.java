/*
 * Runs WeatherUtils against a local WeatherServer whose address reaches it through two system
 * properties; tearDown stops the server and clears both properties. Each listener call is recorded
 * as a string in heard, a synchronized Vector, and the test waits for the expected count. The
 * error answers reach no listener, so they are counted from WeatherUtils' log instead.
 */
package com.solsabex.dynamo.utils.weather;

import android.location.Location;

import com.solsabex.dynamo.R;
import com.solsabex.hylink.Rig;
import com.solsabex.stubs.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The weather lookup against the weather and geocoding stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsTest {

    WeatherServer server;
    final List<String> heard = new Vector<>();

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer(0);
        System.setProperty("dynamo.weather.url", server.url() + "/data/2.5/");
        System.setProperty("dynamo.geocode.url", server.url() + "/maps/api/geocode/");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("dynamo.weather.url");
        System.clearProperty("dynamo.geocode.url");
    }

    @Test
    public void eachPlaceGetsItsCityTemperatureAndIconAndAnErrorAnswerNone() throws Exception {
        WeatherUtils weather = new WeatherUtils();
        weather.addWeatherListener(new WeatherUtils.WeatherListener() {
            public void onGetCityName(String cityName) { heard.add(cityName); }
            // Each weather answer is recorded as the temperature, a space and the icon's resource
            // id, so "14 " plus ic_03d's id for the first place.
            public void onGetWeather(int temperature, int iconResId) { heard.add(temperature + " " + iconResId); }
        });
        weather.setLocation(at(48.80, 2.40));
        Rig.until(() -> heard.size() == 2);
        assertTrue(heard.toString(), heard.contains("Ile-de-France") && heard.contains("14 " + R.drawable.ic_03d));
        heard.clear();
        weather.setLocation(at(52.30, 4.80));
        Rig.until(() -> heard.size() == 2);
        assertTrue(heard.toString(), heard.contains("Noord-Holland") && heard.contains("9 " + R.drawable.ic_10d));

        // a latitude off the globe: both services answer 400, which reaches no listener call
        heard.clear();
        // A latitude of 123 is outside the valid range of -90 to 90.
        weather.setLocation(at(123, 4.80));
        Rig.until(() -> errorAnswers() == 2);
        // Idles once more so any listener call queued behind the logged answers would have run
        // before heard is checked.
        Rig.idleFor(0);
        assertEquals(0, heard.size());
    }

    static Location at(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** the error answers WeatherUtils has logged */
    static int errorAnswers() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeatherUtils")) {
            // Counts only log lines beginning "onResponse: {", the form in which the error answers
            // are logged.
            if (item.msg.startsWith("onResponse: {")) count++;
        }
        return count;
    }
}
