// A small replacement for the com.ruitu.arad framework, written from the app's calls.
package com.ruitu.arad.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Base of the home tabs: the fragment builds its own view in onCreateView; clicks registered with
 * setOnClickListener go to onClick, and showProgress/hideProgress drive one loading dialog on the
 * hosting activity.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    private ProgressDialog progressDialog;

    /**
     * Registers this fragment as the click listener of every given view; null views are skipped.
     */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Tabs override this; the base handles no view itself.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Shows the loading dialog while the fragment is attached; a second call while it is showing
     * changes nothing.
     */
    public void showProgress() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null || progressDialog.getOwnerActivity() != getActivity()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setOwnerActivity(getActivity());
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Hides the loading dialog if it is showing; safe to call when it never was.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * True for a null or empty list.
     */
    public boolean isDataEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    @Override
    public void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
