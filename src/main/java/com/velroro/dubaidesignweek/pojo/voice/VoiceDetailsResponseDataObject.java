/*
 * Maps the response for a single voice's details. The "data" payload reuses the VoiceDetails type
 * nested in ExploreAllItemsResponseDataObject rather than declaring its own. The success,
 * errorCode and errors envelope matches the other response classes, and every member is a plain
 * getter or setter.
 */
package com.velroro.dubaidesignweek.pojo.voice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;

import java.util.ArrayList;

public class VoiceDetailsResponseDataObject {

    /**
     * A single object, not a list, and null when the response carries no "data" key.
     */
    @SerializedName("data")
    @Expose
    private ExploreAllItemsResponseDataObject.VoiceDetails data = null;

    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;
    @SerializedName("success")
    @Expose
    private Boolean success;

    public ExploreAllItemsResponseDataObject.VoiceDetails getData() {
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

    public void setData(ExploreAllItemsResponseDataObject.VoiceDetails data) {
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
