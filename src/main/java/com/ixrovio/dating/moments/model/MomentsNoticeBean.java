/*
 * Gson bean for one entry of a NoticeResBean page: type tells a like from a comment, and the
 * nested profile and moment are parsed with the same key mappings used elsewhere in the module.
 */
package com.ixrovio.dating.moments.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.model.ProfileBean;

import java.io.Serializable;

/**
 * A notice about one of my moments: type 1 someone liked it, type 2 someone commented (comments
 * holds the text). profile is who did it, moment the moment concerned; createAt in ms.
 */
public class MomentsNoticeBean implements Serializable {
    /**
     * Values matched against type; a type other than 1 or 2 from the server matches neither
     * constant.
     */
    public static final int TYPE_VOTE = 1;
    public static final int TYPE_COMMENT = 2;

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private int type;
    @SerializedName("comments")
    private String comments;
    @SerializedName("create_at")
    private long createAt;
    @SerializedName("profile")
    private ProfileBean profile;
    /**
     * Parsed as a full MomentBean, so its counts and voted flag are the values the server sent
     * with this notice.
     */
    @SerializedName("moment")
    private MomentBean moment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public void setProfile(ProfileBean profile) {
        this.profile = profile;
    }

    public MomentBean getMoment() {
        return moment;
    }

    public void setMoment(MomentBean moment) {
        this.moment = moment;
    }
}
