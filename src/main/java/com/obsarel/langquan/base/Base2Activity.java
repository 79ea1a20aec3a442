package com.obsarel.langquan.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Base of the app's screens: the content view comes from getLayoutRes(), clicks registered with
 * setOnClickListener go to onClick, and showProgress/hideProgress drive one shared loading dialog.
 */
public abstract class Base2Activity extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private View headView;
    private TextView headTitle;

    /**
     * 页面布局
     */
    protected abstract int getLayoutRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before findViewById, since the layout is set here.
        setContentView(getLayoutRes());
    }

    /**
     * Sets the header title. The first non-empty title puts a header bar (back arrow and centred
     * title, built here) above the layout; the arrow closes the screen. An empty title hides the
     * bar, for screens whose layout has its own.
     */
    public void setHeadTitle(String title) {
        // The activity title follows the argument even when it is empty.
        setTitle(title);
        if (TextUtils.isEmpty(title)) {
            if (headView != null) {
                headView.setVisibility(View.GONE);
            }
            return;
        }
        if (headView == null) {
            addHeadView();
        }
        headTitle.setText(title);
        headView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after setContentView. Runs once, because setHeadTitle checks headView first.
     */
    private void addHeadView() {
        ViewGroup content = findViewById(android.R.id.content);
        View layout = content.getChildAt(0);
        // The header and back button are 48dp tall. At density 3 that is 144 px.
        float density = getResources().getDisplayMetrics().density;

        RelativeLayout head = new RelativeLayout(this);
        head.setBackgroundColor(Color.WHITE);
        ImageView back = new ImageView(this);
        // Uses the appcompat back arrow, so the bar needs no drawable of its own.
        back.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                (int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        head.addView(back, backParams);
        headTitle = new TextView(this);
        headTitle.setTextColor(Color.BLACK);
        headTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        headTitle.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        head.addView(headTitle, titleParams);

        // The layout moves under the header in a vertical box; its views keep their identity.
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(head, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        if (layout != null) {
            // A view can have only one parent, so the layout must leave content before box adds
            // it. Height 0 with weight 1 gives it all the space below the header.
            content.removeView(layout);
            box.addView(layout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        content.addView(box, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set last; until then setHeadTitle treats the header as absent.
        headView = head;
    }

    /**
     * Registers this activity as the click listener of every given view; null views are skipped.
     */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Screens override this and call super first; the base handles no view itself.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Shows the loading dialog; a second call while it is showing changes nothing.
     */
    public void showProgress() {
        // A finishing activity gets no dialog.
        if (isFinishing()) {
            return;
        }
        // Created once and reused for every later call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            // A touch outside does not dismiss it, while back still cancels it.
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

    /**
     * Starts cls with no extras.
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Starts cls with the bundle as the intent's extras.
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts cls with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * True for a null or empty list.
     */
    public boolean isDataEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the window goes away would leak it.
        hideProgress();
        super.onDestroy();
    }
}
