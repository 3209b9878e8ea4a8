package com.ixrovio.library.response;

import com.ixrovio.library.model.PhotoBean;

/**
 * The photo just stored (upload_photo). JSON: BaseRes fields plus {@code res}.
 */
public class PostPhotoRes extends BaseRes {
    private PhotoBean res;

    public PhotoBean getRes() {
        return res;
    }

    public void setRes(PhotoBean res) {
        this.res = res;
    }
}
