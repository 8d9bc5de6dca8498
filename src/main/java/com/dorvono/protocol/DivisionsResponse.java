/*
 * Gson reads status and, under data, the list of division names. It has no reason field, so a
 * message from the server is ignored.
 */
package com.dorvono.protocol;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/division.
 */
public class DivisionsResponse {

    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("data")
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The field is named values, but SerializedName maps it to the JSON key divisions.
         */
        @Expose
        @SerializedName("divisions")
        private List<String> values;

        public List<String> getDivisions() {
            return values;
        }
    }
}
