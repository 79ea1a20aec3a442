package com.obsarel.langquan.ui.activity.store.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of BaseAdapter; subclasses find their views in the constructor and fill them in
 * bindViewHolder.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called on every bind, including for recycled holders, so it must set each view afresh.
     */
    public abstract void bindViewHolder(T value);
}
