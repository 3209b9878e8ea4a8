// Stand-in for the RongCloud IMKit SDK: conversation-screen settings (message providers).
package io.rong.imkit.config;

import io.rong.imkit.conversation.messgelist.provider.IMessageProvider;

import java.util.ArrayList;
import java.util.List;

public class ConversationConfig {

    private final List<IMessageProvider> mMessageProviders = new ArrayList<>();

    public void addMessageProvider(IMessageProvider provider) {
        if (provider != null) {
            mMessageProviders.add(provider);
        }
    }

    public List<IMessageProvider> getMessageProviders() {
        return mMessageProviders;
    }
}
