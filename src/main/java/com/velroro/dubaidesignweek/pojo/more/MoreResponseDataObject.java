/*
 * Models a reply for Gson whose "data" object becomes Data, carrying two role flags, a promotion
 * count, the user's email and a country, wrapped in the success, error code and errors envelope.
 * Every field is a boxed type or a reference, so a key the server leaves out reads back as null
 * rather than false, zero or an empty string.
 */
package com.velroro.dubaidesignweek.pojo.more;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MoreResponseDataObject {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;

    public Data getData() {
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

    public void setData(Data data) {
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

    public class Data {

        @SerializedName("is_press_centre_user")
        @Expose
        private Boolean isPressCentreUser;
        @SerializedName("is_vendor")
        @Expose
        private Boolean isVendor;
        /**
         * Boxed Integer: null when the key is absent, so a count of zero and a missing count can
         * be told apart, and unboxing without a check throws NullPointerException.
         */
        @SerializedName("promotion_count")
        @Expose
        private Integer promotionCount;
        /**
         * The field keeps the JSON key's underscore form, so its accessors are getUser_email and
         * setUser_email rather than camel case.
         */
        @SerializedName("user_email")
        @Expose
        private String user_email;
        @SerializedName("country")
        @Expose
        private String country;

        public String getCountry() {
            return country;
        }

        public Boolean getIsPressCentreUser() {
            return isPressCentreUser;
        }

        public Boolean getIsVendor() {
            return isVendor;
        }

        public Integer getPromotionCount() {
            return promotionCount;
        }

        public String getUser_email() {
            return user_email;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setIsPressCentreUser(Boolean isPressCentreUser) {
            this.isPressCentreUser = isPressCentreUser;
        }

        public void setIsVendor(Boolean isVendor) {
            this.isVendor = isVendor;
        }

        public void setPromotionCount(Integer promotionCount) {
            this.promotionCount = promotionCount;
        }

        public void setUser_email(String user_email) {
            this.user_email = user_email;
        }
    }
}
