/*
 * Gson bean for one page of likes or comments under "res", plus the overall count under
 * "total_cnt". Both getVoteList and getCommentsList in HttpApiService decode into it.
 */
package com.ixrovio.dating.moments.res;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

/**
 * One page of the likes or comments of a moment, newest first; totalCnt counts them all.
 */
public class MomentsOperRes extends BaseRes {
    @SerializedName("res")
    private List<OperBean> res;
    /**
     * Left at 0 when the key is absent. With 45 comments spread over several pages, totalCnt stays
     * 45 on every page while res holds only that page's entries.
     */
    @SerializedName("total_cnt")
    private int totalCnt;

    public List<OperBean> getRes() {
        return res;
    }

    public void setRes(List<OperBean> res) {
        this.res = res;
    }

    public int getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(int totalCnt) {
        this.totalCnt = totalCnt;
    }

    /**
     * One like or comment: who (profile), the comment text (empty for a like) and when (ms).
     */
    public static class OperBean {
        /**
         * OperBean is a static nested class, so Gson can build each entry without an outer
         * MomentsOperRes; unlike MomentBean, it is not Serializable.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("comments")
        private String comments;
        @SerializedName("create_at")
        private long createAt;
        @SerializedName("profile")
        private ProfileBean profile;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getComments() {
            return comments;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public long getCreateAt() {
            return createAt;
        }

        public void setCreateAt(long createAt) {
            this.createAt = createAt;
        }

        public ProfileBean getProfile() {
            return profile;
        }

        public void setProfile(ProfileBean profile) {
            this.profile = profile;
        }
    }
}
