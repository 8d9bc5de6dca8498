package com.dorvono.protocol;

import ha.d_2;

import java.util.List;

import v6.a_2;
import v6.c_2;

public class GetConversationResponse {

    @a_2
    @c_2("data")
    private ConversationsData data;

    @a_2
    @c_2("status")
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
        return d_2.j(this);
    }

    /**
     * Non-static inner class holding one conversation's subject and messages. messages stays null
     * until setMessages runs.
     */
    public class ConversationsData {

        /**
         * hasMore is a String here, not the int used in other paged responses, so tests compare
         * text. It is null when unset.
         */
        @a_2
        @c_2("has_more")
        private String hasMore;

        @a_2
        @c_2("subject")
        private String subject;

        @a_2
        @c_2("messages")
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
            return d_2.j(this);
        }
    }
}
