// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which no registry serves here:
// a dialog of 1 to 3 linked wheels, the second and third following the first.
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    /** The second and third lists may be null; list i of the second level belongs to item i of the first. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        if (wheel1 != null) {
            fill(wheel1, options1Items);
            relink1();
        }
    }

    public void show() {
        showDialog(true);
    }

    @Override
    protected void addWheels(LinearLayout wheels) {
        wheel1 = newWheel(wheels);
        wheel1.setWrapSelectorWheel(false);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                relink1();
            }
        });
        if (options2Items != null) {
            wheel2 = newWheel(wheels);
            wheel2.setWrapSelectorWheel(false);
            wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    relink2();
                }
            });
        }
        if (options2Items != null && options3Items != null) {
            wheel3 = newWheel(wheels);
            wheel3.setWrapSelectorWheel(false);
        }
        fill(wheel1, options1Items);
        relink1();
    }

    private void relink1() {
        if (wheel2 != null) {
            fill(wheel2, item(options2Items, wheel1.getValue()));
        }
        relink2();
    }

    private void relink2() {
        if (wheel3 != null) {
            fill(wheel3, item(item(options3Items, wheel1.getValue()), wheel2.getValue()));
        }
    }

    private static <E> E item(List<E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static void fill(NumberPicker wheel, List<?> items) {
        String[] texts;
        if (items == null || items.isEmpty()) {
            texts = new String[]{""};
        } else {
            texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                Object o = items.get(i);
                texts[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
            }
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
    }

    @Override
    protected void onSubmit() {
        if (options.optionsSelectListener != null) {
            // The last argument is always null in this stub, unlike the library, which passes the
            // view that was clicked.
            options.optionsSelectListener.onOptionsSelect(wheel1.getValue(),
                    wheel2 != null ? wheel2.getValue() : 0,
                    wheel3 != null ? wheel3.getValue() : 0, null);
        }
    }
}
