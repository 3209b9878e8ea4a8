// Stand-in for the RongCloud push SDK: holds the push configuration.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {

    private static PushConfig sPushConfig = new PushConfig.Builder().build();

    public static void setPushConfig(PushConfig config) {
        if (config != null) {
            sPushConfig = config;
        }
    }

    public static PushConfig getPushConfig() {
        return sPushConfig;
    }
}
