/*
 * Lists course records. Each row shows the course title, a cover loaded through GlideUtil and a
 * 已观看至 line with the watched time. A tap opens CourseDetailActivity with that course's category
 * ids, its id and the row position. The list given to the constructor is read as it is, and
 * getItemCount treats null as empty.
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

public class CourseRecordAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * This initial list is replaced by the constructor's argument, which may be null; getItemCount
     * then reports 0.
     */
    private List<CourseDetail.CourseInfo> courseInfoList=new ArrayList();

    public CourseRecordAdapter(Context context, List<CourseDetail.CourseInfo> courseInfoList) {
        mContext = context;
        this.courseInfoList=courseInfoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_course_record,parent,false);
                return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder holder1 = (MyViewHolder) holder;

        // Rows are bound only when the list holds entries, so a null list is never indexed here.
        if(courseInfoList!=null&&courseInfoList.size()>0) {
            final CourseDetail.CourseInfo courseInfo = courseInfoList.get(position);
            holder1.tvCourseTitle.setText(courseInfo.getTitle());

            // kandaoshichang is formatted by TimeUtil.convertSecondsToHMS. When it is null, the
            // row shows 00:00:00 instead.
            if(courseInfo.getKandaoshichang()!=null){
                String timeOut= TimeUtil.convertSecondsToHMS(courseInfo.getKandaoshichang());
                holder1.tv_home4_watch_record.setText("已观看至 "+timeOut);
            }else{
                holder1.tv_home4_watch_record.setText("已观看至 00:00:00");

            }

            GlideUtil.loadImg(courseInfo.getKecheng_image(),holder1.ivCourseImage);

            holder1.myItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                //点击科目
                Intent intent = new Intent(mContext, CourseDetailActivity.class);
                // The three category ids are turned into strings by concatenation. course_id is
                // sent with the type getId returns, and position is sent as an int.
                intent.putExtra("grade_category_id", "" + courseInfo.getGrade_category_id());
                intent.putExtra("subject_category_id", "" + courseInfo.getSubject_category_id());
                intent.putExtra("class_category_id", "" + courseInfo.getClass_category_id());
                intent.putExtra("course_id", courseInfo.getId());
                // This is the adapter position captured when the row was bound.
                intent.putExtra("position", position);
                mContext.startActivity(intent);

            }
        });
    }
}

    @Override
    public int getItemCount() {
        return courseInfoList==null?0:courseInfoList.size();
    }

    /**
     * Holds the row's image, title and watch-record views, looked up once when the row is created.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCourseImage;
        private TextView tvCourseTitle;
        private TextView tv_home4_watch_record;
        private View myItemView;

        public MyViewHolder(View itemView){
            super(itemView);
            ivCourseImage=itemView.findViewById(R.id.iv_course_image);
            tvCourseTitle=itemView.findViewById(R.id.tv_course_title);
            tv_home4_watch_record=itemView.findViewById(R.id.tv_home4_watch_record);
            myItemView=itemView;
        }
    }

}
