/*
 * Shows course entries, each with its cover, title and a "watched up to" time, and opens
 * CourseDetailActivity for a tapped entry. The list comes from the constructor and is read
 * directly at each bind.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.CourseDetail;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.support.util.TimeUtil;
import com.obsarel.langquan.ui.activity.CourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class AllRecordAdapter extends RecyclerView.Adapter {


    /**
     * The empty list set here is replaced by the constructor argument, which may be null; the null
     * checks in onBindViewHolder and getItemCount cover that.
     */
    private List<CourseDetail.CourseInfo> courseInfoList = new ArrayList<>();
    private Context mContext;

    public AllRecordAdapter(Context mContext,List<CourseDetail.CourseInfo> courseInfoList) {
        this.mContext = mContext;
        this.courseInfoList = courseInfoList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_course_recording, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final MyViewHolder myViewHolder = (MyViewHolder) holder;

        // Guards against a null or empty list, although getItemCount already reports 0 in those
        // cases.
        if (courseInfoList != null && courseInfoList.size()>0){

            final CourseDetail.CourseInfo courseInfo = courseInfoList.get(position);
            myViewHolder.tvCourseTitle.setText(courseInfo.getTitle());
            // kandaoshichang is formatted by TimeUtil.convertSecondsToHMS. A missing value shows a
            // zero time with the same prefix, so the label is always overwritten on a recycled
            // holder.
            if (courseInfo.getKandaoshichang() != null){
                String time = TimeUtil.convertSecondsToHMS(courseInfo.getKandaoshichang());
                myViewHolder.tv_watch_progress.setText("已观看至 " + time);
            }else {
                myViewHolder.tv_watch_progress.setText("已观看至 00:00:00");
            }
            GlideUtil.loadImg(courseInfo.getKecheng_image(), myViewHolder.ivCourseImage);
            // The listener is re-set on each bind and captures this entry and its bind-time
            // position. The position is passed to CourseDetailActivity as the "position" extra,
            // together with the three category ids and the course id.
            myViewHolder.myItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, CourseDetailActivity.class);

                    intent.putExtra("grade_category_id",courseInfo.getGrade_category_id());
                    intent.putExtra("subject_category_id",courseInfo.getSubject_category_id());
                    intent.putExtra("class_category_id",courseInfo.getClass_category_id());
                    intent.putExtra("course_id",courseInfo.getId());
                    intent.putExtra("position",position);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return courseInfoList == null?0:courseInfoList.size();
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivCourseImage;
        private TextView tvCourseTitle;
        private TextView tv_watch_progress;
        private View myItemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivCourseImage = itemView.findViewById(R.id.item_course_recording_image);
            tvCourseTitle = itemView.findViewById(R.id.tv_all_record_title);
            tv_watch_progress = itemView.findViewById(R.id.tv_watch_progress);
            myItemView = itemView;
        }



    }


}
