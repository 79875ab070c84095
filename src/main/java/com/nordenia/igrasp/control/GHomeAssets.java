/*
 * Home-screen panel that shows total assets and this month's income, expense and remainder, all
 * read from the database proxy. It also shows a bar scaled vertically by the share of income left
 * over. The constructor inflates the layout, initView then looks up the child views and wires
 * their clicks, and refreshData fills them, so calls must come in that order. Tapping the total,
 * the settings text or the description opens the assets account screen for a result.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.AssetsAccountSet;
import com.nordenia.igrasp.main.activity.HomeActivity;
import com.nordenia.igrasp.util.StringUtil;

public class GHomeAssets extends LinearLayout implements IGraspReportView,
		View.OnClickListener {

	public static final String AssetViewTitle = "资产报表";

	/**
	 * The proxy is taken from the application object in the constructor, so the context's
	 * application must be an IGraspApplication.
	 */
	private GDBProxy db;
	private GMoneyTextView tvHomeAssetTotal;// 资产
	private GMoneyTextView tvMonthIncome;// 月收入
	private GMoneyTextView tvMonthOutExpense;// 月支出
	private GMoneyTextView tvMonthRemain;// 月结余

	private View homeAssetPercent;// 资产百分比背景
	private TextView tvHomeAssetPercent;// 资产百分比
	private TextView tvHomeAssetSet;// 资产设置
	private TextView tvHomeAssetDescribe;// 资产说明

	/**
	 * The saved share of income lets the layout listener apply it if refreshData ran before the
	 * bar was laid out.
	 */
	private float percent;
	private int pivotY;

	public GHomeAssets(Context context) {
		this(context, null);
	}

	public GHomeAssets(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GHomeAssets(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		IGraspApplication app = (IGraspApplication) context
				.getApplicationContext();
		db = app.getDbProxy();

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				infService);
		// Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
		// where initView later finds them.
		li.inflate(R.layout.control_home_assets, this, true);
	}

	@Override
	public GConst.GGraspViewType getViewType() {
		return GConst.GGraspViewType.AssetsViewType;
	}

	@Override
	public void initView() {

		tvHomeAssetTotal = (GMoneyTextView) findViewById(R.id.tvHomeAssetTotal);// 资产

		tvMonthIncome = (GMoneyTextView) findViewById(R.id.tvMonthIncome);// 月收入
		tvMonthOutExpense = (GMoneyTextView) findViewById(R.id.tvMonthOutExpense);// 月支出
		tvMonthRemain = (GMoneyTextView) findViewById(R.id.tvMonthRemain);// 月结余

		homeAssetPercent = findViewById(R.id.homeAssetPercent);// 资产百分比背景
		tvHomeAssetPercent = (TextView) findViewById(R.id.tvHomeAssetPercent);// 资产百分比

		tvHomeAssetSet = (TextView) findViewById(R.id.tvHomeAssetSet); // 资产设置
		tvHomeAssetDescribe = (TextView) findViewById(R.id.tvHomeAssetDescribe);// 资产说明

		tvHomeAssetSet.setOnClickListener(this);
		tvHomeAssetDescribe.setOnClickListener(this);
		tvHomeAssetTotal.setOnClickListener(this);

		ViewTreeObserver vto = homeAssetPercent.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// The listener removes itself so the pivot is set only on the first layout pass.
				homeAssetPercent.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

				// The pivot is set to the bar's getBottom() value before the saved percent is
				// applied as the vertical scale.
				pivotY = homeAssetPercent.getBottom();
				homeAssetPercent.setPivotY(pivotY);
				homeAssetPercent.setScaleY(percent);
			}
		});
	}

	@Override
	public void refreshData() {

		double total = db.getAssets();
		tvHomeAssetTotal.setValue(total);
		double inCome = db.getMonthInCome(0);
		tvMonthIncome.setValue(inCome);
		double expense = db.getMonthExpense(0);
		tvMonthOutExpense.setValue(expense);
		double remain = inCome - expense;
		tvMonthRemain.setValue(remain);

		// percent is reset so zero income shows 0% instead of a stale value and skips the
		// division. For example, income 5000 and expense 3500 give a remainder of 1500 and a
		// percent of 0.3.
		percent = 0;

		if (inCome != 0) {
			percent = (float) (remain / inCome);
		}
		tvHomeAssetPercent.setText(StringUtil
				.ConvertFloatToStringPercent(percent));
		homeAssetPercent.setScaleY(percent);
	}

	@Override
	public void onClick(View v) {
		// The cast below requires this view to be hosted in a FragmentActivity.
		Intent intent = new Intent();
		// All three clickable views open the same screen; the request code identifies the returning
		// result.
		intent.setClass(getContext(), AssetsAccountSet.class);
		((FragmentActivity) getContext()).startActivityForResult(intent, HomeActivity.RequestCode_REPORT_ASSETS);
	}
}
