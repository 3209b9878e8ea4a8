package com.ixrovio.dating.payment.model;

/**
 * A Google Play purchase kept on the device until the server has verified it, so an interrupted
 * verification can be sent again later.
 */
public class PurchaseDbBean {
    private Long id;
    private String mOrderId;
    private long userId;
    private String mOriginalJson;
    private boolean confirmed;

    public PurchaseDbBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMOrderId() {
        return mOrderId;
    }

    public void setMOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMOriginalJson() {
        return mOriginalJson;
    }

    public void setMOriginalJson(String mOriginalJson) {
        this.mOriginalJson = mOriginalJson;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
