// Stand-in for the RongCloud IMLib SDK: a short-video message (the app only registers its type).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class SightMessage extends MessageContent {

    @Override
    public String getSummary() {
        return "[Video]";
    }
}
