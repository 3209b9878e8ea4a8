package com.ixrovio.library.rxbus.event;

/**
 * Marker of the events posted on the bus.
 */
public interface BaseEvent {
}
