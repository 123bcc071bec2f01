/*
 * Gson model of the getting-here response: a success flag, an errors list and a Data object. Data
 * holds the venue's coordinates as strings and one Mode each for car, taxi and public transport.
 * Gson fills every field through its SerializedName key; the class has only getters, so nothing
 * here writes a value after parsing.
 */
package com.velroro.dubaidesignweek.pojo.getting_here;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Getting-here page: the venue's coordinates and one title and HTML description per way of
 * travel.
 */
public class BrimeVioResponseDataObject {

    /**
     * Boxed, so it is null when the key is absent; compare it with Boolean.TRUE rather than
     * unboxing it.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;

    public Data getData() {
        return data;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public Boolean getSuccess() {
        return success;
    }

    public class Data {

        /**
         * The coordinates arrive as strings and must be parsed before use as numbers.
         */
        @SerializedName("latitude")
        @Expose
        private String latitude;
        @SerializedName("longitude")
        @Expose
        private String longitude;
        /**
         * A travel mode missing from the JSON makes its getter return null.
         */
        @SerializedName("by_car")
        @Expose
        private Mode byCar;
        @SerializedName("by_taxi")
        @Expose
        private Mode byTaxi;
        @SerializedName("by_public_transport")
        @Expose
        private Mode byPublicTransport;

        public Mode getByCar() {
            return byCar;
        }

        public Mode getByPublicTransport() {
            return byPublicTransport;
        }

        public Mode getByTaxi() {
            return byTaxi;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    /**
     * One shape is shared by all three travel modes.
     */
    public class Mode {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("description")
        @Expose
        private String description;

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }
    }
}
