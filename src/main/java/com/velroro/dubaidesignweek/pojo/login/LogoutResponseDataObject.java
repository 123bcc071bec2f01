/*
 * Models a logout reply for Gson. It has the usual envelope of success flag, error code and error
 * strings, plus a "data" object that becomes Data with a single string field keyed "logout".
 * Fields whose keys are missing stay null, so check getData and its value before use.
 */
package com.velroro.dubaidesignweek.pojo.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LogoutResponseDataObject {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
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

        /**
         * Held as the string the server sends; nothing here converts it into a flag or checks its
         * content.
         */
        @SerializedName("logout")
        @Expose
        private String logout;

        public String getLogout() {
            return logout;
        }

        public void setLogout(String logout) {
            this.logout = logout;
        }

    }
}
