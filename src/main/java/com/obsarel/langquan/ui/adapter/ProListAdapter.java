/*
 * Shows products as a two-column grid of cards, and tapping a card opens ProductDetailActivity for
 * that product id. getItemViewType returns the position itself, so onCreateViewHolder can give
 * each position margins for its column. Every element of data must be a ProductEntity for the cast
 * in onBindViewHolder.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.ProductBean;
import com.obsarel.langquan.dao.bean.ProductEntity;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.activity.store.ProductDetailActivity;

import java.util.List;

public class ProListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Object> data;
    private View headerView;
    private int ITEM_HEADER = 1;
    private int ITEM_CONTENT = 2;
    private int ITEM_FOOTER = 3;

    private ProductBean headerBean;

    public ProListAdapter(Context mContext, List<Object> data) {
        this.mContext = mContext;
        this.data = data;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent lets the RecyclerView supply layout params from its layout
        // manager; the cast needs a GridLayoutManager.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list,
                parent, false);
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Even positions form the left column, with 30 px of left margin and 8 px of right;
        // position 3 gives 3 % 2 = 1, the right column, with 8 px left and 30 px right. This split
        // matches a grid of two spans.
        int column = viewType % 2;
        if (column == 0) {
            layoutParams.leftMargin = 30;
            layoutParams.rightMargin = 8;
        } else if (column == 1) {
            layoutParams.leftMargin = 8;
            layoutParams.rightMargin = 30;
        }
        layoutParams.topMargin = 10;
        view.setLayoutParams(layoutParams);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // An element that is not a ProductEntity throws ClassCastException here.
        final ProductEntity productEntity = (ProductEntity) data.get(position);
        String iconImage = productEntity.getImage();
        GlideUtil.loadImg(iconImage, ((MyViewHolder) holder).iv);
        ((MyViewHolder) holder).tvTitle.setText(productEntity.getTitle());
        ((MyViewHolder) holder).tvPrice.setText("￥" + productEntity.getSales_price());
        ((MyViewHolder) holder).llProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDetailActivity.actionStart(mContext,productEntity.getProduct_id());
            }
        });
    }

    /**
     * Skips elements that equal one already in data, including repeats within list itself, then
     * redraws all rows.
     */
    public void addData(List<ProductEntity> list) {
        for (ProductEntity product : list) {
            if (!data.contains(product)) {
                data.add(product);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero for a null list, and one extra row when headerView is set.
        return null == data ? 0 : (null != headerView ? data.size() + 1 : data.size());
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView tvTitle;
        TextView tvPrice;
        LinearLayout llProduct;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv_shopping_market_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
            llProduct = itemView.findViewById(R.id.ll_product_item);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position, and the column margins set at creation stay correct.
        return position;
    }
}
