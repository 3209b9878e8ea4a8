/*
 * A Gson response bean: the status fields come from BaseRes, and the JSON "res" object is parsed
 * into the nested Feedback, which holds an id, the text, the image list, the reply and a creation
 * time.
 */
package com.ixrovio.dating.basic.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.response.BaseRes;

/**
 * One feedback thread sent by me, with the support reply when there is one.
 */
public class FeedbackBean extends BaseRes {
    /**
     * null when the reply has no "res" object.
     */
    @SerializedName("res")
    private Feedback res;

    public Feedback getRes() {
        return res;
    }

    public void setRes(Feedback res) {
        this.res = res;
    }

    public static class Feedback {
        @SerializedName("id")
        private String id;
        @SerializedName("content")
        private String content;
        /** Comma separated image URLs, may be empty. */
        @SerializedName("images")
        private String images;
        /** Support reply; empty while not answered. */
        @SerializedName("reply")
        private String reply;
        /**
         * A raw number from the "create_at" key; it stays 0 when the key is missing.
         */
        @SerializedName("create_at")
        private long createAt;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getReply() {
            return reply;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public long getCreateAt() {
            return createAt;
        }

        public void setCreateAt(long createAt) {
            this.createAt = createAt;
        }
    }
}
