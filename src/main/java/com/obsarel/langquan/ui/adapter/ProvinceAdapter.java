/*
 * Lists provinces by name, shows a check mark on the row whose index equals selection, and reports
 * each tap through the onItemClick callback with the row position and the province id.
 */
package com.obsarel.langquan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.LqProvinceBean;

import java.util.List;

public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ViewHolder> {

    List<LqProvinceBean> dataList;
    /**
     * -1 marks that no row is selected, since no position equals it.
     */
    int selection = -1;

    public ProvinceAdapter(List<LqProvinceBean> dataList) {
        this.dataList = dataList;
    }

    onItemClick itemClick;

    public void setOnItemListener(onItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_picker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mTvName.setText(dataList.get(position).getName());
        // The check mark shows on the selected row only. After setSelection, a notify call is
        // needed to redraw.
        if (selection == position) {
            holder.mImgCheck.setVisibility(View.VISIBLE);
        } else {
            holder.mImgCheck.setVisibility(View.GONE);
        }
        // itemClick must be set before any tap, as it is called without a null check; position is
        // the value captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onClick(position, dataList.get(position).getId());
            }
        });
    }

    public void setSelection(int position) {
        selection = position;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Receives the tapped row's position and the id of that province.
     */
    public interface onItemClick {
        void onClick(int position, int id);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName;
        ImageView mImgCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.name);
            mImgCheck = (ImageView) itemView.findViewById(R.id.img_check);
        }
    }
}
