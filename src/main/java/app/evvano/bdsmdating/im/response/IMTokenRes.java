package app.evvano.bdsmdating.im.response;

import com.ixrovio.library.response.BaseRes;

/**
 * Reply of app/message/get_im_token; res is the IM token of the signed-in user.
 */
public class IMTokenRes extends BaseRes {

    private String res;

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }
}
