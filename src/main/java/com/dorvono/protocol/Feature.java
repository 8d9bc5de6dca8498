package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One feature of the school's grid. enabled is "1" when it is on. image is a drawable id set
 * on the device, not part of the JSON.
 */
public class Feature {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("enabled")
    private String enabled;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("file_name")
    private String fileName;

    private int image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
