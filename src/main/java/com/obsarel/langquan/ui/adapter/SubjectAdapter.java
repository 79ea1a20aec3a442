/*
 * Shows courses in a grid split into sections, where each section header is kept in a SparseArray
 * keyed by its adapter position and every other position is a course cell. getItemCount adds the
 * header count to the course count, getItemViewType gives each header its own position as view
 * type, and onCreateViewHolder uses that to pick the header or cell layout. onBindViewHolder turns
 * a cell's adapter position into a course-list index by taking away the headers before it, then
 * sets the text, the margins and a tap that opens the course detail screen. Headers must be added
 * through addTitle at their final adapter positions, and the grid needs a GridLayoutManager so
 * headers can span a full row.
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
import com.obsarel.langquan.dao.bean.SubjectBean1;
import com.obsarel.langquan.dao.bean.SubjectBean2;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.ui.activity.CourseDetailActivity;
import com.obsarel.langquan.ui.activity.SubjectListMoreActivity;

import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter {

    /**
     * Courses in display order; a cell's index here is its adapter position less the number of
     * headers before it.
     */
    private List<SubjectBean1> subjectBean1List;
    /**
     * Section headers keyed by adapter position; SparseArray keeps its keys in ascending order,
     * and the index mapping in onBindViewHolder relies on that order through keyAt.
     */
    private SparseArray<SubjectBean2> titles = new SparseArray<>();
    private Context mContext;

    public SubjectAdapter(Context context, List<SubjectBean1> subjectBean1List){
        this.mContext=context;
        this.subjectBean1List=subjectBean1List;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header's view type is its own position, so this finds it in titles; a cell's type is
        // its position plus 100000, which misses unless a header is keyed that high.
        if (isTitle(viewType)){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_rlv_course_title,parent,false);
            return new TitleViewHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rlv_course,parent,false);
        return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (isTitle(position)){
            TitleViewHolder holder1 = (TitleViewHolder) holder;
                // An empty or null header name shows a dash instead.
                if (TextUtils.isEmpty(titles.get(position).getName())){
                    holder1.tvSubjectTitle.setText("-");
                }else {
                    holder1.tvSubjectTitle.setText(titles.get(position).getName());
                }
            holder1.tvSubjectMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "more" link opens the full list for this section, passing the header's
                    // class_category_id as the subject id and "0" or 0 for the other filters; any
                    // exception while building or starting the intent is only printed.
                    try {
                        Intent intent=new Intent(mContext, SubjectListMoreActivity.class);
                        intent.putExtra("grade_category_id","0");
                        intent.putExtra("subject_category_id",""+titles.get(position).getClass_category_id());
                        intent.putExtra("class_category_id","0");
                        intent.putExtra("course_id",0);
                        intent.putExtra("title",""+titles.get(position).getName());
                        mContext.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else {
            // Map adapter position to course index by subtracting the headers before it: past the
            // last header all of them are subtracted, and between headers i and i+1 exactly i+1
            // are. With headers at 0 and 5, position 3 gives 3-1=2 and position 7 gives 7-2=5.
            // With no headers the loop does not run and the position is used as is.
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

            MyViewHolder holder1 = (MyViewHolder) holder;
            // Titles longer than 13 characters and summaries longer than 15 get five leading
            // spaces; shorter ones are shown unchanged.
            if (subjectBean1List.get(realPosition).getTitle().length()>13){
                holder1.tvCourseTitle.setText("     "+subjectBean1List.get(realPosition).getTitle());
            }else {
                holder1.tvCourseTitle.setText(subjectBean1List.get(realPosition).getTitle());
            }
            if (subjectBean1List.get(realPosition).getSummary().length()>15){
                holder1.tvSubjectSummary.setText("     "+subjectBean1List.get(realPosition).getSummary());
            }else {
                holder1.tvSubjectSummary.setText(subjectBean1List.get(realPosition).getSummary());
            }
            // Margins are pixels set by the parity of the course index: even indexes get 26 left
            // and 13 right, odd ones the mirror image, and every cell gets 20 on top; setting the
            // params back makes the view lay out again with them.
            GridLayoutManager.LayoutParams layoutParams=(GridLayoutManager.LayoutParams)holder1.myItemView.getLayoutParams();
            if (realPosition%2==0){
                layoutParams.leftMargin=26;
                layoutParams.rightMargin=13;
            }else if (realPosition%2==1){
                layoutParams.leftMargin=13;
                layoutParams.rightMargin=26;
            }
            layoutParams.topMargin=20;
            holder1.myItemView.setLayoutParams(layoutParams);
            // The click listener needs a final copy of the course index computed above.
            final int finalRealPosition = realPosition;
            holder1.myItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, CourseDetailActivity.class);
                    // Ids go out as strings built by concatenation, while course_id keeps the type
                    // getId returns.
                    intent.putExtra("grade_category_id",""+subjectBean1List.get(finalRealPosition).getGrade_category_id());
                    intent.putExtra("subject_category_id",""+subjectBean1List.get(finalRealPosition).getSubject_category_id());
                    intent.putExtra("class_category_id",""+subjectBean1List.get(finalRealPosition).getClass_category_id());
                    intent.putExtra("course_id",subjectBean1List.get(finalRealPosition).getId());
                    Logg.e("======="+"点击的位置"+"===="+ finalRealPosition);
                    // The position extra is the course index modulo 4: index 6 sends 2, index 3
                    // sends 3.
                    if (finalRealPosition>=4){
                        intent.putExtra("position",finalRealPosition%4);
                    }else {
                        intent.putExtra("position",finalRealPosition);
                    }
                    mContext.startActivity(intent);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Header count plus course count; a null course list gives an empty grid.
        if (subjectBean1List != null && titles != null){
            return subjectBean1List.size() + titles.size();
        }else {
            return 0;
        }
    }


    /**
     * Stores a header at an adapter position that already counts the headers before it; calling
     * again with the same position replaces the earlier header and does not change the item count.
     */
    public void addTitle(int position, SubjectBean2 subjectBean2){
        titles.put(position, subjectBean2);
    }

    @Override
    public int getItemViewType(int position) {
        // Every header and every cell position gets a distinct type, so RecyclerView reuses a
        // holder only for the same position.
        if (isTitle(position)){
            return position;
        }else {
            return position + 100000;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The cast requires a GridLayoutManager. Headers take the full span count so each starts
        // its own row, while cells take one span each.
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


    /**
     * Cell holder keeping the root view so margins and the tap can be set on the whole cell.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        View myItemView;
        TextView tvCourseTitle,tvSubjectSummary;
        public MyViewHolder(View itemView) {
            super(itemView);
            tvCourseTitle=itemView.findViewById(R.id.tv_course_title);
            tvSubjectSummary=itemView.findViewById(R.id.tv_subject_summary);
            this.myItemView=itemView;
        }
    }

    /**
     * Header holder with the section name and its "more" link.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder{
        TextView tvSubjectTitle,tvSubjectMore;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvSubjectTitle=itemView.findViewById(R.id.tv_subject_title);
            tvSubjectMore=itemView.findViewById(R.id.tv_subject_more);
        }
    }
}
