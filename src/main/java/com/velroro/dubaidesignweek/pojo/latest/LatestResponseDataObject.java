/*
 * Models a reply whose "data" key is a JSON array, which Gson reads straight into a list of the
 * Latest type from the programme package. The envelope's success flag, error code and error list
 * sit beside it, and each is left null when its key is absent.
 */
package com.velroro.dubaidesignweek.pojo.latest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;

import java.util.ArrayList;
import java.util.List;

public class LatestResponseDataObject {

    @SerializedName("success")
    @Expose
    private Boolean success;
    /**
     * Null, not empty, when the reply has no "data" key, so callers check before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<ExploreAllItemsResponseDataObject.Latest> data = null;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;

    public List<ExploreAllItemsResponseDataObject.Latest> getData() {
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

    public void setData(List<ExploreAllItemsResponseDataObject.Latest> data) {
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
