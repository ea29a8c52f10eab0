/*
 * Countdown timer driven by a main-looper Handler message that re-posts itself. start fixes an
 * absolute deadline on the elapsed-real-time clock, and each message compares the clock against it
 * to tick, wait out the final partial interval, or finish. pause stores the remaining time and
 * drops pending messages, and resume rebuilds the deadline from that time. All state changes and
 * message handling synchronize on the timer, and handler-driven callbacks run on the main thread
 * inside that lock.
 */
package com.oblania.lzEducationApp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 可暂停的倒计时（在主线程回调）。start() 开始，pause() 暂停并保留剩余时间，resume() 继续，cancel() 停止。
 */
public abstract class AdvancedCountdownTimer {

    private static final int MSG = 1;

    private final long millisInFuture;
    private final long countdownInterval;
    /**
     * Deadline on SystemClock.elapsedRealtime, so time spent in deep sleep counts and wall-clock
     * changes do not shift it.
     */
    private long stopTimeInFuture;
    /**
     * Set only by pause; resume turns it back into a deadline.
     */
    private long millisLeftWhenPaused;
    private boolean paused;
    /**
     * Also set when the countdown finishes, so pause and resume after onFinish do nothing until
     * start is called again.
     */
    private boolean cancelled;

    public AdvancedCountdownTimer(long millisInFuture, long countdownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countdownInterval;
    }

    /**
     * 每个间隔回调一次
     *
     * @param millisUntilFinished 剩余毫秒数
     * @param percent             剩余时间占总时间的百分比（0-100）
     */
    public abstract void onTick(long millisUntilFinished, int percent);

    public abstract void onFinish();

    /**
     * 暂停时回调
     */
    public void onPause() {
    }

    public final synchronized AdvancedCountdownTimer start() {
        cancelled = false;
        paused = false;
        handler.removeMessages(MSG);
        // A zero or negative duration finishes at once, synchronously on the calling thread, which
        // also keeps percentOf from dividing by zero.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        // The first message is sent immediately, so onTick fires right away with almost the full
        // duration.
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }

    public final synchronized void pause() {
        if (paused || cancelled) {
            return;
        }
        handler.removeMessages(MSG);
        // Clamped to 0, so resuming after the deadline has passed finishes on the next message.
        millisLeftWhenPaused = Math.max(0, stopTimeInFuture - SystemClock.elapsedRealtime());
        paused = true;
        onPause();
    }

    public final synchronized void resume() {
        if (!paused || cancelled) {
            return;
        }
        paused = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeftWhenPaused;
        handler.sendMessage(handler.obtainMessage(MSG));
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG);
    }

    private int percentOf(long millisLeft) {
        // Integer percentage rounded down, computed in long: 2500 ms left of 10000 gives 25.
        return (int) (millisLeft * 100 / millisInFuture);
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (AdvancedCountdownTimer.this) {
                if (paused || cancelled) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    // Marks the timer finished so later pause and resume calls are ignored.
                    cancelled = true;
                    onFinish();
                } else if (millisLeft < countdownInterval) {
                    // 不足一个间隔：不再 tick，直接等到结束
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long tickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft, percentOf(millisLeft));
                    // onTick may have paused or cancelled the timer; without this check a new
                    // message would still be posted.
                    if (paused || cancelled) {
                        return;
                    }
                    // 扣除 onTick 本身耗时，超过一个间隔则跳到下一个
                    long delay = tickStart + countdownInterval - SystemClock.elapsedRealtime();
                    // If onTick overran, whole intervals are skipped: with a 1000 ms interval and
                    // an onTick taking 2300 ms, delay -1300 becomes 700.
                    while (delay < 0) {
                        delay += countdownInterval;
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
