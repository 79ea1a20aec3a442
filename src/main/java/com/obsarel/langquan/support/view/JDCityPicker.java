/*
 * A popup picks a province, city and area in three steps, showing one list at a time. The level
 * field selects which list the single adapter shows and which choice it marks red, and showLevel
 * refreshes the tabs and list whenever either changes. Picking a province or city resets every
 * lower level and asks the server for the next list through load. Its callback fills that list,
 * continues the automatic choice from the initial names, or finishes. Picking an area calls
 * onSelect and closes at once. Only one request is live at a time.
 */
package com.obsarel.langquan.support.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.base.Global;
import com.obsarel.langquan.dao.bean.LqProvinceBean;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 京东样式的省市区选择弹窗：顶部三个标签（省、市、区），下面是当前一级的列表。
 * 省份列表由调用方传入，点省份后从服务器取该省的市，点市后取该市的区，点区后回调 onSelect 并关闭。
 * 传入的省市区名称作为初始选择，依次自动选中。
 */
public class JDCityPicker extends PopupWindow {
    /**
     * The levels double as indexes into tabs and into the chosen array in showLevel, so their
     * order 0, 1, 2 must stay.
     */
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_AREA = 2;
    private static final int COLOR_SELECTED = Color.parseColor("#E4393C");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    public interface onCitySelect {
        void onSelect(String pro, String cit, String area, int pro_id, int city_id, int area_id);
    }

    private Context context;
    private onCitySelect listener;
    private List<LqProvinceBean> provinces;
    /**
     * These lists are replaced, never cleared, when a higher level changes, so a list the adapter
     * reads is never modified in place.
     */
    private List<LqProvinceBean> cities = new ArrayList<>();
    private List<LqProvinceBean> areas = new ArrayList<>();
    /**
     * There is one current choice per level. A non-null lower choice always has the higher ones
     * set, which finishSelect relies on.
     */
    private LqProvinceBean province, city, area;
    /** Names still to be chosen automatically; each is cleared once its level has been tried. */
    private String initPro, initCity, initArea;

    private int level = LEVEL_PROVINCE;
    private TextView[] tabs = new TextView[3];
    private ListView listView;
    private ItemAdapter adapter = new ItemAdapter();
    /**
     * The running fetch, if any, is kept so that load and dismiss can drop it.
     */
    private Disposable request;

