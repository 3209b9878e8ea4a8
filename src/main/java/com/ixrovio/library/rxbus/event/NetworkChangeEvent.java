package com.ixrovio.library.rxbus.event;

/**
 * The network connectivity changed.
 */
public class NetworkChangeEvent implements BaseEvent {
    public boolean isConnected;

    /**
     * Leaves isConnected false unless it is set afterward.
     */
    public NetworkChangeEvent() {
    }

    public NetworkChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
