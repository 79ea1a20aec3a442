/*
 * Shows a list of image paths, one picture per row, loading each through GlideUtil and clearing
 * the view for empty entries. The list is kept as the reference passed in, and getItemCount treats
 * a null list as empty.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obsarel.langquan.R;
import com.obsarel.langquan.support.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class ShowSuggestionPicAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * The initial empty list is replaced by the constructor argument, which may be null.
     */
    private List<String> picList = new ArrayList<>();

    public ShowSuggestionPicAdapter(Context mContext, List<String> picList) {
        this.mContext = mContext;
        this.picList = picList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_show_image, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (picList == null && picList.size() == 0) return;
        String mediaFile = picList.get(position);
        // An empty path clears the recycled ImageView of the picture it had before.
        if (TextUtils.isEmpty(mediaFile)) {
            Glide.with(mContext).clear(((MyViewHolder) holder).iv_img);
            return;
        }
        // Non-empty paths go to GlideUtil.loadImg together with the row's ImageView.
        GlideUtil.loadImg(mediaFile, ((MyViewHolder) holder).iv_img);
    }

    @Override
    public int getItemCount() {
        return picList == null ? 0 : picList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View myItemView;
        private ImageView iv_img;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            myItemView = itemView;
        }
    }
}
