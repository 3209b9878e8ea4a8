package com.ixrovio.library.rxbus.event;

/**
 * A photo of mine changed position (type 3: photo at fromPos became the main photo at toPos).
 */
public class PhotoSwitchEvent implements BaseEvent {
    public int type;
    public int fromPos;
    public int toPos;

    public PhotoSwitchEvent(int type, int fromPos, int toPos) {
        this.type = type;
        this.fromPos = fromPos;
        this.toPos = toPos;
    }
}
