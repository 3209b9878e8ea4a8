package com.ixrovio.library.rxbus.event;

/**
 * My cached profile changed.
 */
public class ProfilesUpdateEvent implements BaseEvent {
}
