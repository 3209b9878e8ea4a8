/*
 * Makes the Rong IM kit's conversation list handle SYSTEM conversations, so system messages go
 * through this processor and not another.
 */
package app.evvano.bdsmdating.im.processor;

import io.rong.imkit.config.BaseDataProcessor;
import io.rong.imlib.model.Conversation;

/**
 * 负责处理系统消息展示的数据处理类
 */

public class SysMsgDataProcessor extends BaseDataProcessor<Conversation> {

    /**
     * 收集 SYSTEM 类型的会话
     *
     * @return 支持的会话类型。
     */
    @Override
    public Conversation.ConversationType[] supportedTypes() {
        return new Conversation.ConversationType[]{
                Conversation.ConversationType.SYSTEM
        };
    }

    @Override
    public boolean isGathered(Conversation.ConversationType type) {
        // Returning false for every type keeps each system conversation as its own list row rather
        // than folding them into one gathered entry.
        return false;
    }
}
