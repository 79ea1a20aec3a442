package com.obsarel.langquan.ui.activity.store.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T; subclasses create the holders, and each row is bound with
 * the item at its position.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    protected List<T> datas = new ArrayList<>();

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        holder.bindViewHolder(datas.get(position));
    }

    @Override
    public int getItemCount() {
        // setDatas may store null; a null list then counts as no rows.
        return datas == null ? 0 : datas.size();
    }

    public List<T> getDatas() {
        return datas;
    }

    /**
     * Shows the given list itself, not a copy, and redraws.
     */
    public void setDatas(List<T> datas) {
        // The caller keeps sharing this list, so changes it makes later appear only after the next
        // notify.
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Appends one value without redrawing; addItems redraws once at the end.
     */
    public void addItem(T value) {
        datas.add(value);
    }

    /**
     * Appends each value through addItem, then redraws.
     */
    public void addItems(List<T> values) {
        for (T value : values) {
            addItem(value);
        }
        // One full redraw for the whole batch, even when values is empty.
        notifyDataSetChanged();
    }
}
