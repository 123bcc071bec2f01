/*
 * Gson-mapped reply that fills the explore screen with several lists in one request: programme
 * items, news items and sponsors. Data groups the lists by their JSON keys. TopPick,
 * UpcomingProgramme, Highlight and DontMissTomorrow take all their fields from Item, so code
 * written against Item handles any of them, and TopPick alone adds coordinates. Latest, Voice and
 * VoiceDetails stand on their own, and the sponsors reuse the supporters CommonObject type. Only
 * setIsFavourite changes an object after parsing.
 */
package com.velroro.dubaidesignweek.pojo.programme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velroro.dubaidesignweek.pojo.supporters.SupportersResponseDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Envelope for the explore screen. Its nested item types are also the items of the highlight,
 * top pick, upcoming, news and voice responses.
 */
public class ExploreAllItemsResponseDataObject {

    @SerializedName("success")
    @Expose
    private Boolean success;
    /**
     * Null when the key is missing, so every list inside it must be reached through a null check.
     */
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

        /**
         * Each list is null when its key is absent and may be empty when present; Gson fills it
         * with instances of the declared element type.
         */
        @SerializedName("top_picks")
        @Expose
        private List<TopPick> topPicks = null;
        @SerializedName("upcoming_programmes")
        @Expose
        private List<UpcomingProgramme> upcomingProgrammes = null;
        @SerializedName("highlights")
        @Expose
        private List<Highlight> highlights = null;
        /**
         * Unlike the other lists, it holds Latest news items, which do not extend Item.
         */
        @SerializedName("latest")
        @Expose
        private List<Latest> latest = null;
        @SerializedName("dont_miss_tomorrow")
        @Expose
        private List<DontMissTomorrow> dontMissTomorrow = null;
        /**
         * Null when the key is absent; the explore screen then hides its supporters block.
         */
        @SerializedName("sponsors")
        @Expose
        private List<SupportersResponseDataObject.CommonObject> sponsors = null;

        public List<DontMissTomorrow> getDontMissTomorrow() {
            return dontMissTomorrow;
        }

        public List<Highlight> getHighlights() {
            return highlights;
        }

        public List<Latest> getLatest() {
            return latest;
        }

        public List<SupportersResponseDataObject.CommonObject> getSponsors() {
            return sponsors;
        }

        public List<TopPick> getTopPicks() {
            return topPicks;
        }

        public List<UpcomingProgramme> getUpcomingProgrammes() {
            return upcomingProgrammes;
        }
    }

    /**
     * Fields shared by the programme item types below. Dates are "yyyy-MM-dd HH:mm:ss".
     */
    public class Item {

        /**
         * Id kept as a String; compare ids with equals, since two parsed strings are separate
         * objects even when equal.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * Raw category text from the server; this class does no mapping of it.
         */
        @SerializedName("category_type")
        @Expose
        private String categoryType;
        /**
         * Callers unbox it in an if, so the server must always send it.
         */
        @SerializedName("is_dtd_event")
        @Expose
        private Boolean isDtdEvent;
        /**
         * With the fixed "yyyy-MM-dd HH:mm:ss" layout, comparing two of these strings with
         * compareTo gives the same order as the times they stand for, but date arithmetic still
         * needs parsing.
         */
        @SerializedName("start_date")
        @Expose
        private String startDate;
        @SerializedName("end_date")
        @Expose
        private String endDate;
        /**
         * May be null or empty, so take index 0 only after checking the size.
         */
        @SerializedName("image_url")
        @Expose
        private List<String> imageUrl = null;
        @SerializedName("location")
        @Expose
        private String location;
        /**
         * Null when the key is absent; the like buttons are then disabled.
         */
        @SerializedName("is_favourite")
        @Expose
        private Boolean isFavourite;

        public String getCategoryType() {
            return categoryType;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getId() {
            return id;
        }

        public List<String> getImageUrl() {
            return imageUrl;
        }

        public Boolean getIsDtdEvent() {
            return isDtdEvent;
        }

        public Boolean getIsFavourite() {
            return isFavourite;
        }

        public String getLocation() {
            return location;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getTitle() {
            return title;
        }

        /**
         * The only setter in these types: it records a changed favourite state on the parsed
         * object in place, and nothing in this class sends the value anywhere.
         */
        public void setIsFavourite(Boolean isFavourite) {
            this.isFavourite = isFavourite;
        }
    }

    /**
     * A programme item that also carries map coordinates.
     */
    public class TopPick extends Item {

        /**
         * Coordinates arrive as strings; Double.parseDouble throws on null or non-numeric text, so
         * guard before converting.
         */
        @SerializedName("latitude")
        @Expose
        private String latitude;
        @SerializedName("longitude")
        @Expose
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    /**
     * UpcomingProgramme, Highlight and DontMissTomorrow add no fields; they only give each list in
     * Data its own element type.
     */
    public class UpcomingProgramme extends Item {
    }

    public class Highlight extends Item {
    }

    public class DontMissTomorrow extends Item {
    }

    /**
     * A news item.
     */
    public class Latest {

        /**
         * Latest repeats id, title, category_type and start_date from Item but does not extend it,
         * so it cannot be passed where an Item is expected.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("category_type")
        @Expose
        private String categoryType;
        @SerializedName("start_date")
        @Expose
        private String startDate;
        /**
         * A single header URL string, unlike the image_url list of Item.
         */
        @SerializedName("header_image_url")
        @Expose
        private String headerImageUrl;
        /**
         * HTML.
         */
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * Uses the Pdf type declared below in this class, not the one in the press reply.
         */
        @SerializedName("pdfs")
        @Expose
        private List<Pdf> pdfs = null;
        /**
         * Gallery entries use the type from the programme detail response, so any change to that
         * type also changes how this field parses.
         */
        @SerializedName("product_gallery")
        @Expose
        private List<ProgrammeDetailResponseDataObject.ProductGallery> productGallery = null;

        public String getCategoryType() {
            return categoryType;
        }

        public String getDescription() {
            return description;
        }

        public String getHeaderImageUrl() {
            return headerImageUrl;
        }

        public String getId() {
            return id;
        }

        public List<Pdf> getPdfs() {
            return pdfs;
        }

        public List<ProgrammeDetailResponseDataObject.ProductGallery> getProductGallery() {
            return productGallery;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Same shape as the press Pdf: a title and a URL.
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

    /**
     * A voice in the list. Unlike the programme items, image_url is a single URL.
     */
    public class Voice {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("short_description")
        @Expose
        private String short_description;
        /**
         * A single URL string, so Gson fails to parse the reply if an array arrives under this
         * key.
         */
        @SerializedName("image_url")
        @Expose
        private String image_url;

        public String getDate() {
            return date;
        }

        public String getId() {
            return id;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getShort_description() {
            return short_description;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Detail of one voice: only its texts and image, with no id or date.
     */
    public class VoiceDetails {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("short_description")
        @Expose
        private String short_description;
        /**
         * HTML.
         */
        @SerializedName("long_description")
        @Expose
        private String long_description;
        @SerializedName("image_url")
        @Expose
        private String image_url;

        public String getImage_url() {
            return image_url;
        }

        public String getLong_description() {
            return long_description;
        }

        public String getShort_description() {
            return short_description;
        }

        public String getTitle() {
            return title;
        }
    }
}
