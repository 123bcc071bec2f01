/*
 * Gson-mapped reply for the unpaged supporters list: data is a flat list of CommonObject entries,
 * each with a name, heading, logo and detail link. The same entry type also parses the sponsors of
 * the explore reply, so any change to its fields affects both replies.
 */
package com.velroro.dubaidesignweek.pojo.supporters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Unpaged supporters list. CommonObject is also the sponsor type of the explore response.
 */
public class SupportersResponseDataObject {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("data")
    @Expose
    private List<CommonObject> data = null;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;

    public List<CommonObject> getData() {
        return data;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public Boolean getSuccess() {
        return success;
    }

    public class CommonObject {

        @SerializedName("company_name")
        @Expose
        private String companyName;
        /**
         * Keeps the JSON spelling as its name, so its getter is getHeading_title, unlike
         * getHeadingTitle in the paged Item.
         */
        @SerializedName("heading_title")
        @Expose
        private String heading_title;
        @SerializedName("logo_url")
        @Expose
        private String logoUrl;
        @SerializedName("detail_page_link")
        @Expose
        private String detailPageLink;

        public String getCompanyName() {
            return companyName;
        }

        public String getDetailPageLink() {
            return detailPageLink;
        }

        public String getHeading_title() {
            return heading_title;
        }

        public String getLogoUrl() {
            return logoUrl;
        }
    }
}
