// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which no registry serves here.
package com.bigkoo.pickerview.model;

/** Items that show their own text in an options picker. */
public interface IPickerViewData {
    String getPickerViewText();
}
