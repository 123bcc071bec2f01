/*
 * Gson-mapped reply for press releases: a success flag, the release items under "data" and any
 * error strings. Each Datum is one release with its images and its Pdf attachments, each of which
 * has a title and a URL. After parsing, these objects are only read through getters and never
 * changed.
 */
package com.velroro.dubaidesignweek.pojo.press;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Press releases. "data" is an array for both the paged list and the detail, which holds one item.
 */
public class PressResponseDataObject {

    @SerializedName("success")
    @Expose
    private Boolean success;
    /**
     * Gson leaves this null when the reply has no "data" key, so check it before taking the first
     * item of a detail reply.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;
    /**
     * Messages to show when success is false; null when the reply has no errors key.
     */
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;

    public List<Datum> getData() {
        return data;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public Boolean getSuccess() {
        return success;
    }

    public class Datum {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        @SerializedName("date")
        @Expose
        private String date;
        /**
         * The first URL is the list thumbnail; the detail shows them all as a gallery.
         */
        @SerializedName("image_url")
        @Expose
        private List<String> imageUrl = null;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * Attachments of the release; null when the key is absent, and possibly empty when
         * present.
         */
        @SerializedName("pdfs")
        @Expose
        private List<Pdf> pdfs = null;

        /**
         * Returns the raw string in the layout above; any display formatting is done by the
         * caller.
         */
        public String getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public List<String> getImageUrl() {
            return imageUrl;
        }

        public List<Pdf> getPdfs() {
            return pdfs;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Declared beside Datum, not inside it, yet it is the element type of Datum.pdfs.
     */
    public class Pdf {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("url")
        @Expose
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
