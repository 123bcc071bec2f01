/*
 * Models a login reply for Gson. The outer envelope gives a success flag, an error code and error
 * strings. Its "data" object becomes Data, with a message, a numeric status, a token and a nested
 * "user_info" object. That nested object becomes UserInfo, with the account's names, contact
 * details, avatar and three role flags. The path to the account is getData then getUserInfo, and
 * either step can be null when the server leaves the key out, so each level is checked in turn.
 */
package com.velroro.dubaidesignweek.pojo.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginResponseDataObject {

    /**
     * Boxed so a missing key gives null; unboxing it without a check throws NullPointerException.
     */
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

    /**
     * Holds the "data" payload; its own "success" key is an Integer kept apart from the outer
     * Boolean, so the two flags are read independently and compared by different types.
     */
    public class Data {

        @SerializedName("msg")
        @Expose
        private String msg;
        @SerializedName("success")
        @Expose
        private Integer success;
        /**
         * The token is kept exactly as received; nothing in this class stores or refreshes it.
         */
        @SerializedName("token")
        @Expose
        private String token;
        @SerializedName("user_info")
        @Expose
        private UserInfo userInfo;

        public String getMsg() {
            return msg;
        }

        public Integer getSuccess() {
            return success;
        }

        public String getToken() {
            return token;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setSuccess(Integer success) {
            this.success = success;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    public class UserInfo {

        /**
         * The Java name uId differs from the JSON key "user_id"; Gson matches the annotation
         * string, while the accessors follow the field name as getUId and setUId.
         */
        @SerializedName("user_id")
        @Expose
        private String uId;
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("phone")
        @Expose
        private String phone;
        @SerializedName("avatar")
        @Expose
        private String avatar;
        /**
         * Role flags are boxed Booleans, so an absent key leaves null, which is neither true nor
         * false; Boolean.TRUE.equals treats null as false without risking unboxing.
         */
        @SerializedName("is_vendor")
        @Expose
        private Boolean isVendor;
        @SerializedName("is_press_centre_user")
        @Expose
        private Boolean isPressCentreUser;
        @SerializedName("is_social_login")
        @Expose
        private Boolean isSocialLogin;

        public String getAvatar() {
            return avatar;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public Boolean getIsPressCentreUser() {
            return isPressCentreUser;
        }

        public Boolean getIsSocialLogin() {
            return isSocialLogin;
        }

        public Boolean getIsVendor() {
            return isVendor;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPhone() {
            return phone;
        }

        public String getUId() {
            return uId;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setIsPressCentreUser(Boolean isPressCentreUser) {
            this.isPressCentreUser = isPressCentreUser;
        }

        public void setIsSocialLogin(Boolean isSocialLogin) {
            this.isSocialLogin = isSocialLogin;
        }

        public void setIsVendor(Boolean isVendor) {
            this.isVendor = isVendor;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setUId(String uId) {
            this.uId = uId;
        }

    }
}
