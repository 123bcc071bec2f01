/*
 * Models the JSON reply holding full programme details: a data list of Datum entries inside the
 * success, errorCode and errors envelope. Gson builds the tree top-down, matching each
 * @SerializedName key to a field. Each Datum carries descriptive text, contact data, coordinates
 * and dates, and nests lists of MultipleDate sessions and of Pdf and ProductGallery title-and-url
 * pairs, plus one TicketDetails object. Every nested type is an inner class, and every field is a
 * reference type, so any key missing from the JSON leaves its field null.
 */
package com.velroro.dubaidesignweek.pojo.programme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProgrammeDetailResponseDataObject {
    /**
     * Kept as a list, so a caller wanting one programme must check that it is non-null and
     * non-empty before taking an element.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;
    /**
     * Boxed; it is null when the reply omits success, so check it before unboxing to avoid a
     * NullPointerException.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;

    public List<Datum> getData() {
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

    public void setData(List<Datum> data) {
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


    /**
     * One programme's detail record; the order of fields in the class does not matter to Gson,
     * which matches by key only.
     */
    public class Datum {

        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("category_type")
        @Expose
        private String categoryType;
        @SerializedName("contact")
        @Expose
        private String contact;
        @SerializedName("designed_by")
        @Expose
        private String designedBy;
        @SerializedName("designer_description")
        @Expose
        private String designerDescription;
        @SerializedName("email")
        @Expose
        private String email;
        /**
         * Kept as raw text exactly as sent; nothing here parses it, so callers must parse
         * start_date and end_date themselves.
         */
        @SerializedName("end_date")
        @Expose
        private String endDate;
        @SerializedName("id")
        @Expose
        private String id;
        /**
         * A list of image strings; it is null when image_url is absent and empty when the JSON
         * sends an empty array.
         */
        @SerializedName("image_url")
        @Expose
        private List<String> imageUrl = null;
        /**
         * Boxed flag, null when is_favourite is absent.
         */
        @SerializedName("is_favourite")
        @Expose
        private Boolean isFavourite;

        /**
         * These accessors for is_dtd_event sit ahead of the field they read; Java allows members
         * in any order, so this has no effect on parsing.
         */
        public Boolean getIs_dtd_event() {
            return is_dtd_event;
        }

        public void setIs_dtd_event(Boolean is_dtd_event) {
            this.is_dtd_event = is_dtd_event;
        }

        @SerializedName("is_dtd_event")
        @Expose
        private Boolean is_dtd_event;
        /**
         * Latitude and longitude arrive as text, so a map or distance use must parse them and cope
         * with null or non-numeric values.
         */
        @SerializedName("latitude")
        @Expose
        private String latitude;
        /**
         * Kept as a plain string and passed through its getter unchanged.
         */
        @SerializedName("link_to_programme")
        @Expose
        private String link_to_programme;

        public String getLink_to_programme() {
            return link_to_programme;
        }

        public void setLink_to_programme(String link_to_programme) {
            this.link_to_programme = link_to_programme;
        }

        @SerializedName("location")
        @Expose
        private String location;
        @SerializedName("long_description")
        @Expose
        private String longDescription;
        @SerializedName("longitude")
        @Expose
        private String longitude;
        /**
         * Each entry is one dated session with its own start, end, time of day and scheduled flag,
         * so one programme may list several.
         */
        @SerializedName("multiple_dates")
        @Expose
        private List<MultipleDate> multipleDates = null;
        /**
         * Title and url pairs; Pdf and ProductGallery share the same two keys but stay separate
         * types.
         */
        @SerializedName("pdfs")
        @Expose
        private List<Pdf> pdfs = null;
        @SerializedName("product_gallery")
        @Expose
        private List<ProductGallery> productGallery = null;
        /**
         * Bound as a Boolean, not as text, so this key is read as a true/false flag.
         */
        @SerializedName("short_description")
        @Expose
        private Boolean shortDescription;
        @SerializedName("start_date")
        @Expose
        private String startDate;
        /**
         * A single nested object rather than a list; it is null when ticket_details is absent, so
         * its getters can only be reached after a null check.
         */
        @SerializedName("ticket_details")
        @Expose
        private TicketDetails ticketDetails;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("website")
        @Expose
        private String website;

        public String getAddress() {
            return address;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public String getContact() {
            return contact;
        }

        public String getDesignedBy() {
            return designedBy;
        }

        public String getDesignerDescription() {
            return designerDescription;
        }

        public String getEmail() {
            return email;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the list held by this object, not a copy, so edits by a caller change the parsed
         * record.
         */
        public List<String> getImageUrl() {
            return imageUrl;
        }

        public Boolean getIsFavourite() {
            return isFavourite;
        }

        public String getLatitude() {
            return latitude;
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

        public List<MultipleDate> getMultipleDates() {
            return multipleDates;
        }

        public List<Pdf> getPdfs() {
            return pdfs;
        }

        public List<ProductGallery> getProductGallery() {
            return productGallery;
        }

        public Boolean getShortDescription() {
            return shortDescription;
        }

        public String getStartDate() {
            return startDate;
        }

        public TicketDetails getTicketDetails() {
            return ticketDetails;
        }

        public String getTitle() {
            return title;
        }

        public String getWebsite() {
            return website;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setDesignedBy(String designedBy) {
            this.designedBy = designedBy;
        }

        public void setDesignerDescription(String designerDescription) {
            this.designerDescription = designerDescription;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImageUrl(List<String> imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setIsFavourite(Boolean isFavourite) {
            this.isFavourite = isFavourite;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setLongDescription(String longDescription) {
            this.longDescription = longDescription;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setMultipleDates(List<MultipleDate> multipleDates) {
            this.multipleDates = multipleDates;
        }

        public void setPdfs(List<Pdf> pdfs) {
            this.pdfs = pdfs;
        }

        public void setProductGallery(List<ProductGallery> productGallery) {
            this.productGallery = productGallery;
        }

        public void setShortDescription(Boolean shortDescription) {
            this.shortDescription = shortDescription;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setTicketDetails(TicketDetails ticketDetails) {
            this.ticketDetails = ticketDetails;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

    }

    /**
     * One session of a programme; Gson fills a MultipleDate for each element of the multiple_dates
     * array.
     */
    public class MultipleDate {

        /**
         * The date, start and end values are separate strings, and combining them into one moment
         * in time is left to callers.
         */
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("end")
        @Expose
        private String end;
        /**
         * Uses the same is_scheduled key that AddToScheduleResponseDataObject's data carries, but
         * held per session here.
         */
        @SerializedName("is_scheduled")
        @Expose
        private Boolean isScheduled;
        @SerializedName("start")
        @Expose
        private String start;
        /**
         * Boxed Integer; it is null if time_id is absent, so unboxing it to pass as an int needs a
         * check.
         */
        @SerializedName("time_id")
        @Expose
        private Integer timeId;
        @SerializedName("time_of_day")
        @Expose
        private String timeOfDay;

        public String getDate() {
            return date;
        }

        public String getEnd() {
            return end;
        }

        public Boolean getIsScheduled() {
            return isScheduled;
        }

        public String getStart() {
            return start;
        }

        public Integer getTimeId() {
            return timeId;
        }

        public String getTimeOfDay() {
            return timeOfDay;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public void setIsScheduled(Boolean isScheduled) {
            this.isScheduled = isScheduled;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public void setTimeId(Integer timeId) {
            this.timeId = timeId;
        }

        public void setTimeOfDay(String timeOfDay) {
            this.timeOfDay = timeOfDay;
        }

    }

    /**
     * A titled document link; both fields are plain strings and either may be null.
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

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * Same shape as Pdf, kept as a distinct type for gallery entries.
     */
    public class ProductGallery {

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

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * Groups the ticket keys, held once per Datum.
     */
    public class TicketDetails {

        /**
         * Held as a string, so whatever the server sends for is_ticketed is kept as text and must
         * be compared as text.
         */
        @SerializedName("is_ticketed")
        @Expose
        private String isTicketed;
        /**
         * Declared as Object, so Gson picks the runtime type from the JSON: a string becomes a
         * String, a number a Double, an object a map, and null stays null. Callers must check the
         * type before casting.
         */
        @SerializedName("link")
        @Expose
        private Object link;
        /**
         * Same Object handling as link, so a numeric price arrives as a Double and a text price as
         * a String.
         */
        @SerializedName("price")
        @Expose
        private Object price;

        public String getIsTicketed() {
            return isTicketed;
        }

        /**
         * Returns whatever type Gson chose, so an unchecked cast to String fails when the JSON
         * held a number or an object.
         */
        public Object getLink() {
            return link;
        }

        public Object getPrice() {
            return price;
        }

        public void setIsTicketed(String isTicketed) {
            this.isTicketed = isTicketed;
        }

        public void setLink(Object link) {
            this.link = link;
        }

        public void setPrice(Object price) {
            this.price = price;
        }

    }
}
