/*
 * Turns a device location into a region name and a current temperature with an icon, using two
 * independent asynchronous Retrofit requests. setLocation stores the location and starts both
 * requests. Each callback parses its JSON reply and saves the result in a field. It then posts a
 * Runnable to mHandler, so the registered listener is called on that handler's thread. The two
 * replies can arrive in either order, and a listener added after a reply has been delivered is not
 * told about it; failures and error replies are only logged.
 */
package com.solsabex.dynamo.utils.weather;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import okhttp3.ResponseBody;

import com.solsabex.dynamo.DynamoApplication;
import com.solsabex.dynamo.R;
import com.solsabex.dynamo.utils.weather.model.City;
import com.solsabex.dynamo.utils.weather.model.Weather;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public class WeatherUtils {

    private final static String TAG = "WeatherUtils";

    private Context mContext = DynamoApplication.getAppContext();

    /**
     * new Handler() binds to the Looper of the constructing thread, so WeatherUtils must be
     * created on a thread that has a Looper, and listener calls run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Read by both request builders, so it must be set before either runs; setLocation assigns it
     * first for that reason.
     */
    private Location mLocation;

    private String mCityName;

    private int mTemperature;

    private int mIconResId;

    private WeatherListener mWeatherListener;

    interface OpenWeatherMap {
        /**
         * units=metric makes the service report temp in degrees Celsius.
         */
        @GET("weather?units=metric")
        Call<Weather> getWeather(@Query("lat") String lat, @Query("lon") String lon, @Query("appid") String appId);
    }

    interface GoogleGeocoding {
        /**
         * The relative path is resolved against the geocoding base URL; latlng is the "lat,lng"
         * string built in getCityName.
         */
        @GET("json?")
        Call<City> getCity(@Query("latlng") String location, @Query("key") String key);
    }

    /**
     * Each method is called on mHandler's thread, once per successful reply.
     */
    public interface WeatherListener {
        void onGetCityName(String cityName);
        void onGetWeather(int temperature, int iconResId);
    }

    /**
     * Holds a single listener, so a second call replaces the first rather than adding to it.
     */
    public void addWeatherListener(WeatherListener listener) {
        mWeatherListener = listener;
    }

    /**
     * Calling again before replies arrive issues fresh requests, and whichever reply lands last
     * overwrites the stored fields.
     */
    public void setLocation(final Location location) {
        mLocation = location;
        getCityName();
        getWeather();
    }

    private void getCityName() {
        // setting dynamo.geocode.url: the geocoding service's base URL
        String baseUrl = System.getProperty("dynamo.geocode.url", "https://maps.googleapis.com/maps/api/geocode/");
        // A new Retrofit client is built on every call; Retrofit rejects a base URL that does not
        // end in '/'.
        GoogleGeocoding googleGeocoding = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(GoogleGeocoding.class);
        // Example: latitude 25.03 and longitude 121.56 give "25.03,121.56".
        String latlng = String.valueOf(mLocation.getLatitude()) + "," + String.valueOf(mLocation.getLongitude());
        googleGeocoding.getCity(latlng, mContext.getString(R.string.google_key)).enqueue(new Callback<City>() {
            @Override
            public void onResponse(Call<City> call, Response<City> response) {
                City city = response.body();
                ResponseBody errorBody = response.errorBody();
                if (city != null) {
                    Log.d(TAG, "onResponse: Google geocodering response status:" + city.getStatus());
                    List<City.ResultsBean> results = city.getResults();
                    if (results.isEmpty()) return; // no place here: no city name
                    List<City.ResultsBean.AddressComponentsBean> addressComponent = results.get(0).getAddress_components();
                    for (int i = 0; i < addressComponent.size(); i++) {
                        City.ResultsBean.AddressComponentsBean bean = addressComponent.get(i);
                        // Takes the first component tagged administrative_area_level_1, a
                        // first-level region rather than necessarily a city; if none matches,
                        // mCityName keeps its previous value, which is null on first use.
                        if (bean.getTypes().contains("administrative_area_level_1")) {
                            mCityName = bean.getLong_name();
                            break;
                        }
                    }

                    // The listener is read when the Runnable runs, so one set between the reply
                    // and the run still receives the name.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWeatherListener != null) {
                                mWeatherListener.onGetCityName(mCityName);
                            }
                        }
                    });
                } else {
                    // body() is null for non-2xx replies; errorBody then carries the server's
                    // message, and string() consumes it.
                    try {
                        Log.d(TAG, "onResponse: " + errorBody.string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<City> call, Throwable t) {
                // Network or conversion failure: the listener is not called.
                Log.d(TAG, "City Throwable : " + t);
            }
        });
    }

    private void getWeather() {
        // setting dynamo.weather.url: the weather service's base URL
        String baseUrl = System.getProperty("dynamo.weather.url", "https://api.openweathermap.org/data/2.5/");
        // Same per-call client construction and trailing-'/' requirement as the geocoding request.
        OpenWeatherMap openWeatherMap = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(OpenWeatherMap.class);
        String latitude = String.valueOf(mLocation.getLatitude());
        String longitude = String.valueOf(mLocation.getLongitude());
        openWeatherMap.getWeather(latitude, longitude, mContext.getString(R.string.weather_key)).enqueue(new Callback<Weather>() {
            @Override
            public void onResponse(Call<Weather> call, Response<Weather> response) {
                Weather weather = response.body();
                ResponseBody errorBody = response.errorBody();
                if (weather != null) {
                    mTemperature = weather.getMain().getTemp();
                    // Only the first weather entry's icon code is used.
                    String icon = weather.getWeather().get(0).getIcon();
                    // Looks up a drawable named "ic_" plus the icon code, so icon "10d" resolves
                    // to "ic_10d"; getIdentifier returns 0 when no such drawable exists, and that
                    // 0 is passed to the listener unchanged.
                    mIconResId = mContext.getResources().getIdentifier("ic_" + icon, "drawable",
                            mContext.getPackageName());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWeatherListener != null) {
                                mWeatherListener.onGetWeather(mTemperature, mIconResId);
                            }
                        }
                    });
                } else {
                    try {
                        Log.d(TAG, "onResponse: " + errorBody.string());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "e.printStackTrace(): " + e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Weather> call, Throwable t) {
                Log.d(TAG, "Weather Throwable + " + t);
            }
        });
    }
}
