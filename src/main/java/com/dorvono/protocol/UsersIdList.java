package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user ids whose profiles are asked for.
 */
public class UsersIdList {

    @Expose
    @SerializedName("users")
    private List<String> users = null;

    public void setUsers(List<String> users) {
        this.users = users;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
