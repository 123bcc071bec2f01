/*
 * Gson-mapped reply to the email registration: the success flag, the errors list and a Data object
 * whose msg is the text to show.
 */
package com.velroro.dubaidesignweek.pojo.register;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply to the email registration. Only the message in "data" is read.
 */
public class RegisterResponseDataObject {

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

        /**
         * Null when data or the msg key is absent; check data first.
         */
        @SerializedName("msg")
        @Expose
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
