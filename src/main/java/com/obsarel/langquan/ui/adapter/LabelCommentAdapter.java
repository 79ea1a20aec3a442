/*
 * Shows plain label strings from ListBaseAdapter's list using the item_teacher_info_label row
 * layout. Each row sets only its label text, with no selection state or click handling.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.obsarel.langquan.R;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

/**
 * describe： 评论列表--标签列表
 */
public class LabelCommentAdapter extends ListBaseAdapter<String> {
    public LabelCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_teacher_info_label;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

        TextView tv_label = holder.getView(R.id.tv_label);

        tv_label.setText(mDataList.get(position));

    }
}
