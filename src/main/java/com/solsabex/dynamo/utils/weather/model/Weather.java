/*
 * Gson model holding only the parts of a current-weather reply that WeatherUtils reads: main.temp
 * and each weather entry's icon code.
 */
package com.solsabex.dynamo.utils.weather.model;

import java.util.List;

public class Weather {
    private MainBean main;

    /**
     * JSON array; WeatherUtils reads only element 0.
     */
    private List<WeatherBean> weather;

    public MainBean getMain() {
        return main;
    }

    public List<WeatherBean> getWeather() {
        return weather;
    }

    public static class MainBean {
        private int temp;

        public int getTemp() {
            return temp;
        }
    }

    public static class WeatherBean {
        private String icon;

        public String getIcon() {
            return icon;
        }
    }
}
