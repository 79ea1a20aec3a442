// Stand-in for Android-PickerView (com.bigkoo.pickerview), written from the app's calls:
// a bottom dialog with one list per option level; returnData() reports the chosen indexes.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.Collections;
import java.util.List;

/**
 * Built by OptionsPickerBuilder. setPicker gives the options of one to three levels; a level's
 * list follows the choice in the level before it. Options show as String.valueOf(item).
 */
public class OptionsPickerView<T> {
    private static final int ROW_DP = 44;
    private static final int VISIBLE_ROWS = 5;
    private static final int OTHER_TEXT_COLOR = 0xFFA8A8A8;

    private final Dialog dialog;
    private final View root;
    private final LinearLayout lists;
    private final OnOptionsSelectListener selectListener;
    private final int dividerColor;
    private final int textColorCenter;
    private final int contentTextSize;

    private List<T> options1 = Collections.emptyList();
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private OptionList list1, list2, list3;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener, int layoutRes,
                             CustomListener customListener, boolean outSideCancelable, String titleText,
                             int dividerColor, int textColorCenter, int contentTextSize) {
        this.selectListener = selectListener;
        this.dividerColor = dividerColor;
        this.textColorCenter = textColorCenter;
        this.contentTextSize = contentTextSize;

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        root = box;
        // Without a layout given to setLayoutRes there are no buttons at all, unlike the library,
        // whose default layout has a bar with a title and cancel and confirm buttons; here
        // returnData runs only when the app calls it, such as from buttons in its own layout.
        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, box, false);
            box.addView(custom);
            if (customListener != null) {
                customListener.customLayout(custom);
            }
        }
        if (!TextUtils.isEmpty(titleText)) {
            TextView title = new TextView(context);
            title.setText(titleText);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.BLACK);
            title.setPadding(0, dp(context, 8), 0, dp(context, 8));
            box.addView(title);
        }
        lists = new LinearLayout(context);
        lists.setOrientation(LinearLayout.HORIZONTAL);
        box.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, ROW_DP * VISIBLE_ROWS)));

        // The picker here is always a Dialog at the bottom of the screen, whereas the library by
        // default adds its view to the activity's window and uses a dialog only when asked to.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** One level of options. */
    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    /** Up to three levels: options2.get(i) belongs to options1.get(i), and so on. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items,
                          List<List<List<T>>> options3Items) {
        options1 = options1Items == null ? Collections.<T>emptyList() : options1Items;
        options2 = options2Items;
        options3 = options3Items;
        lists.removeAllViews();
        list1 = addList();
        list2 = options2 == null ? null : addList();
        list3 = options2 == null || options3 == null ? null : addList();
        list1.setItems(options1, 0);
        cascade(1);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Reports the chosen index of each level to the select listener. */
    public void returnData() {
        if (selectListener != null) {
            selectListener.onOptionsSelect(list1 == null ? 0 : list1.chosen,
                    list2 == null ? 0 : list2.chosen,
                    list3 == null ? 0 : list3.chosen, root);
        }
    }

    /** Refills the levels after the given one from the current choices. */
    private void cascade(int fromLevel) {
        if (fromLevel <= 1 && list2 != null) {
            list2.setItems(pick(options2, list1.chosen), 0);
        }
        if (fromLevel <= 2 && list3 != null) {
            List<List<T>> forFirst = pick(options3, list1.chosen);
            list3.setItems(pick(forFirst, list2.chosen), 0);
        }
    }

    private static <E> List<E> pick(List<List<E>> lists, int index) {
        if (lists == null || index < 0 || index >= lists.size() || lists.get(index) == null) {
            return Collections.emptyList();
        }
        return lists.get(index);
    }

    private OptionList addList() {
        final OptionList list = new OptionList(lists.getContext());
        final int level = lists.getChildCount() + 1;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A choice is made by tapping a row, and the levels after it are refilled from
                // index 0; the library's picker uses scrolling wheels, where the row that settles
                // in the centre is the choice.
                list.choose(position);
                cascade(level);
            }
        });
        lists.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return list;
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A list of one level's options; the chosen one is drawn in the centre colour. */
    private class OptionList extends ListView {
        private List<?> items = Collections.emptyList();
        int chosen;

        OptionList(Context context) {
            super(context);
            setDivider(new ColorDrawable(dividerColor));
            setDividerHeight(1);
            setVerticalScrollBarEnabled(false);
            setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public Object getItem(int position) {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = convertView instanceof TextView ? (TextView) convertView
                            : new TextView(parent.getContext());
                    row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            dp(parent.getContext(), ROW_DP)));
                    row.setGravity(Gravity.CENTER);
                    row.setSingleLine(true);
                    row.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
                    row.setText(String.valueOf(items.get(position)));
                    row.setTextColor(position == chosen ? textColorCenter : OTHER_TEXT_COLOR);
                    return row;
                }
            });
        }

        void setItems(List<?> newItems, int choice) {
            items = newItems == null ? Collections.emptyList() : newItems;
            chosen = items.isEmpty() ? 0 : Math.max(0, Math.min(choice, items.size() - 1));
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            setSelection(chosen);
        }

        void choose(int position) {
            chosen = position;
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }
}
