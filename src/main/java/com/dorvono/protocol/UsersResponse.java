package com.dorvono.protocol;

import java.util.List;

import v6.Exposed;
import v6.JsonName;

public class UsersResponse
{
    @Exposed
    @JsonName("data")
    private UserData data;
    @Exposed
    @JsonName("status")
    private int status;

    public class UserData
    {
        @Exposed
        @JsonName("user")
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
