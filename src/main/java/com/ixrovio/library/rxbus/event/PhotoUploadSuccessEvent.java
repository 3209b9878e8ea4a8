package com.ixrovio.library.rxbus.event;

import com.ixrovio.library.model.PhotoBean;

import java.util.List;

/**
 * A picked photo is ready: for upload type 1 it was uploaded and {@link #pictures} holds what the
 * server stored; for upload type 2 {@link #pictureUrl} is the local path of the cropped photo.
 */
public class PhotoUploadSuccessEvent implements BaseEvent {
    public int uploadType;
    public List<PhotoBean> pictures;
    public String pictureUrl;

    public PhotoUploadSuccessEvent(int uploadType, List<PhotoBean> pictures) {
        this.uploadType = uploadType;
        this.pictures = pictures;
    }

    public PhotoUploadSuccessEvent(int uploadType, String pictureUrl) {
        this.uploadType = uploadType;
        this.pictureUrl = pictureUrl;
    }
}
