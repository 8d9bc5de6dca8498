/*
 * Wraps one page of course admins: a status plus an AdminList that holds the admin entries and a
 * has_more flag. Both levels print themselves by reflection, so the outer output nests the list's.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAdminResponse {

    @Expose
    @SerializedName("data")
    private AdminList data;

    @Expose
    @SerializedName("status")
    private int status;

    public AdminList getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(AdminList data) {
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
     * Non-static inner class. Its has_more is an int, so a missing key reads as 0, the same as an
     * explicit 0.
     */
    public class AdminList {

        @Expose
        @SerializedName("has_more")
        private int hasMore;

        /**
         * Stays null, not empty, when the admins key is absent, so check for null before
         * iterating.
         */
        @Expose
        @SerializedName("admins")
        private List<CourseAdmin> admins = null;

        public List<CourseAdmin> getAdmins() {
            return admins;
        }

        public int getHasMore() {
            return hasMore;
        }

        public void setAdmins(List<CourseAdmin> admins) {
            this.admins = admins;
        }

        public void setHasMore(int hasMore) {
            this.hasMore = hasMore;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
