// Stand-in for the XTabLayout library (com.androidkun.xtablayout), written from the app's calls:
// the tab strip is material's TabLayout, which already gives setupWithViewPager.
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

/** Material's TabLayout under the name the app's layouts and code use. */
public class XTabLayout extends TabLayout {

    public XTabLayout(@NonNull Context context) {
        super(context);
    }

    public XTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public XTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
