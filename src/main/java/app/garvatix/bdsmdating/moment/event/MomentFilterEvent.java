/*
 * Carries the chosen moments filter code to event-bus subscribers such as the moments list.
 */
package app.garvatix.bdsmdating.moment.event;

import com.ixrovio.library.rxbus.event.BaseEvent;

public class MomentFilterEvent implements BaseEvent {
    public int filterBy;   // -1=all; 1=liked; 2=comments

    public MomentFilterEvent(int filterBy) {
        this.filterBy = filterBy;
    }
}
