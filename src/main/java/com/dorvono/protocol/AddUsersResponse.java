/*
 * Gson fills this class from the reply to an add-users request. It holds an int status, the
 * server's text under the JSON key "reason", and a nested data object with the added_user and
 * total_user values. Both toString overrides dump the fields by reflection for logging.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddUsersResponse {

    @Expose
    @SerializedName("data")
    private AddUserData data;
    @Expose
    @SerializedName("reason")
    private String message;
    @Expose
    @SerializedName("status")
    private int status;

    public AddUserData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setData(AddUserData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public class AddUserData {

        /**
         * Both counts are kept as strings, exactly as received, so a caller that needs numbers
         * must parse them and handle text that is not numeric.
         */
        @Expose
        @SerializedName("added_user")
        private String addedUser;
        @Expose
        @SerializedName("total_user")
        private String totalUser;

        public String getAddedUser() {
            return addedUser;
        }

        public String getTotalUser() {
            return totalUser;
        }

        public void setAddedUser(String addedUser) {
            this.addedUser = addedUser;
        }

        public void setTotalUser(String totalUser) {
            this.totalUser = totalUser;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }

    }
}
