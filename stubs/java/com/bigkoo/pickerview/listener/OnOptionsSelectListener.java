// Stand-in for Android-PickerView (com.bigkoo.pickerview), written from the app's calls:
// the callback of OptionsPickerView.returnData().
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Receives the chosen index of each option level (0 for levels the picker does not have). */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
