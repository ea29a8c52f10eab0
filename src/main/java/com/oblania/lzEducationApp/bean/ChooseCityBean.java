/*
 * A city in the picker data. The picker shows areaName, and list holds this city's districts as
 * ChooseAreaBean, an empty list unless set.
 */
package com.oblania.lzEducationApp.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * description:城市（assets/newcity.json），含所属区县
 */

public class ChooseCityBean implements IPickerViewData {

    private String areaName = "";
    private List<ChooseAreaBean> list = new ArrayList<>();

    public String getAreaName() {
        return areaName;
    }

    public List<ChooseAreaBean> getList() {
        return list;
    }

    @Override
    public String getPickerViewText() {
        return areaName;
    }
}
