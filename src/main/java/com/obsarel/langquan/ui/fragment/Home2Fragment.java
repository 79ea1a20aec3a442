/*
 * Shows a screen of live courses. When the view is created it fetches the course categories,
 * builds one selectable tab per category in llCourseCategory, then fetches the course list for the
 * selected tab and shows it in a RecyclerView. Both requests keep their Disposable in a field so
 * onDestroyView can cancel them, and requestCourseList cancels its own earlier call first. The
 * course list is flattened so that a header bean of type 1 comes before each run of items sharing
 * a date, and the nested Adapter picks the header or content holder from that type. The live and
 * playback labels only swap their text size and indicator views.
 */
package com.obsarel.langquan.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CourseCategoryEntity;
import com.obsarel.langquan.dao.bean.CourseList;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.activity.live.LiveRoomActivity;
import com.obsarel.langquan.ui.activity.live.PlayBackRoomActivity;
import com.obsarel.langquan.ui.activity.store.adapter.BaseAdapter;
import com.obsarel.langquan.ui.activity.store.adapter.BaseViewHolder;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class Home2Fragment extends BaseFragment {


    private TextView tvGoLiveRoom;

    private TextView tvLive;
    private View vwLive;
    private TextView tvPlayBack;
    private View vwPlayBack;
    private TextView tvTitle;
    private RecyclerView rlv;
    Adapter adapter;
    private LinearLayout llCourseCategory;
    /**
     * Handles of the in-flight requests, kept so they can be disposed in onDestroyView, and, for
     * the course list, before a newer request.
     */
    private Disposable categoryRequest, courseListRequest;

    public static Home2Fragment newInstance() {
        // A new fragment on every call, so each MainActivity holds its own tab.
        Home2Fragment fragment = new Home2Fragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every id looked up below must exist in this layout, otherwise findViewById returns null
        // and later calls on that view throw.
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        tvLive = view.findViewById(R.id.tv_live);
        vwLive = view.findViewById(R.id.vw_live);
        tvPlayBack = view.findViewById(R.id.tv_playback);
        vwPlayBack = view.findViewById(R.id.vw_playback);
        tvTitle = view.findViewById(R.id.tv_title);
        tvGoLiveRoom = view.findViewById(R.id.tv_live_room);
        llCourseCategory = view.findViewById(R.id.ll_course_category);


        rlv = view.findViewById(R.id.rlv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rlv.setLayoutManager(manager);
        adapter = new Adapter();
        rlv.setAdapter(adapter);

        setListeners();
        // Runs on every onCreateView, so a recreated view fetches the categories again and,
        // through them, the first category's course list.
        requestCourseCategory();
        return view;
    }

    private void setListeners() {
        // Clicks on these two labels reach onClick below, which tells them apart by comparing view
        // references.
        setOnClickListener(tvLive, tvPlayBack);
    }


    @Override
    public void onClick(View v) {


        // Only styling changes here, and no data is reloaded. The chosen label grows to 17sp and
        // shows its indicator. The other label drops to 13sp and hides its indicator with
        // INVISIBLE, which keeps the indicator's space so the row does not shift.
        if (v == tvPlayBack) {

            tvPlayBack.setTextSize(17);
            tvLive.setTextSize(13);
            vwPlayBack.setVisibility(View.VISIBLE);
            vwLive.setVisibility(View.INVISIBLE);
        } else if (v == tvLive) {

            tvLive.setTextSize(17);
            tvPlayBack.setTextSize(13);
            vwLive.setVisibility(View.VISIBLE);
            vwPlayBack.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops the subscribers from writing to views that are gone. courseListRequest
        // stays null if no category response ever arrived.
        if (categoryRequest != null) categoryRequest.dispose();
        if (courseListRequest != null) courseListRequest.dispose();
    }

    public void requestCourseCategory() {
        categoryRequest = APIRetrofit.getDefault().requestCourseCategory(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<CourseCategoryEntity>>>() {
                    @Override
                    public void accept(BaseResult2<List<CourseCategoryEntity>> result) throws Exception {
                        hideProgress();

                        // An unsuccessful category result ends here with no message.
                        // requestCourseList shows result.getMsg() in that case instead.
                        if (result.isSuccess()) {
                            final List<CourseCategoryEntity> courseCategoryEntityList = result.getData();
                            if (isDataEmpty(courseCategoryEntityList))
                                return;
                            // Clearing first keeps child index i in step with list index i in the
                            // loop below, and stops a repeat response from adding a second set of
                            // tabs.
                            llCourseCategory.removeAllViews();
                            for (int i = 0; i < courseCategoryEntityList.size(); i++) {
                                // With attachToRoot true, inflate returns llCourseCategory itself
                                // rather than the new item, so the item is fetched with
                                // getChildAt(i). The casts to TextView require the item layout's
                                // root to be a TextView.
                                getLayoutInflater().inflate(R.layout.item_live_course_category, llCourseCategory, true);
                                // The tag carries the whole category entity so the click listener
                                // can recover its id without a lookup.
                                llCourseCategory.getChildAt(i).setTag(courseCategoryEntityList.get(i));
                                ((TextView) llCourseCategory.getChildAt(i)).setText(courseCategoryEntityList.get(i).getLive_category_name());
                            }
                            // This only runs after isDataEmpty returned false, so child 0 exists.
                            // The first category starts out selected, and it is also the one
                            // requested below.
                            llCourseCategory.getChildAt(0).setSelected(true);
                            // One listener per tab. Each reads its category from the view's tag
                            // rather than from a captured index.
                            for (int i = 0; i < llCourseCategory.getChildCount(); i++) {
                                llCourseCategory.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Every tab is deselected before the clicked one is
                                        // selected, so exactly one tab is selected at a time.
                                        for (int i = 0; i < llCourseCategory.getChildCount(); i++) {
                                            ((TextView) llCourseCategory.getChildAt(i)).setSelected(false);
                                        }
                                        v.setSelected(true);
                                        CourseCategoryEntity categoryEntity = (CourseCategoryEntity) v.getTag();

                                        // Tapping the tab that is already selected still requests
                                        // its list again.
                                        requestCourseList(categoryEntity.getLive_category_id());

                                    }
                                });
                            }

                            // Matches the tab selected above. For categories [A, B], tab A shows
                            // as selected and A's courses are loaded.
                            requestCourseList(courseCategoryEntityList.get(0).getLive_category_id());

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取直播分类失败");
                    }
                });
    }

    public void requestCourseList(int categoryId) {
        // Only the latest category's answer is shown.
        if (courseListRequest != null) courseListRequest.dispose();
        courseListRequest = APIRetrofit.getDefault().requestCourseList(Global.HEADER, categoryId)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<CourseList>>() {
                    @Override
                    public void accept(BaseResult2<CourseList> result) throws Exception {
                        hideProgress();

                        if (result.isSuccess()) {
                            CourseList courseList = result.getData();
                            // When the list is empty the adapter is left as it was, so rows from a
                            // previously chosen category stay on screen.
                            if (isDataEmpty(courseList.getData()))
                                return;

                            // Insert a date header item before each new date group
                            List<CourseList.DataBean> tempList = new ArrayList<>();
                            String date = "";
                            // Headers mark changes in date, not distinct dates, so the server
                            // order matters. Dates [A, A, B] give [header A, item, item, header B,
                            // item], five entries, while [A, B, A] give three headers.
                            for (int i = 0; i < courseList.getData().size(); i++) {
                                if (courseList.getData().get(i).getDate().equals(date)) {
                                    tempList.add(courseList.getData().get(i));
                                } else {
                                    // A header bean carries only type, date and week. Type 1 makes
                                    // getItemViewType return 1, so the item is bound by
                                    // ViewHolderHeader.
                                    CourseList.DataBean dataBeanHead = new CourseList.DataBean();
                                    dataBeanHead.setType(1);
                                    dataBeanHead.setDate(courseList.getData().get(i).getDate());
                                    dataBeanHead.setWeek(courseList.getData().get(i).getWeek());
                                    tempList.add(dataBeanHead);
                                    tempList.add(courseList.getData().get(i));
                                    date = courseList.getData().get(i).getDate();
                                }
                            }
                            // Hands the adapter the flattened list of headers and items that
                            // replaces the previous one.
                            adapter.setDatas(tempList);
                        } else {
                            // Shows the server's message when the course list request reports
                            // failure.
                            ToastUtils.showShort(result.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取直播列表失败");
                    }
                });
    }

    static class Adapter extends BaseAdapter<CourseList.DataBean> {

        @Override
        public BaseViewHolder<CourseList.DataBean> onCreateViewHolder(final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // viewType 1 comes from getItemViewType for beans with a nonzero type. Every other
            // bean gets a content row.
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.item_live_head, parent, false);
                final ViewHolderHeader viewHolderHeader = new ViewHolderHeader(view);
                // Header rows get a listener that does nothing, so tapping a date header starts no
                // action.
                viewHolderHeader.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                return viewHolderHeader;
            } else {
                View view = inflater.inflate(R.layout.item_live_sub, parent, false);
                final ViewHolderContent viewHolderContent = new ViewHolderContent(view);
                viewHolderContent.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it reflects where the row sits
                        // now rather than where it was when the holder was created.
                        CourseList.DataBean dataBean = getDatas().get(viewHolderContent.getAdapterPosition());
                        // Status "1" opens the live room with the pull URL, and "2" shows a
                        // not-started toast. Any other value opens playback with the recorded file
                        // URL, and that includes null, since "1".equals tolerates a null status.
                        if ("1".equals(dataBean.getStatus())) {
                            LiveRoomActivity.actionStart(parent.getContext(), getDatas().get(viewHolderContent.getAdapterPosition()).getPull_url());
                        } else if ("2".equals(dataBean.getStatus())) {
                            ToastUtils.showShort("直播尚未开始");
                        } else {
                            PlayBackRoomActivity.actionStart(parent.getContext(), getDatas().get(viewHolderContent.getAdapterPosition()).getLive_file_url());
                        }
                    }
                });
                return viewHolderContent;
            }
        }

        @Override
        public int getItemViewType(int position) {
            CourseList.DataBean dataBean = getDatas().get(position);
            // Any nonzero type is treated as a header, not only the value 1 set in
            // requestCourseList.
            if (dataBean.getType() != 0) {
                return 1;
            }
            return 0;
        }
    }

    static class ViewHolderHeader extends BaseViewHolder<CourseList.DataBean> {
        TextView tvTitle;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void bindViewHolder(CourseList.DataBean value) {
            // The date and the weekday are joined by four spaces on one line.
            tvTitle.setText(value.getDate() + "    " + value.getWeek());
        }
    }

    static class ViewHolderContent extends BaseViewHolder<CourseList.DataBean> {

        TextView tvTime;
        TextView tvName;
        TextView tvLiveName;
        ImageView iv;
        TextView tvCategory;
        TextView tvState;

        public ViewHolderContent(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLiveName = itemView.findViewById(R.id.tv_live_name);
            iv = itemView.findViewById(R.id.iv_head);
            tvCategory = itemView.findViewById(R.id.tv_category);
            tvState = itemView.findViewById(R.id.tv_state);
        }

        @Override
        public void bindViewHolder(CourseList.DataBean value) {
            // Shown as a start-end range, for example 09:00-10:00 when the bean holds those two
            // strings.
            tvTime.setText(value.getStart_time() + "-" + value.getEnd_time());
            tvName.setText(value.getTeacher_name());
            tvLiveName.setText(value.getTitle());
            tvCategory.setText(value.getLive_category_name());
            // The teacher's avatar is loaded into iv through GlideUtil, while the remaining fields
            // are plain text from the bean.
            GlideUtil.loadImg(value.getTeacher_avatar(), iv);
            tvState.setText(value.getStatus_text());
        }
    }
}
