/*
 * Wraps a status and a GroupData that holds GroupFilter entries, both printed by reflection.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetGroupFilterResponse {

    @Expose
    @SerializedName("data")
    private GroupData data;

    /**
     * As an int, status reads as 0 when the key is absent.
     */
    @Expose
    @SerializedName("status")
    private int status;

    public GroupData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(GroupData data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Non-static inner class, so new instances need an enclosing response, as in response.new
     * GroupData().
     */
    public class GroupData {

        /**
         * Null when the groups key is missing, so check for null before iterating.
         */
        @Expose
        @SerializedName("groups")
        private List<GroupFilter> groups = null;

        public List<GroupFilter> getGroups() {
            return groups;
        }

        public void setGroups(List<GroupFilter> groups) {
            this.groups = groups;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
