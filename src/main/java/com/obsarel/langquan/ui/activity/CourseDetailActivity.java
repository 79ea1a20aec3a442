/*
 * Displays one course and plays its video. Several Rx requests run at start: course detail, the
 * comment tree, the user profile (which leads on to share info and the pre-roll ad list), the
 * desktop web address and the verification state. Their results fill the views and the course
 * video plays in vv_video after any ads in ads_video. A single HandlerHolder drives five
 * self-rescheduling loops, each keyed by a message code in handlerMessage: the trial-length check,
 * the verification-code poll that pauses playback and prompts, the ad rotation check, a watch-time
 * counter, and the moving area-code watermark over the player. Comments live in commentsList,
 * which local edits change before the server reload replaces them. Any "401" answer clears the
 * stored header and restarts at login.
 */
package com.obsarel.langquan.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.AdsBean;
import com.obsarel.langquan.dao.bean.CommentDetailBean;
import com.obsarel.langquan.dao.bean.CourseDetail;
import com.obsarel.langquan.dao.bean.LabelData;
import com.obsarel.langquan.dao.bean.LongClickBean;
import com.obsarel.langquan.dao.bean.PageBean;
import com.obsarel.langquan.dao.bean.ReplyDetailBean;
import com.obsarel.langquan.dao.bean.ShareInfo;
import com.obsarel.langquan.dao.bean.UserInfo;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.dao.http.APIRetrofit2;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.AlertUtil;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.support.util.PermissionUtils;
import com.obsarel.langquan.support.view.AlwaysMarqueeTextView;
import com.obsarel.langquan.support.view.CommentExpandableListView;
import com.obsarel.langquan.support.view.MyAnimatorListener;
import com.obsarel.langquan.support.view.ShareUrlBottomDialog;
import com.obsarel.langquan.support.widget.player.AdsSuperPlayerView;
import com.obsarel.langquan.support.widget.player.SuperPlayerView;
import com.obsarel.langquan.support.widget.player.model.SuperPlayerObserver;
import com.obsarel.langquan.ui.adapter.CommentExpand2Adapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.requesturl.RequestUrl;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.HandlerUtil;
import com.ruitu.arad.util.ScreenUtils;
import com.ruitu.arad.util.SizeUtils;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseDetailActivity extends Base2Activity implements HandlerUtil.OnReceiveMessageListener {

    /**
     * Read from the launching intent. All three feed the share link. subject_category_id alone is
     * sent to the verification endpoints (isVerified, verifyCode).
     */
    private String grade_category_id,subject_category_id,class_category_id;
    /**
     * Comes from the "course_id" extra, defaulting to -1523 when absent. A tap on a recommended
     * course replaces it, so every later request that reads this field targets the newly chosen
     * course.
     */
    private Integer course_id;
    /**
     * Comes from the "position" extra. It is appended to the share link. Positions 0 and 1 are
     * exempt from the verification pause and prompt in the 21031051 loop.
     */
    private int coursePosition;
    private SuperPlayerView vv_video;
    private AdsSuperPlayerView ads_video;
    private FrameLayout rl_player;
    private RelativeLayout rl_area_code;
    private RelativeLayout rl_bottom,rl_header;
    private LinearLayout rl_content,ll_discuss, rl_progress;
    private ImageView iv_add,iv_back_vv, iv_play_vv, iv_teacher_header,iv_cust,iv_course_image,iv_course_share;
    private TextView tvCommendCourse,tv_login, tv_buy, tv_desc, tv_course_name, tv_teacher_name, tv_hint,tv_area_code;
    private AlertDialog alert,alert2;
    private View alert_view,alert_view2;
    private EditText edtPassword, edtAccount,et_comment;
    private ImageView imgClose;
    private RecyclerView rcv_reco_list;
    private RecoListAdapter recoAdapter;
    private LinearLayout ll_teacher_info;
    private String password,account;
    private AlwaysMarqueeTextView tv_website;
    private LinearLayout ll_suggestions;
    private TextView tv_send;
    private ContentLoadingProgressBar progress_bar;
    private SeekBar seek_bar;
    private WebView webview;
    private TextView tv_no_comments;
    private CommentExpandableListView expandableListView;
    private CommentExpand2Adapter commentAdapter;
    private AlertDialog delCommentAlert,delReplyAlert;
    private View del_comment_alert_view,del_reply_alert_view;
    private BottomSheetDialog commentReplyDialog;
    private ShareInfo shareInfo;
    private UserInfo userInfo;
    private static final int TIME = 3;
    /**
     * Set to true by a successful isVerified or verifyCode response. While it stays false, the
     * verification loop pauses the course player once a second for courses past position 1.
     */
    private boolean isVideoVerified = false;
    private HandlerUtil.HandlerHolder handler;
    private String videoUrl = "";
    private int HIDE_TIME = 3;
    /**
     * Milliseconds of playback counted by the 21031351 loop, 1000 per tick. reqCourseDetail resets
     * it to 0, and the verification prompt waits until it reaches 2000.
     */
    private int currStayTime = 0;
    /**
     * True until the play button has been handled once. The first tap goes through setUrl and
     * later taps go through start(). onStop only saves a watch record once this is false.
     */
    private boolean isFirstPlay = true;
    /**
     * Set when clickStartButton passes its guard. The ad loop switches to the course video by
     * itself only while this is still false.
     */
    private boolean videoStarted = false;
    /**
     * Ad list from getAdsInfo. videoNum is the index of the next ad to play, and it has already
     * been advanced past the ad on screen. hasAds turns false when no playable first ad arrives.
     * adsPlayNum counts ad-loop ticks that saw a zero duration.
     */
    private List<AdsBean> adsBeanList = new ArrayList<>();
    private int videoNum = 0;
    private boolean hasAds = true;
    private int adsPlayNum = 0;
    /**
     * Raw server comments. commentsList holds the CommentDetailBean copies that the expandable
     * list adapter renders, and all clicks, deletes and replies index into that list.
     */
    protected List<CourseDetail.CommentInfo> comtList = new ArrayList<>();
    private List<CommentDetailBean> commentsList = new ArrayList<>();
    /**
     * The first non-empty comment load creates the adapter and expands every group. Later loads
     * only notify the existing adapter.
     */
    private boolean initReply = true;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Filled from the profile in getUserInfo. They are used as author fields of comments and
     * replies built locally before the server reload. They stay null if the profile has no city.
     */
    private String user_name,avatar;
    private Integer user_id;
    /**
     * Set by a long press and cleared by either button of a delete dialog. While it is set, group
     * and child clicks do not open the reply sheet, so a long press does not also start a reply.
     */
    private boolean showDelDialog = false;

    /**
     * Both permissions must already be granted before the customer-service chat opens.
     * REQUEST_CODE_PERMISSIONS matches their result in onRequestPermissionsResult.
     */
    private final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private final int REQUEST_CODE_PERMISSIONS = 120;
    private CourseDetail detail;
    private TextView tv_comment;
    private String shareUrl;
    private String webUrlStr;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_course_detail;
    }

    /**
     * requestWindowFeature must run before any content view is set, so the window flags come ahead
     * of super.onCreate. The findViewById lookups below rely on the content view existing once
     * super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕高亮，不锁屏
        super.onCreate(savedInstanceState);

        vv_video = findViewById(R.id.vv_video);
        ads_video = findViewById(R.id.ads_vv_video);
        rl_player = findViewById(R.id.rl_player);
        rl_area_code = findViewById(R.id.rl_area_code);
        iv_course_share = findViewById(R.id.iv_course_share);
        tv_website = findViewById(R.id.tv_website);
        ll_suggestions = findViewById(R.id.ll_suggestions);
        tv_no_comments = findViewById(R.id.tv_no_comments);
        iv_play_vv = findViewById(R.id.iv_play_vv);
        rl_progress = findViewById(R.id.rl_progress);
        progress_bar = findViewById(R.id.progress_bar);
        tv_hint = findViewById(R.id.tv_hint);
        tv_login = findViewById(R.id.tv_login);
        tv_buy = findViewById(R.id.tv_buy);
        rl_content = findViewById(R.id.rl_content);
        tv_course_name = findViewById(R.id.tv_course_name);
        tv_desc = findViewById(R.id.tv_desc);
        tv_teacher_name = findViewById(R.id.tv_teacher_name);
        iv_teacher_header = findViewById(R.id.iv_teacher_header);
        rcv_reco_list = findViewById(R.id.rcv_reco_list);
        tv_comment = findViewById(R.id.tv_comment);
        iv_cust = findViewById(R.id.iv_cust);
        expandableListView = findViewById(R.id.rcv_comment_list);
        tvCommendCourse = findViewById(R.id.tv_commend_course);
        iv_add = findViewById(R.id.iv_add);
        rl_header = findViewById(R.id.rl_header);
        rl_bottom = findViewById(R.id.rl_bottom);
        ll_discuss = findViewById(R.id.ll_discuss);
        iv_back_vv = findViewById(R.id.iv_back_vv);
        ll_teacher_info = findViewById(R.id.ll_teacher_info);
        webview = findViewById(R.id.webview);
        tv_area_code = findViewById(R.id.tv_area_code);
        iv_course_image = findViewById(R.id.iv_course_image);

        //控制显示和隐藏、课程详情界面的功能布局状态显示或隐藏控制
        if (Global.IS_SHOW==0){
            // Global.IS_SHOW gates optional features. With 0, the support icon and the
            // recommendation header and list are hidden. With 1, only the recommendation header
            // and list are hidden. Any other value leaves all three as laid out.
            iv_cust.setVisibility(View.INVISIBLE);//客服
            tvCommendCourse.setVisibility(View.GONE);
            rcv_reco_list.setVisibility(View.GONE);//课程推荐列表隐藏
        }else if (Global.IS_SHOW==1){
            tvCommendCourse.setVisibility(View.GONE);
            rcv_reco_list.setVisibility(View.GONE);//课程推荐列表隐藏
        }

        grade_category_id = getIntent().getStringExtra("grade_category_id");
        subject_category_id = getIntent().getStringExtra("subject_category_id");
        class_category_id = getIntent().getStringExtra("class_category_id");
        // getIntExtra returns a primitive that is boxed here, so course_id is never null after
        // this line. When the extra is missing it holds -1523.
        course_id = getIntent().getIntExtra("course_id", -1523);
        coursePosition = getIntent().getIntExtra("position",0);

        setHeadTitle("课程详情");

        // A share link carrying all three category ids, the course id and the position is built
        // only when every category id is non-empty. Otherwise a fixed fallback address is used.
        // getShareInfo later passes whichever value results to the player.
        if (TextUtils.isEmpty(grade_category_id)||TextUtils.isEmpty(subject_category_id)
                ||TextUtils.isEmpty(class_category_id)||course_id==null){
            shareUrl = "https://sj.qq.com/appdetail/com.obsarel.langquan";
        }else{
            shareUrl = "https://share.example/share.html?gradeCategoryId="+
                    grade_category_id+"&subjectCategoryId="+
                    subject_category_id+"&classCategoryId="+
                    class_category_id+"&courseId="+course_id+
                    "&coursePosition="+coursePosition;
        }

        // The handler calls back into handlerMessage. The first 21031051 message starts the
        // verification poll, which reschedules itself every second until a successful verification
        // removes it.
        handler = new HandlerUtil.HandlerHolder(this);
        handler.sendEmptyMessage(21031051);//开始防伪码验证轮询
        // All four dialogs are created once and reused. Each show method inflates a fresh layout
        // into them every time it is called.
        delCommentAlert = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        delReplyAlert = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        recoAdapter = new RecoListAdapter(this);
        alert = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        alert2 = new AlertDialog.Builder(this, R.style.Dialog_FS).create();

        // Listeners go in before the requests because responses may arrive in any order.
        // getUserInfo shows the progress indicator, and whichever response comes first hides it.
        // getUserInfo also chains getShareInfo and getAdsInfo.
        setListeners();
        getUserInfo();//获取用户信息，是否获取广告
        getWebUrl();
        reqCourseDetail();//获取课程详情
        reqCommentInfo();//获取评论列表
        isVerified();//判断防伪码是否已验证

        //评论一级点击事件
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the click, so the list does not collapse or expand the group
            // and the reply sheet opens instead. A null group entry returns false and keeps the
            // default toggle.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                Logg.e("====评论111===");

                if (commentsList.get(groupPosition)==null){
                    return false;
                }else{
                    if (!showDelDialog){
                        // -123 is the child position that marks a reply to the top-level comment
                        // itself, not to one of its replies.
                        showReplyDialog(groupPosition,-123);
                    }
                    return true;
                }
            }
        });

        //评论二级点击事件
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // A reply sheet opens only when the group has a non-empty reply list and the tapped
            // entry is non-null. false is always returned, so the list's default child handling
            // still runs.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (commentsList.get(groupPosition)!=null){
                    if (commentsList.get(groupPosition).getReplyList()!=null
                            &&commentsList.get(groupPosition).getReplyList().size()!=0) {
                        //存在回复
                        if (commentsList.get(groupPosition).getReplyList().get(childPosition)!=null) {
                            if (!showDelDialog){
                                showReplyDialog(groupPosition,childPosition);
                            }
                        }
                    }
                }
                return false;
            }
        });

        //评论删除、回复删除
        expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // The adapter tags each row with a LongClickBean under R.id.expand_view_tagId;
            // "groupTag" marks a comment row and "childTag" marks a reply row. false is returned,
            // so the press is not consumed and a click may follow it. showDelDialog blocks that
            // click from opening a reply sheet.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LongClickBean bean = (LongClickBean) view.getTag(R.id.expand_view_tagId);
                showDelDialog = true;

                if (bean.getTagStr().equals("groupTag")){
                    //删除评论
                    Logg.e("===="+"长按111==="+bean.getGroupPos()+"==="+bean.getChildPos());
                    // Comments and replies built locally in onClick or showReplyDialog have no id
                    // until the list is reloaded, so they cannot be deleted yet.
                    if (commentsList.get(bean.getGroupPos()).getId()==null){
                        ToastUtils.showShort("暂无法删除该条评论");
                    }else{
                        showDelCommentDialog(commentsList.get(bean.getGroupPos()).getId());
                    }
                }else if (bean.getTagStr().equals("childTag")){
                    //删除回复
                    Logg.e("===="+"长按666666==="+bean.getGroupPos()+"==="+bean.getChildPos());
                    if (commentsList.get(bean.getGroupPos())
                            .getReplyList().get(bean.getChildPos()).getId()==null){
                        ToastUtils.showShort("暂无法删除该条回复");
                    }else{
                        showDelReplyDialog(commentsList.get(bean.getGroupPos())
                                .getReplyList().get(bean.getChildPos()).getId(),bean.getGroupPos());
                    }
                }
                return false;
            }
        });

        //一级展开事件
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // The course player observer. Its onSeek enforces the trial limit, and its onPlayBegin
        // marks the player prepared and starts the watch-time counter.
        vv_video.setUserObserver(new SuperPlayerObserver() {
            @Override
            public void onPlayLoading() {
                setVideoHint("视频正在缓冲");
                super.onPlayLoading();
            }

            @Override
            public void onSeek(int position) {
                // With trial mode on, a seek at or past sMillis (10000) is pulled back to exactly
                // 10000 and the player is paused. For example, dragging to 15000 lands at 10000,
                // paused.
                if (isPlayHead && position >= sMillis) {
                    ToastUtils.showShortSafe("该视频只允许试看"+String.valueOf(sMillis)+"毫秒");
                    vv_video.getPlayer().seek(sMillis);
                    pause();
                }
                super.onSeek(position);
            }

            @Override
            public void onPlayProgress(long current, long duration) {
                super.onPlayProgress(current, duration);
            }

            @Override
            public void onPlayBegin(String name) {
                super.onPlayBegin(name);
                rl_progress.setVisibility(View.GONE);
                // The 21031351 loop removes any pending copy before it reschedules, so repeated
                // begins keep a single counter running.
                handler.sendEmptyMessage(21031351);//统计观看时长参数
                CourseDetailActivity.this.isPrepared = true;
                iv_play_vv.setVisibility(View.GONE);
                iv_course_image.setVisibility(View.GONE);
            }
        });

        // The ad player observer mirrors the course one. Ad playback also sets isPrepared and
        // starts the same counter, so ad time counts toward currStayTime.
        ads_video.setUserObserver(new SuperPlayerObserver() {
            @Override
            public void onPlayLoading() {
                setVideoHint("视频正在缓冲");
                super.onPlayLoading();
            }

            @Override
            public void onSeek(int position) {
                super.onSeek(position);
            }

            @Override
            public void onPlayProgress(long current, long duration) {
                super.onPlayProgress(current, duration);
            }

            @Override
            public void onPlayBegin(String name) {
                super.onPlayBegin(name);
                rl_progress.setVisibility(View.GONE);
                handler.sendEmptyMessage(21031351);//统计观看时长参数
                CourseDetailActivity.this.isPrepared = true;
                iv_play_vv.setVisibility(View.GONE);
                iv_course_image.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the desktop web address. On success with non-empty data it is shown in the marquee
     * text view. Failures are ignored and the default text stays.
     */
    private void getWebUrl() {
        APIRetrofit.getDefault().getWebUrl(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<String>>() {
                    @Override
                    public void accept(BaseResult2<String> result) throws Exception {
                        if (result.isSuccess()) {
                            webUrlStr = result.getData();
                            if (!TextUtils.isEmpty(webUrlStr)) {
                                tv_website.setText("电脑版请登录 " + webUrlStr);//电脑版登录网址地址
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    //二级回复删除dialog弹窗
    public void showDelReplyDialog(Integer id,int groupPosition) {
        // The dialog is shown and its layout is inflated anew each time, then handed with the
        // dialog window to AlertUtil.setAlertCenterStyle. Both buttons clear showDelDialog. Only
        // "确定" calls delReply, with the reply id and its group.
        delReplyAlert.show();
        delReplyAlert.setCancelable(false);
        // 拿到Dialog布局，为其按钮绑定事件
        del_reply_alert_view = View.inflate(this, R.layout.layout_alert_video_pop_alert, null);
        ((TextView) del_reply_alert_view.findViewById(R.id.tv_title)).setText("确定要删除此条回复?");
        ((TextView) del_reply_alert_view.findViewById(R.id.tv_2)).setText("确定");
        ((TextView) del_reply_alert_view.findViewById(R.id.tv_1)).setText("取消");
        del_reply_alert_view.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog = false;
                delReplyAlert.dismiss();
            }
        });
        del_reply_alert_view.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog = false;
                delReplyAlert.dismiss();

                delReply(id,groupPosition);
            }
        });
        AlertUtil.setAlertCenterStyle(delReplyAlert.getWindow(), del_reply_alert_view, this);
    }

    //一级评论删除dialog弹窗
    public void showDelCommentDialog(Integer id) {
        // Same flow as showDelReplyDialog, but the confirm button deletes a top-level comment by
        // id through delComment.
        delCommentAlert.show();
        delCommentAlert.setCancelable(false);
        // 拿到Dialog布局，为其按钮绑定事件
        del_comment_alert_view = View.inflate(this, R.layout.layout_alert_video_pop_alert, null);
        ((TextView) del_comment_alert_view.findViewById(R.id.tv_title)).setText("确定要删除此条评论?");
        ((TextView) del_comment_alert_view.findViewById(R.id.tv_2)).setText("确定");
        ((TextView) del_comment_alert_view.findViewById(R.id.tv_1)).setText("取消");
        del_comment_alert_view.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog = false;
                delCommentAlert.dismiss();
            }
        });
        del_comment_alert_view.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog = false;
                delCommentAlert.dismiss();

                delComment(id);
            }
        });
        AlertUtil.setAlertCenterStyle(delCommentAlert.getWindow(), del_comment_alert_view, this);
    }

    /**
     * A linear search removes the first non-null comment whose id equals the given one, then
     * stops. If nothing matches, the list stays as it is, but the adapter is still notified.
     */
    private void removeComment(Integer id){
        for (int i = 0; i < commentsList.size(); i++) {
            if (commentsList.get(i)!=null){
                if (commentsList.get(i).getId()!=null){
                    if (commentsList.get(i).getId().equals(id)){
                        commentsList.remove(i);
                        break;
                    }
                }
            }
        }
        commentAdapter.notifyDataSetChanged();//刷新评论
    }

    private void removeReply(Integer id,int groupPosition){
        // The group index was captured when the dialog opened, and a reload may have shrunk
        // commentsList since then. An index past the end skips the removal. Within the group, only
        // the first reply with an equal id is removed.
        if (groupPosition<commentsList.size()){
            if (commentsList.get(groupPosition)!=null){
                if (commentsList.get(groupPosition).getReplyList()!=null
                        &&commentsList.get(groupPosition).getReplyList().size()!=0){
                    for (int j = 0; j < commentsList.get(groupPosition).getReplyList().size(); j++) {
                        if (commentsList.get(groupPosition).getReplyList().get(j)!=null){
                            if (commentsList.get(groupPosition).getReplyList().get(j).getId()!=null){
                                if (commentsList.get(groupPosition).getReplyList().get(j).getId().equals(id)){
                                    //删除此回复
                                    commentsList.get(groupPosition).getReplyList().remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    commentAdapter.notifyDataSetChanged();//刷新评论
                }
            }
        }
    }

    // 删除评论接口。
    private void delComment(Integer id) {
        // The server message is always shown. Success removes the comment locally instead of
        // reloading, "401" forces a new login, and other failures leave the list unchanged.
        showProgress();

        APIRetrofit.getDefault().delComment(Global.HEADER,id)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 result2) throws Exception {

                        hideProgress();
                        ToastUtils.showShort(result2.getMsg());

                        if (result2.isSuccess()) {
                            removeComment(id);//评论删除成功
                        } else if (result2.getCode().equals("401")) {
                            // Clearing "GLOBAL_HEADER" drops the stored session header.
                            // LoginActivity receives "Relogin"="401", and every activity known to
                            // ActiviceCollector finishes before this one.
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();//清空缓存
                            Intent intent2 = new Intent(CourseDetailActivity.this, LoginActivity.class);
                            intent2.putExtra("Relogin", "401");
                            startActivity(intent2);
                            ActiviceCollector.finishAll();
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("删除评论失败");
                    }
                });
    }

    // 删除回复接口。
    private void delReply(Integer id,int groupPosition) {
        // Calls the same delComment endpoint, passing the reply id. Only the local step differs:
        // removeReply searches inside the given group.
        showProgress();

        APIRetrofit.getDefault().delComment(Global.HEADER,id)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 result2) throws Exception {

                        hideProgress();
                        ToastUtils.showShort(result2.getMsg());

                        if (result2.isSuccess()) {
                            removeReply(id,groupPosition);//刷新回复
                        } else if (result2.getCode().equals("401")) {
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();//清空缓存
                            Intent intent2 = new Intent(CourseDetailActivity.this, LoginActivity.class);
                            intent2.putExtra("Relogin", "401");
                            startActivity(intent2);
                            ActiviceCollector.finishAll();
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("删除回复失败");
                    }
                });
    }

    // 课程评论列表接口。
    private Disposable reqCommentInfo() {
        // Page "1" with size "999999" requests every comment in one page. Each non-null
        // CommentInfo becomes a CommentDetailBean, and null or empty string fields are left unset
        // instead of copied.
        return APIRetrofit2.getDefault().reqCommentList(Global.HEADER,course_id,"1","999999")
                .compose(RxUtil.<BaseResult2<PageBean<CourseDetail.CommentInfo>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<PageBean<CourseDetail.CommentInfo>>>() {
                    @Override
                    public void accept(BaseResult2<PageBean<CourseDetail.CommentInfo>> result2) throws Exception {
                        hideProgress();

                        if (result2.isSuccess()){
                            PageBean<CourseDetail.CommentInfo> pageBean = result2.getData();
                            if (pageBean!=null){
                                // The clear empties the previous list object before the reference
                                // is swapped for the new page's data. commentsList is cleared here
                                // so the rebuilt groups replace local additions.
                                comtList.clear();
                                comtList = pageBean.getData();
                                commentsList.clear();

                                // An empty or missing comment list shows tv_no_comments and hides
                                // the expandable list.
                                if (comtList!=null&&comtList.size()!=0){
                                    tv_no_comments.setVisibility(View.GONE);
                                    expandableListView.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < comtList.size(); i++) {
                                        if (comtList.get(i)!=null){
                                            CommentDetailBean bean = new CommentDetailBean();
                                            if (!TextUtils.isEmpty(comtList.get(i).getComment_time())){
                                                bean.setComment_time(comtList.get(i).getComment_time());
                                            }
                                            if (comtList.get(i).getId()!=null){
                                                bean.setId(comtList.get(i).getId());
                                            }
                                            if (comtList.get(i).getUser_id()!=null){
                                                bean.setUser_id(comtList.get(i).getUser_id());
                                            }
                                            if (!TextUtils.isEmpty(comtList.get(i).getContent())){
                                                bean.setContent(comtList.get(i).getContent());
                                            }
                                            if (!TextUtils.isEmpty(comtList.get(i).getAvatar())){
                                                bean.setAvatar(comtList.get(i).getAvatar());
                                            }
                                            if (!TextUtils.isEmpty(comtList.get(i).getTags())){
                                                bean.setTags(comtList.get(i).getTags());
                                            }
                                            if (!TextUtils.isEmpty(comtList.get(i).getUser_name())){
                                                bean.setUser_name(comtList.get(i).getUser_name());
                                            }
                                            if (comtList.get(i).getPid()!=null){
                                                bean.setPid(""+comtList.get(i).getPid());
                                            }

                                            // Every group gets a non-null reply list, empty when
                                            // the server sent none. Null reply entries are
                                            // dropped, so reply indexes in the adapter count only
                                            // real replies.
                                            List<ReplyDetailBean> list = new ArrayList<>();
                                            if (comtList.get(i).getReply_list()!=null&&
                                                    comtList.get(i).getReply_list().size()!=0){
                                                for (int j = 0; j < comtList.get(i).getReply_list().size(); j++) {
                                                    ReplyDetailBean detailBean = new ReplyDetailBean();
                                                    if (comtList.get(i).getReply_list().get(j)!=null){
                                                        if (!TextUtils.isEmpty(comtList.get(i).getReply_list().get(j).getUsername())){
                                                            detailBean.setUsername(comtList.get(i).getReply_list().get(j).getUsername());
                                                        }
                                                        if (!TextUtils.isEmpty(comtList.get(i).getReply_list().get(j).getUseravatar())){
                                                            detailBean.setUseravatar(comtList.get(i).getReply_list().get(j).getUseravatar());
                                                        }
                                                        if (!TextUtils.isEmpty(comtList.get(i).getReply_list().get(j).getContent())){
                                                            detailBean.setContent(comtList.get(i).getReply_list().get(j).getContent());
                                                        }
                                                        if (!TextUtils.isEmpty(comtList.get(i).getReply_list().get(j).getTags())){
                                                            detailBean.setTags(comtList.get(i).getReply_list().get(j).getTags());
                                                        }
                                                        if (!TextUtils.isEmpty(comtList.get(i).getReply_list().get(j).getReply_username())){
                                                            detailBean.setReply_username(comtList.get(i).getReply_list().get(j).getReply_username());
                                                        }
                                                        if (comtList.get(i).getReply_list().get(j).getCreatetime()!=null){
                                                            detailBean.setCreatetime(comtList.get(i).getReply_list().get(j).getCreatetime());
                                                        }
                                                        if (comtList.get(i).getReply_list().get(j).getId()!=null){
                                                            detailBean.setId(comtList.get(i).getReply_list().get(j).getId());
                                                        }
                                                        if (comtList.get(i).getReply_list().get(j).getUser_id()!=null){
                                                            detailBean.setUser_id(comtList.get(i).getReply_list().get(j).getUser_id());
                                                        }

                                                        list.add(detailBean);
                                                    }
                                                }

                                                bean.setReplyList(list);
                                                commentsList.add(bean);
                                            }else{
                                                bean.setReplyList(list);
                                                commentsList.add(bean);
                                            }
                                        }
                                    }

                                    // The adapter is created only on the first load, with all
                                    // groups expanded. Later loads rely on notifyDataSetChanged
                                    // over the same commentsList.
                                    if (initReply) {
                                        expandableListView.setGroupIndicator(null);//去掉分组标志
                                        commentAdapter = new CommentExpand2Adapter(CourseDetailActivity.this, commentsList);
                                        expandableListView.setAdapter(commentAdapter);
                                        for (int i = 0; i < commentsList.size(); i++) {
                                            expandableListView.expandGroup(i);//展开所有一级评论
                                        }
                                        initReply = false;
                                    } else {
                                        commentAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    tv_no_comments.setVisibility(View.VISIBLE);
                                    expandableListView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取课程详情失败");
                    }
                });
    }

    // 发布评论、回复接口。
    private Disposable reqPublishComment(String content,String tags,Integer user_id,Integer pid) {
        // pid is 0 for a new top-level comment and the group comment's id for a reply. user_id is
        // the author being answered, or the current user for a top-level comment. Success reloads
        // the whole comment list, which replaces the locally added entries.
        Logg.e("====回复的id==="+pid);
        return APIRetrofit2.getDefault().reqPublishComment(Global.HEADER,course_id,content,tags,pid,user_id)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 result) throws Exception {
                        hideProgress();

                        if (result.isSuccess()){
                            ToastUtils.showShort(result.getMsg());
                            reqCommentInfo();
                        }else{
                            if (result.getCode().equals("401")){
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();//清空缓存
                                Intent intent2 = new Intent(CourseDetailActivity.this, LoginActivity.class);
                                intent2.putExtra("Relogin","401");
                                startActivity(intent2);
                                ActiviceCollector.finishAll();
                                finish();
                            }else{
                                ToastUtils.showShort(result.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("发布评论失败");
                    }
                });
    }

    //回复课程弹窗
    public void showReplyDialog(final int groupPos,final int childPos) {
        // A new bottom sheet is built per call. childPos -123 replies to the group comment. Any
        // other value replies to that reply, and the hint names whichever author is answered.
        commentReplyDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_alert_course_detail_reply_alert,null);
        final EditText etReply = view.findViewById(R.id.et_reply);
        TextView tvReplySend = view.findViewById(R.id.tv_reply_send);

        if (childPos==-123){
            if (!TextUtils.isEmpty(commentsList.get(groupPos).getUser_name())){
                etReply.setHint("回复 "+commentsList.get(groupPos).getUser_name()+" 的评论:");
            }
        }else{
            if (!TextUtils.isEmpty(commentsList.get(groupPos).getReplyList().get(childPos).getUsername())){
                etReply.setHint("回复 "+commentsList.get(groupPos).getReplyList().get(childPos).getUsername()+" 的评论:");
            }
        }
        commentReplyDialog.setContentView(view);
        tvReplySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etReply.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    ToastUtils.showShort("请输入评论内容");
                    return;
                }else{
                    hideProgress();
                    if (childPos==-123){
                        // Both branches send the group comment's id as pid, so a reply to a reply
                        // is still filed under the top-level comment. Only the target user_id
                        // differs.
                        reqPublishComment(content,"",commentsList.get(groupPos).getUser_id()
                                ,commentsList.get(groupPos).getId());
                    }else{
                        reqPublishComment(content,"",commentsList.get(groupPos).getReplyList().get(childPos).getUser_id()
                                ,commentsList.get(groupPos).getId());
                    }
                    commentReplyDialog.dismiss();

                    // A local reply is added right away for feedback, with the current user's
                    // fields and the current time in milliseconds. The reload triggered by a
                    // successful publish later replaces it.
                    ReplyDetailBean bean = new ReplyDetailBean();
                    bean.setContent(content);
                    bean.setCreatetime(System.currentTimeMillis());
                    bean.setUser_id(user_id);
                    bean.setUsername(user_name);
                    bean.setUseravatar(avatar);

                    // A childPos inside the reply list, for example 0 of 2, names that reply's
                    // author as reply_username. -123 fails the range test and names the group
                    // comment's author.
                    if (childPos>=0&&childPos<commentsList.get(groupPos).getReplyList().size()){
                        if (!TextUtils.isEmpty(commentsList.get(groupPos).getReplyList().get(childPos).getUsername())){
                            bean.setReply_username(commentsList.get(groupPos).getReplyList().get(childPos).getUsername());
                        }
                    }else{
                        if (!TextUtils.isEmpty(commentsList.get(groupPos).getUser_name())){
                            bean.setReply_username(commentsList.get(groupPos).getUser_name());
                        }
                    }

                    // The bean goes to the adapter's own add method, and the group is expanded so
                    // the new reply is visible.
                    commentAdapter.addTheReplyData(bean,groupPos);
                    expandableListView.expandGroup(groupPos);//展开该条一级评论
                }
            }
        });
        commentReplyDialog.show();
    }

    private Disposable getUserInfo() {
        // getShareInfo is requested whenever the profile response arrives, whatever its outcome. A
        // profile with no city returns early, so no ad request is made and the user fields stay
        // unset.
        showProgress();
        return APIRetrofit.getDefault().userInfo(Global.HEADER,"")
                .compose(RxUtil.<BaseResult2<UserInfo>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<UserInfo>>() {
                    @Override
                    public void accept(BaseResult2<UserInfo> result2) throws Exception {
                        hideProgress();
                        getShareInfo();

                        if (result2.isSuccess()) {
                            userInfo = result2.getData();
                            if (userInfo == null || TextUtils.isEmpty(userInfo.getCity()))
                                return;

                            if (userInfo.getUser_id()!=null){
                                user_id = userInfo.getUser_id();
                            }
                            if (userInfo.getUsername()!=null){
                                user_name = userInfo.getUsername();
                            }
                            if (userInfo.getAvatar()!=null){
                                avatar = userInfo.getAvatar();
                            }

                            getAdsInfo(userInfo.getCity(),"");
                        } else {
                            if (result2.getCode().equals("401")) {
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                Intent intent2 = new Intent(CourseDetailActivity.this, LoginActivity.class);
                                intent2.putExtra("Relogin","401");
                                startActivity(intent2);
                                ActiviceCollector.finishAll();
                                finish();
                            } else {
                                ToastUtils.showShort(result2.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取用户信息失败");
                    }
                });
    }

    private Disposable getShareInfo() {
        // On success the share info and the shareUrl chosen in onCreate go to the course player. A
        // null data object leaves the player without share info.
        return APIRetrofit.getDefault().getShareInfo(Global.HEADER)
                .compose(RxUtil.<BaseResult2<ShareInfo>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<ShareInfo>>() {
                    @Override
                    public void accept(BaseResult2<ShareInfo> result2) throws Exception {
                        hideProgress();

                        if (result2.isSuccess()) {
                            shareInfo = result2.getData();
                            if (shareInfo == null)
                                return;

                            vv_video.setShareInfo(shareInfo,shareUrl);
                        } else {
                            ToastUtils.showShort(result2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取信息失败");
                    }
                });
    }

    /**
     * Wall-clock milliseconds. Their difference divided by 1000 gives whole seconds that are
     * compared with the ad's duration in handlerMessage.
     */
    private long adsStartTime,adsEndTime;

    private Disposable getAdsInfo(String city,String city_id) {
        // videoNum is still 0 on the first call, so ads are used only if the first entry is
        // non-null, has a video file and has status 1. Otherwise hasAds becomes false and the
        // course player is shown directly.
        return APIRetrofit2.getDefault().getAdsInfo(Global.HEADER,city,city_id)
                .compose(RxUtil.<BaseResult2<List<AdsBean>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<AdsBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<AdsBean>> result2) throws Exception {
                        if (result2.isSuccess()) {
                            adsBeanList = result2.getData();

                            if (adsBeanList!=null&&adsBeanList.size()!=0&&adsBeanList.get(videoNum)!=null
                                    &&!TextUtils.isEmpty(adsBeanList.get(videoNum).getVideo_file())
                                    &&adsBeanList.get(videoNum).getStatus()!=null
                                    &&adsBeanList.get(videoNum).getStatus()==1){
                                ads_video.setVisibility(View.VISIBLE);//若前置广告请求到数据，才显示广告，否则直接显示课程视频
                                vv_video.setVisibility(View.GONE);
                                Logg.e("===广告数量==="+adsBeanList.size()+"=="+adsBeanList.get(videoNum).getVideo_file());

                                if (TextUtils.isEmpty(adsBeanList.get(videoNum).getTitle())){
                                    ads_video.getPlayer().setVideoName("广告");
                                }else{
                                    ads_video.getPlayer().setVideoName(adsBeanList.get(videoNum).getTitle());
                                }

                                ads_video.play(adsBeanList.get(videoNum).getVideo_file());
                                // After the first ad starts, videoNum is 1 and adsStartTime marks
                                // its start. The 2024041615 tick then checks once a second whether
                                // to advance.
                                videoNum++;
                                adsStartTime = System.currentTimeMillis();

                                handler.sendEmptyMessage(2024041615);//开始广告轮播检测
                            }else{
                                hasAds = false;
                                ads_video.setVisibility(View.GONE);
                                vv_video.setVisibility(View.VISIBLE);//若前置广告接口没请求到数据，则直接显示课程视频
                            }
                        } else {
                            hasAds = false;
                            ads_video.setVisibility(View.GONE);
                            vv_video.setVisibility(View.VISIBLE);//若前置广告接口没请求到数据，则直接显示课程视频
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort("获取数据失败");
                    }
                });
    }

    // 提交核销码验证
    private Disposable verifyCode() {
        // Sends the subject id and the code typed into the verification dialog. Success marks the
        // course verified, stops the poll, sets Is_writeOff to 1, closes the dialog and resumes
        // the player. An error message from the server is only toasted.
        return APIRetrofit2.getDefault().verifyCode(Global.HEADER, subject_category_id, password)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            isVideoVerified = true;
                            handler.removeMessages(21031051);
                            detail.getCourse_info().setIs_writeOff(1);
                            ToastUtils.showShort("验证成功");
                            alert.dismiss();
                            vv_video.onResume();
                        } else if (baseResult2.getCode().equals("401")) {
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();//清空缓存
                            Intent intent2 = new Intent(CourseDetailActivity.this, LoginActivity.class);
                            intent2.putExtra("Relogin","401");
                            startActivity(intent2);
                            ActiviceCollector.finishAll();
                            finish();
                        }else {
                            if (!TextUtils.isEmpty(baseResult2.getMsg())) {
                                ToastUtils.showShort(baseResult2.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A transport failure is treated the same as an expired session: the
                        // header is cleared and the app returns to login.
                        hideProgress();
                        Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                        Intent intent2 = new Intent(CourseDetailActivity.this, LoginActivity.class);
                        intent2.putExtra("Relogin","401");
                        startActivity(intent2);
                        ActiviceCollector.finishAll();
                        finish();
                    }
                });
    }

    // 判断课程防伪码是否已验证
    private Disposable isVerified() {
        // Only a successful answer changes isVideoVerified. Failures are ignored, so the poll
        // keeps enforcing the pause and prompt.
        return APIRetrofit2.getDefault().isVerified(Global.HEADER, subject_category_id)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            isVideoVerified = true;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    private Disposable reqSubstantive() {
        // Sends the account and password from showDialog. Success stops the poll and sets
        // Is_writeOff to 1, which ends both the pauses and the prompt, while isVideoVerified is
        // left as it was.
        return APIRetrofit2.getDefault().reqSubstantive(Global.HEADER, course_id, account,password)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            handler.removeMessages(21031051);
                            detail.getCourse_info().setIs_writeOff(1);
                            ToastUtils.showShort("防伪码测试验证成功");
                            alert.dismiss();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort("防伪码测试验证失败");
                    }
                });
    }

    // 获取课程详情、推荐的课程。
    private Disposable reqCourseDetail() {
        // currStayTime is reset on every response, so each loaded course, including a tapped
        // recommendation, restarts the 2000 ms wait before the verification prompt.
        return APIRetrofit2.getDefault().reqCourseDetail(Global.HEADER, course_id)
                .compose(RxUtil.<BaseResult2<CourseDetail>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<CourseDetail>>() {
                    @Override
                    public void accept(BaseResult2<CourseDetail> result2) throws Exception {
                        hideProgress();
                        // Reset before the success check, so even a failed load restarts the
                        // count.
                        currStayTime = 0;

                        if (result2.isSuccess()) {
                            detail = result2.getData();
                            setData2View();//重新刷新UI
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取课程详情失败");
                    }
                });
    }

    /**
     * Only a non-null detail updates the views. With course info present it sets the title,
     * summary, cover, area code and videoUrl, and restarts the watermark. The recommendation list
     * gets a fresh vertical layout manager only when it is non-empty.
     */
    private void setData2View() {
        if (detail != null) {
            CourseDetail.CourseInfo course_info = detail.getCourse_info();
            if (course_info != null) {
                tv_course_name.setText(course_info.getTitle());
                tv_desc.setText(course_info.getSummary());
                GlideUtil.loadImg(course_info.getKecheng_image(),iv_course_image);
                tv_area_code.setText("地区编码："+course_info.getCourse_code());//地区编码

                startMarquee();//跑马灯跑动效果

                videoUrl = course_info.getVideo_file();
            } else {
                tv_course_name.setText("暂无课程名称");
                tv_desc.setText("暂无课程信息");
            }
            CourseDetail.TeacherInfo teacher_info = detail.getTeacher_info();
            if (teacher_info != null) {
                tv_teacher_name.setText(teacher_info.getName());
                GlideUtil.loadImg(teacher_info.getTeacheravatar(),iv_teacher_header);
            } else {
                tv_teacher_name.setText("暂无老师姓名");
            }
            List<CourseDetail.RecommendInfo> recommend_info = detail.getRecommend_info();//推荐课程
            if (!isDataEmpty(recommend_info)) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rcv_reco_list.setLayoutManager(linearLayoutManager);
                rcv_reco_list.setAdapter(recoAdapter);
                recoAdapter.setDataList(recommend_info);
            }
        }
    }

    //启动地区编码跑马灯
    private void startMarquee() {
        // Any pending watermark tick is removed so only one loop runs, and the direction resets to
        // rightward. Example: a 1080 px screen at density 3 gives containerX = 1080 - 30 = 1050.
        // containerY is 10 dp above rl_player's measured height, which is 0 until the player has
        // been measured.
        handler.removeMessages(21031551);

        //初始化设置跑动方向为➡️运动
        DIRECTION = 1;

        //获取容器右边的位置
        containerX = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(10);

        //获取容器底边的位置
        containerY = rl_player.getMeasuredHeight() - SizeUtils.dp2px(10);

        //发送移动动画消息
        handler.sendEmptyMessageDelayed(21031551,INTERVAL);
    }

    /**
     * These views report clicks to onClick below. tv_send is not listed because it lives in the
     * comment dialog and is registered in showDialog2.
     */
    private void setListeners() {
        setOnClickListener(iv_play_vv, tv_login, tv_buy,iv_cust,iv_back_vv,
                ll_teacher_info,tv_comment,iv_course_share,ll_suggestions);
    }

    /**
     * Opens the customer-service chat. The nickname and token defaults are kept if reading
     * Global.USER_INFO throws, for example when it is null. Otherwise the token is the user id
     * with a fixed prefix.
     */
    private void initSdk() {
        KfStartHelper helper = new KfStartHelper(this);
        RequestUrl.setRequestBasic(RequestUrl.Tencent_REQUEST);//设置请求地域的主体部分
        String nickName = "朗权通学用户";
        String token = "test_uid";
        try {
            nickName = Global.USER_INFO.getNickname();
            token = "langquan_"+Global.USER_INFO.getUser_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.initSdkChat("YOUR_KF_ACCESS_ID",nickName,token);
    }

    /**
     * The checks are separate ifs rather than else-ifs. Each view matches only one of them, so the
     * order does not matter.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == iv_back_vv) {//返回键
            onBackPressed();
        }

        if (v == tv_comment) {//评论点击
            showDialog2();
        }

        if (v == iv_cust) {//客服
            // Both listed permissions must already be granted. Otherwise an explanation dialog
            // comes first and the request follows from its positive button.
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
                initSdk();
            } else {
                showPermissionDialog();
            }
        }

        if (v == tv_send) {//发送评论
            // The trimmed text must be non-empty. Whitespace-only input is rejected with a toast
            // and nothing is sent.
            String content = et_comment.getText().toString().trim();
            if (TextUtils.isEmpty(content)){
                ToastUtils.showShort("请输入评论内容");
                return;
            }else{
                // The pattern puts the day first. Keeping the first ten characters leaves only
                // "yyyy-MM-dd" and drops the time of day.
                String datetime = sdf.format(new Date(System.currentTimeMillis()));
                if (datetime.length()>10){
                    datetime = datetime.substring(0,10);
                }

                CommentDetailBean bean = new CommentDetailBean();
                bean.setComment_time(datetime);
                if (user_id!=null){
                    bean.setUser_id(user_id);
                }
                if (!TextUtils.isEmpty(content)){
                    bean.setContent(content);
                }
                if (!TextUtils.isEmpty(avatar)){
                    bean.setAvatar(avatar);
                }
                bean.setTags("");
                if (!TextUtils.isEmpty(user_name)){
                    bean.setUser_name(user_name);
                }
                // pid "0" marks a top-level comment, the same value reqPublishComment receives
                // below.
                bean.setPid("0");
                bean.setReplyList(new ArrayList<ReplyDetailBean>());
                // The bean is appended before the adapter is rebuilt and all groups are expanded,
                // so the new comment shows without waiting for the server. It has no id, so it
                // cannot be deleted until the reload.
                commentsList.add(bean);

                expandableListView.setGroupIndicator(null);//去掉分组标志
                commentAdapter = new CommentExpand2Adapter(CourseDetailActivity.this, commentsList);
                expandableListView.setAdapter(commentAdapter);
                for (int i = 0; i < commentsList.size(); i++) {
                    expandableListView.expandGroup(i);//展开所有一级评论
                }
                commentAdapter.addTheCommentData(bean);

                alert2.dismiss();
                // A successful publish calls reqCommentInfo, which rebuilds commentsList from the
                // server and replaces this local entry.
                reqPublishComment(content,"",user_id,0);//发表评论完成刷新评论
            }
        }

        if (v == ll_teacher_info) {//跳转教师详情
            // Navigation needs the loaded teacher info. Before reqCourseDetail succeeds, a toast
            // says the information is still loading.
            if (detail != null && detail.getTeacher_info() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("teacher_id", detail.getTeacher_info().getId());
                bundle.putInt("course_id", course_id);
                startActivity(CourseTeacherInfoActivity.class, bundle);
            } else {
                ToastUtils.showShort("信息加载中...");
            }
        }

        if (v == iv_play_vv) {
            clickStartButton();
        }

        if (v == tv_buy) {
            ToastUtils.showShortSafe("购买视频");
        }

        if (v==iv_course_share){
            new ShareUrlBottomDialog(this).show();//分享信息dialog
        }

        if (v==ll_suggestions){
            startActivity(SuggestionsActivity.class);//意见反馈
        }
    }

    // 展示权限dialog
    public void showPermissionDialog() {
        // Explains why storage and phone-state access are needed before asking. Declining only
        // shows a toast, and the chat stays closed.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        builder.setMessage("为了您的正常使用，需要允许以下权限\n\n1.存储空间，使用客服功能时上传照片和文件；\n2.拨打电话、通讯录权限，用于客服功能拨打电话");
        builder.setTitle("权限申请目的说明");
        builder.setCancelable(true);
        builder.setPositiveButton("申请权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestMorePermissions();
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.showShort("您拒绝了权限申请");
            }
        });
        builder.show();
    }

    // 动态申请多个权限
    private void requestMorePermissions() {
        // If the permissions are already granted, the success callback opens the chat at once.
        // Otherwise the system prompt's result arrives in onRequestPermissionsResult.
        PermissionUtils.checkAndRequestMorePermissions(CourseDetailActivity.this, PERMISSIONS, REQUEST_CODE_PERMISSIONS,
                new PermissionUtils.PermissionRequestSuccessCallBack() {
                    @Override
                    public void onHasPermission() {
                        initSdk();
                    }
                });
    }

    // 到应用设置界面去打开权限
    private void showToAppSettingDialog() {
        // Shown after permanent refusal. Its positive button opens this app's settings page so the
        // permissions can be granted by hand.
        new android.app.AlertDialog.Builder(this)
                .setTitle("需要权限")
                .setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.toAppSetting(CourseDetailActivity.this);
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored here. A grant opens the chat, a refusal toasts, and a
        // refusal with "don't ask again" also offers the settings dialog.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            PermissionUtils.onRequestMorePermissionsResult(CourseDetailActivity.this, PERMISSIONS,
                    new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {
                            initSdk();
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String... permission) {
                            Toast.makeText(CourseDetailActivity.this, "我们需要相关权限", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                            Toast.makeText(CourseDetailActivity.this, "我们需要相关权限", Toast.LENGTH_SHORT).show();
                            showToAppSettingDialog();
                        }
                    });
        }
    }

    /**
     * Nothing happens until the course detail has a video file. The first successful tap loads the
     * URL and attaches the full-screen callbacks. Later taps resume through start().
     */
    private void clickStartButton() {
        if (detail == null || detail.getCourse_info() == null || TextUtils.isEmpty(detail.getCourse_info().getVideo_file()))
            ToastUtils.showShortSafe("视频详情加载中");
        else {
            videoStarted = true;
            if (isFirstPlay) {
                CourseDetail.CourseInfo course_info = detail.getCourse_info();
                videoUrl = course_info.getVideo_file();
                if (!TextUtils.isEmpty(videoUrl)) {
                    Logg.e("===播放视频地址===" + videoUrl);
                    vv_video.getPlayer().setVideoName(course_info.getTitle());
                    setUrl();

                    setPlayListener();
                    progress_bar.setVisibility(View.VISIBLE);
                    tv_login.setVisibility(View.GONE);
                    tv_buy.setVisibility(View.GONE);
                } else {
                    // Status "0" shows the buy button and hint. "2" shows the login button and
                    // hint. Any other status changes neither.
                    if (TextUtils.equals("0", course_info.getStatus())) {    // 没购买
                        progress_bar.setVisibility(View.GONE);
                        tv_login.setVisibility(View.GONE);
                        tv_buy.setVisibility(View.VISIBLE);
                        setVideoHint("付费视频,购买才能观看");
                    } else if (TextUtils.equals("2", course_info.getStatus())) { //没登录
                        progress_bar.setVisibility(View.GONE);
                        tv_login.setVisibility(View.VISIBLE);
                        tv_buy.setVisibility(View.GONE);
                        setVideoHint("尚未登录,登录才能观看");
                    }
                }
                // Cleared even when no video was loaded, so every later tap goes to start().
                isFirstPlay = false;
            } else
                start();
        }
    }

    /**
     * Sending and the support and add icons take turns in the same space. Exactly one group is
     * visible at a time.
     */
    private void showSendBtn(boolean isShow) {
        if (isShow) {
            tv_send.setVisibility(View.VISIBLE);
            iv_cust.setVisibility(View.GONE);
            iv_add.setVisibility(View.GONE);
        } else {
            tv_send.setVisibility(View.GONE);
            iv_cust.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty URL only shows an error hint and a toast. The player is left untouched.
     */
    private void setUrl() {
        if (TextUtils.isEmpty(videoUrl)) {
            setVideoHint("视频信息有误");
            ToastUtils.showShortSafe("视频信息有误");
        } else {
            vv_video.play(videoUrl);
        }
    }

    /**
     * The trial limit, 10 * 1000 = 10000. It is compared with the player's current playback time
     * truncated to a whole number.
     */
    private Integer sMillis = 10 * 1000;
    /**
     * Set by onPlayBegin of either player and cleared by stop(). start() and the verification
     * prompt both require it.
     */
    private boolean isPrepared = false;

    private void start() {
        if (isPrepared) {
            // With trial mode on and playback at or past 10000, only a toast appears. Otherwise
            // videoUrl is played again and the play icon is hidden.
            if (isPlayHead && Float.valueOf(vv_video.getPlayer().getTxPlayer().getCurrentPlaybackTime()).longValue()
                    >= sMillis) {
                ToastUtils.showShortSafe("试看" + sMillis + "毫秒结束");
            } else {
                vv_video.play(videoUrl);
                iv_play_vv.setVisibility(View.GONE);
            }
        } else {
            ToastUtils.showShortSafe("视频加载中,请稍候重试");
        }

        // Restarting the trial loop here keeps exactly one pending check after every resume.
        handler.removeMessages(2019102551);
        handler.sendEmptyMessage(2019102551);
    }

    private void pause() {
        vv_video.getPlayer().pause();
    }

    private void adsPause() {
        ads_video.getPlayer().pause();
    }

    /**
     * Stops the course player, clears isPrepared, and brings back the loading overlay with the
     * login and buy buttons hidden.
     */
    public void stop() {
        vv_video.setBackgroundColor(Color.parseColor("#000000"));
        vv_video.getPlayer().stop();

        isPrepared = false;
        rl_progress.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.VISIBLE);
        tv_login.setVisibility(View.GONE);
        tv_buy.setVisibility(View.GONE);

        setVideoHint("视频信息加载中");
    }

    /**
     * Trial mode flag. It is toggled by startOnlyHead and read by onSeek, start() and the
     * 2019102551 loop.
     */
    private boolean isPlayHead = false;

    /**
     * Toggles trial mode, then restarts the trial loop so the new setting is checked on the next
     * tick.
     */
    private void startOnlyHead() {
        isPlayHead = !isPlayHead;
        if (isPlayHead) {
            ToastUtils.showShortSafe("已开启试看");
        } else {
            ToastUtils.showShortSafe("已关闭试看");
        }

        handler.removeMessages(2019102551);
        handler.sendEmptyMessage(2019102551);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The 50 ms delay lets rl_player be laid out for the new orientation before startMarquee
        // reads its measured height for the watermark bounds.
        rl_player.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMarquee();//跑马灯跑动效果
            }
        },50);

        // In landscape, the header, content and bottom bar are hidden so the player fills the
        // screen. Any other requested orientation shows them again.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            rl_content.setVisibility(View.GONE);
            rl_header.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
        } else {
            rl_content.setVisibility(View.VISIBLE);
            rl_header.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Source video dimensions for setVideoViewSize. currVideoHeight must be non-zero there,
     * because it is the divisor.
     */
    private int currVideoWidth = 0, currVideoHeight = 0;

    private void setVideoViewSize(boolean isPortrait) {
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rl_player.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vv_video.getLayoutParams();

        if (isPortrait) {
            params1.width = ScreenUtils.getScreenWidth();
            // The container keeps a 16:9 frame and the video keeps its own aspect ratio. Example:
            // a 1080 px wide screen gives height 1080 * 9 / 16 = 607, and a 1280x720 source then
            // gets width 1280 * 607 / 720 = 1079.
            params1.height = params1.width * 9 / 16;
            params.height = params1.height;
            params.width = currVideoWidth * params.height / currVideoHeight;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params1.width = ScreenUtils.getScreenWidth();
            params1.height = ScreenUtils.getScreenHeight();
            params.height = ScreenUtils.getScreenHeight();
            params.width = currVideoWidth * params.height / currVideoHeight;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        rl_player.setLayoutParams(params1);

        //跑马灯控件跟随rl_player同步动态更改
        rl_area_code.setLayoutParams(params1);

        vv_video.setLayoutParams(params);
    }

    /**
     * Removes any pending trial tick, then attaches callbacks for entering and leaving full
     * screen. Each callback resizes rl_player and sends a new trial tick, so the limit keeps being
     * checked after the switch.
     */
    private void setPlayListener() {
        handler.removeMessages(2019102551);
        vv_video.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {
                // Entering full screen makes the container match its parent. Leaving it restores
                // the height to R.dimen.video_height.
                ViewGroup.LayoutParams params1 = rl_player.getLayoutParams();
                ViewGroup.LayoutParams params2 = rl_area_code.getLayoutParams();
                params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rl_player.setLayoutParams(params1);

                // The watermark's own params are set again unchanged. That triggers a new layout
                // pass so the watermark follows the resized player.
                rl_area_code.setLayoutParams(params2);

                handler.sendEmptyMessage(2019102551);
            }

            @Override
            public void onStopFullScreenPlay() {
                ViewGroup.LayoutParams params1 = rl_player.getLayoutParams();
                ViewGroup.LayoutParams params2 = rl_area_code.getLayoutParams();
                params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params1.height = getResources().getDimensionPixelSize(R.dimen.video_height);
                rl_player.setLayoutParams(params1);

                rl_area_code.setLayoutParams(params2);

                handler.sendEmptyMessage(2019102551);
            }

            @Override
            public void onClickSmallReturnBtn() {
            }

            @Override
            public void onClickFloatCloseBtn() {

            }

            @Override
            public void onStartFloatWindowPlay() {

            }
        });
    }

    /**
     * containerX and containerY are the right and bottom bounds for the watermark, set in
     * startMarquee. DIRECTION runs 1 right, 2 down, 3 left, 4 up. Each tick moves STEP pixels, and
     * a new tick comes INTERVAL ms later. With STEP 5 and INTERVAL 33 that is about 30 ticks and
     * 150 px per second.
     */
    private int containerX = 0;
    private int containerY = 0;
    private int DIRECTION = 1;
    private int STEP = 5;
    private int INTERVAL = 33;//运动延时时间

    /**
     * Each branch removes pending copies of its own code before it reschedules. Sending a code
     * several times therefore never stacks parallel loops.
     */
    @Override
    public void handlerMessage(Message message) {
        //试看时长检测
        if (message.what==2019102551){
            // With trial mode off, the loop still polls every 200 ms so switching trial on takes
            // effect. When the limit is reached, the player is held at 10000 and paused, and the
            // loop stops until start(), startOnlyHead or a full-screen switch sends it again.
            if (isPlayHead) {
                handler.removeMessages(2019102551);
                if (Float.valueOf(vv_video.getPlayer().getTxPlayer().getCurrentPlaybackTime()).longValue()
                        >= sMillis) {
                    vv_video.getPlayer().seek(sMillis);
                    pause();
                    ToastUtils.showShortSafe("试看" + sMillis + "毫秒结束");
                } else {
                    handler.sendEmptyMessageDelayed(2019102551, 200);
                }
            } else {
                handler.removeMessages(2019102551);
                handler.sendEmptyMessageDelayed(2019102551, 200);
            }
        }

        //防伪码
        if (message.what == 21031051) {
            handler.removeMessages(21031051);

            // Courses at position 0 or 1 skip verification. For the rest, an unverified viewer is
            // paused on every tick, through both the wrapper and the underlying player.
            if (coursePosition != 0 && coursePosition != 1){
                if (!isVideoVerified) {
                    pause();
                    vv_video.getPlayer().getTxPlayer().pause();
                }

                if (detail != null && detail.getCourse_info() != null
                        && isPrepared && !alert.isShowing()) {
                    if (detail.getCourse_info().getIs_writeOff() == 0) {//Is_writeOff：0未验证，1已验证
                        long currTime = System.currentTimeMillis() / 1000;

                        // The prompt needs loaded detail, Is_writeOff 0, a prepared player and no
                        // open dialog. currStayTime must also be at least 1000 * 2 = 2000, which
                        // is two counter ticks after playback began.
                        if (currStayTime >= 1000 * 2){
                            if (!isVideoVerified) {
                                showHeXiaoMaDialog();
                            }
                        }
                    }
                }
            }

            // Rescheduled every second whatever the checks above decided. Only verifyCode,
            // reqSubstantive and onDestroy remove it.
            handler.sendEmptyMessageDelayed(21031051, 1000);
        }

        //广告轮播检测
        if (message.what == 2024041615){
            // With hasAds false, the loop only hands over to the course video when the user has
            // not started it, then sends the next tick.
            if (hasAds){
                adsEndTime = System.currentTimeMillis();
                Logg.e("====广告时长==="+ads_video.getPlayer().getTxPlayer().getDuration());

                // A zero duration means the ad has not loaded. Each such tick is counted, and
                // after more than five of them (about six seconds) with no positive duration, the
                // ads are abandoned.
                if(ads_video.getPlayer().getTxPlayer().getDuration()==0){
                    adsPlayNum++;
                }

                // This return skips the reschedule at the bottom, so this path is the one that
                // ends the loop.
                if(adsPlayNum>5&&ads_video.getPlayer().getTxPlayer().getDuration()<=0){
                    handler.removeMessages(2024041615);

                    if (!videoStarted) {
                        ads_video.setVisibility(View.GONE);
                        vv_video.setVisibility(View.VISIBLE);//（判读用户是否手动开启播放视频，true不播放广告直接开启）
                        clickStartButton();//不限制视频播放前置条件，直接播放
                    }
                    return;
                }else{
                    // The next ad starts when the elapsed whole seconds reach the duration minus
                    // one. Example: for a 15 s ad, 14000 ms elapsed gives 14 >= 14. adsStartTime
                    // is reset before the next one starts.
                    if (ads_video.getPlayer().getTxPlayer().getDuration()>0&&
                            (adsEndTime-adsStartTime)/1000>=(ads_video.getPlayer().getTxPlayer().getDuration()-1)){
                        adsStartTime = System.currentTimeMillis();

                        // Null entries and entries without a file are skipped without advancing
                        // videoNum.
                        if (videoNum<adsBeanList.size()){
                            if (adsBeanList.get(videoNum)!=null){
                                if (!TextUtils.isEmpty(adsBeanList.get(videoNum).getVideo_file())){
                                    if (TextUtils.isEmpty(adsBeanList.get(videoNum).getTitle())){
                                        ads_video.getPlayer().setVideoName("广告");
                                    }else{
                                        ads_video.getPlayer().setVideoName(adsBeanList.get(videoNum).getTitle());
                                    }
                                    ads_video.play(adsBeanList.get(videoNum).getVideo_file());
                                    videoNum++;
                                }
                            }
                        }else{
                            // Once every ad has played, pending ticks are cleared and the course
                            // video starts unless the user already started it.
                            Logg.e("====广告时长666==="+ads_video.getPlayer().getTxPlayer().getDuration());
                            handler.removeMessages(2024041615);

                            if (!videoStarted) {
                                ads_video.setVisibility(View.GONE);
                                vv_video.setVisibility(View.VISIBLE);//（判读用户是否手动开启播放视频，true不播放广告直接开启）
                                clickStartButton();//不限制视频播放前置条件，直接播放
                            }
                        }
                    }
                }
            }else{
                handler.removeMessages(2024041615);

                if (!videoStarted) {
                    ads_video.setVisibility(View.GONE);
                    vv_video.setVisibility(View.VISIBLE);//（判读用户是否手动开启播放视频，true不播放广告直接开启）
                    clickStartButton();//不限制视频播放前置条件，直接播放
                }
            }
            // Reached by every path except the give-up return above, so the check keeps running
            // once a second.
            handler.sendEmptyMessageDelayed(2024041615, 1000);
        }

        //视频播放累计时长
        if (message.what == 21031351) {
            // Adds one second per tick. The counter keeps running until onDestroy.
            handler.removeMessages(21031351);
            currStayTime += 1000;
            handler.sendEmptyMessageDelayed(21031351, 1000);
        }

        //地区编码水印移动
        if (message.what==21031551){
            // Edges are read from the current layout before the move, so a turn takes effect on
            // the tick after an edge crosses its bound. Example: moving right, a right edge of
            // 1052 > 1050 switches to downward motion next tick.
            handler.removeMessages(21031551);

            int tvLeft = tv_area_code.getLeft();
            int tvTop = tv_area_code.getTop();
            int tvRight = tv_area_code.getRight();
            int tvBottom = tv_area_code.getBottom();

            long time = System.currentTimeMillis();
            long seconds = time / 1000;
            // About every 22 seconds the watermark spins clockwise and about every 11 seconds in
            // between it spins the other way. Example: second 44 spins +360 and second 33 spins
            // -360. Each spin rotates back to 0 when it ends. Every 33 ms tick within a matching
            // second starts the animation again.
            if (seconds%22==0){
                tv_area_code.animate().rotation(360).setDuration(2600).setListener(new MyAnimatorListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //重置旋转角度为初始角度
                        tv_area_code.animate().rotation(0).setDuration(2600).setListener(null).start();
                    }
                }).start();
            }else if (seconds%11==0){
                tv_area_code.animate().rotation(-360).setDuration(2600).setListener(new MyAnimatorListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //重置旋转角度为初始角度
                        tv_area_code.animate().rotation(0).setDuration(2600).setListener(null).start();
                    }
                }).start();
            }

            // Each move resets the far edge from the near one, a width of 77 dp when moving
            // sideways and a height of 32 dp when moving vertically, so the box keeps a fixed size
            // while it travels.
            if (DIRECTION == 1){//自左向右
                tv_area_code.layout(tvLeft + STEP, tvTop,
                        tvLeft + STEP + SizeUtils.dp2px(77),
                        tvBottom);

                //达到边界触点，改变方向
                if (tvRight > containerX) {
                    // The turn order is fixed: right, down, left (turns once the left edge is
                    // under 12 dp), up (turns once the top is above 0), then right again.
                    DIRECTION = 2;
                }
            }else if (DIRECTION == 2){//自上向下
                tv_area_code.layout(tvLeft,
                        tvTop + STEP,
                        tvRight,
                        tvTop + STEP + SizeUtils.dp2px(32));

                //达到边界触点，改变方向
                if (tvBottom > containerY) {
                    DIRECTION = 3;
                }
            }else if (DIRECTION == 3){//自右向左
                tv_area_code.layout(tvLeft - STEP,
                        tvTop,
                        tvLeft - STEP + SizeUtils.dp2px(77),
                        tvBottom);

                //达到边界触点，改变方向
                if (tvLeft < SizeUtils.dp2px(12)) {
                    DIRECTION = 4;
                }
            }else if (DIRECTION == 4){//自下向上
                tv_area_code.layout(tvLeft,
                        tvTop - STEP,
                        tvRight,
                        tvTop - STEP +SizeUtils.dp2px(32));

                //达到边界触点，改变方向
                if (tvTop<0){
                    DIRECTION = 1;
                }
            }

            //递归执行移动代码达到动画效果
            handler.sendEmptyMessageDelayed(21031551,INTERVAL);
        }
    }

    /**
     * Sets the text of the overlay hint over the player.
     */
    private void setVideoHint(String hint) {
        tv_hint.setText(hint);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Integer kanleshichang = Math.round(vv_video.getPlayer().getTxPlayer().getCurrentPlaybackTime());
        // A record is saved only after the first play attempt and when the playback time is
        // positive. Progress is a rounded percentage: 30 of 120 gives "25%". A zero duration makes
        // the float division infinite, and the text becomes Integer.MAX_VALUE followed by "%".
        if (!isFirstPlay&&kanleshichang>0){
            reqSaveRecord(kanleshichang,Math.round((vv_video.getPlayer().getTxPlayer().getCurrentPlaybackTime()
                    /vv_video.getPlayer().getTxPlayer().getDuration())*100)+"%");

            Logg.e("====onStop11111==="+kanleshichang);
        }
    }

    /**
     * The watched time is passed twice, filling two parameters of the same request, together with
     * the percentage string. Success only logs, and "401" forces a new login.
     */
    private Disposable reqSaveRecord(Integer kanleshichang,String jinDuStr) {
        return APIRetrofit2.getDefault().reqSaveRecord(Global.HEADER, course_id,kanleshichang,kanleshichang,jinDuStr)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            Logg.e("===保存播放记录成功==="+kanleshichang+"=="+jinDuStr);
                        } else if (baseResult2.getCode().equals("401")) {
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();//清空缓存
                            Intent intent2 = new Intent(CourseDetailActivity.this, LoginActivity.class);
                            intent2.putExtra("Relogin","401");
                            startActivity(intent2);
                            ActiviceCollector.finishAll();
                            finish();
                        }else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.showShort("保存观看记录失败");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止播放器并移除轮询消息
        if (vv_video!=null){
            // Stopping both players and removing all five message codes keeps queued ticks from
            // touching views after the activity is gone.
            vv_video.getPlayer().stop();
            handler.removeMessages(2019102551);
        }

        if (ads_video!=null){
            ads_video.getPlayer().stop();
            handler.removeMessages(2024041615);
        }

        handler.removeMessages(21031051);
        handler.removeMessages(21031351);
        handler.removeMessages(21031551);
    }

    private void initWebview(String text) {
        // JavaScript is enabled so the resize script injected after loading can run.
        webview.getSettings().setJavaScriptEnabled(true);

        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(false);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The width limit is the screen width in dp minus 15. Example: a 1080 px screen at
                // density 3 gives 360 - 15 = 345, and wider images are shrunk to 345.
                String screenWidth = String.valueOf(SizeUtils.px2dp(ScreenUtils.getScreenWidth())-15);//屏幕宽度减去15dp
                view.loadUrl("javascript:function ResizeImages() {var myimg,oldwidth;var maxwidth = document.body.clientWidth;for(i=0;i <document.images.length;i++){myimg = document.images[i];if(myimg.width > " + screenWidth + "){oldwidth = myimg.width;myimg.width =" + screenWidth + ";}}}");
                view.loadUrl("javascript:ResizeImages();");
            }
        });

        // Consuming every touch keeps the page from scrolling or reacting to taps, so it serves
        // only as display.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //拦截WebView的触摸事件
                return true;
            }
        });
        webview.setBackgroundColor(Color.TRANSPARENT);//WebView全透明背景

        // The CSS prefix colours paragraph text before the HTML is loaded as UTF-8 data.
        webview.loadData(CSS_STYLE + text, "text/html;charset=utf-8", null);
    }

    /**
     * Prepended by initWebview so that paragraph text takes this colour.
     */
    public final static String CSS_STYLE = "<style>* p {color:#72ECFB;}</style>";

    /**
     * Playback is paused through the wrapper, its lifecycle hook and the underlying player before
     * a non-cancelable prompt opens. Closing the prompt or pressing tv_1 finishes the activity.
     * tv_2 opens MainActivity with "guid_id" 2. tv_3 submits the code.
     */
    public void showHeXiaoMaDialog() {
        pause();//弹出核销码验证窗时，暂停视频播放
        vv_video.onPause();
        vv_video.getPlayer().getTxPlayer().pause();

        alert.setCancelable(false);
        alert.show();

        // 拿到Dialog布局，为其按钮绑定事件
        alert_view = View.inflate(this, R.layout.layout_alert_video_hexiaoma_dialog, null);
        edtPassword = alert_view.findViewById(R.id.edtPassword);
        imgClose = alert_view.findViewById(R.id.imgClose);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                finish();
            }
        });

        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code is kept in a field as it is typed, and verifyCode reads it.
                // showDialog's watcher writes the same field.
                password = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        alert_view.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                finish();
            }
        });
        alert_view.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CourseDetailActivity.this, MainActivity.class).putExtra("guid_id", 2));
            }
        });
        alert_view.findViewById(R.id.tv_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or never-typed code only shows a toast, and no request is sent.
                if (password == null || password.isEmpty()) {
                    ToastUtils.showShort("核销码不能为空");
                    return;
                } else {
                    verifyCode();//网络请求逻辑
                }
            }
        });
        AlertUtil.setAlertCenterStyle(alert.getWindow(), alert_view, this);
    }

    /**
     * A non-cancelable account and password dialog. Closing it or pressing tv_1 only resumes the
     * player, without finishing. tv_3 needs both fields before reqSubstantive runs.
     */
    public void showDialog() {
        alert.setCancelable(false);
        alert.show();

        // 拿到Dialog布局，为其按钮绑定事件
        alert_view = View.inflate(this, R.layout.layout_alert_video_dialog, null);
        edtAccount = alert_view.findViewById(R.id.edtAccout);
        edtPassword = alert_view.findViewById(R.id.edtPassword);
        imgClose = alert_view.findViewById(R.id.imgClose);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                vv_video.onResume();
            }
        });

        edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                account = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                password = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        alert_view.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                vv_video.onResume();
            }
        });
        alert_view.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CourseDetailActivity.this, MainActivity.class).putExtra("guid_id", 2));
            }
        });
        alert_view.findViewById(R.id.tv_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked in order. The first empty one stops the submit with its
                // own message.
                if (account == null || account.isEmpty()) {
                    ToastUtils.showShort("防伪码账号不能为空");
                    return;
                }
                if (password == null || password.isEmpty()) {
                    ToastUtils.showShort("防伪码密码不能为空");
                    return;
                } else {
                    reqSubstantive();//网络请求逻辑
                }
            }
        });
        AlertUtil.setAlertCenterStyle(alert.getWindow(), alert_view, this);
    }

    /**
     * A bottom comment box. tv_send is registered with this activity, so sending runs in onClick.
     * tv_send and et_comment are replaced on every call.
     */
    public void showDialog2() {
        alert2.show();
        // 拿到Dialog布局，为其按钮绑定事件
        alert_view2 = View.inflate(this, R.layout.layout_alert_course_detail_comment_alert, null);
        et_comment = alert_view2.findViewById(R.id.et_comment);
        tv_send = alert_view2.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        AlertUtil.setAlertBottomInStyle(alert2.getWindow(), alert_view2, this);
        // AlertDialog windows start without keyboard focus when created. Clearing these flags lets
        // et_comment receive input, and the soft-input mode opens the keyboard and resizes the
        // window above it.
        alert2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alert2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Lists recommended courses numbered from 1. A tap loads that course into this same screen
     * instead of opening a new one.
     */
    private class RecoListAdapter extends ListBaseAdapter<CourseDetail.RecommendInfo> {
        public RecoListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_reco_course_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            RelativeLayout rlItem = holder.getView(R.id.rl_item);
            TextView tvNum = holder.getView(R.id.tv_num);
            TextView tvName = holder.getView(R.id.tv_name);
            TextView tvDesc = holder.getView(R.id.tv_desc);

            final CourseDetail.RecommendInfo recommendInfo = mDataList.get(position);

            // position is 0-based, so the first row shows "1".
            tvNum.setText(""+(position+1));
            tvName.setText(recommendInfo.getTitle());
            tvDesc.setText(recommendInfo.getSummary());

            rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the course detail is reloaded for the new id. The comments,
                    // verification state and share link stay those of the course that opened the
                    // screen.
                    course_id = recommendInfo.getId();
                    reqCourseDetail();//获取课程详情

                    // Hiding first keeps the indicator from being shown twice. It is hidden again
                    // when reqCourseDetail answers.
                    hideProgress();
                    showProgress();
                }
            });
        }
    }

    /**
     * Binds each LabelData's label text into item_teacher_info_label rows.
     */
    private class LabeListAdapter extends ListBaseAdapter<LabelData> {
        public LabeListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_teacher_info_label;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tvLabel = holder.getView(R.id.tv_label);
            final LabelData labelData = mDataList.get(position);

            tvLabel.setText(labelData.getLabel());
        }
    }
}
