/*
 * Gson fills this class from the reply to an add-comment request. It holds an int status, the
 * server's text under the JSON key "reason", and a nested data object with the new comment's id
 * and a show_comment value. Both toString overrides list the fields by reflection, which makes the
 * whole reply readable in a log line.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddCommentResponse {

    @Expose
    @SerializedName("data")
    private AddCmtData data;
    @Expose
    @SerializedName("reason")
    private String message;
    @Expose
    @SerializedName("status")
    private int status;

    public AddCmtData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setData(AddCmtData data) {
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

    public class AddCmtData {
        @Expose
        @SerializedName("comment_id")
        private String commentId;
        @Expose
        @SerializedName("show_comment")
        private int showComment;

        public String getCommentId() {
            return commentId;
        }

        public int getShowComment() {
            return showComment;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public void setShowComment(int showComment) {
            this.showComment = showComment;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }

    }
}
