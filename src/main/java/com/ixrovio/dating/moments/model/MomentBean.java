/*
 * Gson bean for one moment as the server sends it: each SerializedName maps a snake_case JSON key
 * onto a field, and a key missing from the JSON leaves its field at the default (0 or null).
 * Because the bean is Serializable, writing it through Java serialization also needs the nested
 * photo and profile objects to be serializable.
 */
package com.ixrovio.dating.moments.model;

import com.google.gson.annotations.SerializedName;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;

import java.io.Serializable;
import java.util.List;

/**
 * A moment (post): text, photos, author, and its like/comment counts. voted is 1 when I liked it;
 * votesList holds the latest likers. createAt is in ms.
 */
public class MomentBean implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("content")
    private String content;
    @SerializedName("topic")
    private String topic;
    @SerializedName("tag")
    private String tag;
    @SerializedName("create_at")
    private long createAt;
    @SerializedName("voted")
    private int voted;
    /**
     * This is the server's full like count, while votesList holds only the latest likers, so with
     * 25 likes the list can hold fewer than 25 profiles.
     */
    @SerializedName("total_votes")
    private int totalVotes;
    @SerializedName("total_comments")
    private int totalComments;
    /**
     * Null rather than empty when the JSON has no images_list key.
     */
    @SerializedName("images_list")
    private List<PhotoBean> imagesList;
    @SerializedName("votes_list")
    private List<ProfileBean> votesList;
    /**
     * The moment's author, under a different key from votesList, which lists likers.
     */
    @SerializedName("profile")
    private ProfileBean profile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public int getVoted() {
        return voted;
    }

    public void setVoted(int voted) {
        this.voted = voted;
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public List<PhotoBean> getImagesList() {
        return imagesList;
    }

    public void setImagesList(List<PhotoBean> imagesList) {
        this.imagesList = imagesList;
    }

    public List<ProfileBean> getVotesList() {
        return votesList;
    }

    public void setVotesList(List<ProfileBean> votesList) {
        this.votesList = votesList;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public void setProfile(ProfileBean profile) {
        this.profile = profile;
    }
}
