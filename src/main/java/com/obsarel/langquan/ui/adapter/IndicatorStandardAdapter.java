/*
 * Supplies item_indicator_standard_list as the row layout for the IndicatorStandard items held by
 * ListBaseAdapter.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;

import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.IndicatorStandard;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

public class IndicatorStandardAdapter extends ListBaseAdapter<IndicatorStandard> {
    public IndicatorStandardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_indicator_standard_list;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

    }
}
