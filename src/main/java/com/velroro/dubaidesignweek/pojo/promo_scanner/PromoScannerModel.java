/*
 * Gson-mapped reply to a promotion QR scan: success gives the outcome, data.msg holds the server's
 * message, and errors lists the reasons when the check fails.
 */
package com.velroro.dubaidesignweek.pojo.promo_scanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply to a vendor's QR check: success, or the reason in errors.
 */
public class PromoScannerModel {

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
         * Null when data or the msg key is absent, so check data before reading it.
         */
        @SerializedName("msg")
        @Expose
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
