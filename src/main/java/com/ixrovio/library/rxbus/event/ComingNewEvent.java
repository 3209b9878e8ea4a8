package com.ixrovio.library.rxbus.event;

/**
 * Something new arrived for a contacts tab (0 matched, 1 my likes, 2 visitors, 4 likes me).
 */
public class ComingNewEvent implements BaseEvent {
    private int tab;

    public ComingNewEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
