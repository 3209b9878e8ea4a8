/*
 * One page of moments together with a total count, on top of the fields it inherits from BaseRes.
 */
package com.ixrovio.dating.moments.model;

import com.ixrovio.library.response.BaseRes;

import java.util.List;

public class MomentsResBean extends BaseRes {
    private List<MomentBean> res;
    private int totalCnt;

    public List<MomentBean> getRes() {
        return res;
    }

    public void setRes(List<MomentBean> res) {
        this.res = res;
    }

    public int getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(int totalCnt) {
        this.totalCnt = totalCnt;
    }

}
