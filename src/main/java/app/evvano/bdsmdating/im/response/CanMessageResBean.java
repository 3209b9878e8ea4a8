/*
 * Holds the server reply to a can-message check. BaseRes supplies the shared response fields, and
 * the nested Response carries a numeric canMessage flag, an error code and a ProfileBean.
 */
package app.evvano.bdsmdating.im.response;

import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

public class CanMessageResBean extends BaseRes {


    /**
     * Stays null until setRes assigns it, so callers must null-check getRes before reading the
     * nested fields.
     */
    private Response res;

    public Response getRes() {
        return res;
    }

    public void setRes(Response res) {
        this.res = res;
    }


    /**
     * A non-static inner class, so each instance belongs to an enclosing CanMessageResBean.
     */
    public class Response {
        /**
         * Both ints default to 0 when never set. This class gives no meaning to any value; callers
         * decide.
         */
        private int canMessage;
        private int errorCode;
        private ProfileBean profile;

        public int getCanMessage() {
            return canMessage;
        }

        public void setCanMessage(int canMessage) {
            this.canMessage = canMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public ProfileBean getProfile() {
            return profile;
        }

        public void setProfile(ProfileBean profile) {
            this.profile = profile;
        }
    }
}
