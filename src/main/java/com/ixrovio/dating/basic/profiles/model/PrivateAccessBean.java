package com.ixrovio.dating.basic.profiles.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.model.ProfileBean;

/**
 * A private photo access request: the other user's profile, who asked (fromId), the request
 * status (0 pending, 11 granted) and when it was made (ms).
 */
public class PrivateAccessBean extends ProfileBean {
    @SerializedName("from_id")
    private long fromId;
    @SerializedName("access_status")
    private int accessStatus;
    @SerializedName("request_at")
    private long requestAt;

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public int getAccessStatus() {
        return accessStatus;
    }

    public void setAccessStatus(int accessStatus) {
        this.accessStatus = accessStatus;
    }

    public long getRequestAt() {
        return requestAt;
    }

    public void setRequestAt(long requestAt) {
        this.requestAt = requestAt;
    }
}