    public JDCityPicker(Context context, List<LqProvinceBean> provinces, onCitySelect listener,
                        String pro, String city, String area) {
        super(context);
        this.context = context;
        this.listener = listener;
        // A null list becomes empty so the adapter can count it.
        this.provinces = provinces != null ? provinces : new ArrayList<LqProvinceBean>();
        this.initPro = pro;
        this.initCity = city;
        this.initArea = area;

        setContentView(buildView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is 60% of the screen height, e.g. 1152 px on a 1920 px screen, and the list
        // takes whatever height the bars leave.
        setHeight((int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f));
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setAnimationStyle(android.R.style.Animation_InputMethod);

        // Draws the tabs before any choice, when only the first one reads "请选择".
        showLevel(LEVEL_PROVINCE);
        LqProvinceBean initial = findByName(this.provinces, initPro);
        // Cleared right after its one use so it never applies again.
        initPro = null;
        if (initial != null) {
            selectProvince(initial, false);
        }
    }

    private View buildView() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText("所在地区");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(COLOR_NORMAL);
        title.setGravity(Gravity.CENTER);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        close.setTextColor(COLOR_NORMAL);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleBar.addView(close, new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (12 * density);
        for (int i = 0; i < tabs.length; i++) {
            // Captured per tab so each listener keeps its own level.
            final int tabLevel = i;
            TextView tab = new TextView(context);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setSingleLine(true);
            tab.setGravity(Gravity.CENTER_VERTICAL);
            tab.setPadding(padding, 0, padding, 0);
            // A tab leads back to its level once that level has a list to show.
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabLevel == LEVEL_PROVINCE
                            || (tabLevel == LEVEL_CITY && province != null)
                            || (tabLevel == LEVEL_AREA && city != null)) {
                        // Tapping a tab only switches the shown list. Choices stay, and the list
                        // may still be empty while its fetch runs.
                        showLevel(tabLevel);
                    }
                }
            });
            tabs[i] = tab;
            tabBar.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        root.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // At least one pixel, so the divider shows on low-density screens.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reads currentList(), so position indexes the list of the level being
                // shown.
                LqProvinceBean bean = adapter.getItem(position);
                if (level == LEVEL_PROVINCE) {
                    selectProvince(bean, true);
                } else if (level == LEVEL_CITY) {
                    selectCity(bean, true);
                } else {
                    selectArea(bean);
                }
            }
        });
        // Weight 1 with zero height gives the list all the height left under the bars.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * byUser is false for the automatic choice from the initial names.
     */
    private void selectProvince(LqProvinceBean bean, boolean byUser) {
        // Lower choices and lists are reset first, so no city or area of the old province can be
        // shown or reported.
        province = bean;
        city = null;
        area = null;
        cities = new ArrayList<>();
        areas = new ArrayList<>();
        // The list still shows provinces until the cities arrive, while the city tab already reads
        // "请选择".
        showLevel(LEVEL_PROVINCE);
        // byUser travels to the callback, where it decides whether an empty city list finishes the
        // pick.
        load(APIRetrofit.getDefault().getCityByProvId(Global.HEADER, bean.getId()), LEVEL_CITY, byUser);
    }

    private void selectCity(LqProvinceBean bean, boolean byUser) {
        city = bean;
        area = null;
        areas = new ArrayList<>();
        showLevel(LEVEL_CITY);
        load(APIRetrofit.getDefault().getAreaByCityId(Global.HEADER, bean.getId()), LEVEL_AREA, byUser);
    }

    private void selectArea(LqProvinceBean bean) {
        area = bean;
        finishSelect();
    }

    /**
     * Reports the chosen names and ids; a level the server has nothing for is reported as "" and
     * 0.
     */
    private void finishSelect() {
        // province is set on every path that reaches here: selectArea follows a city choice, and
        // load only finishes after selectProvince or selectCity.
        listener.onSelect(province.getName(),
                city != null ? city.getName() : "",
                area != null ? area.getName() : "",
                province.getId(),
                city != null ? city.getId() : 0,
                area != null ? area.getId() : 0);
        dismiss();
    }

    /**
     * Fetches the cities or areas of the current choice. Only the latest request counts: an
     * earlier one still running is dropped.
     */
    private void load(Observable<BaseResult2<List<LqProvinceBean>>> observable, final int nextLevel,
                      final boolean byUser) {
        if (request != null) {
            // Disposing drops a stale answer. If the user taps province A and then B quickly, A's
            // cities can no longer overwrite B's.
            request.dispose();
        }
        request = observable.compose(RxUtil.<BaseResult2<List<LqProvinceBean>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<LqProvinceBean>>>() {
                    @Override
                    public void accept(BaseResult2<List<LqProvinceBean>> result) throws Exception {
                        if (!result.isSuccess()) {
                            // On a server failure the lists and choices stay as they were.
                            ToastUtils.showShort(result.getMsg());
                            return;
                        }
                        List<LqProvinceBean> data = result.getData();
                        if (data == null || data.isEmpty()) {
                            // Nothing below this choice: a tapped choice is complete as it
                            // stands, an automatic one waits for the user.
                            if (byUser) {
                                // For example, an automatically chosen province with no cities
                                // leaves the province list shown. Tapping that province again
                                // fetches again and then finishes.
                                finishSelect();
                            }
                            return;
                        }
                        if (nextLevel == LEVEL_CITY) {
                            cities = data;
                            showLevel(LEVEL_CITY);
                            // initCity survives until the first city list arrives. If the initial
                            // province was not found, it can still match within a province the
                            // user taps.
                            LqProvinceBean initial = findByName(cities, initCity);
                            initCity = null;
                            if (initial != null) {
                                // This chains on: it fetches the areas, and their callback marks
                                // the initial area.
                                selectCity(initial, false);
                            }
                        } else {
                            areas = data;
                            // A located area is only marked; the user still taps to confirm.
                            area = findByName(areas, initArea);
                            initArea = null;
                            showLevel(LEVEL_AREA);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // The lists stay unchanged, so the user can tap the same entry to retry.
                        ToastUtils.showShort("获取地区失败");
                    }
                });
    }

    /**
     * Shows the list of a level and updates the tabs: chosen levels show their name, the shown
     * level is drawn red, and the first unchosen level reads "请选择".
     */
    private void showLevel(int newLevel) {
        level = newLevel;
        // Trace with a province chosen and level city: tab 0 shows its name, tab 1 reads "请选择" in
        // red, and tab 2 is hidden.
        LqProvinceBean[] chosen = {province, city, area};
        boolean promptShown = false;
        for (int i = 0; i < tabs.length; i++) {
            if (chosen[i] != null) {
                tabs[i].setText(chosen[i].getName());
                tabs[i].setVisibility(View.VISIBLE);
            } else if (!promptShown && (i == LEVEL_PROVINCE || chosen[i - 1] != null)) {
                tabs[i].setText("请选择");
                tabs[i].setVisibility(View.VISIBLE);
                promptShown = true;
            } else {
                tabs[i].setVisibility(View.GONE);
            }
            tabs[i].setTextColor(i == level ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // The adapter holds no list of its own and reads currentList() by level, so this redraws
        // the new level's list.
        adapter.notifyDataSetChanged();
        // Jumps back to the top of the new list.
        listView.setSelection(0);
    }

    private List<LqProvinceBean> currentList() {
        if (level == LEVEL_PROVINCE) {
            return provinces;
        } else if (level == LEVEL_CITY) {
            return cities;
        }
        return areas;
    }

    private LqProvinceBean currentChoice() {
        if (level == LEVEL_PROVINCE) {
            return province;
        } else if (level == LEVEL_CITY) {
            return city;
        }
        return area;
    }

    /**
     * Finds an entry by name; located names and server names may differ by a suffix, e.g.
     * "山东" and "山东省", so either one starting with the other counts.
     */
    private static LqProvinceBean findByName(List<LqProvinceBean> list, String name) {
        // Null or empty names match nothing, so cleared initial names end the automatic chain.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // The first entry in list order that matches wins.
        for (LqProvinceBean bean : list) {
            String beanName = bean.getName();
            if (!TextUtils.isEmpty(beanName) && (beanName.startsWith(name) || name.startsWith(beanName))) {
                return bean;
            }
        }
        return null;
    }

    @Override
    public void dismiss() {
        // A fetch still running is dropped so its answer cannot reach the views or call onSelect
        // after closing. The close button and finishSelect also come through here.
        if (request != null) {
            request.dispose();
        }
        super.dismiss();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return currentList().size();
        }

        @Override
        public LqProvinceBean getItem(int position) {
            return currentList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews, built once and reused through convertView.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                float density = context.getResources().getDisplayMetrics().density;
                tv = new TextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
                tv.setMinHeight((int) (44 * density));
            }
            LqProvinceBean bean = getItem(position);
            tv.setText(bean.getName());
            LqProvinceBean choice = currentChoice();
            // Entries are marked by id rather than by reference, so the choice stays red even when
            // the list holds other objects with the same id.
            tv.setTextColor(choice != null && choice.getId() == bean.getId() ? COLOR_SELECTED : COLOR_NORMAL);
            return tv;
        }
    }
}
