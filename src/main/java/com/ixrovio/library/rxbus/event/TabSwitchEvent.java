package com.ixrovio.library.rxbus.event;

/**
 * Asks the main page to switch to a menu item (TabMenuItem code, e.g. 1 browse, 4 message, 5 swipe).
 */
public class TabSwitchEvent implements BaseEvent {
    public int tab;

    public TabSwitchEvent(int tab) {
        this.tab = tab;
    }
}
