/*
 * Gson-mapped reply with the full detail of one promotion: the envelope holds success, errors and
 * a single Datum. Datum carries the descriptive texts, contact fields, coordinates, QR code value,
 * image list and programme link, all as strings or string lists. Nothing here parses or validates
 * them; that is left to the caller.
 */
package com.velroro.dubaidesignweek.pojo.promotion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One promotion. Here "data" is a single object, not a list.
 */
public class PromotionDetailResponseDataObject {

    @SerializedName("success")
    @Expose
    private Boolean success;
    /**
     * A single object here, so a reply with an array under "data" would not parse into this type.
     */
    @SerializedName("data")
    @Expose
    private Datum data;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;

    public Datum getData() {
        return data;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public Boolean getSuccess() {
        return success;
    }

    /**
     * Dates are "yyyy-MM-dd HH:mm:ss"; coordinates are strings, as in the programme detail.
     */
    public class Datum {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("category_type")
        @Expose
        private String categoryType;
        @SerializedName("sub_title")
        @Expose
        private String subTitle;
        @SerializedName("location")
        @Expose
        private String location;
        /**
         * As with the programme items, these fixed-layout strings order correctly with compareTo
         * but must be parsed for date arithmetic.
         */
        @SerializedName("start_date")
        @Expose
        private String startDate;
        @SerializedName("end_date")
        @Expose
        private String endDate;
        @SerializedName("promotion_text")
        @Expose
        private String promotionText;
        @SerializedName("long_description")
        @Expose
        private String longDescription;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * Website, email and contact are free text with no format check here; a missing key
         * reaches the caller as null.
         */
        @SerializedName("website")
        @Expose
        private String website;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("contact")
        @Expose
        private String contact;
        /**
         * Strings, not numbers: Double.parseDouble throws on null or non-numeric text, so check
         * before converting.
         */
        @SerializedName("latitude")
        @Expose
        private String latitude;
        @SerializedName("longitude")
        @Expose
        private String longitude;
        @SerializedName("qr_code")
        @Expose
        private String qrCode;
        /**
         * Image URLs; null when the key is absent, and possibly empty when present.
         */
        @SerializedName("image_url")
        @Expose
        private List<String> imageUrl = null;
        /**
         * Keeps the JSON key as the Java name, so its getter is getLink_to_programme;
         * SerializedName fixes the key, so renaming the field would not change what it reads.
         */
        @SerializedName("link_to_programme")
        @Expose
        private String link_to_programme;

        public String getAddress() {
            return address;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public String getContact() {
            return contact;
        }

        public String getEmail() {
            return email;
        }

        public String getEndDate() {
            return endDate;
        }

        public List<String> getImageUrl() {
            return imageUrl;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLink_to_programme() {
            return link_to_programme;
        }

        public String getLocation() {
            return location;
        }

        public String getLongDescription() {
            return longDescription;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getPromotionText() {
            return promotionText;
        }

        public String getQrCode() {
            return qrCode;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTitle() {
            return title;
        }

        public String getWebsite() {
            return website;
        }
    }
}
