package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

public class GetGroupFilterResponse {

    @a_2
    @c_2("data")
    private GroupData data;

    /**
     * status is a primitive int and reads 0 when never set.
     */
    @a_2
    @c_2("status")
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
        return d_2.j(this);
    }

    /**
     * Non-static inner class tied to an enclosing GetGroupFilterResponse. groups is null until
     * setGroups runs.
     */
    public class GroupData {

        @a_2
        @c_2("groups")
        private List<GroupFilter> groups = null;

        public List<GroupFilter> getGroups() {
            return groups;
        }

        public void setGroups(List<GroupFilter> groups) {
            this.groups = groups;
        }

        @Override
        public String toString() {
            return d_2.j(this);
        }
    }
}
