// Stand-in for the RongCloud push SDK: takes the push configuration; with no vendor push channel here it is not kept.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {

    public static void setPushConfig(PushConfig config) {
    }
}
