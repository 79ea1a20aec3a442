// Stand-in for the citypicker library (com.lljjcoder), written from the app's calls:
// the callback of CustomCityPicker when the user confirms a choice.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CustomCityData;

/**
 * Receives the chosen item of each level; a level that is not shown, or has nothing to choose
 * from, comes as null.
 */
public interface OnCustomCityPickerItemClickListener {
    void onSelected(CustomCityData province, CustomCityData city, CustomCityData district);
}
