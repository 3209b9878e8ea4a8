package com.ixrovio.library.response;

/**
 * Whether the rate-us prompt may be shown. JSON: BaseRes fields plus {@code res}, an int bitmask
 * of the allowed prompt types (1 safe, 2 risk).
 */
public class GetCanRateRes extends BaseRes {
    private int res;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
