/*
 * Lays out subjects as a sectioned grid: header rows are stored in titles by adapter position, and
 * the subject cells between them open SubjectActivity on tap. Callers pass the subject list and
 * call addTitle with positions that count both headers and cells. Headers span the full row, so
 * each section starts on a new row. onBindViewHolder maps a cell's adapter position back to its
 * list index and to its offset inside the section.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.SubjectBean;
import com.obsarel.langquan.ui.activity.SubjectActivity;
import com.google.gson.Gson;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private List<SubjectBean> subjectBeanList;
    /**
     * Header text keyed by adapter position. SparseArray keeps its keys in ascending order, which
     * the index loop in onBindViewHolder needs.
     */
    private SparseArray<String> titles=new SparseArray<>();

    public CourseAdapter(Context context, List<SubjectBean> subjectBeanList) {
        mContext = context;
        this.subjectBeanList=subjectBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For headers, viewType equals the position (see getItemViewType), so isTitle works on it
        // too.
        if(isTitle(viewType)){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_rlv_fragment1_title,parent,false);
            return new TitleViewHolder(view);
        }else{
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_rlv_fragment1_course,parent,false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(isTitle(position)){
            TitleViewHolder holder1 = (TitleViewHolder) holder;
            // Titles containing 高中, 初中 or 小学 are numbered 01, 02 and 03; any other title leaves
            // tvNum unchanged.
            if(titles.get(position).contains("高中")){
                holder1.tvNum.setText("01");
            }else if(titles.get(position).contains("初中")){
                holder1.tvNum.setText("02");
            }else if(titles.get(position).contains("小学")){
                holder1.tvNum.setText("03");
            }
            holder1.tvCourseName.setText(titles.get(position));
        }else{
            // Turns position into a subjectBeanList index and column into the offset after the
            // section's header. With headers at 0 and 4, position 2 gives column 2-1=1 and index
            // 2-1=1. Position 6 is past the last header, so it gives column 6-5=1 and index 6-2=4.
            // With no headers the loop does not run, and both values stay equal to the position.
            int column=position;
            for(int i=0;i<titles.size();i++){
                if(position>titles.keyAt(titles.size()-1)){
                    column-=titles.keyAt(titles.size()-1)+1;
                    position-=titles.size();
                    break;
                }
                if(titles.keyAt(i)<position&&position<titles.keyAt(i+1)){
                    column-=titles.keyAt(i)+1;
                    position-=i+1;
                    break;
                }
            }
            MyViewHolder holder1 = (MyViewHolder) holder;
            Gson gson=new Gson();
            gson.toJson(subjectBeanList);
            holder1.tvCourseName.setText(subjectBeanList.get(position).getName());
            // Names containing 语文, 数学 or 英语 keep the layout's text color; every other name gets
            // tv_course_color.
            if(subjectBeanList.get(position).getName().contains("语文")
                    ||subjectBeanList.get(position).getName().contains("数学")
                    ||subjectBeanList.get(position).getName().contains("英语")){
            }else{
                holder1.tvCourseName.setTextColor(mContext.getResources().getColor(R.color.tv_course_color));
            }

            // The cast needs a GridLayoutManager, and the margins are in pixels.
            ViewGroup.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder1.myItemView
                    .getLayoutParams();

            // The margins follow the grid column: the cell's place after its section's title, mod 3.
            if(column%3==0){
                layoutParams.leftMargin=32;
                layoutParams.rightMargin=13;
            }else if(column%3==1){
                layoutParams.leftMargin=13;
                layoutParams.rightMargin=13;
            }else if(column%3==2){
                layoutParams.leftMargin=13;
                layoutParams.rightMargin=32;
            }
            layoutParams.topMargin=22;
            holder1.myItemView.setLayoutParams(layoutParams);

            // The listener keeps this list index, so a tap opens the subject bound here.
            int subjectIndex=position;
            holder1.myItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击科目
                    Intent intent = new Intent(mContext, SubjectActivity.class);
                    intent.putExtra("subject_category_id",subjectBeanList.get(subjectIndex).getSubject_category_id());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count is every subject plus every header.
        if(subjectBeanList!=null&&titles!=null)
            return subjectBeanList.size()+titles.size();
        else
            return 0;
    }
    /**
     * This does not notify the RecyclerView, so headers should be added before the list is first
     * laid out.
     */
    public void addTitle(int position, String title){
        titles.put(position,title);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvCourseName;
        View myItemView;
        public MyViewHolder(View itemView){
            super(itemView);
            tvCourseName=itemView.findViewById(R.id.tv_fragment_course_name);
            myItemView=itemView;
        }
    }
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvCourseName;
        TextView tvNum;
        public TitleViewHolder(View itemView){
            super(itemView);
            tvNum=itemView.findViewById(R.id.tv_num);
            tvCourseName=itemView.findViewById(R.id.tv_grade_name);
        }
    }

    @Override
    public int getItemViewType(int pos) {
        // Each position gets its own view type. Headers keep their position, and cells add 100000
        // so that isTitle(viewType) is false for them.
        if(isTitle(pos)){
            return pos;
        }else{
            return pos+100000;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Expects the RecyclerView to have a GridLayoutManager before this adapter is attached.
        // Because headers fill the whole row, each section starts at the left column, so the
        // column offset in onBindViewHolder matches the grid.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        //设置span的size的查询器
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //如果是title那么它所占的span就是gridView的所占的总共的span的大小
                if (isTitle(position))
                    return layoutManager.getSpanCount();
                    //如果是content，则每个所占的span为1
                else
                    return 1;
            }
        });
    }

    private boolean isTitle(int position) {
        // SparseArray.get gives null for any position without a header.
        return titles.get(position)!=null;
    }
}
