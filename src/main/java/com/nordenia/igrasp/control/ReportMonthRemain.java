/*
 * Report card that shows the monthly spending totals from the database as a bar chart. The
 * constructor inflates the chart layout into the GReportContainer and sets the title. initView
 * configures the BarChart, and refreshData, which depends on that chart, reads the month totals
 * and draws twelve bars. A query that returns no rows leaves the chart unchanged.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;

import java.util.ArrayList;
import java.util.List;

public class ReportMonthRemain extends GReportContainer implements
		IGraspReportView {

	private BarChart mBarChar;
	private View contentView;
	private GDBProxy db;

	/**
	 * These are the labels for the twelve bars; index i stands for month i + 1.
	 */
	protected String[] mMonths = new String[] { "1月", "2月", "3月", "4月", "5月",
			"6月", "7月", "8月", "9月", "10月", "11月", "12月" };

	public ReportMonthRemain(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The database proxy comes from the application object, so the context's application must
		// be an IGraspApplication.
		db = ((IGraspApplication) context.getApplicationContext()).getDbProxy();

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater;
		inflater = (LayoutInflater) this.getContext().getSystemService(
				infService);

		contentView = inflater.inflate(
				R.layout.adapter_home_structure_monthtotal_content, this, false);

		this.setTitle(SVTMONTHTOTALTitle);

		this.addContentView(contentView);
	}

	private static final String SVTMONTHTOTALTitle = "月度消费总额";

	@Override
	public GConst.GGraspViewType getViewType() {
		return GConst.GGraspViewType.SVTMONTHTOTAL;
	}

	@Override
	public void initView() {
		// mBarChar is assigned only here, so initView must run before refreshData.
		mBarChar = (BarChart) contentView
				.findViewById(R.id.btnHomeStructureMonthTotal);
		mBarChar.setDescription("");
		mBarChar.setNoDataText("(⊙o⊙)");
		mBarChar.setNoDataTextDescription(this.getContext().getString(R.string.noDateDes));
		mBarChar.setDrawGridBackground(false);
		mBarChar.setHighlightEnabled(false); // 高亮度控制
		mBarChar.setDragEnabled(false); // 设置滚动
		mBarChar.setScaleEnabled(false); // 设置缩放
		mBarChar.setHighlightIndicatorEnabled(true);
		YAxis leftAxis = mBarChar.getAxisLeft();
		leftAxis.setTextColor(Color.GRAY);
		YAxis rightAxis = mBarChar.getAxisRight();
		rightAxis.setEnabled(false);

		XAxis xAxis = mBarChar.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		mBarChar.setDoubleTapToZoomEnabled(false);
		xAxis.setTextColor(Color.GRAY);

		// 显示气泡
		GReportMarkerView mv = new GReportMarkerView(this.getContext(),
				R.layout.control_report_marker_view);

		mBarChar.setMarkerView(mv);
	}

	@Override
	public void refreshData() {
		List<GReportTrend.ChartValueItem> listTotals = db.getMonthTotalSpends();
		// With no rows the method returns before touching the chart, so any earlier data or the
		// no-data text stays.
		if (listTotals.size() == 0)
			return;

		ArrayList<String> xValsTotal = new ArrayList<String>();
		ArrayList<BarEntry> yValsTotal = new ArrayList<BarEntry>();

		// Every month gets a bar. A month with no row gets 0, and when several rows share a month
		// the first one wins. For example, a row with x 3 and y 120.5 gives the "3月" bar at index
		// 2 a height of 120.5.
		for (int i = 0; i < mMonths.length; i++) {
			xValsTotal.add(mMonths[i]);
			float total = 0;
			for (GReportTrend.ChartValueItem item : listTotals) {
				if (item.getX() == i + 1) {
					total = (float) item.getY();
					break;
				}
			}

			// BarEntry takes the value first and the x index second.
			yValsTotal.add(new BarEntry(total, i));
		}

		BarDataSet setTotal = new BarDataSet(yValsTotal, "");
		// 35 percent of each slot is left as space between bars, and value labels on the bars are
		// turned off.
		setTotal.setBarSpacePercent(35f);
		setTotal.setDrawValues(false);
		setTotal.setBarShadowColor(Color.TRANSPARENT);
		setTotal.setColor(GConst.Grasp_Accent_Color);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(setTotal);

		BarData data = new BarData(xValsTotal, dataSets);
		mBarChar.setData(data);

		mBarChar.animateXY(GConst.CHAR_ANIMATION_TIME, GConst.CHAR_ANIMATION_TIME);

		Legend l = mBarChar.getLegend();
		// The single data set has an empty label, so the legend is switched off.
		if (l != null)
			l.setEnabled(false);
	}
}
