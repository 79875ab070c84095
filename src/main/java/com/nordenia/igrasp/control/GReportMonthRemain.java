/*
 * Bar-chart card plotting the monthly remaining totals that the database proxy returns, with one
 * slot for each of the twelve months. The constructor inflates the layout and adds it to the
 * container. initView styles the chart and must run before refreshData, which uses it. Each
 * refreshData call rebuilds the chart data from scratch and hides the legend, since there is a
 * single unlabeled series.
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
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GConst.GGraspViewType;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.control.GReportTrend.ChartValueItem;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;

import java.util.ArrayList;
import java.util.List;

public class GReportMonthRemain extends GReportContainer implements IGraspReportView {
	private GDBProxy db;
	private View contentView;
	private BarChart mBarChar;
	protected String[] mMonths = new String[] { "1月", "2月", "3月", "4月", "5月",
			"6月", "7月", "8月", "9月", "10月", "11月", "12月" };

	public static final String AVTRESTTRENDTitleDesc = "每月结余：统计本年度到目前每个月收入-支出之后的实际结余金额";
	public static final String AVTRESTTRENDTitle = "每月结余";

	public GReportMonthRemain(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Taken from the application object, so the context's application context must be an
		// IGraspApplication or the cast fails.
		db = ((IGraspApplication) context.getApplicationContext()).getDbProxy();
		contentView = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.adapter_home_structure_monthtotal_content, this, false);
		setTitle(AVTRESTTRENDTitle);
		addContentView(contentView);
	}

	@Override
	public GGraspViewType getViewType() {
		return GGraspViewType.AVTRESTTREND;
	}

	@Override
	public void initView() {	
		mBarChar = (BarChart) contentView
				.findViewById(R.id.btnHomeStructureMonthTotal);
		mBarChar.setDescription("");
		mBarChar.setNoDataText(getContext().getString(R.string.noDate));
		mBarChar.setNoDataTextDescription(getContext().getString(R.string.noDateDes));
	    mBarChar.setDrawGridBackground(false);
	    mBarChar.setHighlightEnabled(false);
	    mBarChar.setDragEnabled(false);
	    mBarChar.setScaleEnabled(false);
	    mBarChar.setHighlightIndicatorEnabled(true);
        YAxis leftAxis = mBarChar.getAxisLeft();
        leftAxis.setTextColor(Color.GRAY);
        // Lets the left axis range follow the data instead of being pinned at zero, so negative
        // remaining amounts still fit.
        leftAxis.setStartAtZero(false);
        YAxis rightAxis = mBarChar.getAxisRight();
        rightAxis.setEnabled(false);
        XAxis xAxis = mBarChar.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        mBarChar.setDoubleTapToZoomEnabled(false);
        xAxis.setTextColor(Color.GRAY);
        GReportMarkerView mv = new GReportMarkerView(getContext(), R.layout.control_report_marker_view);
        mBarChar.setMarkerView(mv);
	}
	
	@Override
	public void refreshData() {
		List<ChartValueItem> listTotals = db.getMonthTotalRemain();
		// An empty result returns early, leaving the chart with its earlier data or its no-data
		// text.
		if (listTotals.size() == 0)
			return;	
		ArrayList<String> xValsTotal = new ArrayList<String>();
		ArrayList<BarEntry> yValsTotal = new ArrayList<BarEntry>();
		// Every month of the year gets a slot whatever the current date. The first row whose x
		// equals the index i supplies the value, and months without a row are 0. For example, a
		// row with x 4 fills index 4, labelled mMonths[4].
		for (int i = 0; i < mMonths.length; i++) {
			xValsTotal.add(mMonths[i]);
			float spendTotal = 0;
			for (ChartValueItem item : listTotals) {
				if (item.getX() == i) {
					spendTotal = (float) item.getY();
					break;
				}
			}
			yValsTotal.add(new BarEntry(spendTotal, i));
		}
		BarDataSet set1 = new BarDataSet(yValsTotal, "");
		// A 35 percent bar space makes each bar narrower than its slot.
		set1.setBarSpacePercent(35f);
		set1.setBarShadowColor(Color.TRANSPARENT);
		set1.setValueTextColor(GConst.Grasp_Accent_Color);
		set1.setColor(GConst.Grasp_Accent_Color);

		List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		BarData data = new BarData(xValsTotal, dataSets);
		
		mBarChar.setData(data);

		mBarChar.animateXY(GConst.CHAR_ANIMATION_TIME, GConst.CHAR_ANIMATION_TIME);
		Legend l = mBarChar.getLegend();
		if (l != null) {
			// The legend is turned off because the single series has an empty label and nothing to
			// name.
			l.setEnabled(false);
		}
	}

	@Override
	protected String getDescription() {
		return AVTRESTTRENDTitleDesc;
	}
}
