/*
 * Models the JSON reply listing top-pick programmes inside the success, errorCode and errors
 * envelope, which Gson binds by @SerializedName key.
 */
package com.velroro.dubaidesignweek.pojo.programme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TopPicksItemsResponseDataObject {
    /**
     * Elements are parsed as the TopPick type nested in ExploreAllItemsResponseDataObject; the
     * field is null, not empty, when data is absent or null.
     */
    @SerializedName("data")
    @Expose
    private List<ExploreAllItemsResponseDataObject.TopPick> data = null;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;
    @SerializedName("success")
    @Expose
    private Boolean success;

    /**
     * Returns the stored list itself, so changes by a caller show in this response.
     */
    public List<ExploreAllItemsResponseDataObject.TopPick> getData() {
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

    public void setData(List<ExploreAllItemsResponseDataObject.TopPick> data) {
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
