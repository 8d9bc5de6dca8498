/*
 * Holds status, reason and a data object whose features list Gson fills, one Feature per JSON
 * entry. Feature's image is not in the JSON, so it stays 0 until code on the device sets it.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The school's feature list. It is also cached whole as JSON by PreferenceStore.
 */
public class GetFeatureResponse {

    @Expose
    @SerializedName("data")
    private FeatureData data;
    @Expose
    @SerializedName("reason")
    private String message;
    @Expose
    @SerializedName("status")
    private int status;

    public FeatureData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public class FeatureData {

        /**
         * A reply without a features key leaves this null, so callers get null rather than an
         * empty list.
         */
        @Expose
        @SerializedName("features")
        private List<Feature> features = null;

        public List<Feature> getFeatures() {
            return features;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
