/*
 * Wraps the reply of a get-by-id request: the moment object under the JSON key "res" is parsed
 * into a MomentBean on top of what BaseRes carries.
 */
package com.ixrovio.dating.moments.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.response.BaseRes;

/**
 * A single moment fetched by id.
 */
public class MomentResBean extends BaseRes {
    @SerializedName("res")
    private MomentBean res;

    public MomentBean getRes() {
        return res;
    }

    public void setRes(MomentBean res) {
        this.res = res;
    }
}
