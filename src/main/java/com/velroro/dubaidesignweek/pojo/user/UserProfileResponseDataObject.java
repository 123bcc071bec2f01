/*
 * Maps a user profile response from JSON with Gson. A top-level envelope holds success, errorCode
 * and errors, and wraps a Data object that carries the full interest list and a User record. Each
 * field is bound to its JSON key by @SerializedName, so a Java field can be renamed without
 * effect, but changing a key string changes what is read or written. @Expose marks every field,
 * which matters only when the Gson instance is built to skip unexposed fields. The classes hold no
 * logic: each getter returns the stored reference and each setter replaces it.
 */
package com.velroro.dubaidesignweek.pojo.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserProfileResponseDataObject {

    /**
     * Stays null when the response has no "data" key, so callers should check it before reaching
     * the user.
     */
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * These are boxed Integer and Boolean, so they read as null when the key is absent instead of
     * defaulting to 0 or false as primitives would.
     */
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    /**
     * Holds the messages as sent: null if the key is missing, and empty if the server sends an
     * empty array.
     */
    @SerializedName("errors")
    @Expose
    private ArrayList<String> errors;
    @SerializedName("success")
    @Expose
    private Boolean success;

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

    /**
     * This is a non-static inner class, so building one outside deserialization needs an enclosing
     * instance, as in outer.new Data().
     */
    public class Data {

        /**
         * Read from "all_interests" and kept apart from User.userInterests, which is filled from
         * its own key.
         */
        @SerializedName("all_interests")
        @Expose
        private List<String> allInterests = null;
        @SerializedName("user")
        @Expose
        private User user;

        public List<String> getAllInterests() {
            return allInterests;
        }

        public User getUser() {
            return user;
        }

        public void setAllInterests(List<String> allInterests) {
            this.allInterests = allInterests;
        }

        public void setUser(User user) {
            this.user = user;
        }

    }

    /**
     * Also a non-static inner class. It is reached through Data.getUser rather than directly from
     * the envelope.
     */
    public class User {

        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("avatar")
        @Expose
        private String avatar;
        @SerializedName("job_title")
        @Expose
        private String jobTitle;
        @SerializedName("company")
        @Expose
        private String company;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("phone")
        @Expose
        private String phone;
        @SerializedName("country")
        @Expose
        private String country;
        /**
         * Boxed, so an absent "is_social_login" reads as null rather than false.
         */
        @SerializedName("is_social_login")
        @Expose
        private Boolean isSocialLogin;
        @SerializedName("qr_code")
        @Expose
        private String qrCode;
        /**
         * Read from "user_interests". The getter hands back this same list, so changes made
         * through it alter this object.
         */
        @SerializedName("user_interests")
        @Expose
        private List<String> userInterests = null;
        /**
         * Held as a String, so the id is handled as text rather than as a number.
         */
        @SerializedName("user_id")
        @Expose
        private String userId;

        public String getAvatar() {
            return avatar;
        }

        public String getCompany() {
            return company;
        }

        public String getCountry() {
            return country;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public Boolean getIsSocialLogin() {
            return isSocialLogin;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPhone() {
            return phone;
        }

        public String getQrCode() {
            return qrCode;
        }

        public String getUserId() {
            return userId;
        }

        public List<String> getUserInterests() {
            return userInterests;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setIsSocialLogin(Boolean isSocialLogin) {
            this.isSocialLogin = isSocialLogin;
        }

        public void setJobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setQrCode(String qrCode) {
            this.qrCode = qrCode;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserInterests(List<String> userInterests) {
            this.userInterests = userInterests;
        }

    }
}
