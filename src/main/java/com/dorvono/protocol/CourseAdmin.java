/*
 * A Gson model of one admin entry with no setters, so parsing alone sets its fields. Any key
 * missing from the JSON leaves its field null, and toString prints every field by reflection.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An admin of a course. role is numeric text: "1" the creator, "2" an admin.
 */
public class CourseAdmin {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("creator_name")
    private String creatorName;
    /**
     * Kept as text, so compare it with "1" or "2" as strings rather than parsing it as a number.
     */
    @Expose
    @SerializedName("role")
    private String role;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("image_thumb_url")
    private String imageThumbUrl;

    public String getId() {
        return id;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getRole() {
        return role;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
