// Stand-in for the RongCloud IMKit SDK: the default "+" panel (image, and file except for customer service).
package io.rong.imkit.conversation.extension;

import io.rong.imkit.conversation.extension.component.plugin.FilePlugin;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.conversation.extension.component.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionConfig implements IExtensionConfig {

    /**
     * A new, mutable list on each call.
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType, String targetId) {
        List<IPluginModule> list = new ArrayList<>();
        list.add(new ImagePlugin());
        if (conversationType != Conversation.ConversationType.CUSTOMER_SERVICE) {
            list.add(new FilePlugin());
        }
        return list;
    }
}
