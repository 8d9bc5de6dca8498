package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

public class GetCourseUsersResponse {

    @a_2
    @c_2("data")
    private CourseUserData data;

    @a_2
    @c_2("status")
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
        return d_2.j(this);
    }

    /**
     * Non-static inner class that needs an enclosing GetCourseUsersResponse. users starts null,
     * and CourseUser equality goes by id.
     */
    public class CourseUserData {
        @a_2
        @c_2("has_more")
        private int hasMore;

        /**
         * totalUser is a String while hasMore is an int, so parse totalUser before comparing it
         * with users.size().
         */
        @a_2
        @c_2("total_user")
        private String totalUser;

        @a_2
        @c_2("users")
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
            return d_2.j(this);
        }
    }
}
