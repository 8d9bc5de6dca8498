package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

public class GetCommentResponse {

    @a_2
    @c_2("data")
    private GetCommentData data;

    /**
     * status is a primitive int and reads 0 when never set, which cannot be told apart from an
     * explicit 0.
     */
    @a_2
    @c_2("status")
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
        return d_2.j(this);
    }

    /**
     * Page of comments. hasMore is an int that reads 0 when never set, and comments stays null
     * until set.
     */
    public class GetCommentData {
        @a_2
        @c_2("has_more")
        private int hasMore;
        @a_2
        @c_2("comments")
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
            return d_2.j(this);
        }
    }
}
