// Stand-in for the RongCloud push SDK: which vendor push channels are on (built, not read, here).
package io.rong.push.pushconfig;

public class PushConfig {

    public static class Builder {

        public Builder enableFCM(boolean enable) {
            return this;
        }

        public PushConfig build() {
            return new PushConfig();
        }
    }
}
