/*
 * Stand-in for RongCloud IMKit 2.x io.rong.imkit.RongExtensionManager (RongCloud's SDK is not served).
 * Keeps the registered extension modules; each conversation's RongExtension asks them for its plugins.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {

    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new ArrayList<>();

    private RongExtensionManager() {
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** 同一类的模块只留一个（应用重新创建时会再次注册） */
    public synchronized void registerExtensionModule(IExtensionModule module) {
        if (module == null) {
            return;
        }
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getClass() == module.getClass()) {
                modules.set(i, module);
                return;
            }
        }
        modules.add(module);
    }

    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }
}
