/*
 * Wraps one page of a conversation: a status plus ConversationsData, which holds the subject, the
 * Conversation messages and a has_more marker. Here status is a boxed Integer and has_more a
 * String, unlike the int versions in the comment and admin responses. Code shared across these
 * types therefore can't treat the fields alike.
 */
package com.dorvono.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetConversationResponse {

    @Expose
    @SerializedName("data")
    private ConversationsData data;

    /**
     * Null when the status key is absent, so check for null before unboxing.
     */
    @Expose
    @SerializedName("status")
    private Integer status;

    public ConversationsData getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setData(ConversationsData data) {
        this.data = data;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public class ConversationsData {

        /**
         * Text, not a number: Gson reads a JSON 1 as "1", so compare with equals rather than
         * numerically.
         */
        @Expose
        @SerializedName("has_more")
        private String hasMore;

        @Expose
        @SerializedName("subject")
        private String subject;

        @Expose
        @SerializedName("messages")
        private List<Conversation> messages = null;

        public String getHasMore() {
            return hasMore;
        }

        public List<Conversation> getMessages() {
            return messages;
        }

        public String getSubject() {
            return subject;
        }

        public void setHasMore(String hasMore) {
            this.hasMore = hasMore;
        }

        public void setMessages(List<Conversation> messages) {
            this.messages = messages;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }
    }
}
