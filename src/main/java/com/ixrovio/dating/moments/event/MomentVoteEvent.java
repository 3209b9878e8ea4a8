package com.ixrovio.dating.moments.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

/**
 * Posted after the current user liked (isVoted true) or un-liked a moment.
 */
public class MomentVoteEvent implements BaseEvent {
    public String momentId;
    public boolean isVoted;

    public MomentVoteEvent(String momentId, boolean isVoted) {
        this.momentId = momentId;
        this.isVoted = isVoted;
    }
}
