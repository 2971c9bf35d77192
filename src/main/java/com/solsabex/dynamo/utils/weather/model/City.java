/*
 * Gson model of a reverse-geocoding reply: a status string and a list of results, each with
 * address components that carry a long name and a list of type tags.
 */
package com.solsabex.dynamo.utils.weather.model;

import java.util.List;

public class City {
    private String status;
    private List<ResultsBean> results;
    public List<ResultsBean> getResults() {
        return results;
    }
    public String getStatus() {
        return status;
    }

    /**
     * Field names are snake_case so that Gson maps the JSON keys address_components and long_name
     * by name, without annotations.
     */
    public static class ResultsBean {
        private List<AddressComponentsBean> address_components;

        public static class AddressComponentsBean {
            private String long_name;

            private List<String> types;

            public String getLong_name() {
                return long_name;
            }

            public List<String> getTypes() {
                return types;
            }
        }

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }
    }
}
