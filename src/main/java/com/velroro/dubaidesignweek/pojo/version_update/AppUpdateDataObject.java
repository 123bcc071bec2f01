/*
 * Maps a version-check response with the same success, errorCode and errors envelope as the other
 * response classes. The envelope wraps a Data object that says whether a newer version exists and
 * whether it must be installed, and gives the latest version string and a message. Fields are
 * bound to JSON keys by @SerializedName and hold no logic beyond get and set.
 */
package com.velroro.dubaidesignweek.pojo.version_update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppUpdateDataObject {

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
     * This is a non-static inner class, so outside Gson an instance needs an enclosing
     * AppUpdateDataObject.
     */
    public class Data {

        /**
         * Holds the raw string sent under "latest_version"; no parsing or comparison happens in
         * this class.
         */
        @SerializedName("latest_version")
        @Expose
        private String latestVersion;
        @SerializedName("message")
        @Expose
        private String message;
        /**
         * These boxed flags read as null when "has_new_update" or "force_update" is missing. A
         * caller testing them directly in a condition needs a null check first, or unboxing
         * throws.
         */
        @SerializedName("has_new_update")
        @Expose
        private Boolean hasNewUpdate;
        @SerializedName("force_update")
        @Expose
        private Boolean forceUpdate;

        public Boolean getForceUpdate() {
            return forceUpdate;
        }

        public Boolean getHasNewUpdate() {
            return hasNewUpdate;
        }

        public String getLatestVersion() {
            return latestVersion;
        }

        public String getMessage() {
            return message;
        }

        public void setForceUpdate(Boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public void setHasNewUpdate(Boolean hasNewUpdate) {
            this.hasNewUpdate = hasNewUpdate;
        }

        public void setLatestVersion(String latestVersion) {
            this.latestVersion = latestVersion;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }
}
