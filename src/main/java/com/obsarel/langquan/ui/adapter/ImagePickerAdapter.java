/*
 * Shows a grid of picked images and, while fewer than maxImgCount are held, a trailing add cell.
 * Taps reach OnRecyclerViewItemClickListener with the cell position or with
 * PersonalInfoActivity.IMAGE_ITEM_ADD. There are two sources: ImageItem data from setImages, shown
 * with ImagePicker's image loader, and URL strings from setExistImages, shown with Glide. isExist
 * decides which source bind reads, and getItemCount counts the URL list whenever it is non-empty.
 */
package com.obsarel.langquan.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obsarel.langquan.R;
import com.obsarel.langquan.ui.activity.PersonalInfoActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {
    private List<ImageItem> mData;
    private List<String> mExistData=new ArrayList<>();
    //编辑页面初始化数据存在，tag为true。否则只有图片数据。tag为false
    private boolean isExist=false;
    private LayoutInflater mInflater;
    private Context mContext;
    private int maxImgCount;
    private OnRecyclerViewItemClickListener listener;

    /**
     * True when mData ends with the empty placeholder used as the add cell; getImages and bind
     * both check it.
     */
    private boolean isAdded;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public ImagePickerAdapter(Context mContext, List<ImageItem> data, int maxImgCount) {
        this.mContext = mContext;
        this.maxImgCount = maxImgCount;
        mInflater = LayoutInflater.from(mContext);
        setImages(data);
    }

    public void setImages(List<ImageItem> data) {
        mData = new ArrayList<>(data);
        // While no URL list is set, getItemCount here is the size of the copy. For example, with
        // maxImgCount 3, two images give three cells, the last being an empty placeholder, and
        // three images give no add cell.
        if (getItemCount() < maxImgCount) {
            mData.add(new ImageItem());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    public void setExistImages(List<String> data,boolean isExist) {
        mExistData = new ArrayList<>(data);
        this.isExist=isExist;
        // URL mode sets isAdded from isExist and leaves mData as it is.
        if (isExist) {
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        if (isAdded) {
            // With a placeholder present, returns a copy without it. Otherwise mData itself is
            // returned, so the caller shares the adapter's list.
            return new ArrayList<>(mData.subList(0, mData.size() - 1));
        } else {
            return mData;
        }
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        if(mExistData.size()>0)
            return mExistData.size();
        else
            return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_img;
        /**
         * The value passed to the listener: the cell position, or IMAGE_ITEM_ADD for the add cell.
         * It is reset on every bind.
         */
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
        }

        public void bind(int position) {
            itemView.setOnClickListener(this);
            if(!isExist) {
                ImageItem item = mData.get(position);
                // Only the last cell is the add cell. A click on it passes IMAGE_ITEM_ADD.
                if (isAdded && position == getItemCount() - 1) {
                    iv_img.setImageResource(R.mipmap.report_detail_confirm_expert_add_img);
                    clickPosition = PersonalInfoActivity.IMAGE_ITEM_ADD;
                } else {
                    // The context is cast to Activity here, so picked images need an Activity
                    // context.
                    ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext,item.uri, iv_img, 0, 0);
                    clickPosition = position;
                }
            }else{
                // In URL mode every cell is an image loaded by Glide, and a tap reports its
                // position.
                Glide.with(mContext).load(mExistData.get(position)).into(iv_img);
                clickPosition = position;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onItemClick(v, clickPosition);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}
