package com.solsabex.dynamo.utils.weather;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import b.an;

import com.solsabex.dynamo.DynamoApplication;
import com.solsabex.dynamo.R;
import com.solsabex.dynamo.utils.weather.model.City;
import com.solsabex.dynamo.utils.weather.model.Weather;

import d.a.a.a_2;
import d.b.f;
import d.b.t;
import d.b_2;
import d.d_2;
import d.l;
import d.m;

import java.util.List;

public class WeatherUtils {

    private final static String TAG = "WeatherUtils";

    private Context mContext = DynamoApplication.getAppContext();

    private Handler mHandler = new Handler();

    private Location mLocation;

    private String mCityName;

    private int mTemperature;

    private int mIconResId;

    private WeatherListener mWeatherListener;

    interface OpenWeatherMap {
        @f(a = "weather?units=metric")
        b_2<Weather> getWeather(@t(a = "lat") String lat, @t(a = "lon") String lon, @t(a = "appid") String appId);
    }

    interface GoogleGeocoding {
        @f(a = "json?")
        b_2<City> getCity(@t(a = "latlng") String location, @t(a = "key") String key);
    }

    public interface WeatherListener {
        void onGetCityName(String cityName);
        void onGetWeather(int temperature, int iconResId);
    }

    public void addWeatherListener(WeatherListener listener) {
        mWeatherListener = listener;
    }

    public void setLocation(final Location location) {
        mLocation = location;
        getCityName();
        getWeather();
    }

    private void getCityName() {
        GoogleGeocoding googleGeocoding = new m.a_2().a("https://maps.googleapis.com/maps/api/geocode/").a(a_2.a()).a().a(GoogleGeocoding.class);
        String latlng = String.valueOf(mLocation.getLatitude()) + "," + String.valueOf(mLocation.getLongitude());
        googleGeocoding.getCity(latlng, mContext.getString(R.string.google_key)).a(new d_2<City>() {
            @Override
            public void onResponse(b_2<City> call, l<City> response) {
                City city = response.a;
                an errorBody = response.b;
                if (city != null) {
                    Log.d(TAG, "onResponse: Google geocodering response status:" + city.getStatus());
                    List<City.ResultsBean> results = city.getResults();
                    List<City.ResultsBean.AddressComponentsBean> addressComponent = results.get(0).getAddress_components();
                    for (int i = 0; i < addressComponent.size(); i++) {
                        City.ResultsBean.AddressComponentsBean bean = addressComponent.get(i);
                        if (bean.getTypes().contains("administrative_area_level_1")) {
                            mCityName = bean.getLong_name();
                            break;
                        }
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWeatherListener != null) {
                                mWeatherListener.onGetCityName(mCityName);
                            }
                        }
                    });
                } else {
                    try {
                        Log.d(TAG, "onResponse: " + errorBody.d());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(b_2<City> call, Throwable t) {
                Log.d(TAG, "City Throwable : " + t);
            }
        });
    }

    private void getWeather() {
        OpenWeatherMap openWeatherMap = new m.a_2().a("http://api.openweathermap.org/data/2.5/").a(a_2.a()).a().a(OpenWeatherMap.class);
        String latitude = String.valueOf(mLocation.getLatitude());
        String longitude = String.valueOf(mLocation.getLongitude());
        openWeatherMap.getWeather(latitude, longitude, mContext.getString(R.string.weather_key)).a(new d_2<Weather>() {
            @Override
            public void onResponse(b_2<Weather> call, l<Weather> response) {
                Weather weather = response.a;
                an errorBody = response.b;
                if (weather != null) {
                    mTemperature = weather.getMain().getTemp();
                    String icon = weather.getWeather().get(0).getIcon();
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
                        Log.d(TAG, "onResponse: " + errorBody.d());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "e.printStackTrace(): " + e);
                    }
                }
            }

            @Override
            public void onFailure(b_2<Weather> call, Throwable t) {
                Log.d(TAG, "Weather Throwable + " + t);
            }
        });
    }
}
