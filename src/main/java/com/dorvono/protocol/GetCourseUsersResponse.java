/*
 * Wraps one page of course members: a status plus CourseUserData, which holds the users, a
 * has_more flag and a total count. Every level prints by reflection, which in turn prints each
 * CourseUser's fields.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCourseUsersResponse {

    @Expose
    @SerializedName("data")
    private CourseUserData data;

    @Expose
    @SerializedName("status")
    private int status;

    public CourseUserData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(CourseUserData data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public class CourseUserData {
        @Expose
        @SerializedName("has_more")
        private int hasMore;

        /**
         * The total arrives as text, so parse it before doing arithmetic; nothing here compares it
         * with the size of users.
         */
        @Expose
        @SerializedName("total_user")
        private String totalUser;

        /**
         * Because CourseUser equality uses the id alone, contains, indexOf and remove on this list
         * match users by id.
         */
        @Expose
        @SerializedName("users")
        private List<CourseUser> users = null;

        public int getHasMore() {
            return hasMore;
        }

        public String getTotalUser() {
            return totalUser;
        }

        public List<CourseUser> getUsers() {
            return users;
        }

        public void setHasMore(int hasMore) {
            this.hasMore = hasMore;
        }

        public void setTotalUser(String totalUser) {
            this.totalUser = totalUser;
        }

        public void setUsers(List<CourseUser> users) {
            this.users = users;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
