/*
 * Main-looper Handler that passes each message to a settable listener, but only while its weakly
 * referenced owner is still reachable.
 */
package com.oblania.lzEducationApp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler：只弱引用持有者（Activity、Fragment、Adapter等），持有者被回收后不再分发消息，
 * 消息交给持有者设置的OnHandlerListener处理。
 */
public class MyHandler<T> extends Handler {

    public interface OnHandlerListener {
        void handlerMessage(Message msg);
    }

    private final WeakReference<T> owner;
    private OnHandlerListener onHandlerListener;

    public MyHandler(T owner) {
        super(Looper.getMainLooper());
        // Held weakly so that pending messages do not keep the owner alive.
        this.owner = new WeakReference<>(owner);
    }

    public void setOnHandlerListener(OnHandlerListener onHandlerListener) {
        this.onHandlerListener = onHandlerListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the owner is collected, or before any listener is set, are
        // dropped; the listener itself is held strongly.
        if (owner.get() != null && onHandlerListener != null) {
            onHandlerListener.handlerMessage(msg);
        }
    }
}
