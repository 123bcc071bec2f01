/*
 * Models the JSON reply carrying a single count for a set of programme filters; Gson binds
 * success, errorCode, errors and the nested count by their @SerializedName keys.
 */
package com.velroro.dubaidesignweek.pojo.programme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FilterCountResponseDataObject {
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

    /**
     * Inner, non-static class, so each instance belongs to an enclosing response; Gson fills it
     * from the data object.
     */
    public class Data {

        /**
         * Boxed Integer, so it is null if count is absent, and unboxing it for arithmetic or
         * display then throws.
         */
        @SerializedName("count")
        @Expose
        private Integer count;

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

    }
}
