/*
 * Maps a reply that pairs a numeric status with a data object, whose user key holds the list of
 * users.
 */
package com.dorvono.protocol;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UsersResponse
{
    @Expose
    @SerializedName("data")
    private UserData data;
    /**
     * An int, so a reply without status leaves it at 0.
     */
    @Expose
    @SerializedName("status")
    private int status;

    public class UserData
    {
        @Expose
        @SerializedName("user")
        private List<User> user = null;

        public List<User> getUser() {
            return user;
        }

        public void setUser(List<User> user) {
            this.user = user;
        }
    }
    public UserData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(UserData data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
