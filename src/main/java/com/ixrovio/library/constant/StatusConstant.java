/*
 * Integer status codes for approval, IM user type, verification, private album access and hold
 * limits.
 */
package com.ixrovio.library.constant;

public interface StatusConstant {

    int STATUS_PENDDING = 0;
    int STATUS_APPROVED = 1;
    int STATUS_BLOCKED_BY_SYS = 2;
    int STATUS_REMOVED_BY_SYS = 3;
    int STATUS_REMOVED_BY_USR = 4;
    int STATUS_DUBIOUS = 5;

    // user type:
    int STATUS_IM_NORMAL = 6;
    int STATUS_IM_SEND_BLOCK = 7;
    int STATUS_IM_CONTACT_BLOCK = 8;

    //   VERIFY status:
    int STATUS_VERIFY_APPROVED = STATUS_APPROVED;
    int STATUS_VERIFY_REJECT = 9;

    // private album status:
    int STATUS_PRIVATE_HAS_ACCESS = 11;
    int STATUS_PRIVATE_REQUESTED = 10;
    int STATUS_VERIFY_PENDDING = 12;

    /**
     * 6 and 7 repeat the IM user-type codes, so the meaning of such a value depends on which field
     * it was read from.
     */
    int STATUS_HOLD_BY_BLOCKED_LIMIT = 6;
    int STATUS_HOLD_BY_REPORTED_LIMIT = 7;

}
