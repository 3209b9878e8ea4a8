/*
 * Carries the user and the new block state, set once in the constructor; there are no setters.
 */
package com.ixrovio.library.rxbus.event;

/**
 * A user was blocked or unblocked by me.
 */
public class BlockChangedEvent implements BaseEvent {
    private long userID;
    private boolean blocked;

    public BlockChangedEvent(long userID, boolean blocked) {
        this.userID = userID;
        this.blocked = blocked;
    }

    public long getUserID() {
        return userID;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
