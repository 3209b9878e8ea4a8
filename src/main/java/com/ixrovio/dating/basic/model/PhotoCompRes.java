/*
 * A Gson response bean whose "res" object holds only the verify status number.
 */
package com.ixrovio.dating.basic.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.response.BaseRes;

/**
 * Answer to a face-compare (photo verification) upload: the verify status it left, e.g. 12 pending.
 */
public class PhotoCompRes extends BaseRes {
    @SerializedName("res")
    private Result res;

    public Result getRes() {
        return res;
    }

    public void setRes(Result res) {
        this.res = res;
    }

    public static class Result {
        /**
         * An int field, so a missing "verify_status" key leaves it at 0.
         */
        @SerializedName("verify_status")
        private int verifyStatus;

        public int getVerifyStatus() {
            return verifyStatus;
        }

        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }
    }
}
