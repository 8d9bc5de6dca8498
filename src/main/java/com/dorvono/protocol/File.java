/*
 * Represents a named resource with an id and a URL, read from the JSON keys id, name and url, with
 * id stored in resId. Because its simple name is File, an unqualified File inside this package
 * means this class, and java.io.File must be written out in full.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class File implements Serializable {
    @Expose
    @SerializedName("id")
    private String resId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getResId() {
        return resId;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
