package com.ixrovio.library.listener;

import com.ixrovio.library.model.PhotoBean;

/**
 * Result of a photo upload.
 */
public interface UploadPhotoListener {
    void onPhotoUploadSuccessful(PhotoBean photoBean);

    void onPhotoUploadFailed();
}
