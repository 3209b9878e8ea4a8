package com.ixrovio.dating.contacts.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

/**
 * One page of the users who viewed my profile, latest visit first. isRate and totalVisibleCnt
 * work as in LikesResBean.
 */
public class VisitorResBean extends BaseRes {
    @SerializedName("res")
    private List<VisitorBean> res;
    @SerializedName("is_rate")
    public int isRate;
    @SerializedName("total_visible_cnt")
    private int totalVisibleCnt;

    public List<VisitorBean> getRes() {
        return res;
    }

    public void setRes(List<VisitorBean> res) {
        this.res = res;
    }

    public int getTotalVisibleCnt() {
        return totalVisibleCnt;
    }

    public void setTotalVisibleCnt(int totalVisibleCnt) {
        this.totalVisibleCnt = totalVisibleCnt;
    }

    /**
     * A visitor: the profile plus how many times and when (ms) it last viewed me.
     */
    public static class VisitorBean extends ProfileBean {
        @SerializedName("visited_count")
        private int visitedCount;
        @SerializedName("visited_at")
        private long visitedAt;

        public int getVisitedCount() {
            return visitedCount;
        }

        public void setVisitedCount(int visitedCount) {
            this.visitedCount = visitedCount;
        }

        public long getVisitedAt() {
            return visitedAt;
        }

        public void setVisitedAt(long visitedAt) {
            this.visitedAt = visitedAt;
        }
    }
}
