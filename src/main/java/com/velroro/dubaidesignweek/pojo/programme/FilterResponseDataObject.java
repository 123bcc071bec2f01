/*
 * Models the JSON reply listing the filter options offered for programmes, in three groups: time
 * of day, format and locations. Gson binds the envelope fields and the data object by their
 * @SerializedName keys, and each group arrives as a list of plain strings.
 */
package com.velroro.dubaidesignweek.pojo.programme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FilterResponseDataObject {
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;
    @SerializedName("success")
    @Expose
    private Boolean success;

    public Data getData() {
        return data;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrors(ArrayList<String> errors) {
        this.errors = errors;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public class Data {

        /**
         * Set to null here and replaced only when time_of_day is present, so a reply without it
         * yields null rather than an empty list.
         */
        @SerializedName("time_of_day")
        @Expose
        private List<String> timeOfDay = null;
        /**
         * Like the other two groups, stays null when format is absent.
         */
        @SerializedName("format")
        @Expose
        private List<String> format = null;
        @SerializedName("locations")
        @Expose
        private List<String> locations = null;

        /**
         * Returns the stored list itself, not a copy, so a caller that edits it changes this
         * object.
         */
        public List<String> getFormat() {
            return format;
        }

        public List<String> getLocations() {
            return locations;
        }

        public List<String> getTimeOfDay() {
            return timeOfDay;
        }

        public void setFormat(List<String> format) {
            this.format = format;
        }

        public void setLocations(List<String> locations) {
            this.locations = locations;
        }

        public void setTimeOfDay(List<String> timeOfDay) {
            this.timeOfDay = timeOfDay;
        }

    }
}
