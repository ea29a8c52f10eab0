/*
 * Supplies the plugins for the conversation input bar. getPluginModules ignores the conversation
 * type and returns a new list holding one fresh VideoPlugin on each call.
 */
package com.oblania.lzEducationApp.provider;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * 会话输入栏的扩展模块：单聊和群聊的插件区都有"小视频"（VideoPlugin），App 启动时注册
 */
public class VideoExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new VideoPlugin());
        return plugins;
    }
}
