/*
 * Runs a store home tab with a banner pager that turns every five seconds, a two-column product
 * grid that loads page by page with pull-to-refresh and load-more, a search box that refills the
 * grid, and buttons to the category, cart and guide screens. onCreateView wires the views, starts
 * the banner request and an auto refresh. onRefresh resets the page and lists, then onLoadMore
 * calls requestHome, whose success advances mPage. The banner pager, the handler tick and the
 * page-change listener share bannerList and currIndex. Home and search answers with code "401"
 * clear the saved header, open LoginActivity and call ActiviceCollector.finishAll.
 */
package com.obsarel.langquan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.Banner;
import com.obsarel.langquan.dao.bean.ProductEntity;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.dao.http.APIRetrofit2;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.activity.GuidActivity;
import com.obsarel.langquan.ui.activity.LoginActivity;
import com.obsarel.langquan.ui.activity.WebViewActivity;
import com.obsarel.langquan.ui.activity.store.ProductCategoryActivity;
import com.obsarel.langquan.ui.activity.store.ProductDetailActivity;
import com.obsarel.langquan.ui.activity.store.ShoppingCarActivity;
import com.obsarel.langquan.ui.activity.store.adapter.BaseAdapter;
import com.obsarel.langquan.ui.activity.store.adapter.BaseViewHolder;
import com.obsarel.langquan.ui.adapter.ProListAdapter;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.util.HandlerUtil;
import com.ruitu.arad.util.StringUtils;
import com.ruitu.arad.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class Home3Fragment extends BaseFragment implements HandlerUtil.OnReceiveMessageListener, OnRefreshListener, OnLoadMoreListener {
    private ImageView iv_shopping_market_category, iv_shopping_car,iv_back_vv;
    private RecyclerView rlv;
    private SearchView searchView;
    private Adapter mAdapter;
    private ProListAdapter proListAdapter;
    private ViewPager vp;
    /**
     * Drives the banner auto-scroll tick. It is created in onCreate, so it exists before
     * onCreateView starts the banner request that queues the first tick.
     */
    private HandlerUtil.HandlerHolder handler;
    /**
     * The banner request swaps this reference wholesale, and VpAdapter and handlerMessage read it
     * through the field, so both see the new list once it is swapped.
     */
    private List<Banner> bannerList= new ArrayList<>();//多个
    private VpAdapter adapter;
    /**
     * Index of the banner page on screen. The auto-scroll tick and onPageSelected both write it,
     * so a tick always continues from the page the user last swiped to.
     */
    private int currIndex=0;
    /**
     * Next home page to request. onRefresh sets it to 1 and each successful home answer adds one.
     */
    private int mPage = 1;
    private int mPageSize = 20;
    /**
     * Backing list given to ProListAdapter, the adapter the grid ends up showing.
     */
    private List<Object> mAllProList = new ArrayList<>();
    /**
     * Holds only the latest home page: requestHome clears it and refills it on each success.
     */
    private List<ProductEntity> productEntityList = new ArrayList<>();
    private SmartRefreshLayout vRefresh;
    /**
     * Kept so that onRefresh and onDestroyView can dispose requests still in flight.
     */
    private Disposable bannerRequest, homeRequest, searchRequest;

    /**
     * Returns a new fragment with an empty argument Bundle on every call, so each MainActivity
     * holds its own tab.
     */
    public static Home3Fragment newInstance() {
        Home3Fragment fragment = new Home3Fragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new HandlerUtil.HandlerHolder(this);
    }

    /**
     * Loads the banner list for type 3. On success the list reference is replaced, not refilled,
     * so VpAdapter reads the new list on the next notify. The first auto-scroll tick is queued
     * here. A failed answer keeps the current list.
     */
    private Disposable reqBannerList() {
        return APIRetrofit2.getDefault().reqBannerList(Global.HEADER,3)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Banner>>>() {
            @Override
            public void accept(BaseResult2<List<Banner>> listBaseResult2) throws Exception {
                hideProgress();
                if (listBaseResult2.isSuccess()) {
                    bannerList = listBaseResult2.getData();
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(21031052, 5000);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideProgress();
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void handlerMessage(Message msg) {
        if (msg.what == 21031052) {
            // Clearing pending ticks first keeps at most one tick queued, even if the banner
            // request also queued one.
            handler.removeMessages(21031052);
            try {
                // Wraps past the end: with 3 banners, index 2 becomes 3, which is not below 3, so
                // it resets to 0. With no banners it stays at 0.
                currIndex++;
                if (currIndex >= bannerList.size()) {
                    currIndex = 0;
                }
                vp.setCurrentItem(currIndex, true);
                // The next tick is queued only inside the try, so an exception before this line
                // ends the auto-scroll chain.
                handler.sendEmptyMessageDelayed(21031052, 5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_shoping_market, container, false);
        iv_shopping_market_category = (ImageView) view.findViewById(R.id.iv_shopping_market_category);
        iv_shopping_car = (ImageView) view.findViewById(R.id.iv_shopping_market_cart);
        rlv = (RecyclerView) view.findViewById(R.id.rv_shopping_market_list);
        searchView = (SearchView) view.findViewById(R.id.sv_shopping_market);
        vp = (ViewPager) view.findViewById(R.id.vp);
        iv_back_vv = (ImageView) view.findViewById(R.id.iv_back_vv);
        vRefresh = view.findViewById(R.id.pro_list_refresh);
        adapter = new VpAdapter();
        vp.setAdapter(adapter);
        bannerRequest = reqBannerList();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // The search adapter is set first and then replaced by proListAdapter a few lines below,
        // so the grid shows proListAdapter, search results included.
        mAdapter = new Adapter();
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        rlv.setLayoutManager(manager);
        rlv.setAdapter(mAdapter);

        proListAdapter = new ProListAdapter(getActivity(),mAllProList);
        GridLayoutManager manager1 = new GridLayoutManager(getActivity(), 2);
        rlv.setLayoutManager(manager1);
        rlv.setAdapter(proListAdapter);

        // Needs vp to be set, because it adds the page-change listener to it.
        setListeners();

        vRefresh.setOnRefreshListener(this);
        // Load-more calls onLoadMore, which asks for page mPage as it stands after the last
        // successful answer.
        vRefresh.setOnLoadMoreListener(this);

        // autoRefresh triggers onRefresh, and onResume calls onRefresh as well, so a fresh view
        // can issue more than one first-page request; each refresh drops the one before it.
        vRefresh.autoRefresh();


        return view;

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestHome();

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Cancels an unfinished page request so that its answer cannot land after the lists are
        // reset.
        if (homeRequest != null) homeRequest.dispose();
        productEntityList.clear();
        proListAdapter.clear();

        // Re-enables load-more, since an empty or failed page may have turned it off.
        vRefresh.setEnableLoadMore(true);
        // Example: after pages 1 and 2 loaded, mPage is 3; a refresh resets it to 1 and asks for
        // page 1 again.
        mPage=1;
        onLoadMore(refreshLayout);
    }

    public void onResume() {
        super.onResume();
        // Every return to this tab reloads the grid from page 1.
        onRefresh(vRefresh);
    }

    private void setListeners() {
        setOnClickListener(iv_shopping_market_category, iv_shopping_car,iv_back_vv);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the auto-scroll index in step with manual swipes. If the user swipes to
                // page 2 of 4, the next tick shows page 3.
                currIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs; since a view matches at most one field, one click starts
        // one screen.
        if (v == iv_shopping_market_category) {
            startActivity(ProductCategoryActivity.class);
        }
        if (v == iv_shopping_car) {
            startActivity(ShoppingCarActivity.class);
        }
        if (v == iv_back_vv){
            // The back image opens GuidActivity and finishes the hosting activity, so this tab is
            // left for good.
            startActivity(GuidActivity.class);
            getActivity().finish();
        }
    }

    public void requestHome() {
        // The success and error handlers both call hideProgress.
        showProgress();
        homeRequest = APIRetrofit.getDefault().requestStoreHome(Global.HEADER, mPage, 1000).compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ProductEntity>>>() {
                    @Override
                    public void accept(BaseResult2<List<ProductEntity>> result2) throws Exception {
                        hideProgress();
                        // Both finish calls run, so the spinner stops whether a refresh or a
                        // load-more started the request.
                        vRefresh.finishRefresh();
                        vRefresh.finishLoadMore();
                        if (result2.isSuccess()) {
                            List<ProductEntity> data = result2.getData();
                            // The page only advances on success. Example: page 1 succeeds, so
                            // mPage is 2 and the next load-more asks for page 2. On failure mPage
                            // stays put and a retry asks for the same page.
                            mPage++;

                            productEntityList.clear();
                            productEntityList.addAll(data);

                            if (!isDataEmpty(data)) {
                                // Passes only the page just received to proListAdapter.addData;
                                // onRefresh empties the adapter before page 1 is loaded.
                                proListAdapter.addData(productEntityList);
                            }

                            proListAdapter.notifyDataSetChanged();

                        }else if (result2.getCode().equals("401")) {
                            // Clears the saved header before opening LoginActivity with the
                            // "Relogin" extra, so that a new login starts from an empty header.
                            Arad.preferences.putString("GLOBAL_HEADER", "").flush();//长期保存
                            Intent intent = new Intent(getActivity(),
                                    LoginActivity.class);
                            intent.putExtra("Relogin", "401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            getActivity().finish();
                        }  else {
                            ToastUtils.showShort(result2.getMsg());
                            // Any other failure code turns load-more off until the next refresh.
                            vRefresh.setEnableLoadMore(false);
                        }
                        if (isDataEmpty(productEntityList)) {
                            // A success that returns no products (or any failure, which leaves the
                            // list cleared or unchanged) turns off load-more; this is how paging
                            // ends.
                            vRefresh.setEnableLoadMore(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        hideProgress();
                        vRefresh.finishRefresh();
                        vRefresh.finishLoadMore();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取商品列表失败");

                    }
                });
    }

    /**
     * Binds one product cell for Adapter: cover image, title and sale price.
     */
    static class ViewHolder extends BaseViewHolder<ProductEntity> {
        ImageView iv;
        TextView tvTitle, tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv_shopping_market_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
        }

        @Override
        public void bindViewHolder(ProductEntity value) {
            GlideUtil.loadImg(value.getImage(), iv);
            tvTitle.setText(value.getTitle());
            // The price text is the sales_price value with a currency sign in front.
            tvPrice.setText("￥" + value.getSales_price());
        }
    }

    public void search(String search) {
        // An empty query falls back to requestHome at the current mPage and does not clear the
        // grid.
        if (StringUtils.isEmpty(search)) {
            requestHome();
        } else {
            searchRequest = APIRetrofit.getDefault().searchProduct(Global.HEADER, search).compose(RxUtil.subIoObMain())
                    .subscribe(new Consumer<BaseResult2<List<ProductEntity>>>() {
                        @Override
                        public void accept(BaseResult2<List<ProductEntity>> result2) throws Exception {
                            // Unlike requestHome, this request never calls showProgress or
                            // finishes the refresh layout.
                            hideProgress();
                            if (result2.isSuccess()) {
                                List<ProductEntity> data = result2.getData();
                                // A search answer replaces the list; an empty one leaves it empty.
                                proListAdapter.clear();
                                if (!isDataEmpty(data)) {
                                    proListAdapter.addData(data);
                                }
                            }else if (result2.getCode().equals("401")) {
                                Arad.preferences.putString("GLOBAL_HEADER", "").flush();//长期保存
                                Intent intent = new Intent(getActivity(),
                                        LoginActivity.class);
                                intent.putExtra("Relogin", "401");
                                startActivity(intent);
                                ActiviceCollector.finishAll();
                                getActivity().finish();
                            }  else {
                                ToastUtils.showShort(result2.getMsg());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                            hideProgress();
                            throwable.printStackTrace();
                            ToastUtils.showShort("搜索商品失败");

                        }
                    });
        }
    }

    /**
     * Grid adapter that sets cell margins from the view type and opens product details on tap.
     */
    static class Adapter extends BaseAdapter<ProductEntity> {

        @Override
        public BaseViewHolder<ProductEntity> onCreateViewHolder(final ViewGroup parent, int viewType) {
            ViewHolder viewHolder;
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // The view type is the position, so parity picks the grid column. For position 0 (left
            // column) the margins are left 30 and right 8; for position 1 (right column) they are
            // left 8 and right 30. These ints go into LayoutParams, so they are pixels.
            if (viewType % 2 == 0) {
                layoutParams.leftMargin = 30;
                layoutParams.rightMargin = 8;
            } else if (viewType % 2 == 1) {
                layoutParams.leftMargin = 8;
                layoutParams.rightMargin = 30;
            }
            layoutParams.topMargin = 10;
            view.setLayoutParams(layoutParams);
            viewHolder = new ViewHolder(view);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when tapped rather than when bound, so the tap uses the
                    // product now in that slot.
                    ProductDetailActivity.actionStart(parent.getContext(), getDatas().get(viewHolder.getAdapterPosition()).getProduct_id());
                }
            });
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each row its own view type, which onCreateViewHolder
            // uses for column parity.
            return position;
        }
    }

    /**
     * Pager adapter that makes one full-size, center-cropped ImageView for each banner in
     * bannerList.
     */
    private class VpAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // match.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView view = new ImageView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtil.loadImg(bannerList.get(position).getAd_image(), view);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads bannerList at tap time; a banner with an empty ad_url does nothing
                    // when tapped, and any other opens WebViewActivity with that URL.
                    if (!TextUtils.isEmpty(bannerList.get(position).getAd_url())) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("ad_url",bannerList.get(position).getAd_url());
                        startActivity(intent);
                    }
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the ImageView added in instantiateItem, so the cast and removal undo that
            // add.
            container.removeView((ImageView) object);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing all three requests stops their callbacks from touching views or the activity
        // after the view is gone.
        if (bannerRequest != null) bannerRequest.dispose();
        if (homeRequest != null) homeRequest.dispose();
        if (searchRequest != null) searchRequest.dispose();
    }
}
