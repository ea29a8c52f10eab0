/*
 * Keeps one app-wide list of weak references to open activities so that exit can finish them all
 * at once. Both methods lock on the single instance.
 */
package com.oblania.lzEducationApp.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，以便一起关闭（弱引用，已销毁的页面自动清除）
 */
public class ExitApplication {

    private static final ExitApplication instance = new ExitApplication();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ExitApplication() {
    }

    public static ExitApplication getInstance() {
        return instance;
    }

    /**
     * Before adding, the loop walks backwards so that removals do not shift the unvisited entries.
     * It drops cleared references, finishing activities and any earlier entry for the same
     * activity, so each activity is listed once, at the end.
     */
    public synchronized void addActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a.isFinishing() || a == activity) {
                activities.remove(i);
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 关闭所有记录的页面
     */
    public synchronized void exit() {
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        activities.clear();
    }
}
