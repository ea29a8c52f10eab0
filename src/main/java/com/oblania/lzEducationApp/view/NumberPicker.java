/*
 * Wraps the platform NumberPicker so that listeners and formatters use this class's own
 * interfaces. Each setter adapts the given object to the platform interface and forwards calls,
 * passing this picker in place of the platform one. Passing null clears the platform listener or
 * formatter.
 */
package com.oblania.lzEducationApp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 系统 NumberPicker，回调和格式化接口以本类为参数。
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // Passes NumberPicker.this so callers receive this subclass without casting.
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void setFormatter(final Formatter formatter) {
        super.setFormatter(formatter == null ? null : new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return formatter.format(value);
            }
        });
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String format(int value);
    }
}
