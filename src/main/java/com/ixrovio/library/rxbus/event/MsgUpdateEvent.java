package com.ixrovio.library.rxbus.event;

/**
 * The chat messages changed (e.g. a new message arrived).
 */
public class MsgUpdateEvent implements BaseEvent {
}
