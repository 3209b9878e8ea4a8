// Stand-in for the RongCloud IMKit SDK: the kit's process-wide settings.
package io.rong.imkit.config;

public class RongConfigCenter {

    private static final ConversationListConfig sConversationListConfig = new ConversationListConfig();
    private static final ConversationConfig sConversationConfig = new ConversationConfig();
    private static final FeatureConfig sFeatureConfig = new FeatureConfig();

    public static ConversationListConfig conversationListConfig() {
        return sConversationListConfig;
    }

    public static ConversationConfig conversationConfig() {
        return sConversationConfig;
    }

    public static FeatureConfig featureConfig() {
        return sFeatureConfig;
    }
}
