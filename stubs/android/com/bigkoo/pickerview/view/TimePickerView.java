// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which no registry serves here:
// a year / month / day picker dialog starting on today.
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    public void show(boolean withAnim) {
        showDialog(withAnim);
    }

    @Override
    protected void addWheels(LinearLayout wheels) {
        Calendar today = Calendar.getInstance();
        yearWheel = newWheel(wheels);
        yearWheel.setMinValue(START_YEAR);
        yearWheel.setMaxValue(END_YEAR);
        yearWheel.setWrapSelectorWheel(false);
        yearWheel.setValue(today.get(Calendar.YEAR));
        monthWheel = newWheel(wheels);
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        monthWheel.setValue(today.get(Calendar.MONTH) + 1);
        dayWheel = newWheel(wheels);
        dayWheel.setMinValue(1);
        updateDays();
        dayWheel.setValue(today.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener relink = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearWheel.setOnValueChangedListener(relink);
        monthWheel.setOnValueChangedListener(relink);
    }

    // The day wheel follows the length of the chosen month
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        dayWheel.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
        if (options.timeSelectListener != null) {
            // The view argument is always null in this stub, unlike the library, which passes the
            // clicked view.
            options.timeSelectListener.onTimeSelect(c.getTime(), null);
        }
    }
}
