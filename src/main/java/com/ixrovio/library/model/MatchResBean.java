package com.ixrovio.library.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.response.BaseRes;

/**
 * Answer to a like. JSON: BaseRes fields plus {@code is_matched} (1 when the liked member already
 * liked the current user, so the two are now matched; else 0).
 */
public class MatchResBean extends BaseRes {
    @SerializedName("is_matched")
    private int isMatched;

    public int getIsMatched() {
        return isMatched;
    }

    public void setIsMatched(int isMatched) {
        this.isMatched = isMatched;
    }
}
