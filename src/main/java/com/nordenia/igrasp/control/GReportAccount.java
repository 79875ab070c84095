/*
 * Shows each account's total as a slice of a pie chart inside a report card. The constructor
 * inflates the content layout and wires its button to open AssetsAccountSet with "edit" set.
 * initView configures the chart and must run before refreshData. refreshData reads the accounts
 * from the application's GDBProxy, builds one slice per account and puts the formatted grand total
 * in the chart's centre.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.AssetsAccountSet;
import com.nordenia.igrasp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GReportAccount extends GReportContainer implements
		IGraspReportView {
	private View contentView;
	private List<AssetsAccountSet.AssetAccountItem> list;
	private TextView btnAssetsDistributionMore;
	private GDBProxy db;
	private PieChart mChart;
	public final static String AVTDISTRIBUTETitle = "资产分布";
	public final static String AVTDISTRIBUTETitleDESC = "资产分布：展示了您的钱分别在什么地方，所占的比例是多少";

	public GReportAccount(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The application context must be an IGraspApplication, or this cast throws.
		db = ((IGraspApplication) context.getApplicationContext())
				.getDbProxy();
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(infService);
		contentView = layoutInflater.inflate(
				R.layout.adapter_home_assets_distribution_content, this, false);
		btnAssetsDistributionMore = (TextView) contentView
				.findViewById(R.id.btnAssetsDistributionMore);
		setTitle(AVTDISTRIBUTETitle);
		addContentView(contentView);
		btnAssetsDistributionMore
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getContext(), AssetsAccountSet.class);
						intent.putExtra("edit", true);
						getContext().startActivity(intent);
					}
				});
	}

	@Override
	public GConst.GGraspViewType getViewType() {
		return GConst.GGraspViewType.AVTDISTRIBUTE;
	}

	@Override
	public void initView() {
		// mChart is assigned only here, so refreshData depends on initView having run first.
		mChart = (PieChart) contentView.findViewById(R.id.pcAssetsDistribution);
		mChart.setHoleRadius(40f);
		mChart.setDescription("");

		mChart.setDrawCenterText(true);

		mChart.setRotationAngle(0);

		// These texts show while no data is set, which stays the case when refreshData finds no
		// accounts.
		mChart.setNoDataText(getResources().getString(R.string.noDate));
		mChart.setNoDataTextDescription(getResources().getString(R.string.noDateDes));
		
		// disable touch gestures
		mChart.setTouchEnabled(false);

		mChart.setCenterTextColor(Color.BLACK);
		mChart.setRotationEnabled(false);

		mChart.setDrawHoleEnabled(true);

		mChart.setHighlightEnabled(false);

	}

	@Override
	public void refreshData() {
		list = db.getAccounts(getContext());// 得到帐户信息
		// With no accounts the chart is left as it was, keeping any earlier data.
		if (list.size() == 0) {
			return;
		}

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		double tatolMoney = 0;
		for (int i = 0; i < list.size(); i++) {
			tatolMoney += list.get(i).getTotal();
			// Each slice's x index i ties it to the name at the same position in xVals; totals are
			// narrowed to float for the chart, while the sum stays a double.
			yVals1.add(new Entry((float) (list.get(i).getTotal()), i));
			xVals.add(list.get(i).getName());
		}
		// create a dataset
		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(1f);
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Slice colors are taken from GConst.PieChart_Colors in their listed order.
		for (int color: GConst.PieChart_Colors) {
			colors.add(color);
		}
		dataSet.setColors(colors);
		// instantiate pie data object now
		PieData data = new PieData(xVals, dataSet);

		data.setValueTextSize(10f);
		data.setValueTextColor(Color.WHITE);

		mChart.setData(data);

		// The centre text puts the total, formatted by StringUtil's money format, on a second
		// line.
		mChart.setCenterText("总计\n" + StringUtil.getMoneyFormat().format(tatolMoney));

		Legend l = mChart.getLegend();
		if (l != null) {
			l.setEnabled(false);
		}

		// Both axes animate over GConst.CHAR_ANIMATION_TIME on every refresh that finds accounts.
		mChart.animateXY(GConst.CHAR_ANIMATION_TIME, GConst.CHAR_ANIMATION_TIME);
	}

	@Override
	protected String getDescription() {
		return AVTDISTRIBUTETitleDESC;
	}
}
