package com.ixrovio.library.response;

/**
 * Count of unread chat messages of the current user. JSON: BaseRes fields plus {@code res} (int).
 */
public class UnreadMsgRes extends BaseRes {
    private int res;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
