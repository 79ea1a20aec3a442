/*
 * Shows a list of orders as a flat RecyclerView in which each order is a product row (ProductBean)
 * followed by a footer row (OrderBottomBean) that carries the order number, totals and action
 * buttons. getItemViewType picks the row type from the element's class, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the row and wires its clicks. Footer
 * buttons open the payment screen or the express detail screen, or show a confirm dialog that
 * sends the cancel or refund request; a successful request rebinds every row. The pay action reads
 * its product from the row just above the footer, so each product must come right before its
 * footer. The dialogs cast mContext to OrderListActivity, so the adapter needs that activity as
 * its context.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.CarProductEntity;
import com.obsarel.langquan.dao.bean.OrderBottomBean;
import com.obsarel.langquan.dao.bean.ProductBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.AlertUtil;
import com.obsarel.langquan.support.util.GlideUtil;
import com.obsarel.langquan.ui.activity.ExpressDetailActivity;
import com.obsarel.langquan.ui.activity.OrderListActivity;
import com.obsarel.langquan.ui.activity.store.OrdersActivity;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Mixed list of ProductBean and OrderBottomBean elements, kept as the same reference the
     * caller passed, so clear and addData change the caller's list as well.
     */
    private List<Object> data;
    /**
     * When non-null, getItemCount reports one row more than data holds.
     */
    private View headerView;
    /**
     * Cancel-order dialog and its content view; each call to showDialog(order_id) replaces both.
     */
    private AlertDialog alert;
    private View alert_view;
    /**
     * Refund dialog and its view, kept in their own fields so the two showDialog overloads each
     * write only their own pair.
     */
    private AlertDialog alert1;
    private View alert_view1;
    /**
     * View type codes; getItemViewType returns ITEM_CONTENT or ITEM_FOOTER.
     */
    private int ITEM_HEADER = 1;
    private int ITEM_CONTENT = 2;
    private int ITEM_FOOTER = 3;

    private ProductBean headerBean;

    public MyOrderListAdapter(Context mContext, List<Object> data) {
        this.mContext = mContext;
        this.data = data;
    }

    /**
     * Empties the list in place, so the caller's list is emptied too, then redraws with zero rows.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Product rows use item_order_header with a TitleViewHolder, and footers use
        // item_order_bottom with a MyViewHolder. The null return is not reached for the two codes
        // that getItemViewType produces.
        if (viewType == ITEM_CONTENT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_header,
                    parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == ITEM_FOOTER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_bottom,
                    parent, false);
            return new MyOrderListAdapter.MyViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is neither class also maps to ITEM_CONTENT, and binding would then cast
        // it to ProductBean and throw ClassCastException, so the list must hold only these two
        // types.
        if (data.get(position) instanceof ProductBean) {
            return ITEM_CONTENT;
        } else if (data.get(position) instanceof OrderBottomBean) {
            return ITEM_FOOTER;
        }
        return ITEM_CONTENT;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            // headerBean holds the most recently bound product.
            headerBean = (ProductBean) data.get(position);
            ((TitleViewHolder) holder).tvProductTitle.setText(headerBean.getTitle());
            ((TitleViewHolder) holder).tvProductPrice.setText(headerBean.getPrice());
            ((TitleViewHolder) holder).tvProductNum.setText("x" + headerBean.getNumber());
            GlideUtil.loadImg(headerBean.getImage(), ((TitleViewHolder) holder).ivProductImage);
        } else if (holder instanceof MyViewHolder) {
            OrderBottomBean orderBottomBean = (OrderBottomBean) data.get(position);
            ((MyViewHolder) holder).tvOrderNum.setText(orderBottomBean.getOut_trade_no());
            ((MyViewHolder) holder).tvTotalPrice.setText(orderBottomBean.getTotal_price());
            ((MyViewHolder) holder).tvTotalNum.setText("" + orderBottomBean.getTotal_num());
            // have_paid 0 means unpaid. Status 1 offers pay plus cancel. Status 0 shows a disabled
            // cancelled label and sets tv2 INVISIBLE, so it is hidden but still takes up space.
            if (orderBottomBean.getHave_paid() == 0) {
                //未支付
                ((MyViewHolder) holder).tv1.setVisibility(View.VISIBLE);
                if (orderBottomBean.getStatus() == 1) {
                    ((MyViewHolder) holder).tv1.setText("去付款");
                    ((MyViewHolder) holder).tv1.setEnabled(true);
                    ((MyViewHolder) holder).tv2.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv2.setText("取消订单");
                } else if (orderBottomBean.getStatus() == 0) {
                    ((MyViewHolder) holder).tv1.setText("已取消");
                    ((MyViewHolder) holder).tv1.setEnabled(false);
                    ((MyViewHolder) holder).tv2.setVisibility(View.INVISIBLE);
                }

                ((MyViewHolder) holder).tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the cancel confirmation for this footer's order, using the bean
                        // captured when the row was bound.
                        showDialog(orderBottomBean.getOrder_id());
                    }
                });
            } else {//已支付
                // For paid orders, a refund status text containing 申请中 shows a disabled 退款中 label,
                // and any other text lets tv1 offer 申请退款; tv2 is GONE in both cases.
                if (orderBottomBean.getRefund_status_text().contains("申请中")) {
                    //退款中
                    ((MyViewHolder) holder).tv1.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv1.setText("退款中");
                    ((MyViewHolder) holder).tv1.setEnabled(false);

                    ((MyViewHolder) holder).tv2.setVisibility(View.GONE);
                } else {
                    //申请退款
                    ((MyViewHolder) holder).tv1.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv1.setText("申请退款");
                    ((MyViewHolder) holder).tv1.setEnabled(true);

                    ((MyViewHolder) holder).tv2.setVisibility(View.GONE);
                }
            }

            ((MyViewHolder) holder).rlytRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only paid orders open the express detail screen, so tapping an unpaid footer
                    // does nothing.
                    if (orderBottomBean.getHave_paid() != 0) {
                        Intent i = new Intent(mContext, ExpressDetailActivity.class);
                        // An empty express number is replaced by a fixed number, and a toast says
                        // so; a null one throws NullPointerException here.
                        if (orderBottomBean.getExpress_number().isEmpty()) {
                            ToastUtils.showShort("快递单号为空，暂使用测试数据");
                            i.putExtra("exNo", "777063942555880");
                        } else {
                            i.putExtra("exNo", orderBottomBean.getExpress_number());
                        }
                        i.putExtra("exName", orderBottomBean.getExpress_name());
                        // sPhone carries the deliver mobile and rPhone carries the order's own
                        // phone.
                        i.putExtra("sPhone", orderBottomBean.getDeliver_mobile());
                        i.putExtra("rPhone", orderBottomBean.getPhone());
                        mContext.startActivity(i);
                    }
                }
            });
            ((MyViewHolder) holder).tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen from tv1's current label text, so the strings set
                    // during binding also serve as the dispatch keys: changing a label without
                    // changing these checks breaks the click. The disabled labels 已取消 and 退款中
                    // match neither branch.
                    if (((MyViewHolder) holder).tv1.getText().toString().contains("去付款")) {
                        // The row before this footer is its own order's product.
                        ProductBean headerBean = (ProductBean) data.get(holder.getAdapterPosition() - 1);
                        Intent i = new Intent(mContext, OrdersActivity.class);
                        List<CarProductEntity> list = new ArrayList<>();
                        CarProductEntity entity = new CarProductEntity();
                        entity.setImage(headerBean.getImage());
                        // The price string must parse as a float: "12.50" gives 12.5f, and a
                        // non-numeric string throws NumberFormatException before the screen opens.
                        entity.setSales_price(Float.parseFloat(headerBean.getPrice()));
                        // The quantity the order row shows.
                        entity.setNumber(headerBean.getNumber());
                        entity.setProduct_id(String.valueOf(headerBean.getId()));
                        list.add(entity);
                        // The one-entry list is sent to OrdersActivity as JSON under the "data"
                        // extra.
                        i.putExtra("data", GsonUtils.toJson(list));
                        mContext.startActivity(i);
                    } else if (((MyViewHolder) holder).tv1.getText().toString().contains("申请退款")) {
                        //申请退款操作
                        showDialog(orderBottomBean.getOrder_id(), orderBottomBean.getTotal_price(), orderBottomBean.getOrder_product_id());
                    }
                }
            });
        }
    }

    /**
     * Refund confirmation: the dialog is shown and made non-cancelable so that only its buttons
     * close it, then its content is inflated and filled. tv_1 only dismisses, and tv_2 sends the
     * refund and then dismisses.
     */
    private void showDialog(String order_id, String total_price, int order_product_id) {
        alert1 = new AlertDialog.Builder(
                mContext, R.style.Dialog_FS).create();
        alert1.show();
        alert1.setCancelable(false);
        alert_view1 = View.inflate(mContext, R.layout.layout_alert_video_pop_alert, null);
        ((TextView) alert_view1.findViewById(R.id.tv_title)).setText("确定要申请退款吗?");
        ((TextView) alert_view1.findViewById(R.id.tv_2)).setText("确定");
        alert_view1.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert1.dismiss();
            }
        });
        alert_view1.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request starts before dismiss, and its result arrives later in refund's
                // consumers.
                refund(order_id, total_price, order_product_id);
                alert1.dismiss();
            }
        });
        // The inflated view is passed along with the dialog window; mContext must be an
        // OrderListActivity or this cast throws ClassCastException.
        AlertUtil.setAlertCenterStyle(alert1.getWindow(), alert_view1, (OrderListActivity) mContext);
    }

    /**
     * Posts the refund with Global.HEADER, the order id, the total price and order_product_id as a
     * string. Any response shows the server message as a toast, and a thrown error prints the
     * stack trace and shows a fixed failure toast. Success also calls notifyDataSetChanged, which
     * rebinds every row from the current list without changing it.
     */
    private Disposable refund(String order_id, String total_price, int order_product_id) {
        return APIRetrofit.getDefault().refund(Global.HEADER, order_id, total_price, String.valueOf(order_product_id))
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            ToastUtils.showShort(baseResult2.getMsg());
                            notifyDataSetChanged();
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.showShort("申请退款失败");
                    }
                });
    }


    /**
     * Cancel confirmation, built the same way as the refund dialog but confirming through
     * cancelOrder; it is public, so code outside the adapter can open it too.
     */
    public void showDialog(final String order_id) {
        alert = new AlertDialog.Builder(
                mContext, R.style.Dialog_FS).create();
        alert.show();
        alert.setCancelable(false);
        alert_view = View.inflate(mContext, R.layout.layout_alert_video_pop_alert, null);
        ((TextView) alert_view.findViewById(R.id.tv_title)).setText("确定要取消订单吗?");
        ((TextView) alert_view.findViewById(R.id.tv_2)).setText("确定");
        alert_view.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        alert_view.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrder(order_id);
                alert.dismiss();
            }
        });
        AlertUtil.setAlertCenterStyle(alert.getWindow(), alert_view, (OrderListActivity) mContext);
    }

    /**
     * Appends each element that equals no element already present. With data [A] and list [A, B,
     * B], only one B is added, because contains finds the first B after it is appended. Each
     * contains call scans the whole list, so the cost grows with both sizes.
     */
    public void addData(List<Object> list) {
        for (Object product : list) {
            if (!data.contains(product)) {
                data.add(product);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero for a null list, and one extra row when headerView is set.
        return null == data ? 0 : (null != headerView ? data.size() + 1 : data.size());
    }

    /**
     * tv1 is bound to the view with id tv_2 and tv2 to the view with id tv_1; tv1 is the main
     * action button that the bind code labels.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvOrderNum;
        TextView tvTotalNum;
        TextView tvTotalPrice;
        TextView tv1;
        TextView tv2;
        RelativeLayout rlytRoot;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvOrderNum = itemView.findViewById(R.id.tv_order_num);
            tvTotalNum = itemView.findViewById(R.id.tv_total_num);
            tvTotalPrice = itemView.findViewById(R.id.tv_total_price);
            tv1 = itemView.findViewById(R.id.tv_2);
            tv2 = itemView.findViewById(R.id.tv_1);
            rlytRoot = itemView.findViewById(R.id.rlytRoot);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        ImageView ivProductImage;
        TextView tvProductTitle;
        TextView tvProductPrice;
        TextView tvProductNum;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ivProductImage = itemView.findViewById(R.id.iv_product_image);
            tvProductTitle = itemView.findViewById(R.id.tv_product_title);
            tvProductPrice = itemView.findViewById(R.id.tv_product_price);
            tvProductNum = itemView.findViewById(R.id.tv_product_num);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Sends the cancel request for order_id and reports it the same way refund does: the server
     * message for any response, a full rebind on success, and a stack trace plus a fixed failure
     * toast on error.
     */
    private Disposable cancelOrder(String order_id) {
        return APIRetrofit.getDefault().cancelOrder(Global.HEADER, order_id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult) throws Exception {
                        if (baseResult.isSuccess()) {
                            ToastUtils.showShort(baseResult.getMsg());
                            notifyDataSetChanged();
                        } else {
                            ToastUtils.showShort(baseResult.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.showShort("取消订单失败");
                    }
                });
    }
}
