/*
 * Holds one entry of a JSON reply that Gson fills in. Each field reads from and writes to the key
 * named in its annotation, and @Expose keeps it included when Gson is set to skip unexposed
 * fields; Java serialization is also allowed.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result implements Serializable
{

    @Expose
    @SerializedName("image_thumb_url")
    private String imageThumbUrl;
    @Expose
    @SerializedName("marks")
    private String marks;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("user_id")
    private String userId;

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public String getMarks() {
        return marks;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Reflection lists every field, so fields added later appear here without editing this
        // method.
        return ToStringBuilder.reflectionToString(this);
    }
}
