/*
 * A district in the picker data; the picker shows areaName, which defaults to an empty string.
 */
package com.oblania.lzEducationApp.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * description:区县（assets/newcity.json）
 */

public class ChooseAreaBean implements IPickerViewData {

    private String areaName = "";

    public String getAreaName() {
        return areaName;
    }

    @Override
    public String getPickerViewText() {
        return areaName;
    }
}
