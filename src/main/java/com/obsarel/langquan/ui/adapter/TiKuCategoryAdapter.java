/*
 * Lists question-bank categories in a grid with one equal-width cell per category. Tapping a cell
 * opens TiKuListActivity with the parent category id given to the constructor and the tapped
 * category's own id.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.TiKuCategoryBean;
import com.obsarel.langquan.ui.activity.TiKuListActivity;

import java.util.List;

public class TiKuCategoryAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<TiKuCategoryBean> tikuCategoryList;
    /**
     * Parent category id sent with every tap; it is the same for all cells.
     */
    private Integer subject_category_id;

    public TiKuCategoryAdapter(Context context, List<TiKuCategoryBean> tikuCategoryList, Integer subject_category_id){
        this.mContext=context;
        this.tikuCategoryList=tikuCategoryList;
        this.subject_category_id=subject_category_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tiku_category,parent,false);
            return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder holder1 = (MyViewHolder) holder;
            // An empty or null category name shows a dash.
            if (TextUtils.isEmpty(tikuCategoryList.get(position).getName())){
                holder1.tvCourseTitle.setText("-");
            }else {
                holder1.tvCourseTitle.setText(tikuCategoryList.get(position).getName());
            }
            // The listener captures the bound position and reads the list only when tapped, so it
            // uses whatever entry is at that index at tap time.
            holder1.myItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, TiKuListActivity.class);
                    //category_id为题库父分类id，kejian_category_id为题库分类id
                    intent.putExtra("category_id",subject_category_id);
                    intent.putExtra("kejian_category_id",tikuCategoryList.get(position).getId());
                    mContext.startActivity(intent);
                }
            });

    }

    @Override
    public int getItemCount() {
        // A null list shows nothing.
        if (tikuCategoryList == null){
            return 0;
        }else {
            return tikuCategoryList.size();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The cast requires a GridLayoutManager; every cell takes exactly one span, so rows fill
        // at the manager's span count.
        final GridLayoutManager layoutManager=(GridLayoutManager)recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are reused only for the same position;
        // onCreateViewHolder ignores the type since there is a single layout.
        return position + 100000;
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder{
        View myItemView;
        TextView tvCourseTitle;
        public MyViewHolder(View itemView) {
            super(itemView);
            tvCourseTitle=itemView.findViewById(R.id.tv_course_title);
            this.myItemView=itemView;
        }
    }

}
