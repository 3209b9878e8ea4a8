// Stand-in for the RongCloud IMKit SDK: holds the config that builds the input bar's "+" panel.
package io.rong.imkit.conversation.extension;

public class RongExtensionManager {

    private static final RongExtensionManager sInstance = new RongExtensionManager();
    private IExtensionConfig mExtensionConfig = new DefaultExtensionConfig();

    public static RongExtensionManager getInstance() {
        return sInstance;
    }

    public void setExtensionConfig(IExtensionConfig extensionConfig) {
        if (extensionConfig != null) {
            mExtensionConfig = extensionConfig;
        }
    }

    public IExtensionConfig getExtensionConfig() {
        return mExtensionConfig;
    }
}
