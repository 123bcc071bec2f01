/*
 * Gson model of the logout-all response: a success flag, an optional error code, an errors list
 * and a Data wrapper holding the logout string. Unlike the getting-here model it has setters, so
 * an instance can also be built or changed in code.
 */
package com.velroro.dubaidesignweek.pojo.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Same JSON shape as LogoutResponseDataObject, with "data" holding only a "logout" string. The
 * boxed success and errorCode are null when their keys are absent, so check them before unboxing.
 */
public class LogoutAllResponseDataObject {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * An Integer, so a missing errorCode stays null instead of 0.
     */
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    /**
     * Null, not an empty list, when the response has no errors key.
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

    /**
     * Replaces the whole Data object; pass one built as response.new Data() with its logout set.
     */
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
     * Non-static, so creating it in Java needs an outer instance, as response.new Data().
     */
    public class Data {

        /**
         * The only key in data; null when the server leaves it out.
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
