/*
 * Shows products filtered by the fid and sid passed at launch in a two-column grid, loading them
 * page by page from the product-list API. initView wires the grid, its pull-to-refresh and
 * load-more listeners, and asks for page 1. Refresh goes through requestData, which replaces the
 * shown rows, and load-more goes through loadMore, which appends them; both share currentPage and
 * the adapter. A result code of "401" in either path blanks the stored header, opens LoginActivity
 * and finishes the collected activities.
 */
package com.obsarel.langquan.ui.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.ProductEntity;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.ui.activity.LoginActivity;
import com.obsarel.langquan.ui.activity.store.adapter.BaseAdapter;
import com.obsarel.langquan.ui.activity.store.adapter.BaseViewHolder;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ProductListActivity extends Base2Activity {

    ImageView ivBack;
    LRecyclerView rlv;
    Adapter adapter;
    LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Filter ids read from the launch intent in initView and sent unchanged with every page
     * request; null if the launcher left them out.
     */
    String fid;
    String sid;

    /**
     * Last page asked for, counted from 1. It is reset to 1 on first load and on refresh, and
     * raised by one before each load-more request, so the first load-more asks for page 2. A
     * failed or empty load-more leaves it at the raised value.
     */
    int currentPage = 1;

    /**
     * Stores the ids under the extra keys "fid" and "sid", which are the keys initView reads back.
     */
    public static void actionStart(Context context, String fid, String sid) {
        Intent intent = new Intent(context, ProductListActivity.class);
        intent.putExtra("fid", fid);
        intent.putExtra("sid", sid);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    public void initView() {
        fid = getIntent().getStringExtra("fid");
        sid = getIntent().getStringExtra("sid");
        rlv = (LRecyclerView) findViewById(R.id.rv_product_list);
        ivBack = (ImageView) findViewById(R.id.iv_product_list_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rlv.setLayoutManager(gridLayoutManager);
        adapter = new Adapter();
        // The product adapter is wrapped so LRecyclerView can add its own rows around the
        // products. That wrapper is what gets notified after data changes, and its leading row is
        // why the click handlers subtract one from the adapter position.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        rlv.setAdapter(lRecyclerViewAdapter);
        rlv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts from page 1 and goes through requestData, so the rows
                // are replaced rather than appended.
                currentPage = 1;
                requestData(fid, sid, currentPage);
            }
        });

        rlv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pre-increment: the page is advanced before the request, so loadMore receives the
                // new number, e.g. 2 after the first page.
                loadMore(fid, sid, ++currentPage);
            }
        });

        currentPage = 1;
        requestData(fid, sid, currentPage);

    }

    /**
     * Fetches one page with the global header and both filter ids and makes it the whole list. An
     * empty success clears the grid, a "401" code forces a fresh login, and any other failure or
     * thrown error ends the refresh indicator and shows a toast.
     */
    public Disposable requestData(String fid, String sid, int page) {
        return APIRetrofit.getDefault()
                .requestProductList(Global.HEADER, fid, sid, page)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ProductEntity>>>() {
                    @Override
                    public void accept(BaseResult2<List<ProductEntity>> result) throws Exception {
                        // Runs first on every answer, so a progress view is dismissed whichever
                        // branch follows.
                        hideProgress();
                        if (result.isSuccess()) {
                            List<ProductEntity> productEntityList = result.getData();

                            // An empty result clears the rows shown before it and ends the
                            // refresh indicator too.
                            if (isDataEmpty(productEntityList)) {
                                adapter.getDatas().clear();
                                rlv.refreshComplete(page);
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                return;
                            }

                            Logg.e("==产品列表==" + productEntityList.get(0));

                            // Adapter.setDatas keeps the received list reference instead of
                            // copying it.
                            adapter.setDatas(productEntityList);
                            // refreshComplete is given the page number; every branch calls it
                            // except the 401 one, which finishes the screen instead.
                            rlv.refreshComplete(page);
                            lRecyclerViewAdapter.notifyDataSetChanged();
                        } else {

                            // A "401" code means the stored header was rejected. The header
                            // preference is blanked, LoginActivity is opened with the Relogin
                            // extra, and the collected activities and this one are finished.
                            if (result.getCode().equals("401")) {
                                // This blanks the "GLOBAL_HEADER" preference; Global.HEADER, which
                                // every request here sends, is a separate field and is not changed
                                // in this class.
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                Intent intent = new Intent(ProductListActivity.this, LoginActivity.class);
                                intent.putExtra("Relogin", "401");
                                startActivity(intent);
                                ActiviceCollector.finishAll();
                                finish();
                            } else {

                                rlv.refreshComplete(page);
                                ToastUtils.showShort(result.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the request chain lands here: the refresh indicator is
                        // closed with the requested page and a fixed toast is shown.
                        hideProgress();
                        rlv.refreshComplete(page);
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取商品列表失败");
                    }
                });
    }

    /**
     * Appends the next page to the current data; every answer ends the load-more state through
     * refreshComplete.
     */
    public Disposable loadMore(String fid, String sid, int page) {
        return APIRetrofit.getDefault()
                .requestProductList(Global.HEADER, fid, sid, page)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ProductEntity>>>() {
                    @Override
                    public void accept(BaseResult2<List<ProductEntity>> result) throws Exception {
                        hideProgress();
                        // Unlike requestData, this runs before the result is examined, so the 401
                        // branch also releases the load-more state.
                        rlv.refreshComplete(page);
                        if (result.isSuccess()) {

                            List<ProductEntity> productEntityList = result.getData();

                            // An empty page leaves the shown rows as they are, and there is
                            // nothing to notify.
                            if (isDataEmpty(productEntityList)) {
                                return;
                            }

                            Logg.e("==产品列表==" + productEntityList.get(0));

                            // Appends through the inherited addItems; the wrapper is notified
                            // because it is the adapter the list view is bound to.
                            adapter.addItems(productEntityList);
                            lRecyclerViewAdapter.notifyDataSetChanged();

                        } else {

                            if (result.getCode().equals("401")) {
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();
                                Intent intent = new Intent(ProductListActivity.this, LoginActivity.class);
                                intent.putExtra("Relogin", "401");
                                startActivity(intent);
                                ActiviceCollector.finishAll();
                                finish();
                            } else {

                                ToastUtils.showShort(result.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        rlv.refreshComplete(page);
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取商品列表失败");
                    }
                });
    }

    /**
     * Supplies the layout to Base2Activity. The layout must contain rv_product_list and
     * iv_product_list_back, which initView looks up and uses without null checks.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_product_list;
    }


    static class Adapter extends BaseAdapter<ProductEntity> {


        @Override
        public void addItem(ProductEntity value) {
            // Null entries are dropped, so this method never stores a null in the backing list.
            if (value != null) {
                datas.add(value);
            }
        }

        @Override
        public void setDatas(List<ProductEntity> datas) {
            // Takes the caller's list without copying it, so changes made through either reference
            // show up in both.
            this.datas = datas;
        }

        @Override
        public BaseViewHolder<ProductEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
            // Listeners are attached once per created holder, not per bind, so each click reads
            // the holder's current position instead of a captured row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_sub_list, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            viewHolder.tvAddCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder position counts the wrapper's leading row, so one is subtracted:
                    // a tap at adapter position 1 adds the product at data index 0.
                    requestAddProduct(getDatas().get(viewHolder.getAdapterPosition() - 1).getProduct_id());

                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same position mapping as above and starts the detail screen from
                    // the cell's own context.
                    ProductDetailActivity.actionStart(view.getContext(), getDatas().get(viewHolder.getAdapterPosition() - 1).getProduct_id());
                }
            });
            return viewHolder;
        }

        /**
         * Posts the product id with the global header. Success and failure both just show the
         * server's message, a thrown error shows a fixed toast, and the list is not changed.
         */
        public void requestAddProduct(String productId) {
            APIRetrofit.getDefault()
                    .addProduct(Global.HEADER, productId)
                    .compose(RxUtil.subIoObMain())
                    .subscribe(new Consumer<BaseResult2<String>>() {
                        @Override
                        public void accept(BaseResult2<String> result) throws Exception {

                            if (result.isSuccess()) {
                                ToastUtils.showShort(result.getMsg());
                            } else {

                                ToastUtils.showShort(result.getMsg());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            ToastUtils.showShort("添加商品失败");
                        }
                    });
        }

    }


    /**
     * Looks up the four cell views once per inflated cell; the item layout must define all four
     * ids.
     */
    static class ViewHolder extends BaseViewHolder<ProductEntity> {

        ImageView iv;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvAddCar;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv_product_list_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_product_list_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_product_list_price);
            tvAddCar = itemView.findViewById(R.id.tv_product_purchase_now);
        }

        @Override
        public void bindViewHolder(ProductEntity value) {
            // Title and price are shown exactly as returned, with no formatting here. The add
            // button needs no binding because its listener looks up the row on click.
            GlideUtil.loadImg(value.getImage(), iv);
            tvTitle.setText(value.getTitle());
            tvPrice.setText(value.getSales_price());
        }
    }
}
