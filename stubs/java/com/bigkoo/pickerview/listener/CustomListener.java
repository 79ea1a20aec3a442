// Stand-in for Android-PickerView (com.bigkoo.pickerview), written from the app's calls:
// hands the app its own picker layout so it can wire the buttons in it.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Called once with the view inflated from the layout given to setLayoutRes. */
public interface CustomListener {
    void customLayout(View v);
}
