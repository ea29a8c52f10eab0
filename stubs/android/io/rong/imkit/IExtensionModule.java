/* Stand-in for RongCloud IMKit 2.x io.rong.imkit.IExtensionModule (RongCloud's SDK is not served): a module that adds plugins to the input bar. */
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {

    /** 会话界面打开时调用：该类会话输入栏插件区的插件 */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
