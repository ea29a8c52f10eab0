/*
 * Top level of the picker data. The picker shows areaName, and list holds this province's cities,
 * each with its own districts; list is an empty list unless set.
 */
package com.oblania.lzEducationApp.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * description:省份（assets/newcity.json），含所属城市
 */

public class ChooseProvinceBean implements IPickerViewData {

    private String areaName = "";
    private List<ChooseCityBean> list = new ArrayList<>();

    public String getAreaName() {
        return areaName;
    }

    public List<ChooseCityBean> getList() {
        return list;
    }

    @Override
    public String getPickerViewText() {
        return areaName;
    }
}
