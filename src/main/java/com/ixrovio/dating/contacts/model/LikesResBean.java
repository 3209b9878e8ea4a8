package com.ixrovio.dating.contacts.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

/**
 * One page of a likes list (likes me, my likes or matches). isRate is 1 when I unlocked visible
 * rows of this list by rating the app; totalVisibleCnt is how many rows that unlocked.
 */
public class LikesResBean extends BaseRes {
    @SerializedName("res")
    private List<ProfileBean> res;
    @SerializedName("is_rate")
    public int isRate;
    @SerializedName("total_visible_cnt")
    private int totalVisibleCnt;

    public List<ProfileBean> getRes() {
        return res;
    }

    public void setRes(List<ProfileBean> res) {
        this.res = res;
    }

    public int getTotalVisibleCnt() {
        return totalVisibleCnt;
    }

    public void setTotalVisibleCnt(int totalVisibleCnt) {
        this.totalVisibleCnt = totalVisibleCnt;
    }
}
