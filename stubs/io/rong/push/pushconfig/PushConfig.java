// Stand-in for the RongCloud push SDK: which vendor push channels are on.
package io.rong.push.pushconfig;

public class PushConfig {

    private boolean mEnableFCM;

    public boolean isEnableFCM() {
        return mEnableFCM;
    }

    public static class Builder {

        private boolean mEnableFCM;

        public Builder enableFCM(boolean enable) {
            mEnableFCM = enable;
            return this;
        }

        public PushConfig build() {
            PushConfig config = new PushConfig();
            config.mEnableFCM = mEnableFCM;
            return config;
        }
    }
}
