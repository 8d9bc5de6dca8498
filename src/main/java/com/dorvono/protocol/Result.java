package com.dorvono.protocol;

import ha.ToStringHelper;

import java.io.Serializable;

import v6.Exposed;
import v6.JsonName;

public class Result implements Serializable
{

    @Exposed
    @JsonName("image_thumb_url")
    private String imageThumbUrl;
    @Exposed
    @JsonName("marks")
    private String marks;
    @Exposed
    @JsonName("name")
    private String name;
    @Exposed
    @JsonName("user_id")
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
        return ToStringHelper.describe(this);
    }
}
