/*
 * Maps a response that lists voices, reading its "data" array into a list of the Voice type nested
 * in ExploreAllItemsResponseDataObject. It shares the success, errorCode and errors envelope with
 * the other response classes and has no logic beyond getters and setters.
 */
package com.velroro.dubaidesignweek.pojo.voice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;

import java.util.ArrayList;
import java.util.List;

public class VoiceResponseDataObject {

    /**
     * Null when "data" is absent and empty for an empty array. The getter returns this same list,
     * not a copy.
     */
    @SerializedName("data")
    @Expose
    private List<ExploreAllItemsResponseDataObject.Voice> data = null;

    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;
    @SerializedName("success")
    @Expose
    private Boolean success;

    public List<ExploreAllItemsResponseDataObject.Voice> getData() {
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

    public void setData(List<ExploreAllItemsResponseDataObject.Voice> data) {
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

}
