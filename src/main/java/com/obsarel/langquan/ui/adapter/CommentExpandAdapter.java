/*
 * Adapts a list of CourseDetail.CommentInfo into an ExpandableListView: each comment is a group,
 * and each ReplyBean in its reply_list is a child row. Groups and children inflate the same
 * item_rlv_course_teacher_comment_all layout and fill name, time, content and avatar, falling back
 * to "-" or a default avatar. They also show the comment's comma-separated tags as a 4-column grid
 * through LabelCommentAdapter. The adapter keeps the caller's list by reference, and its add
 * methods change that list and then call notifyDataSetChanged so the view rebinds.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.CourseDetail;
import com.obsarel.langquan.dao.bean.ReplyBean;
import com.obsarel.langquan.support.util.GlideUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CommentExpandAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The caller's list, shared rather than copied; getGroupCount tolerates null, but the other
     * getters index it directly.
     */
    private List<CourseDetail.CommentInfo> commentBeanList;
    private List<ReplyBean> replyBeanList;
    private int pageIndex = 1;
    /**
     * Date-only pattern, so reply times show just the day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private static final String TAG = "CommentExpandAdapter";



    public CommentExpandAdapter(Context context, List<CourseDetail.CommentInfo> commentBeanList) {
        this.context = context;
        this.commentBeanList = commentBeanList;

    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the view shows nothing.
        return commentBeanList != null ? commentBeanList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A comment with a null reply list has no children to expand.
        if (commentBeanList.get(groupPosition).getReply_list() == null) return 0;
        return commentBeanList.get(groupPosition).getReply_list().size() > 0 ? commentBeanList.get(groupPosition).getReply_list().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return commentBeanList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return commentBeanList.get(groupPosition).getReply_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // getCombinedChildId packs the group and child ids into one long, so children in different
        // groups get distinct ids.
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        // Inflates only when no row is available to recycle; a recycled row already holds its
        // GroupHolder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rlv_course_teacher_comment_all, parent, false);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getUser_name())) {
            groupHolder.tv_name.setText("-");
        } else {
            groupHolder.tv_name.setText(commentBeanList.get(groupPosition).getUser_name());

        }
        if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getComment_time())) {
            groupHolder.tv_time.setText("-");
        } else {
            groupHolder.tv_time.setText(commentBeanList.get(groupPosition).getComment_time());

        }

        if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getContent())) {
            groupHolder.tv_pingjia_custom.setText("-");
        } else {
            groupHolder.tv_pingjia_custom.setText(commentBeanList.get(groupPosition).getContent());

        }

        // The empty-avatar branch loads the default image explicitly, replacing any picture left
        // on a recycled row.
        if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getAvatar())) {
            groupHolder.iv_comment_avatar.setImageResource(R.mipmap.iv_default_avatar);
        } else {
            GlideUtil.loadImg(commentBeanList.get(groupPosition).getAvatar(), groupHolder.iv_comment_avatar);
        }
        CourseDetail.CommentInfo mVal = commentBeanList.get(groupPosition);
        // A fresh GridLayoutManager and LabelCommentAdapter are attached on every bind, replacing
        // whatever a recycled row had. Labels from an earlier binding therefore never carry over;
        // with empty tags the grid stays empty.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        groupHolder.rcv_labels.setLayoutManager(gridLayoutManager);
        LabelCommentAdapter mLabelCommentAdapter = new LabelCommentAdapter(context);
        groupHolder.rcv_labels.setAdapter(mLabelCommentAdapter);
        try {
            String tags = mVal.getTags();
            // split(",") drops trailing empty strings, so "a,b," gives two labels, "a" and "b",
            // while "a,,b" gives three, including an empty one. In the 4-column grid, five labels
            // wrap onto a second row.
            if (!TextUtils.isEmpty(tags))
                mLabelCommentAdapter.setDataList(Arrays.asList(tags.split(",")));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        ChildHolder childHolder;
        if (convertView == null) {
            // Reply rows inflate the same layout as comments but keep a ChildHolder in the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rlv_course_teacher_comment_all, parent, false);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();

        }


        // Reads reply_list without a null check; this relies on getChildrenCount returning 0 for a
        // null list, so the method is not called for such a group.
        if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getReply_list().get(childPosition).getUsername())) {
            childHolder.tv_name.setText("-");
        } else {
            childHolder.tv_name.setText(commentBeanList.get(groupPosition).getReply_list().get(childPosition).getUsername());

        }
        if (commentBeanList.get(groupPosition).getReply_list().get(childPosition).getCreatetime() == null) {
            childHolder.tv_time.setText("-");
        } else {
            // createtime is passed to Date unscaled, so it is read as milliseconds since the
            // epoch, and only the day part is shown.
            String time = sdf.format(new Date(commentBeanList.get(groupPosition).getReply_list().get(childPosition).getCreatetime().longValue()));
            childHolder.tv_time.setText(time);

        }

        if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getReply_list().get(childPosition).getContent())) {
            childHolder.tv_pingjia_custom.setText("-");
        } else {
            childHolder.tv_pingjia_custom.setText(commentBeanList.get(groupPosition).getReply_list().get(childPosition).getContent());

        }

        if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getReply_list().get(childPosition).getUseravatar())) {
            childHolder.iv_comment_avatar.setImageResource(R.mipmap.iv_default_avatar);
        } else {
            GlideUtil.loadImg(commentBeanList.get(groupPosition).getReply_list().get(childPosition).getUseravatar(), childHolder.iv_comment_avatar);
        }
        // Replies get their own tag labels through the same per-bind grid and adapter setup as
        // comments.
        ReplyBean mVal = commentBeanList.get(groupPosition).getReply_list().get(childPosition);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        childHolder.rcv_labels.setLayoutManager(gridLayoutManager);
        LabelCommentAdapter mLabelCommentAdapter = new LabelCommentAdapter(context);
        childHolder.rcv_labels.setAdapter(mLabelCommentAdapter);
        try {
            String tags = mVal.getTags();
            if (!TextUtils.isEmpty(tags))
                mLabelCommentAdapter.setDataList(Arrays.asList(tags.split(",")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 添加评论数据
     */
    public void addTheCommentData(CourseDetail.CommentInfo commentDetail) {
        // Rejects null by throwing IllegalArgumentException. The comment is appended, so it
        // becomes the last group, and the shared list must accept add().
        if (commentDetail == null) throw new IllegalArgumentException("评论数据为空!");
        commentBeanList.add(commentDetail);
        notifyDataSetChanged();
    }

    /**
     * 添加回复的数据
     *
     * @param groupPosition 添加的回复属于的组id
     */
    public void addTheReplyData(ReplyBean reply, int groupPosition) {
        // Throws on null and logs every added reply at error level; groupPosition must be a valid
        // index, or get() throws.
        if (reply == null) throw new IllegalArgumentException("回复数据为空!");
        Log.e(TAG, "addTheReplyData: >>>>该刷新回复列表了:" + reply.toString());
        // 找到从属哪个评论的 这个回复
        if (commentBeanList.get(groupPosition).getReply_list() != null) {
            commentBeanList.get(groupPosition).getReply_list().add(reply);
        } else {
            // Creates the reply list on a comment's first reply, so the group stops reporting zero
            // children.
            List<ReplyBean> replyBeanList = new ArrayList<>();
            replyBeanList.add(reply);
            commentBeanList.get(groupPosition).setReply_list(replyBeanList);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加一个评论的回复列表
     *
     * @param replyBeanList
     */
    private void addReplyList(List<ReplyBean> replyBeanList, int groupPosition) {
        // Clears and refills an existing list in place so the same object stays attached. When the
        // comment has none, the passed list itself is attached rather than a copy.
        if (commentBeanList.get(groupPosition).getReply_list() != null) {
            commentBeanList.get(groupPosition).getReply_list().clear();
            commentBeanList.get(groupPosition).getReply_list().addAll(replyBeanList);
        } else {
            commentBeanList.get(groupPosition).setReply_list(replyBeanList);
        }
        notifyDataSetChanged();
    }


    /**
     * Caches the views of a comment row so a recycled row is rebound without new findViewById
     * calls.
     */
    private class GroupHolder {

        TextView tv_name, tv_time, tv_pingjia_custom, tv_reply;
        RecyclerView rcv_labels;
        ImageView iv_comment_avatar;

        public GroupHolder(View view) {
            tv_name = view.findViewById(R.id.tv_name);
            tv_time = view.findViewById(R.id.tv_time);
            tv_pingjia_custom = view.findViewById(R.id.tv_pingjia_custom);
            tv_reply = view.findViewById(R.id.tv_reply);
            rcv_labels = view.findViewById(R.id.rcv_labels);
            iv_comment_avatar = view.findViewById(R.id.iv_comment_avatar);

        }
    }


    /**
     * Same view lookups as GroupHolder, since reply rows use the same layout.
     */
    private class ChildHolder {
        TextView tv_name, tv_time, tv_pingjia_custom, tv_reply;
        RecyclerView rcv_labels;
        ImageView iv_comment_avatar;

        public ChildHolder(View view) {
            tv_name = view.findViewById(R.id.tv_name);
            tv_time = view.findViewById(R.id.tv_time);
            tv_pingjia_custom = view.findViewById(R.id.tv_pingjia_custom);
            tv_reply = view.findViewById(R.id.tv_reply);
            rcv_labels = view.findViewById(R.id.rcv_labels);
            iv_comment_avatar = view.findViewById(R.id.iv_comment_avatar);
        }
    }
}
