/*
 * Holds one verification record that Gson fills from JSON; being Serializable, it can also be
 * stored or passed whole with Java serialization.
 */
package com.ixrovio.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One verification of a profile. JSON: {@code verify_type} ("7" = photo verification),
 * {@code verify_status} (1 approved, 9 rejected, 12 pending).
 */
public class VerifyBean implements Serializable {
    /**
     * A fixed id keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is text, so compare it with "7" as a string.
     */
    @SerializedName("verify_type")
    private String verifyType;
    /**
     * If the JSON has no verify_status, this stays 0, which none of the known statuses uses.
     */
    @SerializedName("verify_status")
    private int verifyStatus;

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
