package com.ixrovio.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One photo of a profile. JSON: {@code id}, {@code profile_id}, {@code image_url},
 * {@code storage_key} (the backend's handle used to delete it), {@code type} ("1" main photo,
 * "2" moment, "3" public, "6" private), {@code is_main_photo} (0/1),
 * {@code private_photo_access_status} (11 = the viewer may see a private photo).
 */
public class PhotoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;
    @SerializedName("profile_id")
    private String profileId;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("storage_key")
    private String storageKey;
    @SerializedName("type")
    private String type;
    @SerializedName("is_main_photo")
    private int isMainPhoto;
    @SerializedName("private_photo_access_status")
    private int privatePhotoAccessStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStorageKey() {
        return storageKey;
    }

    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsMainPhoto() {
        return isMainPhoto;
    }

    public void setIsMainPhoto(int isMainPhoto) {
        this.isMainPhoto = isMainPhoto;
    }

    public int getPrivatePhotoAccessStatus() {
        return privatePhotoAccessStatus;
    }

    public void setPrivatePhotoAccessStatus(int privatePhotoAccessStatus) {
        this.privatePhotoAccessStatus = privatePhotoAccessStatus;
    }
}
