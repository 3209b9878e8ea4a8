/*
 * Gson response model for the photo verification check. The "res" object is read into Result,
 * whose three fields hold the can-verify flag, the verify status code and the main photo URL, each
 * filled from its serialized name.
 */
package com.ixrovio.dating.basic.response;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.response.BaseRes;

/**
 * Whether I may start a photo verification now (1 yes, 0 no), my current verify status and the
 * main photo the selfie is compared with.
 */
public class CanVerifyRes extends BaseRes {
    @SerializedName("res")
    private Result res;

    public Result getRes() {
        return res;
    }

    public void setRes(Result res) {
        this.res = res;
    }

    public static class Result {
        @SerializedName("can_verify")
        private int canVerify;
        @SerializedName("verify_status")
        private int verifyStatus;
        @SerializedName("main_photo")
        private String mainPhoto;

        public int getCanVerify() {
            return canVerify;
        }

        public void setCanVerify(int canVerify) {
            this.canVerify = canVerify;
        }

        public int getVerifyStatus() {
            return verifyStatus;
        }

        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }

        public String getMainPhoto() {
            return mainPhoto;
        }

        public void setMainPhoto(String mainPhoto) {
            this.mainPhoto = mainPhoto;
        }
    }
}
