package com.obsarel.langquan.dao.bean;

import java.util.List;

/**
 * Province of the local assets/city.json region list, for the region picker.
 */
public class JsonBean {
    private String name;
    /**
     * Null when the JSON has no cityList; no default is set.
     */
    private List<CityBean> cityList;

    public List<CityBean> getCityList() {
        return cityList;
    }

    /** Text shown for this province in the region picker. */
    public String getPickerViewText() {
        // The only way to read the province name.
        return name;
    }

    /**
     * City within a province, holding its districts.
     */
    public static class CityBean {
        private String name;
        private List<AreaBean> areaList;

        public String getName() {
            return name;
        }

        public List<AreaBean> getAreaList() {
            return areaList;
        }
    }

    /**
     * District; the picker's last level.
     */
    public static class AreaBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
