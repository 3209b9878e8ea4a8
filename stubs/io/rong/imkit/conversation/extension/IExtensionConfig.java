// Stand-in for the RongCloud IMKit SDK: gives the plugins of the input bar's "+" panel.
package io.rong.imkit.conversation.extension;

import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionConfig {

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType, String targetId);
}
