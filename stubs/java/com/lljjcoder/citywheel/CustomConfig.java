// Stand-in for the citypicker library (com.lljjcoder), written from the app's calls:
// the settings of a CustomCityPicker, made with CustomConfig.Builder.
package com.lljjcoder.citywheel;

import com.lljjcoder.bean.CustomCityData;

import java.util.ArrayList;
import java.util.List;

public class CustomConfig {

    /** Which levels the picker shows. */
    public enum WheelType {
        /** First and second level. */
        PRO_CITY
    }

    private final Builder b;

    private CustomConfig(Builder builder) {
        this.b = builder;
    }

    public String getTitle() {
        return b.title;
    }

    public String getTitleTextColor() {
        return b.titleTextColor;
    }

    public int getVisibleItems() {
        return b.visibleItemsCount;
    }

    public List<CustomCityData> getCityDataList() {
        return b.cityData;
    }

    public String getLineColor() {
        return b.lineColor;
    }

    public String getDefaultProvinceName() {
        return b.province;
    }

    public String getDefaultCityName() {
        return b.city;
    }

    public int getCustomItemLayout() {
        return b.customItemLayout;
    }

    public int getCustomItemTextViewId() {
        return b.customItemTextViewId;
    }

    /**
     * Cyclic scrolling and shadows are wheel looks that this list-based stand-in does not draw;
     * the builder takes them so the app's settings still apply everywhere else.
     */
    public static class Builder {
        private String title = "";
        private String titleTextColor = "#000000";
        private int visibleItemsCount = 5;
        private List<CustomCityData> cityData = new ArrayList<>();
        private String lineColor = "#C7C7C7";
        private String province;
        private String city;
        private int customItemLayout;
        private int customItemTextViewId;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** A colour string such as "#1D2129". */
        public Builder titleTextColor(String color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            this.visibleItemsCount = count;
            return this;
        }

        public Builder setCityData(List<CustomCityData> data) {
            this.cityData = data;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder drawShadows(boolean shadows) {
            return this;
        }

        /** A colour string for the lines between items. */
        public Builder setLineColor(String color) {
            this.lineColor = color;
            return this;
        }

        /** Name of the first-level item chosen when the picker opens. */
        public Builder province(String name) {
            this.province = name;
            return this;
        }

        /** Name of the second-level item chosen when the picker opens. */
        public Builder city(String name) {
            this.city = name;
            return this;
        }

        /** PRO_CITY shows no third level, so there is no district to choose. */
        public Builder district(String name) {
            return this;
        }

        /** Layout of one item; its text goes to the view given to setCustomItemTextViewId. */
        public Builder setCustomItemLayout(int layoutRes) {
            this.customItemLayout = layoutRes;
            return this;
        }

        public Builder setCustomItemTextViewId(int viewId) {
            this.customItemTextViewId = viewId;
            return this;
        }

        /** PRO_CITY, the only type, is what the picker shows. */
        public Builder setCityWheelType(WheelType type) {
            return this;
        }

        public CustomConfig build() {
            return new CustomConfig(this);
        }
    }
}
