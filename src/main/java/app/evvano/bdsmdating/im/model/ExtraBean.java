package app.evvano.bdsmdating.im.model;

/**
 * Extra data of a sent text message, stored as JSON in the message's extra, e.g.
 * {"csType":"wink"} (see MsgType).
 */
public class ExtraBean {

    private String csType;

    public String getCsType() {
        return csType;
    }

    public void setCsType(String csType) {
        this.csType = csType;
    }
}
