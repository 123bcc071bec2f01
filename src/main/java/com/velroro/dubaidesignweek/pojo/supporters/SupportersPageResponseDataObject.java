/*
 * Gson-mapped reply for one page of supporters. Data holds two flat lists: sections, which carry a
 * heading's id, order, title and colour, and items, each tied to a section only by its sectionId
 * string. Nothing here links the two lists; grouping is left to the caller, for example by
 * matching Item.getSectionId to Section.getId.
 */
package com.velroro.dubaidesignweek.pojo.supporters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged supporters: every section on each page, and that page's items, which point to their
 * section by section_id.
 */
public class SupportersPageResponseDataObject {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;

    public Data getData() {
        return data;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public Boolean getSuccess() {
        return success;
    }

    public class Data {

        @SerializedName("sections")
        @Expose
        private List<Section> sections = null;
        /**
         * Declared as ArrayList rather than List, so it can go to
         * SupportersLocalDataObject.setItems without a copy.
         */
        @SerializedName("items")
        @Expose
        private ArrayList<Item> items = null;

        public ArrayList<Item> getItems() {
            return items;
        }

        public List<Section> getSections() {
            return sections;
        }
    }

    public class Section {

        /**
         * Matched to Item.sectionId as a string, so "3" and "03" count as different sections.
         */
        @SerializedName("id")
        @Expose
        private String id;
        /**
         * Boxed Integer: null when the key is missing, so sorting by it needs a null check.
         */
        @SerializedName("sort_order")
        @Expose
        private Integer sortOrder;
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * Hex colour without the leading '#'.
         */
        @SerializedName("bg_color")
        @Expose
        private String bgColor;

        public String getBgColor() {
            return bgColor;
        }

        public String getId() {
            return id;
        }

        public Integer getSortOrder() {
            return sortOrder;
        }

        public String getTitle() {
            return title;
        }
    }

    public class Item {

        /**
         * The only link from an item to its section; an id that matches no section in the reply
         * has nothing to group under.
         */
        @SerializedName("section_id")
        @Expose
        private String sectionId;
        @SerializedName("company_name")
        @Expose
        private String companyName;
        @SerializedName("heading_title")
        @Expose
        private String headingTitle;
        @SerializedName("logo_url")
        @Expose
        private String logoUrl;
        @SerializedName("detail_page_link")
        @Expose
        private String detailPageLink;
        /**
         * Present here but not on CommonObject of the unpaged reply.
         */
        @SerializedName("website")
        @Expose
        private String website;

        public String getCompanyName() {
            return companyName;
        }

        public String getDetailPageLink() {
            return detailPageLink;
        }

        public String getHeadingTitle() {
            return headingTitle;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getSectionId() {
            return sectionId;
        }

        public String getWebsite() {
            return website;
        }
    }
}
