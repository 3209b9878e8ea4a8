package com.ixrovio.library.listener;

/**
 * Follows a block request: started, then succeeded or failed.
 */
public interface OnReportUserListener {
    void beginBlockUser();

    void blockUserSuccessful();

    void blockUserFailed();
}
