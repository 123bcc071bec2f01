/*
 * Models the JSON reply that lists upcoming programmes, with the success, errorCode and errors
 * envelope fields bound by Gson through their @SerializedName keys.
 */
package com.velroro.dubaidesignweek.pojo.programme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllUpcomingProgrammesResponseDataObject {
    /**
     * Each element is parsed as the UpcomingProgramme type nested in
     * ExploreAllItemsResponseDataObject, so that type's keys decide what an entry holds; a missing
     * or null data key leaves this null, not an empty list.
     */
    @SerializedName("data")
    @Expose
    private List<ExploreAllItemsResponseDataObject.UpcomingProgramme> data = null;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;
    @SerializedName("success")
    @Expose
    private Boolean success;

    public List<ExploreAllItemsResponseDataObject.UpcomingProgramme> getData() {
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

    public void setData(List<ExploreAllItemsResponseDataObject.UpcomingProgramme> data) {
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
