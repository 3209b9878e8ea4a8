package com.ixrovio.dating.moments.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

/**
 * One page of moment notices (likes and comments on my moments), newest first.
 */
public class NoticeResBean extends BaseRes {
    @SerializedName("res")
    private List<MomentsNoticeBean> res;

    public List<MomentsNoticeBean> getRes() {
        return res;
    }

    public void setRes(List<MomentsNoticeBean> res) {
        this.res = res;
    }
}
