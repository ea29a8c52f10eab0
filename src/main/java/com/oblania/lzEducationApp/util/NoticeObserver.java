/*
 * Process-wide publish/subscribe hub kept in an eagerly created singleton. Observers are held in a
 * copy-on-write list, so notifyObservers iterates a snapshot and delivers synchronously on the
 * caller's thread.
 */
package com.oblania.lzEducationApp.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全局通知中心：页面注册为观察者，任何地方按 key 发出通知（key 见 Configs.NOTICE_*），
 * 所有观察者在调用线程上依注册顺序收到 update(key, data)。
 */
public class NoticeObserver {

    public interface Observer {
        <T> void update(String key, T t);
    }

    private static final NoticeObserver instance = new NoticeObserver();

    // 通知过程中观察者可能注册或注销自己，用写时复制的列表遍历快照
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    private NoticeObserver() {
    }

    public static NoticeObserver getInstance() {
        return instance;
    }

    public void addObserver(Observer observer) {
        // Null and duplicates are ignored, so an observer added twice is notified once; contains
        // compares with equals.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public <T> void notifyObservers(String key, T data) {
        for (Observer observer : observers) {
            // An exception thrown by one observer stops delivery to the observers after it.
            observer.update(key, data);
        }
    }
}
