package com.ixrovio.library.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.response.BaseRes;

/**
 * Answer to login and register. JSON: BaseRes fields plus {@code res} (the signed-in user's
 * ProfileBean, with its access {@code token}) and {@code config_default_android_gold} (int, 1
 * when new Android sign-ups start as gold).
 */
public class LoginResBean extends BaseRes {
    private ProfileBean res;
    @SerializedName("config_default_android_gold")
    private int configDefaultAndroidGold;

    public ProfileBean getRes() {
        return res;
    }

    public void setRes(ProfileBean res) {
        this.res = res;
    }

    public int getConfigDefaultAndroidGold() {
        return configDefaultAndroidGold;
    }

    public void setConfigDefaultAndroidGold(int configDefaultAndroidGold) {
        this.configDefaultAndroidGold = configDefaultAndroidGold;
    }
}
