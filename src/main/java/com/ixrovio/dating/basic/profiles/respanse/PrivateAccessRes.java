/*
 * Gson target for one page of access entries: the "res" array becomes the list, and the shared
 * fields come from BaseRes.
 */
package com.ixrovio.dating.basic.profiles.respanse;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.dating.basic.profiles.model.PrivateAccessBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;

/**
 * One page of private photo access requests.
 */
public class PrivateAccessRes extends BaseRes {
    /**
     * Left null when the JSON has no "res" field.
     */
    @SerializedName("res")
    private List<PrivateAccessBean> res;

    public List<PrivateAccessBean> getRes() {
        return res;
    }

    public void setRes(List<PrivateAccessBean> res) {
        this.res = res;
    }
}
