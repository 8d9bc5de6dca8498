/*
 * Wraps one page of Comment entries: a status plus a GetCommentData that holds the comments and a
 * has_more flag, all printed by reflection.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCommentResponse {

    @Expose
    @SerializedName("data")
    private GetCommentData data;

    /**
     * As an int, status reads as 0 when the key is absent.
     */
    @Expose
    @SerializedName("status")
    private int status;

    public GetCommentData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(GetCommentData data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public class GetCommentData {
        /**
         * has_more is an int here, so an absent key and an explicit 0 both read as 0.
         */
        @Expose
        @SerializedName("has_more")
        private int hasMore;
        /**
         * Comments keep the order of the JSON array; the list is null, not empty, when the
         * comments key is missing.
         */
        @Expose
        @SerializedName("comments")
        private List<Comment> comments = null;

        public List<Comment> getComments() {
            return comments;
        }

        public int getHasMore() {
            return hasMore;
        }

        public void setComments(List<Comment> comments) {
            this.comments = comments;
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
