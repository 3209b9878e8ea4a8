package com.ixrovio.library.response;

import com.ixrovio.library.model.PhotoBean;

import java.util.List;

/**
 * The photos of a profile (get_photos). JSON: BaseRes fields plus {@code res}.
 */
public class GetPhotosRes extends BaseRes {
    private List<PhotoBean> res;

    public List<PhotoBean> getRes() {
        return res;
    }

    public void setRes(List<PhotoBean> res) {
        this.res = res;
    }
}
