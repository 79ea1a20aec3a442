/*
 * Adapts a list of CommentDetailBean into an ExpandableListView: each comment is a group row, and
 * each entry of that comment's reply list is a child row under it. The counts and getters read
 * straight from commentBeanList, which is the caller's list held by reference, so the add and
 * remove methods change that same list and then call notifyDataSetChanged to make the view rebind.
 * Both row builders reuse convertView through a holder kept in the view's plain tag. They also
 * store a LongClickBean under R.id.expand_view_tagId recording the group and child position, with
 * child -1 and "groupTag" for groups and "childTag" for replies. Both builders cast the context to
 * CourseDetailActivity, so the adapter only works when built with that activity.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CommentDetailBean;
import com.obsarel.langquan.dao.bean.LongClickBean;
import com.obsarel.langquan.dao.bean.ReplyDetailBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.activity.CourseDetailActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentExpand2Adapter extends BaseExpandableListAdapter {


    private List<ReplyDetailBean> replyBeanList;
    private int pageIndex = 1;
    /**
     * Full date-time pattern for reply times; getChildView keeps only its first 10 characters,
     * which are the yyyy-MM-dd part.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Context context;

    private static final String TAG = "CommentExpandAdapter";
    boolean isLike = false; //-------------  点赞

    /**
     * Group data, shared with the caller rather than copied, so the caller must call
     * notifyDataSetChanged after changing it directly; must be non-null because getGroupCount
     * calls size() without a check.
     */
    private List<CommentDetailBean> commentBeanList;

    /**
     * The context is used for inflating, for Glide-loaded avatars and for the holders' dialogs,
     * and must be a CourseDetailActivity or both row builders throw ClassCastException.
     */
    public CommentExpand2Adapter(Context context, List<CommentDetailBean> commentBeanList) {
        this.context = context;
        this.commentBeanList = commentBeanList;
    }

    @Override
    public int getGroupCount() {
        return commentBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A comment whose reply list is null has no children, so it expands to nothing instead of
        // failing.
        if(commentBeanList.get(groupPosition).getReplyList() == null) return 0;
        return commentBeanList.get(groupPosition).getReplyList().size() > 0 ? commentBeanList.get(groupPosition).getReplyList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return commentBeanList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return commentBeanList.get(groupPosition).getReplyList().get(childPosition);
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context context = this.context;
        // The cast throws ClassCastException if the adapter was built with any other context type.
        final  CourseDetailActivity centerActivity = (CourseDetailActivity) context;
        GroupHolder groupHolder;
        // Inflates a new row only when the list view has none to recycle; a recycled row already
        // carries its GroupHolder in the plain tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, parent, false);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // Binds only when groupPosition indexes a non-null entry; otherwise the view is returned
        // as it stands.
        if (commentBeanList != null && commentBeanList.size() > groupPosition) {
            if (commentBeanList.get(groupPosition) != null) {
                // TextUtils.isEmpty treats null and "" alike, so a missing name shows "-"; the
                // same fallback applies to time and content below.
                String userName = TextUtils.isEmpty(commentBeanList.get(groupPosition).getUser_name()) ? "-" : commentBeanList.get(groupPosition).getUser_name();
                groupHolder.tv_name.setText(userName);
                if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getComment_time())) {
                    groupHolder.tv_time.setText("-");
                } else {
                    groupHolder.tv_time.setText(commentBeanList.get(groupPosition).getComment_time());
                }
                if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getContent())) {
                    groupHolder.tv_content.setText("-");
                } else {
                    groupHolder.tv_content.setText(commentBeanList.get(groupPosition).getContent());
                }
                // The empty-avatar branch sets the default image explicitly, which also replaces
                // any avatar a recycled row was still showing.
                if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getAvatar())) {
                    groupHolder.logo.setImageResource(R.mipmap.iv_default_avatar);
                } else {
                    GlideUtil.loadImg(commentBeanList.get(groupPosition).getAvatar(), groupHolder.logo);
                }

                // Stored under its own key so it does not overwrite the holder kept in the plain
                // tag; childPos -1 marks this view as a group row, letting code that receives the
                // view recover which comment it shows.
                LongClickBean groupClickBean = new LongClickBean();
                groupClickBean.setGroupPos(groupPosition);
                groupClickBean.setChildPos(-1);
                groupClickBean.setTagStr("groupTag");
                convertView.setTag(R.id.expand_view_tagId, groupClickBean);



            }

        }

        return convertView;
    }

    /**
     * Sends the delete request with Global.HEADER through RxUtil.subIoObMain. On success it toasts
     * the server's message, and on error it prints the stack trace and toasts a fixed failure
     * text. It does not change commentBeanList; removeComment is the separate step that drops the
     * row locally.
     */
    private void delComment(Integer commentId) {
        APIRetrofit.getDefault().delComment(Global.HEADER,commentId)
               .compose(RxUtil.<BaseResult2>subIoObMain()).subscribe(new Consumer<BaseResult2>() {
            @Override
            public void accept(BaseResult2 result2) throws Exception {
                ToastUtils.showShort(result2.getMsg());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                ToastUtils.showShort("删除评论失败");
            }
        });


    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolder childHolder;
        Context context = this.context;
        // Same cast as in getGroupView, with the same requirement on the context type.
        final  CourseDetailActivity centerActivity = (CourseDetailActivity) context;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reply_item_layout, parent, false);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();

        }
        if (commentBeanList.get(groupPosition) != null) {
            // Binds only when the reply list exists and holds childPosition; otherwise the row is
            // returned unbound.
            if (commentBeanList.get(groupPosition).getReplyList() != null && commentBeanList.get(groupPosition).getReplyList().size() > childPosition) {
                // The replied-to name comes from reply_username and the replier from username;
                // each falls back to "-", giving a label such as "A 回复: B", or "A 回复: -" when the
                // target is empty.
                String repliedToName = TextUtils.isEmpty(commentBeanList.get(groupPosition).getReplyList().get(childPosition).getReply_username()) ? "-" : commentBeanList.get(groupPosition).getReplyList().get(childPosition).getReply_username();
                String replierName = TextUtils.isEmpty(commentBeanList.get(groupPosition).getReplyList().get(childPosition).getUsername()) ? "-" : commentBeanList.get(groupPosition).getReplyList().get(childPosition).getUsername();

                childHolder.tv_name.setText(replierName + " 回复: " + repliedToName);
                // A null createtime shows "-" instead of a formatted date.
                if (commentBeanList.get(groupPosition).getReplyList().get(childPosition).getCreatetime() == null) {
                    childHolder.tv_time.setText("-");
                } else {
                    // createtime is in seconds
                    String time = sdf.format(new Date(commentBeanList.get(groupPosition).getReplyList().get(childPosition).getCreatetime().longValue() * 1000L));
                    // The pattern always formats to 19 characters, for example "yyyy-MM-dd
                    // HH:mm:ss"; cutting at index 10 keeps only "yyyy-MM-dd", dropping the clock
                    // time.
                    if(time.length() > 10) {
                        time = time.substring(0,10);
                    }
                    childHolder.tv_time.setText(time);
                }
                if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getReplyList().get(childPosition).getContent())) {
                    childHolder.tv_content.setText("-");
                } else {
                    childHolder.tv_content.setText(commentBeanList.get(groupPosition).getReplyList().get(childPosition).getContent());
                }
                if (TextUtils.isEmpty(commentBeanList.get(groupPosition).getReplyList().get(childPosition).getUseravatar())) {
                    childHolder.logo.setImageResource(R.mipmap.iv_default_avatar);
                } else {
                    GlideUtil.loadImg(commentBeanList.get(groupPosition).getReplyList().get(childPosition).getUseravatar(), childHolder.logo);
                }

                // Same tagging as group rows, but with the real child index and "childTag", so a
                // handler can tell a reply from a comment and locate it as group/child.
                LongClickBean childClickBean = new LongClickBean();
                childClickBean.setGroupPos(groupPosition);
                childClickBean.setChildPos(childPosition);
                childClickBean.setTagStr("childTag");
                convertView.setTag(R.id.expand_view_tagId, childClickBean);


            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Rejects null by throwing IllegalArgumentException. The new comment goes at the end of the
     * shared list, so it becomes the last group, and that list must accept add().
     */
    public void addTheCommentData(CommentDetailBean commentDetailBean) {
        if (commentDetailBean == null) throw new IllegalArgumentException("评论数据为空!");
        commentBeanList.add(commentDetailBean);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first comment whose id equals commentId, by value through Integer.equals,
     * skipping null entries and null ids. A null or unknown id removes nothing, but
     * notifyDataSetChanged still runs.
     */
    private void removeComment(Integer commentId) {

        for (int i = 0; i < commentBeanList.size(); i++) {
            if (commentBeanList.get(i) != null && commentBeanList.get(i).getId() != null) {
                if (commentBeanList.get(i).getId().equals(commentId)) {
                    commentBeanList.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first reply in group groupPosition whose id equals replyId. The early returns
     * for an out-of-range position, a null comment or a null or empty reply list skip
     * notifyDataSetChanged, since nothing changed.
     */
    private void removeReply(Integer replyId, int groupPosition) {
        if(groupPosition >= commentBeanList.size()) return;
        if(commentBeanList.get(groupPosition) == null) return;
        if(commentBeanList.get(groupPosition).getReplyList() == null || commentBeanList.get(groupPosition).getReplyList().size() == 0) return;
        for (int i = 0; i< commentBeanList.get(groupPosition).getReplyList().size(); i++) {
            if(commentBeanList.get(groupPosition).getReplyList().get(i) == null) continue;
            if(commentBeanList.get(groupPosition).getReplyList().get(i).getId() == null) continue;
            if(commentBeanList.get(groupPosition).getReplyList().get(i).getId().equals(replyId)) {
                commentBeanList.get(groupPosition).getReplyList().remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Caches the views of one inflated comment row so rebinding skips findViewById, and builds an
     * AlertDialog with the Dialog_FS style once per inflated row.
     */
    private class GroupHolder {

        private RoundedImageView logo;
        private TextView tv_content;
        private TextView tv_name;
        private TextView tv_time;
        private AlertDialog delCommentAlert;
        private View itemView;
        private View del_comment_alert_view;

        public GroupHolder(View view) {
            logo = view.findViewById(R.id.comment_item_logo);
            tv_content = view.findViewById(R.id.comment_item_content);
            tv_name = view.findViewById(R.id.comment_item_userName);
            tv_time = (TextView) view.findViewById(R.id.comment_item_time);
            delCommentAlert = new AlertDialog.Builder(context, R.style.Dialog_FS).create();
            itemView = view;
        }
    }


    /**
     * Holder for reply rows; reply_item_layout is looked up with the same view ids as the comment
     * layout.
     */
    private class ChildHolder {

        private RoundedImageView logo;
        private TextView tv_content;
        private TextView tv_name;
        private TextView tv_time;
        private AlertDialog delReplyAlert;
        private View itemView;
        private View del_reply_alert_view;

        public ChildHolder(View view) {
            logo = view.findViewById(R.id.comment_item_logo);
            tv_content = view.findViewById(R.id.comment_item_content);
            tv_name = view.findViewById(R.id.comment_item_userName);
            tv_time = (TextView) view.findViewById(R.id.comment_item_time);
            delReplyAlert = new AlertDialog.Builder(context, R.style.Dialog_FS).create();
            itemView = view;
        }
    }

    /**
     *
     * @param replyDetailBean
     * @param groupPosition 添加的回复属于的组id
     */
    public void addTheReplyData(ReplyDetailBean replyDetailBean, int groupPosition) {
        // Rejects null by throwing. Every call logs the reply at error level. groupPosition must
        // be a valid index, or get() throws IndexOutOfBoundsException.
        if (replyDetailBean == null) throw new IllegalArgumentException("回复数据为空!");
        Log.e(TAG, "addTheReplyData: >>>>该刷新回复列表了:" + replyDetailBean.toString());
        // 找到从属哪个评论的 这个回复
        if (commentBeanList.get(groupPosition).getReplyList() != null) {
            commentBeanList.get(groupPosition).getReplyList().add(replyDetailBean);
        } else {
            // Creates the reply list on a comment's first reply, so getChildrenCount stops
            // returning 0 for that group.
            List<ReplyDetailBean> replyList = new ArrayList<>();
            replyList.add(replyDetailBean);
            commentBeanList.get(groupPosition).setReplyList(replyList);
        }
        notifyDataSetChanged();
    }
    /**
     * Replaces the replies of one comment. An existing list is cleared and refilled in place so
     * the same list object stays attached; when there is none, the passed list itself is attached
     * rather than a copy.
     */
    private void addReplyList(List<ReplyDetailBean> replyListBean, int groupPosition) {
        if (commentBeanList.get(groupPosition).getReplyList() != null) {
            commentBeanList.get(groupPosition).getReplyList().clear();
            commentBeanList.get(groupPosition).getReplyList().addAll(replyListBean);
        } else {
            commentBeanList.get(groupPosition).setReplyList(replyListBean);
        }
        notifyDataSetChanged();
    }
}
