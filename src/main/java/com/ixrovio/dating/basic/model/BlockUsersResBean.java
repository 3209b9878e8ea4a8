package com.ixrovio.dating.basic.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

/**
 * One page of the users I have blocked, newest block first.
 */
public class BlockUsersResBean extends BaseRes {
    @SerializedName("res")
    private List<BlockUserBean> res;

    public List<BlockUserBean> getRes() {
        return res;
    }

    public void setRes(List<BlockUserBean> res) {
        this.res = res;
    }

    /**
     * A blocked user: the profile plus the time of the block (ms).
     */
    public static class BlockUserBean extends ProfileBean {
        @SerializedName("blocked_at")
        private long blockedAt;

        public long getBlockedAt() {
            return blockedAt;
        }

        public void setBlockedAt(long blockedAt) {
            this.blockedAt = blockedAt;
        }
    }
}
