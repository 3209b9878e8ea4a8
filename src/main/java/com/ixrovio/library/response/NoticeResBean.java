package com.ixrovio.library.response;

import com.ixrovio.library.model.NoticeBean;

/**
 * The current user's notice counters (get_notice). JSON: BaseRes fields plus {@code res}.
 */
public class NoticeResBean extends BaseRes {
    private NoticeBean res;

    public NoticeBean getRes() {
        return res;
    }

    public void setRes(NoticeBean res) {
        this.res = res;
    }
}
