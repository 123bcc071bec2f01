/*
 * Models the JSON reply of a downtown access request so Gson can fill it in one pass. The
 * top-level envelope carries a success flag, an error code and a list of error strings. Its "data"
 * object becomes a Data holding event details and barcode fields, and that object's
 * "multiple_dates" array becomes MultipleDate entries. Every field is boxed or a reference, so any
 * key missing from the JSON leaves it null; callers check getSuccess and the error fields before
 * reading getData.
 */
package com.velroro.dubaidesignweek.pojo.downtown;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DowntownAccessResponseDataObject {

    /**
     * Boxed Boolean, so an absent "success" key yields null rather than false, and unboxing it
     * directly throws NullPointerException.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    /**
     * Each error is kept as the raw string from the "errors" array; the getter hands back this
     * same list, so changes made through it show up here.
     */
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;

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

        @SerializedName("location")
        @Expose
        private String location;
        /**
         * Dates stay as the server's strings; nothing here parses them, so any format checks
         * happen in the caller.
         */
        @SerializedName("start_date")
        @Expose
        private String startDate;
        @SerializedName("end_date")
        @Expose
        private String endDate;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("sub_title")
        @Expose
        private String subTitle;
        @SerializedName("category_type")
        @Expose
        private String categoryType;
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * Both barcode forms are stored as received, with no link kept between them.
         */
        @SerializedName("bar_code_text")
        @Expose
        private String barCodeText;
        @SerializedName("bar_code")
        @Expose
        private String barCode;

        /**
         * Starts as null and stays null when the reply has no "multiple_dates" key, so a missing
         * key differs from an empty array; guard against null before iterating.
         */
        @SerializedName("multiple_dates")
        @Expose
        private List<MultipleDate> multipleDates = null;

        public String getBarCode() {
            return barCode;
        }

        public String getBarCodeText() {
            return barCodeText;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public String getDescription() {
            return description;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getLocation() {
            return location;
        }

        public List<MultipleDate> getMultipleDates() {
            return multipleDates;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setBarCode(String barCode) {
            this.barCode = barCode;
        }

        public void setBarCodeText(String barCodeText) {
            this.barCodeText = barCodeText;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setMultipleDates(List<MultipleDate> multipleDates) {
            this.multipleDates = multipleDates;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One entry of the "multiple_dates" array, with date and time held as separate unparsed
     * strings.
     */
    public class MultipleDate {

        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("time")
        @Expose
        private String time;

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
