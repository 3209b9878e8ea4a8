package com.ixrovio.dating.swipe.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

/**
 * A batch of swipe cards: profiles I have not liked, skipped or blocked yet.
 */
public class SwipeListResBean extends BaseRes {
    @SerializedName("res")
    private List<ProfileBean> res;

    public List<ProfileBean> getRes() {
        return res;
    }

    public void setRes(List<ProfileBean> res) {
        this.res = res;
    }
}
