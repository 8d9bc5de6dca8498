package com.dorvono.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A group of GetGroupFilterResponse.
 */
public class GroupFilter {

    @Expose
    @SerializedName("group_id")
    private String groupId;
    @Expose
    @SerializedName("name")
    private String name;

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }
}
