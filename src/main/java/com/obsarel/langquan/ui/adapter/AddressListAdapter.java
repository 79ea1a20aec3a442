/*
 * Lists receipt addresses. Tapping a row returns that address to the hosting AddressManageActivity
 * as JSON, and a row's edit label opens EditAddressActivity for that address. The host passes the
 * list in, and the adapter reads it on every call without modifying it.
 */
package com.obsarel.langquan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.obsarel.langquan.R;
import com.obsarel.langquan.dao.bean.ReceiptAddressInfo;
import com.obsarel.langquan.ui.activity.AddressManageActivity;
import com.obsarel.langquan.ui.activity.EditAddressActivity;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ReceiptAddressInfo> receiptAddressInfoList;

    public AddressListAdapter(Context context, List<ReceiptAddressInfo> receiptAddressInfoList) {
        this.context = context;
        this.receiptAddressInfoList = receiptAddressInfoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
        final AddressViewHolder addressViewHolder = new AddressViewHolder(itemView);
        addressViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it matches the row currently shown. The
                // chosen address goes back as JSON under "address" with result code 200, then the
                // host is finished. The cast requires the parent's context to be an
                // AddressManageActivity; any other host throws ClassCastException on tap.
                ReceiptAddressInfo receiptAddressInfo = receiptAddressInfoList.get(addressViewHolder.getAdapterPosition());
                Intent intent = new Intent();
                intent.putExtra("address", GsonUtils.toJson(receiptAddressInfo));
                ((AddressManageActivity)parent.getContext()).setResult(200, intent);
                ((AddressManageActivity)parent.getContext()).finish();
            }
        });
        return addressViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
        final ReceiptAddressInfo receiptAddressInfo = receiptAddressInfoList.get(position);
        // Text is filled only for non-null entries; the edit listener below is set either way and
        // then passes null.
        if (receiptAddressInfo != null) {
            addressViewHolder.tvName.setText(receiptAddressInfo.getName());
            addressViewHolder.tvMobile.setText(receiptAddressInfo.getMobile());
            // The four parts are joined with no separator: the province, city and area names are
            // followed directly by the street address.
            addressViewHolder.tvAddress.setText(receiptAddressInfo.getProvince_name() +
                    receiptAddressInfo.getCity_name() +
                    receiptAddressInfo.getArea_name() +
                    receiptAddressInfo.getAddress());
        }
        // Re-set on every bind so the listener captures the address this holder now shows. The
        // address travels as a Serializable extra, which putSerializable requires
        // ReceiptAddressInfo to be.
        addressViewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("receiptAddressInfo", receiptAddressInfo);
                Intent intent = new Intent(context, EditAddressActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return receiptAddressInfoList == null ? 0 : receiptAddressInfoList.size();
    }

    static class AddressViewHolder extends RecyclerView.ViewHolder{

        TextView tvName;
        TextView tvMobile;
        TextView tvAddress;
        TextView tvEdit;

        public AddressViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvMobile = itemView.findViewById(R.id.tv_mobile);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvEdit = itemView.findViewById(R.id.tv_edit);
        }
    }
}
