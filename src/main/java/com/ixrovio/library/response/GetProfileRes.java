package com.ixrovio.library.response;

import com.ixrovio.library.model.ProfileBean;

/**
 * The profile asked for (get_basic / get_details). JSON: BaseRes fields plus {@code res}.
 */
public class GetProfileRes extends BaseRes {
    private ProfileBean res;

    public ProfileBean getRes() {
        return res;
    }

    public void setRes(ProfileBean res) {
        this.res = res;
    }
}
