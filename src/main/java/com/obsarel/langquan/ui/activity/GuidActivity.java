/*
 * Shows a full-screen grid of entry tiles. On creation it sends the stored phone and password to
 * the login API. If the returned user info has no grade category or no city, it shows a dialog
 * that cannot be cancelled and whose button opens GradeActivity. Each tile opens MainActivity with
 * a "guid_id" index from 0 to 4, while the scan icon only shows a toast. Back must be pressed
 * twice within 2000 ms to exit, which finishes every activity registered with ActiviceCollector
 * and ends the process.
 */
package com.obsarel.langquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obsarel.langquan.MainActivity;
import com.obsarel.langquan.R;
import com.obsarel.langquan.base.BaseResult2;
import com.obsarel.langquan.dao.bean.PwdLoginData;
import com.obsarel.langquan.dao.http.APIRetrofit;
import com.obsarel.langquan.support.util.ActiviceCollector;
import com.obsarel.langquan.support.util.AlertUtil;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 宫格布局
 */

public class GuidActivity extends AppCompatActivity implements View.OnClickListener{

	private LinearLayout llCourseCenter,llLive,llMall,ll_tiku,llUser;
	private ImageView ivScan;
	private AlertDialog alert;
	private View alert_view1;
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar and fullscreen flags are set before any content view is attached, because
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Registering here lets the double-back exit in onKeyDown finish this screen together with
		// the other registered activities.
		ActiviceCollector.addActivity(this);
		setContentView(R.layout.activity_module);
		llCourseCenter = (LinearLayout) findViewById(R.id.ll_course_center);
		llLive=(LinearLayout)findViewById(R.id.ll_course_live);
		llMall=(LinearLayout)findViewById(R.id.ll_mall);
		ll_tiku=(LinearLayout)findViewById(R.id.ll_tiku);
		llUser=(LinearLayout)findViewById(R.id.ll_user);
		ivScan=(ImageView)findViewById(R.id.iv_scan);
		llCourseCenter.setOnClickListener(this);
		llLive.setOnClickListener(this);
		llMall.setOnClickListener(this);
		ll_tiku.setOnClickListener(this);
		llUser.setOnClickListener(this);
		ivScan.setOnClickListener(this);
		// The dialog is built once here with the Dialog_FS style and reused by showDialog, which
		// supplies its content view each time it shows it.
		alert = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
		getUserInfo(Arad.preferences.getString("USER_PREF_KEY"),
				Arad.preferences.getString("PASSWORD_PREF_KEY"));
	}

	/**
	 * The dialog is shown before its view is supplied; AlertUtil then receives the dialog's window
	 * and the inflated view. With cancel disabled, tapping tv_1 is the only way to close it, and
	 * that tap also opens GradeActivity and finishes this screen.
	 */
	public void showDialog(){
		alert.show();
		alert.setCancelable(false);

		alert_view1 = View.inflate(this, R.layout.layout_alert_complete_info, null);
		TextView tv_1 = alert_view1.findViewById(R.id.tv_1);
		tv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				Intent intent = new Intent(GuidActivity.this, GradeActivity.class);
				startActivity(intent);
				finish();
			}
		});

		AlertUtil.setAlertCenterStyle(alert.getWindow(), alert_view1, this);
	}

	public Disposable getUserInfo(String phone, String password) {
		return APIRetrofit.getDefault()
				.login(phone, password)
				.compose(RxUtil.subIoObMain())
				.subscribe(new Consumer<BaseResult2<PwdLoginData>>() {
					@Override
					public void accept(BaseResult2<PwdLoginData> baseResult2) throws Exception {
						if (baseResult2.isSuccess()) {
							// The prompt appears when the grade category id is null or the city is
							// null or empty. A successful login with both values set shows
							// nothing, and an unsuccessful one toasts the server's message.
							if (baseResult2.getData().getUserinfo().getGrade_category_id() == null || TextUtils.isEmpty(baseResult2.getData().getUserinfo().getCity())) {
								showDialog();
							}
						}else{
							ToastUtils.showShort(baseResult2.getMsg());
						}

					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {

					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			// mExitTime starts at 0, so the first press always differs by more than 2000 and only
			// shows the toast. For example, a press at 10000 stores 10000, and a press at 11500
			// differs by 1500 and exits.
			if((System.currentTimeMillis()-mExitTime) > 2000){
				ToastUtils.showShortSafe("再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			}else{
				ActiviceCollector.finishAll();
				finish();
				System.exit(0);
			}
			// Returning true consumes the back key, so the default finish does not run on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// Each tile passes its fixed index as "guid_id" and finishes this screen; for iv_scan the
		// prepared intent is never started.
		Intent intent = new Intent(this,MainActivity.class);
		switch (view.getId()){
			case R.id.ll_course_center:
				intent.putExtra("guid_id",0);
				startActivity(intent);
				finish();
				break;
			case R.id.ll_course_live:
				intent.putExtra("guid_id",1);
				startActivity(intent);
				finish();
				break;
			case R.id.ll_mall:
				intent.putExtra("guid_id",2);
				startActivity(intent);
				finish();
				break;
			case R.id.ll_tiku:
				intent.putExtra("guid_id",3);
				startActivity(intent);
				finish();
				break;
			case R.id.ll_user:
				intent.putExtra("guid_id",4);
				startActivity(intent);
				finish();
				break;
			case R.id.iv_scan:
				ToastUtils.showShort("功能暂未开通，敬请期待");
				break;
		}
	}
}
