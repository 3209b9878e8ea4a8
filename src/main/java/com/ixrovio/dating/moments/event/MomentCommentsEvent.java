package com.ixrovio.dating.moments.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

/**
 * Posted after a comment was added to a moment; lists add one to that moment's comment count.
 */
public class MomentCommentsEvent implements BaseEvent {
    public String momentBeanId;

    public MomentCommentsEvent(String momentBeanId) {
        this.momentBeanId = momentBeanId;
    }
}
