package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

/**
 * Admin list wrapper. status is a primitive int and reads 0 if never set.
 */
public class GetAdminResponse {

    @a_2
    @c_2("data")
    private AdminList data;

    @a_2
    @c_2("status")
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
        return d_2.j(this);
    }

    /**
     * Non-static inner class. hasMore is an int here, while GetConversationResponse keeps it as a
     * String. admins stays null until set.
     */
    public class AdminList {

        @a_2
        @c_2("has_more")
        private int hasMore;

        @a_2
        @c_2("admins")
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
            return d_2.j(this);
        }
    }
}
