/*
 * Carries the signed-in user's counters from get_notice as Gson reads them, one int per JSON key,
 * with a plain getter and setter for each and no other logic. A key missing from the answer leaves
 * its field at 0, which reads the same as nothing new.
 */
package com.ixrovio.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Counters of what is new for the signed-in user (get_notice). JSON: {@code new_visitors},
 * {@code total_visitors}, {@code new_likes}, {@code total_likes}, {@code new_matches},
 * {@code new_moments_comments}, {@code new_moments_likes}, {@code new_private_access},
 * {@code total_private_access}, {@code photo_verify_status} (0 none, 1 verified, 9 rejected,
 * 12 pending).
 */
public class NoticeBean {

    /**
     * Each new_ count and its total_ partner are stored independently, and nothing here checks
     * that the new count stays at or below the total.
     */
    @SerializedName("new_visitors")
    private int newVisitors;
    @SerializedName("total_visitors")
    private int totalVisitors;
    @SerializedName("new_likes")
    private int newLikes;
    @SerializedName("total_likes")
    private int totalLikes;
    @SerializedName("new_matches")
    private int newMatches;
    /**
     * Moment comments and moment likes have only a new_ count and no total, as does new_matches.
     */
    @SerializedName("new_moments_comments")
    private int newMomentsComments;
    @SerializedName("new_moments_likes")
    private int newMomentsLikes;
    @SerializedName("new_private_access")
    private int newPrivateAccess;
    @SerializedName("total_private_access")
    private int totalPrivateAccess;
    /**
     * This is a status code rather than a count. It defaults to 0, the none state, when the key is
     * absent, and any other number is stored as received.
     */
    @SerializedName("photo_verify_status")
    private int photoVerifyStatus;

    public int getNewVisitors() {
        return newVisitors;
    }

    /**
     * Setters only overwrite the local value; zeroing a counter here does not reach the backend
     * through this class.
     */
    public void setNewVisitors(int newVisitors) {
        this.newVisitors = newVisitors;
    }

    public int getTotalVisitors() {
        return totalVisitors;
    }

    public void setTotalVisitors(int totalVisitors) {
        this.totalVisitors = totalVisitors;
    }

    public int getNewLikes() {
        return newLikes;
    }

    public void setNewLikes(int newLikes) {
        this.newLikes = newLikes;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public int getNewMatches() {
        return newMatches;
    }

    public void setNewMatches(int newMatches) {
        this.newMatches = newMatches;
    }

    public int getNewMomentsComments() {
        return newMomentsComments;
    }

    public void setNewMomentsComments(int newMomentsComments) {
        this.newMomentsComments = newMomentsComments;
    }

    public int getNewMomentsLikes() {
        return newMomentsLikes;
    }

    public void setNewMomentsLikes(int newMomentsLikes) {
        this.newMomentsLikes = newMomentsLikes;
    }

    public int getNewPrivateAccess() {
        return newPrivateAccess;
    }

    public void setNewPrivateAccess(int newPrivateAccess) {
        this.newPrivateAccess = newPrivateAccess;
    }

    public int getTotalPrivateAccess() {
        return totalPrivateAccess;
    }

    public void setTotalPrivateAccess(int totalPrivateAccess) {
        this.totalPrivateAccess = totalPrivateAccess;
    }

    public int getPhotoVerifyStatus() {
        return photoVerifyStatus;
    }

    /**
     * Takes any int, including codes other than 0, 1, 9 and 12.
     */
    public void setPhotoVerifyStatus(int photoVerifyStatus) {
        this.photoVerifyStatus = photoVerifyStatus;
    }
}
