/*
 * Shows a confirm-or-cancel dialog for removing one product from the shopping cart. The confirm
 * button reads the "id" argument and sends the delete request. On success, the dialog asks the
 * hosting ShoppingCarActivity to reload its cart and then closes itself. The pending request is
 * held in a field so that onDestroyView can dispose it.
 */
package com.obsarel.langquan.ui.activity.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obsarel.langquan.R;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class DeleteEnsureDialog extends DialogFragment{
    private TextView tvDelete;
    private TextView tvCancel;
    /**
     * Holds the most recent delete subscription; each confirm tap overwrites it, and only the last
     * one is disposed in onDestroyView.
     */
    private Disposable deleteDisposable;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar, and the theme's minimum width keeps the two-button dialog from
        // shrinking to its text.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_shoppingcar_tip_delete, container, false);
        tvDelete = inflate.findViewById(R.id.bt_ensure);
        tvCancel = inflate.findViewById(R.id.bt_cancel);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is whatever the creator put into the arguments bundle under the key "id";
                // the dialog itself never sets arguments.
                Bundle arguments = getArguments();
                String id = arguments.getString("id");
                requestDelete(id);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return inflate;
    }

    /**
     * Three outcomes are possible. A success result refreshes the host's cart and closes the
     * dialog. A failure result keeps the dialog open and shows the server message. A request error
     * shows a fixed toast and also leaves the dialog open for another try.
     */
    public void requestDelete(String id){
        deleteDisposable = APIRetrofit.getDefault().deleteProduct(Global.HEADER,id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<String>>() {
                    @Override
                    public void accept(BaseResult2<String> result) throws Exception {
                        if (result.isSuccess()){
                            ((ShoppingCarActivity)getActivity()).requestCarProducts();
                            dismiss();
                        }else {
                            ToastUtils.showShort(result.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.showShort("删除失败");
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // A delete still running when the dialog goes is not answered on the detached dialog.
        if (deleteDisposable != null) deleteDisposable.dispose();
        super.onDestroyView();
    }
}
