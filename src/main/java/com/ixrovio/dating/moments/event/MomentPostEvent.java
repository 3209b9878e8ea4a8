package com.ixrovio.dating.moments.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

/**
 * Posted after a new moment was published, so moment lists reload from the first page.
 */
public class MomentPostEvent implements BaseEvent {
}
