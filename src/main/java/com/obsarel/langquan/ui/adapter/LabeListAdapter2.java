/*
 * Shows labels as toggle chips. The text comes from ListBaseAdapter's mDataList, while the
 * selected flag is read from and flipped on the list given to the constructor. Both lists must
 * therefore line up index by index.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.LabelData;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * describe： 教师详情--标签列表
 */
public class LabeListAdapter2 extends ListBaseAdapter<LabelData> {

    private List<LabelData> labelDataList=new ArrayList();

    public LabeListAdapter2(Context context, List<LabelData> labelDataList) {
        super(context);
        this.labelDataList=labelDataList;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_teacher_info_label;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

        TextView tv_label = holder.getView(R.id.tv_label);

        tv_label.setText(mDataList.get(position).getLabel());

        // The text color and the view's selected state both follow the flag: #070C2B when selected
        // and #72ECFB otherwise.
        if(labelDataList.get(position).isSelect()){
            tv_label.setSelected(true);
            tv_label.setTextColor(Color.parseColor("#070C2B"));
        }else{
            tv_label.setSelected(false);
            tv_label.setTextColor(Color.parseColor("#72ECFB"));
        }

        tv_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap flips that label's flag and rebinds every row so the colors update.
                labelDataList.get(position).setSelect(!labelDataList.get(position).isSelect());
                notifyDataSetChanged();
            }
        });

    }


}
