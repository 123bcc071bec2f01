/*
 * Models the JSON reply to a favourite request for a programme. Gson binds the success, errorCode
 * and errors envelope, and a data object whose one flag is read from the favourited key.
 */
package com.velroro.dubaidesignweek.pojo.programme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProgrammeFavoriteResponseDataObject {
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
     * Boxed, so it is null when the reply omits success.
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
     * Inner, non-static class, so each instance belongs to an enclosing response.
     */
    public class Data {

        /**
         * Boxed, so a reply without favourited leaves it null, and using it directly in a
         * condition throws a NullPointerException.
         */
        @SerializedName("favourited")
        @Expose
        private Boolean favourited;

        public Boolean getFavourited() {
            return favourited;
        }

        public void setFavourited(Boolean favourited) {
            this.favourited = favourited;
        }

    }
}
