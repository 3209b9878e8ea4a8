package com.ixrovio.dating.moments.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

/**
 * Posted after a moment was deleted on the server; lists drop the row with this id.
 */
public class MomentDelEvent implements BaseEvent {
    public String momentId;

    public MomentDelEvent(String momentId) {
        this.momentId = momentId;
    }
}
