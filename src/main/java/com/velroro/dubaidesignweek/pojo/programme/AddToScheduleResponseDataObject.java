/*
 * Models the JSON reply to a request that puts a programme on the user's schedule, for Gson to
 * fill by matching each @SerializedName key to its field. Beside the success, errorCode and errors
 * envelope sits a data object whose one flag is read from is_scheduled. Any key missing from the
 * JSON leaves its field null.
 */
package com.velroro.dubaidesignweek.pojo.programme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddToScheduleResponseDataObject {
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;
    /**
     * Boxed, so it is null when the reply omits success; check it before unboxing it in a
     * condition, or a NullPointerException follows.
     */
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

        @SerializedName("is_scheduled")
        @Expose
        private Boolean isScheduled;

        public Boolean getIsScheduled() {
            return isScheduled;
        }

        public void setIsScheduled(Boolean isScheduled) {
            this.isScheduled = isScheduled;
        }

    }
}
