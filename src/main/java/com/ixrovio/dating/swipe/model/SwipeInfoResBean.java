/*
 * Gson model of the swipe info response. BaseRes supplies the common response fields, and the
 * payload under "res" is a nested SwipeInfo holding is_gold and total_profile as plain ints. An
 * absent JSON key leaves its int at 0.
 */
package com.ixrovio.dating.swipe.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.response.BaseRes;

/**
 * Swipe screen info: whether I am gold and how many profiles are left to swipe.
 */
public class SwipeInfoResBean extends BaseRes {
    @SerializedName("res")
    private SwipeInfo res;

    public SwipeInfo getRes() {
        return res;
    }

    public void setRes(SwipeInfo res) {
        this.res = res;
    }

    public static class SwipeInfo {
        /**
         * Kept as an int flag rather than a boolean, so callers compare the number themselves.
         */
        @SerializedName("is_gold")
        private int isGold;
        @SerializedName("total_profile")
        private int totalProfile;

        public int getIsGold() {
            return isGold;
        }

        public void setIsGold(int isGold) {
            this.isGold = isGold;
        }

        public int getTotalProfile() {
            return totalProfile;
        }

        public void setTotalProfile(int totalProfile) {
            this.totalProfile = totalProfile;
        }
    }
}
