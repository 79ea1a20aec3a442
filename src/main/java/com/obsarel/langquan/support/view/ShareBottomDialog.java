package com.obsarel.langquan.support.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 分享框的公共部分：标题“分享到”，“微信好友”“朋友圈”两个选项和“取消”。点选项进 onClick
 */
abstract class ShareBottomDialog extends BottomSheetDialog implements View.OnClickListener {
    protected TextView tvWx;
    protected TextView tvTimeline;

    ShareBottomDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int rowHeight = (int) (50 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = newText(context, "分享到", 15, Color.parseColor("#999999"));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

        LinearLayout options = new LinearLayout(context);
        options.setOrientation(LinearLayout.HORIZONTAL);
        tvWx = newText(context, "微信好友", 15, Color.parseColor("#333333"));
        tvTimeline = newText(context, "朋友圈", 15, Color.parseColor("#333333"));
        tvWx.setOnClickListener(this);
        tvTimeline.setOnClickListener(this);
        options.addView(tvWx, new LinearLayout.LayoutParams(0, (int) (72 * density), 1));
        options.addView(tvTimeline, new LinearLayout.LayoutParams(0, (int) (72 * density), 1));
        root.addView(options, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (8 * density)));

        TextView cancel = newText(context, "取消", 16, Color.parseColor("#333333"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

        setContentView(root);
    }

    private static TextView newText(Context context, String text, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
