package com.obsarel.langquan.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.LogisticsInfoBean;

import java.util.List;

/**
 * Renders a logistics timeline: position 0 is the newest entry, drawn in green; every later entry
 * is drawn in gray.
 */
public class LogisticsInfoAdapter extends BaseQuickAdapter<LogisticsInfoBean.ResultDTO.ListDTO, BaseViewHolder> {

    private Context context;
    private List<LogisticsInfoBean.ResultDTO.ListDTO> data;

    public LogisticsInfoAdapter(Context context, int layoutResId, List<LogisticsInfoBean.ResultDTO.ListDTO> data) {
        super(layoutResId, data);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, LogisticsInfoBean.ResultDTO.ListDTO item) {
        int color = context.getResources().getColor(helper.getLayoutPosition() == 0 ? R.color.green : R.color.gray);
        // setGone hides a view when its flag is true. The new marker shows on the first row and the
        // old marker on the others; both stay hidden for a one-entry list. The long and bottom
        // lines show everywhere except the last row, so the timeline closes at the bottom.
        helper.setGone(R.id.iv_new, !(helper.getLayoutPosition() == 0 && data.size() > 1))
                .setGone(R.id.iv_old, !(helper.getLayoutPosition() != 0 && data.size() > 1))
                .setVisible(R.id.v_short_line, !(helper.getLayoutPosition() == 0))
                .setGone(R.id.v_long_line, helper.getLayoutPosition() == data.size() - 1)
                .setGone(R.id.v_bottom_line, helper.getLayoutPosition() == data.size() - 1)
                .setTextColor(R.id.tv_info, color)
                .setTextColor(R.id.tv_date, color)
                .setText(R.id.tv_info, item.getRemark())
                .setText(R.id.tv_date, item.getDatetime());
    }
}
