// Stand-in for the RongCloud IMKit SDK: conversation-list settings (its data processor).
package io.rong.imkit.config;

import io.rong.imlib.model.Conversation;

public class ConversationListConfig {

    private BaseDataProcessor<Conversation> mDataProcessor = new BaseDataProcessor<Conversation>() {
    };

    public void setDataProcessor(BaseDataProcessor<Conversation> dataProcessor) {
        if (dataProcessor != null) {
            mDataProcessor = dataProcessor;
        }
    }

    public BaseDataProcessor<Conversation> getDataProcessor() {
        return mDataProcessor;
    }
}
