package com.ixrovio.library.rxbus.event;

import com.ixrovio.library.model.NoticeBean;

/**
 * New notice counts (visitors, likes, matches, moments ...) were fetched.
 */
public class NoticeUpdateEvent implements BaseEvent {
    public NoticeBean mNoticeBean;

    public NoticeUpdateEvent(NoticeBean noticeBean) {
        this.mNoticeBean = noticeBean;
    }

    public NoticeBean getNoticeBean() {
        return mNoticeBean;
    }
}
