/*
 * Builds a two-pane category browser from one request. The left list shows top-level category
 * names, and the right list shows each category as a titled group with a two-column grid of its
 * children. Both adapters receive the same list, so a position names the same category in either
 * pane. Tapping a left row smooth-scrolls the right pane to that group. Scrolling the right pane
 * moves the left highlight to whichever group is first visible, tracked in currentPosition.
 * Tapping a child opens the product list filtered by that child.
 */
package com.obsarel.langquan.ui.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CategoryEntity;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.activity.LoginActivity;
import com.obsarel.langquan.ui.activity.store.adapter.BaseAdapter;
import com.obsarel.langquan.ui.activity.store.adapter.BaseViewHolder;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ProductCategoryActivity extends Base2Activity {
    private RecyclerView rlvMain;
    private RecyclerView rlvSub;
    private ImageView ivBack;
    private Adapter mAdapterMain;
    private SubAdapter mSubAdapter;
    /**
     * Index of the group last seen at the top of the right pane. It starts at 0, matching the
     * first category marked chosen when data arrives.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rlvMain = findViewById(R.id.rlv_product_main_category);
        rlvSub = findViewById(R.id.rlv_product_sub_category);
        ivBack = findViewById(R.id.iv_product_category_back);
        initView();
    }

    public void initView() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rlvMain.setLayoutManager(linearLayoutManager);
        mAdapterMain = new Adapter();
        rlvMain.setAdapter(mAdapterMain);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        rlvSub.setLayoutManager(linearLayoutManager1);
        mSubAdapter = new SubAdapter();
        rlvSub.setAdapter(mSubAdapter);
        // The request is asynchronous, so attaching the scroll listener after it still happens
        // before any data is shown.
        requestCategoryData();
        rlvSub.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reads the right pane's own layout manager; its positions are group indexes,
                // which equal left-row indexes.
                int firstVisibleItemPosition = linearLayoutManager1.findFirstVisibleItemPosition();
                // The comparison skips the many scroll frames in which the top group does not
                // change. For example, while group 3 stays on top nothing happens. When group 4
                // reaches the top, currentPosition becomes 4 and left row 4 is scrolled to and
                // highlighted. NO_POSITION appears when the pane has no laid-out rows.
                if (firstVisibleItemPosition != RecyclerView.NO_POSITION && currentPosition != firstVisibleItemPosition) {
                    currentPosition = firstVisibleItemPosition;
                    rlvMain.smoothScrollToPosition(firstVisibleItemPosition);
                    // This also fires during a tap-driven scroll, so the highlight steps through
                    // each group passed and ends on whichever group is first visible when
                    // scrolling stops.
                    mAdapterMain.setChoose(firstVisibleItemPosition);
                }
            }
        });
    }

    /**
     * Called from the left list when a row is tapped; both lists hold the same data in the same
     * order, so one position fits both. The group is scrolled to the top of the right list, so the
     * scroll listener finds the tapped group first.
     */
    public void scrollRlvSub(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        // Going through the layout manager is needed to run a custom LinearSmoothScroller;
        // RecyclerView.smoothScrollToPosition would use the default snap.
        rlvSub.getLayoutManager().startSmoothScroll(scroller);
    }

    /**
     * Loads the whole category tree in one call. A 401 code clears the stored header and sends the
     * user to login; a request error only shows a toast.
     */
    public Disposable requestCategoryData() {
        return APIRetrofit.getDefault().requestCategoryData(Global.HEADER, null)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<CategoryEntity>>>() {
                    @Override
                    public void accept(BaseResult2<List<CategoryEntity>> result) throws Exception {
                        // Hides the progress indicator on every result, before branching on its
                        // code.
                        hideProgress();
                        if (result.isSuccess()) {
                            List<CategoryEntity> data = result.getData();
                            // An empty or missing list leaves both panes blank and the scroll
                            // listener inert.
                            if (!isDataEmpty(data)) {
                                // The chosen flag lives on the shared entity objects, so setting
                                // it here and in setChoose is visible through both adapters'
                                // lists.
                                data.get(0).setChoose(true);
                                mAdapterMain.setDatas(data);
                                mSubAdapter.setDatas(data);
                            }
                        } else if (result.getCode().equals("401")) {
                            // Blanks the stored request header so the next launch needs a fresh
                            // login. The intent flag tells LoginActivity why it was opened.
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                            Intent intent = new Intent(ProductCategoryActivity.this, LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            // finishAll closes the other tracked activities; finish also closes
                            // this one, so back from login does not return here.
                            ActiviceCollector.finishAll();
                            finish();
                        } else {
                            ToastUtils.showShort(result.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取商品分类失败");
                    }
                });
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_product_category;
    }

    /**
     * Left-pane row: the text colour marks the chosen category, and every other row is reset to
     * the plain colour on each bind.
     */
    static class ViewHolder extends BaseViewHolder<CategoryEntity> {
        TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_product_main_category);
        }

        @Override
        public void bindViewHolder(CategoryEntity value) {
            if (value.isChoose()) {
                tv.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_main));
            } else {
                tv.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_black));
            }
            tv.setText(value.getName());
        }
    }

    static class Adapter extends BaseAdapter<CategoryEntity> {
        @Override
        public BaseViewHolder<CategoryEntity> onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_main_category, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProductCategoryActivity) parent.getContext()).scrollRlvSub(viewHolder.getAdapterPosition());
                    setChoose(viewHolder.getAdapterPosition());
                }
            });
            return viewHolder;
        }

        /**
         * Clears every flag and then sets one, so exactly one row is chosen. A position outside
         * the data throws. notifyDataSetChanged rebinds all rows so the old highlight loses its
         * colour.
         */
        public void setChoose(int position) {
            for (int i = 0; i < getDatas().size(); i++) {
                getDatas().get(i).setChoose(false);
            }
            getDatas().get(position).setChoose(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Right-pane group row. Its nested grid and adapter are built once per holder, and binding
     * only swaps the grid's data to the new group's children.
     */
    static class SubViewHolder extends BaseViewHolder<CategoryEntity> {
        RecyclerView rlv;
        TextView tvTitle;
        SubAdapterItemAdapter adapterItemAdapter;

        public SubViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_product_main_category);
            rlv = itemView.findViewById(R.id.rlv_content);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 2);
            rlv.setLayoutManager(gridLayoutManager);
            adapterItemAdapter = new SubAdapterItemAdapter();
            rlv.setAdapter(adapterItemAdapter);
        }

        @Override
        public void bindViewHolder(CategoryEntity value) {
            tvTitle.setText(value.getName());
            // Each group's grid shows only that category's own child list.
            adapterItemAdapter.setDatas(value.getChild());
        }
    }

    static class SubAdapter extends BaseAdapter<CategoryEntity> {
        @Override
        public BaseViewHolder<CategoryEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_sub_category_group, parent, false);
            return new SubViewHolder(view);
        }
    }

    static class SubAdapterItemHolder extends BaseViewHolder<CategoryEntity.ChildBean> {
        ImageView iv;
        TextView tv;

        public SubAdapterItemHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv_product_category_cover);
            tv = itemView.findViewById(R.id.tv_product_main_category);
        }

        @Override
        public void bindViewHolder(CategoryEntity.ChildBean value) {
            GlideUtil.loadImg(value.getImage(), iv);
            tv.setText(value.getName());
        }
    }

    static class SubAdapterItemAdapter extends BaseAdapter<CategoryEntity.ChildBean> {
        @Override
        public BaseViewHolder<CategoryEntity.ChildBean> onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_sub_category, parent, false);
            SubAdapterItemHolder viewHolder = new SubAdapterItemHolder(view);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the child from the nested adapter's current data at tap time, using
                    // the holder's live position.
                    CategoryEntity.ChildBean childBean = getDatas().get(viewHolder.getAdapterPosition());
                    // Passes both the parent id and the child's own id to the product list.
                    ProductListActivity.actionStart(parent.getContext(), childBean.getPid(), childBean.getId());
                }
            });
            return viewHolder;
        }
    }
}
