package com.dorvono.protocol;

import ha.d_2;

import java.io.Serializable;

import v6.a_2;
import v6.c_2;

/**
 * The class name shadows java.io.File, so code using both must fully qualify one. resId is
 * annotated "id".
 */
public class File implements Serializable {
    @a_2
    @c_2("id")
    private String resId;

    @a_2
    @c_2("name")
    private String name;

    @a_2
    @c_2("url")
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
        return d_2.j(this);
    }
}
