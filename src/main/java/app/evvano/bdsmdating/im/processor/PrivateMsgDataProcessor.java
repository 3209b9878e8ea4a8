/*
 * Makes the Rong IM kit's conversation list handle PRIVATE conversations here. Because isGathered
 * returns false, each private chat keeps its own row instead of being merged into a group entry.
 */
package app.evvano.bdsmdating.im.processor;

import io.rong.imkit.config.BaseDataProcessor;
import io.rong.imlib.model.Conversation;

/**
 * 单聊 界面刷新控制器(私聊在会话列表中单独显示，不聚合)
 */
public class PrivateMsgDataProcessor extends BaseDataProcessor<Conversation> {

    @Override
    public Conversation.ConversationType[] supportedTypes() {
        return new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE
        };
    }

    @Override
    public boolean isGathered(Conversation.ConversationType type) {
        return false;
    }
}
