/*
 * Shows question-bank categories in a grid split into sections, with each section header kept in a
 * SparseArray by adapter position and its parent category id appended to subIdList in the same
 * addTitle call. Headers are found by position, span a full row and hide their "more" link, while
 * each remaining position is a category cell. When a cell is bound, its position becomes a list
 * index by removing the headers before it, and a tap derives the section from how many headers
 * were removed to pick the parent id sent to TiKuListActivity. Section lookup matches only if
 * addTitle is called in ascending position order, so list order follows key order.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.SubjectBean2;
import com.obsarel.langquan.dao.bean.TiKuCategoryBean;
import com.obsarel.langquan.ui.activity.TiKuListActivity;

import java.util.ArrayList;
import java.util.List;

public class TikuAdapter extends RecyclerView.Adapter {

    private List<TiKuCategoryBean> tikuCategoryList;
    /**
     * Headers keyed by adapter position; SparseArray keeps keys ascending, which the keyAt walk
     * below depends on.
     */
    private SparseArray<SubjectBean2> titles = new SparseArray<>();
    private Context mContext;
    private Integer subject_category_id;
    private List<Integer> subIdList=new ArrayList<>();//每个题库分类id
    public TikuAdapter(Context context, List<TiKuCategoryBean> tikuCategoryList, Integer subject_category_id){
        this.mContext=context;
        this.tikuCategoryList=tikuCategoryList;
        this.subject_category_id=subject_category_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header's view type equals its position, so it is found in titles; cell types are
        // position plus 100000.
        if (isTitle(viewType)){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_rlv_course_title,parent,false);
            return new TitleViewHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tiku_category,parent,false);
        return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (isTitle(position)){
            TitleViewHolder holder1 = (TitleViewHolder) holder;
            // An empty or null header name shows a dash.
            if (TextUtils.isEmpty(titles.get(position).getName())){
                holder1.tvSubjectTitle.setText("-");
            }else {
                holder1.tvSubjectTitle.setText(titles.get(position).getName());
            }
        }else {
            // Remove the headers before this position to get the list index. With headers at 0 and
            // 4, position 2 lies between them and gives 2-1=1, and position 6 lies past the last
            // header and gives 6-2=4.
            int realPosition = position;
            for (int i = 0; i < titles.size(); i++) {
                int key = titles.keyAt(i);
                if (realPosition > titles.keyAt(titles.size()-1)){
                    realPosition -= titles.size();
                    break;
                }
                if (key < realPosition && realPosition < titles.keyAt(i+1)) {
                    realPosition = realPosition - (i+1);
                    break;
                }
            }
            final int itemPosition = realPosition;

            MyViewHolder holder1 = (MyViewHolder) holder;
            // A cell whose index falls past the list is left unbound and gets no listener.
            if (itemPosition < tikuCategoryList.size()) {
                if (TextUtils.isEmpty(tikuCategoryList.get(itemPosition).getName())) {
                    holder1.tvCourseTitle.setText("-");
                } else {
                    holder1.tvCourseTitle.setText(tikuCategoryList.get(itemPosition).getName());
                }
                holder1.myItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The section is the number of titles before this cell, less one: the
                        // titles removed from position to give itemPosition.
                        int sectionIndex= position - itemPosition - 1;
                        Intent intent = new Intent(mContext, TiKuListActivity.class);
                        //category_id为题库父分类id，kejian_category_id为题库分类id
                        if (sectionIndex<subIdList.size() && subIdList.get(sectionIndex) != null) {
                            intent.putExtra("category_id", subIdList.get(sectionIndex));
                        }else {
                            intent.putExtra("category_id", -1);
                        }
                        intent.putExtra("kejian_category_id", tikuCategoryList.get(itemPosition).getId());
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Header count plus category count; a null category list gives an empty grid.
        if (tikuCategoryList != null  && titles != null){
            return tikuCategoryList.size()+titles.size();
        }else {
            return 0;
        }
    }

    /**
     * Stores the header at its final adapter position and appends its parent id, so the nth call's
     * id serves the nth section only when calls come in ascending position order. Repeating a
     * position replaces the header but still appends another id.
     */
    public void addTitle(int position, SubjectBean2 subjectBean2,Integer id){
        titles.put(position, subjectBean2);
        subIdList.add(id);
    }

    @Override
    public int getItemViewType(int position) {
        // Every header and every cell position gets a distinct type, so holders are reused only
        // for the same position.
        if (isTitle(position)){
            return position;
        }else {
            return position + 100000;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The cast requires a GridLayoutManager; headers take the full span count and cells one
        // span.
        final GridLayoutManager layoutManager=(GridLayoutManager)recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isTitle(position)?layoutManager.getSpanCount():1;
            }
        });
    }

    /**
     * A position is a header only when titles holds a non-null entry for it.
     */
    private boolean isTitle(int position){
        return titles.get(position) != null;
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

    public static class TitleViewHolder extends RecyclerView.ViewHolder{
        TextView tvSubjectTitle,tvSubjectMore;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvSubjectTitle=itemView.findViewById(R.id.tv_subject_title);
            tvSubjectMore=itemView.findViewById(R.id.tv_subject_more);
            // The "more" link is hidden here, so a header shows only the section name and has no
            // tap action.
            tvSubjectMore.setVisibility(View.GONE);
        }
    }
}
