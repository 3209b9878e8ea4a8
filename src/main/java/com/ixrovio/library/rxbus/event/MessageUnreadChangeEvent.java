package com.ixrovio.library.rxbus.event;

/**
 * The number of unread chat messages changed.
 */
public class MessageUnreadChangeEvent implements BaseEvent {
    public int unreadCnt;

    public MessageUnreadChangeEvent(int unreadCnt) {
        this.unreadCnt = unreadCnt;
    }
}
