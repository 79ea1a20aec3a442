/*
 * Shows the shopping cart screen: a vertical list of cart lines with selection marks, quantity
 * buttons and a running total, plus a two-column grid of recommended products. Both lists are
 * fetched through Retrofit with RxJava when the screen opens; each change to a selection, a
 * quantity or the cart's contents is sent to the server, and select-all changes or additions then
 * reload the whole cart. The cart adapter keeps each line's choose flag (1 selected, 0 not) and
 * number on the entities themselves, recomputes the selected subtotal after each change and pushes
 * it to the activity through updateData, which takes a flat 5 off above 10. Edit mode swaps the
 * pay button for a delete button, and both delete and checkout act only on lines whose choose flag
 * is 1.
 */
package com.obsarel.langquan.ui.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.Base2Activity;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CarProductEntity;
import com.obsarel.langquan.dao.bean.ProductEntity;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.support.util.Logg;
import com.obsarel.langquan.ui.activity.LoginActivity;
import com.obsarel.langquan.ui.activity.store.adapter.BaseAdapter;
import com.obsarel.langquan.ui.activity.store.adapter.BaseViewHolder;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;
import com.ruitu.arad.util.UIUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShoppingCarActivity extends Base2Activity {
  private LinearLayout llCheckAll;
  private ImageView ivCheckAll;
  private ImageView ivNoCheckAll;
  private TextView tvEdit;
  private TextView tvEditOk;
  private TextView tvDelete;
  private TextView tvDetail;
  private LinearLayout llDetail;
  private TextView tvOrders;
  private ImageView ivBack;
  /**
   * Cart lines; its adapter is mAdapter, laid out as a single vertical list.
   */
  private RecyclerView rlv;
  /**
   * Recommended products, shown two per row by mProductAdapter.
   */
  private RecyclerView rlvProduct;
  private TextView tvAllPrice;

  /**
   * Holds the cart entities whose choose and number fields are the source for the totals, the
   * delete count and the checkout payload.
   */
  private Adapter mAdapter;
  private ProductAdapter mProductAdapter;


  @Override protected int getLayoutRes() {
    return R.layout.activity_store_shopcar;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // initView runs only after super.onCreate, so every view lookup happens once the base class
    // setup has finished.
    super.onCreate(savedInstanceState);
    initView();
  }

  private RelativeLayout rlRecommended;

  public void initView(){
    rlv = findViewById(R.id.rlv_car_product);
    rlvProduct = findViewById(R.id.rlv_product);
    rlRecommended = findViewById(R.id.rl_recommended);
    tvAllPrice = findViewById(R.id.tv_all_price);
    llCheckAll = findViewById(R.id.ll_check_all);
    ivCheckAll = findViewById(R.id.iv_check);
    ivNoCheckAll = findViewById(R.id.iv_no_check);
    tvEdit = findViewById(R.id.tv_edit);
    tvEditOk = findViewById(R.id.tv_edit_ok);
    ivBack = findViewById(R.id.iv_back);
    tvDelete = findViewById(R.id.tv_delete);
    tvOrders = findViewById(R.id.tv_pay);
    tvDetail = findViewById(R.id.tv_detail);
    llDetail = findViewById(R.id.ll_detail);

    mAdapter = new Adapter(this);
    mProductAdapter = new ProductAdapter(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    rlv.setLayoutManager(layoutManager);
    GridLayoutManager layoutManager1 = new GridLayoutManager(this,2);
    rlvProduct.setLayoutManager(layoutManager1);
    rlv.setAdapter(mAdapter);
    //关闭viewType为0的条目复用
    rlv.getRecycledViewPool().setMaxRecycledViews(0,0);
    rlvProduct.setAdapter(mProductAdapter);

    // Both requests start at once and their replies can arrive in either order; each reply handler
    // calls hideProgress on its own.
    requestCarProducts();
    requestRecommendedProducts();

    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    llDetail.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showDetail();
      }
    });

    //编辑
    tvEdit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        tvEdit.setVisibility(View.INVISIBLE);
        tvEditOk.setVisibility(View.VISIBLE);
        tvOrders.setVisibility(View.INVISIBLE);
        tvDelete.setVisibility(View.VISIBLE);
        tvDelete.setText("删除(" + getDeleteCount() + ")");
      }
    });

    //编辑完成
    tvEditOk.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        tvEdit.setVisibility(View.VISIBLE);
        tvEditOk.setVisibility(View.INVISIBLE);
        tvOrders.setVisibility(View.VISIBLE);
        tvDelete.setVisibility(View.INVISIBLE);
      }
    });

    //删除
    tvDelete.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Collects the cart ids of the selected lines as a comma-joined string with a trailing
        // comma, e.g. ids 7 and 9 give "7,9,"; no selection leaves it empty and only a toast is
        // shown.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mAdapter.getDatas().size(); i++) {
          if (mAdapter.getDatas().get(i).getChoose() == 1) {
            sb.append(mAdapter.getDatas().get(i).getCart_id()).append(",");
          }
        }
        if(sb.toString().equals("")) {
          ToastUtils.showShort("请选择商品");
          return;
        }
        // The id string reaches the confirmation dialog as its "id" argument; the deletion itself
        // is left to that dialog.
        DeleteEnsureDialog deleteEnsureDialog = new DeleteEnsureDialog();
        Bundle bundle = new Bundle();
        bundle.putString("id",sb.toString());
        deleteEnsureDialog.setArguments(bundle);
        deleteEnsureDialog.show(getSupportFragmentManager(),"");
      }
    });
    //提交订单
    tvOrders.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
       requestOrder();
      }
    });
  }

  /**
   * Counts the lines whose choose flag is 1; an empty cart gives 0.
   */
  public int getDeleteCount(){
    int temp = 0;
    for (int i = 0; i < mAdapter.getDatas().size(); i++) {
      if (mAdapter.getDatas().get(i).getChoose() == 1) {
        temp++;
      }
    }
    return temp;
  }

  /**
   * The select-all control has two images and this shows exactly one of them: the checked one when
   * isCheck is true, otherwise the unchecked one.
   */
  public void setCheckViewStatus(boolean isCheck) {
    if (isCheck) {
      ivNoCheckAll.setVisibility(View.GONE);
      ivCheckAll.setVisibility(View.VISIBLE);
    } else {
      ivNoCheckAll.setVisibility(View.VISIBLE);
      ivCheckAll.setVisibility(View.GONE);
    }
  }


  /**
   * Builds a one-off popup with the selected subtotal and the amount due, using the same rule as
   * updateData: a total of 12 shows the discount row and 7, while 8 hides the row and shows 8.
   * Passing true makes the popup focusable, it closes on an outside touch and it sits at the
   * bottom of the window, raised by 50dp.
   */
  public void showDetail() {
    View contentView = View.inflate(this,R.layout.pop_store_detail,null);
    TextView tvAllPriceLl = contentView.findViewById(R.id.tv_all_price_ll);
    TextView tvTotalPriceActually = contentView.findViewById(R.id.tv_total_price_actually);
    RelativeLayout rlDiscount = contentView.findViewById(R.id.rl_discount);
    tvAllPriceLl.setText("￥" + mAdapter.getTotalPrice());
    if (mAdapter.getTotalPrice() > 10){
      rlDiscount.setVisibility(View.VISIBLE);
      tvTotalPriceActually.setText("合计  ￥" + (mAdapter.getTotalPrice() - 5));
    }else {
      rlDiscount.setVisibility(View.INVISIBLE);
      tvTotalPriceActually.setText("合计  ￥" + mAdapter.getTotalPrice());
    }
    PopupWindow popupWindow = new PopupWindow(contentView,
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, UIUtils.convertDpToPixel(this,50));
  }

  /**
   * Gathers the selected entities, serializes them to JSON with GsonUtils and hands the string to
   * OrdersActivity as the "data" extra; with nothing selected it stops after a toast.
   */
  public void requestOrder() {
    List<CarProductEntity> temp = new ArrayList<>();
    for (int i = 0; i < mAdapter.getDatas().size(); i++) {
      if(mAdapter.getDatas().get(i).getChoose() == 1) {
        temp.add(mAdapter.getDatas().get(i));
      }
    }
    if (temp.size() == 0) {
      ToastUtils.showShort("没有选中商品");
      return;
    }
    Intent intent = new Intent(this,OrdersActivity.class);
    String data = GsonUtils.toJson(temp);
    intent.putExtra("data",data);
    startActivity(intent);
  }


  /**
   * Loads the cart and rebuilds the rows, the totals and the select-all state from the reply. It
   * is also the refresh path after select-all changes and after a product is added from the
   * recommended grid.
   */
  public Disposable requestCarProducts() {
    return APIRetrofit.getDefault()
        .requestCarProducts(Global.HEADER)
        .compose(RxUtil.subIoObMain())
        .subscribe(new Consumer<BaseResult2<List<CarProductEntity>>>() {
          @Override public void accept(final BaseResult2<List<CarProductEntity>> result2) throws Exception {
            hideProgress();
            if (result2.isSuccess()) {
              final List<CarProductEntity> products = result2.getData();
              // On a null or empty list (every line deleted) the rows and the totals are cleared.
              if (!isDataEmpty(products)) {
                Logg.e("==购物车列表==" + products.get(0));
                mAdapter.setDatas(products);
                mAdapter.updatePrice();
                if (mAdapter.isCheckAll()){
                  setCheckViewStatus(true);
                }else {
                  setCheckViewStatus(false);
                }
                // The listener is set again on every successful load, so it always closes over the
                // newest product list; when the cart comes back empty the previous listener is
                // left in place.
                llCheckAll.setOnClickListener(new View.OnClickListener() {
                  @Override public void onClick(View view) {
                    boolean isCheckAll = true;
                    for (int i = 0; i < products.size(); i++) {
                      if (products.get(i).getChoose() == 0) {
                        isCheckAll = false;
                        break;
                      }
                    }
                    // If every line is already selected, all cart ids go in the second (unselect)
                    // argument; otherwise all go in the first (select) argument. Either way the
                    // ids are comma-joined with a trailing comma.
                    if (isCheckAll) {
                      StringBuilder sb = new StringBuilder();
                      for (int i = 0; i < mAdapter.getDatas().size();i++){
                        sb.append(mAdapter.getDatas().get(i).getCart_id()).append(",");
                      }
                      alterProductStatus("",sb.toString(),false);
                    } else {
                      StringBuilder sb = new StringBuilder();
                      for (int i = 0; i < mAdapter.getDatas().size();i++){
                        sb.append(mAdapter.getDatas().get(i).getCart_id()).append(",");
                      }
                      alterProductStatus(sb.toString(),"",true);
                    }
                  }
                });
              } else {
                mAdapter.setDatas(new ArrayList<CarProductEntity>());
                mAdapter.updatePrice();
              }
            } else if (result2.getCode().equals("401")) {
              Arad.preferences.putString("GLOBAL_HEADER", "").flush();
              Intent intent = new Intent(ShoppingCarActivity.this, LoginActivity.class);
              intent.putExtra("Relogin", "401");
              startActivity(intent);
              ActiviceCollector.finishAll();
              finish();
            } else {
              ToastUtils.showShort(result2.getMsg());
            }
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            hideProgress();
            throwable.printStackTrace();
            ToastUtils.showShort("获取购物车失败");
          }
        });
  }

  /**
   * Sends the ids to select in alterStatus and the ids to unselect in nochoose, one of them left
   * empty by each caller here. Only after the server accepts does it set the select-all image to
   * isChecked and reload the cart, so line selections shown on screen come from the server's
   * answer.
   */
  public void alterProductStatus(String alterStatus,String nochoose,final boolean isChecked) {
    APIRetrofit.getDefault()
        .alterProductStatus(Global.HEADER, alterStatus,nochoose)
        .compose(RxUtil.subIoObMain())
        .subscribe(new Consumer<BaseResult2<String>>() {
          @Override public void accept(final BaseResult2<String> result2) throws Exception {
            if (result2.isSuccess()) {
              if (isChecked) {
                setCheckViewStatus(true);
              } else {
                setCheckViewStatus(false);
              }
              requestCarProducts();
            } else {
              ToastUtils.showShort(result2.getMsg());
            }
            Logg.i("reqUserInfo.result2.getMsg()" + result2.getMsg());
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            throwable.printStackTrace();
            ToastUtils.showShort("修改状态失败");
          }
        });
  }

  /**
   * Fills the recommended grid; the section is made visible only when the list comes back
   * non-empty, and a failed or empty reply leaves its visibility unchanged.
   */
  public Disposable requestRecommendedProducts() {
    return APIRetrofit.getDefault()
        .requestRecommenedProductList(Global.HEADER)
        .compose(RxUtil.subIoObMain())
        .subscribe(new Consumer<BaseResult2<List<ProductEntity>>>() {
          @Override public void accept(final BaseResult2<List<ProductEntity>> result2) throws Exception {
            hideProgress();
            if (result2.isSuccess()) {
              final List<ProductEntity> products = result2.getData();
              if (!isDataEmpty(products)) {
                rlRecommended.setVisibility(View.VISIBLE);
                Logg.e("==推荐列表==" + products.get(0));
                mProductAdapter.setDatas(products);
              }
            } else {
              ToastUtils.showShort(result2.getMsg());
            }
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            hideProgress();
            throwable.printStackTrace();
            ToastUtils.showShort("获取推荐列表");
          }
        });
  }


  /**
   * Cart list adapter. It keeps a reference to the activity so it can push totals and the
   * select-all state back to it.
   */
  static class Adapter extends BaseAdapter<CarProductEntity> {
    ShoppingCarActivity activity;
    public Adapter(ShoppingCarActivity activity) {
      this.activity = activity;
    }

    @Override
    public BaseViewHolder<CarProductEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rlv_store_shoppingcar, parent, false);
      final ViewHolder viewHolder = new ViewHolder(view);
      viewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The current count is read from the row's text, not the entity, and the new value sent
          // to the server is that count plus one.
          final CarProductEntity product = getDatas().get(viewHolder.getAdapterPosition());
          int number = Integer.parseInt(viewHolder.tvNum.getText().toString());
          APIRetrofit.getDefault()
              .alterProductNum(Global.HEADER, product.getCart_id() + "", number + 1)
              .compose(RxUtil.subIoObMain())
              .subscribe(new Consumer<BaseResult2<String>>() {
                @Override public void accept(final BaseResult2<String> result2) throws Exception {
                  if (result2.isSuccess()) {
                    // The server's returned string becomes the new count for both the row text and
                    // the entity, and the total is then recomputed from the entities.
                    viewHolder.tvNum.setText(result2.getData());
                    product.setNumber(Integer.parseInt(result2.getData()));
                    updatePrice();
                  } else {
                    ToastUtils.showShort(result2.getMsg());
                  }
                  Logg.i("reqUserInfo.result2.getMsg()" + result2.getMsg());
                }
              }, new Consumer<Throwable>() {
                @Override public void accept(Throwable throwable) throws Exception {
                  throwable.printStackTrace();
                  ToastUtils.showShort("修改数量失败");
                }
              });
        }
      });

      viewHolder.tvSubtract.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          final CarProductEntity product = getDatas().get(viewHolder.getAdapterPosition());
          int number = Integer.parseInt(viewHolder.tvNum.getText().toString());
          // A count of 1 returns at once, so this button never takes a line below 1 and sends no
          // request in that case.
          if (number == 1) {
            return;
          }
          APIRetrofit.getDefault()
              .alterProductNum(Global.HEADER, product.getCart_id() + "", number - 1)
              .compose(RxUtil.subIoObMain())
              .subscribe(new Consumer<BaseResult2<String>>() {
                @Override public void accept(final BaseResult2<String> result2) throws Exception {
                  if (result2.isSuccess()) {
                    viewHolder.tvNum.setText(result2.getData());
                    product.setNumber(Integer.parseInt(result2.getData()));
                    updatePrice();
                  } else {
                    ToastUtils.showShort(result2.getMsg());
                  }
                  Logg.i("reqUserInfo.result2.getMsg()" + result2.getMsg());
                }
              }, new Consumer<Throwable>() {
                @Override public void accept(Throwable throwable) throws Exception {
                  throwable.printStackTrace();
                  ToastUtils.showShort("修改数量失败");
                }
              });
        }
      });

      // Unselecting is applied locally first: the row's images swap, the select-all image is
      // cleared, choose becomes 0 and the total is recomputed, all before the server call. A
      // failed reply only shows a toast, and the local change stays as it is.
      viewHolder.ivCheck.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          viewHolder.ivCheck.setVisibility(View.INVISIBLE);
          viewHolder.ivNoCheck.setVisibility(View.VISIBLE);
          activity.setCheckViewStatus(false);
          CarProductEntity product = getDatas().get(viewHolder.getAdapterPosition());
          product.setChoose(0);
          updatePrice();
          APIRetrofit.getDefault()
              .alterProductStatus(Global.HEADER, "",product.getCart_id() + "")
              .compose(RxUtil.subIoObMain())
              .subscribe(new Consumer<BaseResult2<String>>() {
                @Override public void accept(final BaseResult2<String> result2) throws Exception {
                  if (!result2.isSuccess()) {
                    ToastUtils.showShort(result2.getMsg());
                  }
                  Logg.i("reqUserInfo.result2.getMsg()" + result2.getMsg());
                }
              }, new Consumer<Throwable>() {
                @Override public void accept(Throwable throwable) throws Exception {
                  throwable.printStackTrace();
                  ToastUtils.showShort("修改状态失败");
                }
              });
        }
      });
      // Selecting marks choose as 1 and recomputes the total before the request, and the
      // select-all check below runs right away without waiting for the reply.
      viewHolder.ivNoCheck.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          viewHolder.ivNoCheck.setVisibility(View.INVISIBLE);
          viewHolder.ivCheck.setVisibility(View.VISIBLE);
          final CarProductEntity product = getDatas().get(viewHolder.getAdapterPosition());
          product.setChoose(1);
          updatePrice();
          APIRetrofit.getDefault()
              .alterProductStatus(Global.HEADER, product.getCart_id() + "","")
              .compose(RxUtil.subIoObMain())
              .subscribe(new Consumer<BaseResult2<String>>() {
                @Override public void accept(final BaseResult2<String> result2) throws Exception {
                  if (!result2.isSuccess()) {
                    ToastUtils.showShort(result2.getMsg());
                  }
                  Logg.i("reqUserInfo.result2.getMsg()" + result2.getMsg());
                }
              }, new Consumer<Throwable>() {
                @Override public void accept(Throwable throwable) throws Exception {
                  throwable.printStackTrace();
                  ToastUtils.showShort("修改状态失败");
                }
              });

          //判断是不是选中了所有的数据
          if (isCheckAll()) {
              activity.setCheckViewStatus(true);
          }
        }
      });
      return viewHolder;
    }

    /**
     * Sums number times sales price over the selected lines and hands the sum to updateData. For
     * example, 2 at 3.50 plus 1 at 4.00 gives 11.00, which updateData shows as 6.00 after the 5
     * off.
     */
    public void updatePrice() {
      float price = 0.0f;
      for (int i = 0; i < getDatas().size(); i++) {
        if (getDatas().get(i).getChoose() == 1) {
          price += (getDatas().get(i).getNumber() * getDatas().get(i).getSales_price());
        }
      }
      activity.updateData(price);
    }

    /**
     * Computes the same selected subtotal as updatePrice but returns it instead of updating the
     * bottom bar; the detail popup uses it.
     */
    public float getTotalPrice(){
      float price = 0.0f;
      for (int i = 0; i < getDatas().size(); i++) {
        if (getDatas().get(i).getChoose() == 1) {
          price += (getDatas().get(i).getNumber() * getDatas().get(i).getSales_price());
        }
      }
      return price;
    }

    /**
     * Returns false at the first line whose choose is 0. An empty list gives true.
     */
    public boolean isCheckAll() {
      for (int i = 0; i < getDatas().size(); i++) {
        if (getDatas().get(i).getChoose() == 0) {
          return false;
        }
      }
      return true;
    }

  }

  /**
   * Row views for one cart line, looked up once when the holder is created.
   */
  static class ViewHolder extends BaseViewHolder<CarProductEntity> {
    ImageView iv;
    ImageView ivCheck;
    TextView tvTitle;
    TextView tvPrice;
    TextView tvAdd;
    TextView tvSubtract;
    TextView tvNum;
    ImageView ivNoCheck;

    public ViewHolder(View itemView) {
      super(itemView);
      iv = itemView.findViewById(R.id.iv_img);
      ivCheck = itemView.findViewById(R.id.iv_check);
      tvTitle = itemView.findViewById(R.id.tv_title);
      tvPrice = itemView.findViewById(R.id.tv_price);
      tvAdd = itemView.findViewById(R.id.tv_add);
      tvSubtract = itemView.findViewById(R.id.tv_subtract);
      tvNum = itemView.findViewById(R.id.tv_num);
      ivNoCheck = itemView.findViewById(R.id.iv_no_check);
    }

    @Override
    public void bindViewHolder(CarProductEntity product) {
      GlideUtil.loadImg(product.getImage(), iv);
      tvTitle.setText(product.getTitle());
      // The sales price is shown with two decimals under the CHINA locale, e.g. 3.5 appears as
      // ￥3.50.
      tvPrice.setText(String.format(Locale.CHINA,"￥%.2f",product.getSales_price()));
      tvNum.setText(product.getNumber() + "");
      // Exactly one of the two check images is shown, matching the choose flag. Any value other
      // than 1 counts as unselected.
      if (product.getChoose() == 1) {
        ivCheck.setVisibility(View.VISIBLE);
        ivNoCheck.setVisibility(View.INVISIBLE);
      } else {
        ivCheck.setVisibility(View.INVISIBLE);
        ivNoCheck.setVisibility(View.VISIBLE);
      }
    }
  }


  /**
   * Refreshes the bottom bar from a selected subtotal. Above 10, 5 is subtracted and the saving is
   * shown as 5, so 12 shows 7.00, while exactly 10 shows 10.00 with a saving of 0. The delete
   * label is refreshed too, so its count stays current while edit mode is open.
   */
  public void updateData(float price) {
    if (price > 10){
      tvAllPrice.setText(String.format("合计：￥%.2f" , (price - 5)));
      tvDetail.setText("共节省￥5   明细");
    }else {
      tvAllPrice.setText(String.format("合计：￥%.2f" , price));
      tvDetail.setText("共节省￥0   明细");
    }

    tvDelete.setText("删除(" + getDeleteCount() + ")");
  }

  /**
   * Grid adapter for recommended products; it holds the activity so that an addition can reload
   * the cart and a tap can open the detail screen from it.
   */
  static class ProductAdapter extends BaseAdapter<ProductEntity> {
    ShoppingCarActivity mShoppingCarActivity;
    public ProductAdapter(ShoppingCarActivity activity) {
      mShoppingCarActivity = activity;
    }

    @Override
    public BaseViewHolder<ProductEntity> onCreateViewHolder(ViewGroup parent,
        int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_sub_list, parent, false);
      final ProductViewHolder viewHolder = new ProductViewHolder(view);
      // The buy button adds the product straight to the cart rather than opening its details.
      viewHolder.tvAddCar.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          final ProductEntity product = getDatas().get(viewHolder.getAdapterPosition());
          requestAddProduct(product.getProduct_id());
        }
      });

      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          final ProductEntity product = getDatas().get(viewHolder.getAdapterPosition());
          ProductDetailActivity.actionStart(mShoppingCarActivity,product.getProduct_id());
        }
      });
      return viewHolder;
    }

    /**
     * Adds one product by id, and on success reloads the whole cart, so the new line and the new
     * totals come from the server's list.
     */
    public void requestAddProduct(String productId) {
      APIRetrofit.getDefault()
          .addProduct(Global.HEADER, productId)
          .compose(RxUtil.subIoObMain())
          .subscribe(new Consumer<BaseResult2<String>>() {
            @Override public void accept(final BaseResult2<String> result2) throws Exception {
              if (result2.isSuccess()) {
                mShoppingCarActivity.requestCarProducts();
              } else {
                ToastUtils.showShort(result2.getMsg());
              }
            }
          }, new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
              throwable.printStackTrace();
              ToastUtils.showShort("添加商品失败");
            }
          });
    }
  }

  /**
   * Row views for one recommended product, with the purchase button mapped to tvAddCar.
   */
  static class ProductViewHolder extends BaseViewHolder<ProductEntity> {
    ImageView iv;
    TextView tvTitle;
    TextView tvPrice;
    TextView tvAddCar;

    public ProductViewHolder(View itemView) {
      super(itemView);
      iv = itemView.findViewById(R.id.iv_product_list_cover);
      tvTitle = itemView.findViewById(R.id.tv_product_list_name);
      tvPrice = itemView.findViewById(R.id.tv_product_list_price);
      tvAddCar = itemView.findViewById(R.id.tv_product_purchase_now);
    }

    @Override
    public void bindViewHolder(ProductEntity product) {
      GlideUtil.loadImg(product.getImage(), iv);
      tvTitle.setText(product.getTitle());
      tvPrice.setText(product.getSales_price());
    }
  }
}
