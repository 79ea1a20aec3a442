/*
 * Shows one product, identified by the "product_id" extra, and lets the user add it to the cart,
 * buy it at once, or contact customer service. The detail request fills the title and price, and
 * feeds the same image list to a vertical image list and a swipeable banner. The buy-now listener
 * is attached only after the detail loads, so it can package the loaded product as a one-item
 * order. Both requests treat code "401" by clearing the stored header and restarting at login. The
 * customer-service icon checks permissions before starting the chat SDK.
 */
package com.obsarel.langquan.ui.activity.store;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.GsonUtils;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CarProductEntity;
import com.obsarel.langquan.dao.bean.ProductDetailEntity;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.activity.LoginActivity;
import com.obsarel.langquan.ui.activity.store.adapter.BaseAdapter;
import com.obsarel.langquan.ui.activity.store.adapter.BaseViewHolder;
import com.m7.imkfsdk.KfStartHelper;
import com.m7.imkfsdk.utils.permission.PermissionXUtil;
import com.m7.imkfsdk.utils.permission.callback.OnRequestCallback;
import com.moor.imkf.requesturl.RequestUrl;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends Base2Activity {
    private ImageView iv;
    private ImageView iv_product_web_customer;
    private RecyclerView rlv;
    private TextView tvTitle;
    private TextView tvPrice;
    private TextView tvAddCard;
    private TextView tvGoOrder;
    private LinearLayout llCustomer;
    private Adapter adapter;
    private ViewPager vp;
    private VpAdapter vpAdapter;
    /**
     * Starts empty so the banner has no pages until the detail arrives. The response list then
     * replaces it, and the pager is told to refresh.
     */
    private List<String> bannerList = new ArrayList<>();
    /**
     * Puts the id under "product_id", the only extra this activity reads, for both the detail and
     * the add-to-cart requests.
     */
    public static void actionStart(Context context,String id){
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("product_id",id);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iv = findViewById(R.id.iv_product_web_back);
        tvTitle = findViewById(R.id.tv_title);
        tvPrice = findViewById(R.id.tv_price);
        tvAddCard = findViewById(R.id.tv_product_add_to_cart);
        tvGoOrder = findViewById(R.id.tv_product_purchase_now);
        iv_product_web_customer = findViewById(R.id.iv_product_web_customer);
        vp = findViewById(R.id.vp);
        vpAdapter = new VpAdapter();
        vp.setAdapter(vpAdapter);
        rlv = findViewById(R.id.rlv);
        llCustomer = findViewById(R.id.ll_customer);
        adapter = new Adapter();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rlv.setLayoutManager(manager);
        rlv.setAdapter(adapter);
        requestDetail();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the extra on every tap; nothing here stops repeated taps from sending
                // repeated add requests.
                requestAddProduct(getIntent().getStringExtra("product_id"));
            }
        });
        iv_product_web_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initSdk runs only from requestSuccess, so the chat starts only after both
                // permissions are granted.
                PermissionXUtil.checkPermission(ProductDetailActivity.this, new OnRequestCallback() {
                    @Override
                    public void requestSuccess() {
                        initSdk();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            }
        });
    }
    //配置并初始化客服会话
    private void initSdk(){
        KfStartHelper helper = new KfStartHelper(this);
        //设置请求域名
        RequestUrl.setRequestBasic(RequestUrl.Tencent_REQUEST);

        // These defaults stay in use when reading the user info throws. If Global.USER_INFO is
        // null, the call to getNickname fails and both defaults are kept.
        String name = "示例用户";
        String id = "test_uid";
        try {
            name = Global.USER_INFO.getNickname();
            // If the nickname succeeds but this line throws, the real name is paired with the
            // default id.
            id = "demo_"+Global.USER_INFO.getUser_id();
        }catch (Exception e){
            e.printStackTrace();
        }
        helper.initSdkChat("YOUR_ACCESS_ID", name, id);
    }

    public void requestDetail() {
        APIRetrofit.getDefault().productDetail(Global.HEADER,getIntent().getStringExtra("product_id"))
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<ProductDetailEntity>>() {
                    @Override
                    public void accept(BaseResult2<ProductDetailEntity> result) throws Exception {
                        if (result.isSuccess()) {
                            final ProductDetailEntity entity = result.getData();
                            tvTitle.setText(entity.getTitle());
                            // The price string is shown as returned, prefixed with the currency
                            // sign; it is not parsed or formatted here.
                            tvPrice.setText("￥"+entity.getSales_price());
                            // The image list and the banner share one list, so both show the same
                            // pictures in the same order.
                            adapter.setDatas(entity.getImages_text());
                            bannerList = entity.getImages_text();
                            vpAdapter.notifyDataSetChanged();
                            // Before this point, buy-now has no listener and a tap does nothing.
                            // Each successful load replaces the listener, so it captures the
                            // latest entity.
                            tvGoOrder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ProductDetailActivity.this, OrdersActivity.class);
                                    List<CarProductEntity> list = new ArrayList<>();
                                    CarProductEntity carProductEntity = new CarProductEntity();
                                    carProductEntity.setImage(entity.getImage());
                                    // The string price is parsed to a float for the cart entity,
                                    // so "19.9" becomes 19.9f.
                                    carProductEntity.setSales_price(Float.parseFloat(entity.getSales_price()));
                                    // Buy-now always orders a quantity of one.
                                    carProductEntity.setNumber(1);
                                    carProductEntity.setProduct_id(entity.getProduct_id());
                                    list.add(carProductEntity);
                                    // Serialized with Gson as a list under "data", the same
                                    // list-of-cart-items shape OrdersActivity receives from the
                                    // cart.
                                    intent.putExtra("data",GsonUtils.toJson(list));
                                    startActivity(intent);
                                }
                            });
                        } else if (result.getCode().equals("401")) {
                            Arad.preferences.putString("GLOBAL_HEADER","").flush();
                            Intent intent = new Intent(ProductDetailActivity.this,LoginActivity.class);
                            //设置重新登录的标志
                            intent.putExtra("Relogin","401");
                            startActivity(intent);
                            ActiviceCollector.finishAll();
                            finish();
                        } else {
                            ToastUtils.showShort(result.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path hides the progress indicator, then logs the error and
                        // shows a fixed toast.
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取商品详情失败");
                    }
                });
    }

    public void requestAddProduct(String product_id){
        APIRetrofit.getDefault().addProduct(Global.HEADER,product_id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<String>>() {
                    @Override
                    public void accept(BaseResult2<String> result) throws Exception {
                        if (result.isSuccess()){
                            // On success, the server's own message is the confirmation shown to
                            // the user.
                            ToastUtils.showShort(result.getMsg());
                        } else if (result.getCode().equals("401")) {
                            Arad.preferences.putString("GLOBAL_HEADER","").flush();
                            Intent intent = new Intent(ProductDetailActivity.this,LoginActivity.class);
                            //设置重新登录的标志
                            intent.putExtra("Relogin","401");
                            startActivity(intent);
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
                        ToastUtils.showShort("添加商品失败");
                    }
                });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_product_web;
    }

    static class ViewHolder extends BaseViewHolder<String> {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViewHolder(String value) {
            // The cast requires the item layout's root view to be an ImageView.
            GlideUtil.loadImg(value,(ImageView)itemView);
        }
    }

    static class Adapter extends BaseAdapter<String> {
        @Override
        public BaseViewHolder<String> onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rlv_store_iv, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * An inner, non-static class so getCount and instantiateItem can read the activity's current
     * bannerList.
     */
    private class VpAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A new full-size, centre-cropped ImageView is built for each page, and its image is
            // loaded by URL.
            ImageView imageView = new ImageView(ProductDetailActivity.this);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtil.loadImg(bannerList.get(position),imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view returned by instantiateItem for this page.
            container.removeView((ImageView) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view == object;
        }
    }
}
