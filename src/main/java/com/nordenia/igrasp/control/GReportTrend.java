/*
 * Shows the last seven days of spending as a line chart on a report card, with a button that opens
 * the StructureTrend activity. The constructor takes the database proxy from the application,
 * inflates the card content and sets the title. initView sets up the chart and the button, and
 * refreshData reads the spend rows and turns them into seven chart points. initView must run
 * before refreshData, because the button field is assigned only in initView.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.StructureTrend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GReportTrend extends GReportContainer implements IGraspReportView {
	/**
	 * Source of the spend rows that refreshData reads; taken from the application object in the
	 * constructor.
	 */
	private GDBProxy db;

	private View contentView;
	private LineChart mLineChart;

	private TextView btnHomeStructureTrendMore;

	public static final String  SVTTRANDMENUTitle = "七天走势";
	public static final String  SVTTRANDMENUTitleDesc = SVTTRANDMENUTitle +"：最近"+"七"+"天的消费走势图";
	public GReportTrend(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The application context must be an IGraspApplication, or this cast throws
		// ClassCastException.
		this.db = ((IGraspApplication)context.getApplicationContext()).getDbProxy();

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		// Inflated with this as parent so its layout params resolve, but not attached;
		// addContentView attaches it.
		contentView = li.inflate(R.layout.adapter_home_structure_trend_content, this, false);
		mLineChart = (LineChart) contentView.findViewById(R.id.chartHomeStructureTrend);

		setTitle(SVTTRANDMENUTitle);
        addContentView(contentView);
	}

	@Override
	public GConst.GGraspViewType getViewType() {
		return GConst.GGraspViewType.SVTTREND;
	}

	@Override
	public void initView() {
		// Looked up here rather than in the constructor, so this field stays null until initView
		// has run.
		btnHomeStructureTrendMore = (TextView) contentView.findViewById(R.id.btnHomeStructureTrendMore);
		btnHomeStructureTrendMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), StructureTrend.class);
				getContext().startActivity(intent);
			}
		});

		// An empty description keeps the chart from drawing any description text.
		mLineChart.setDescription("");
		mLineChart.setNoDataText(getContext().getString(R.string.noDate));
		mLineChart.setNoDataTextDescription(getContext().getString(R.string.noDateDes));

		// disable value highlighting
		mLineChart.setHighlightEnabled(false);

		// Dragging and scaling are both off, so the chart stays a fixed seven-day view.
		mLineChart.setDragEnabled(false);
		mLineChart.setScaleEnabled(false);

		mLineChart.setHighlightIndicatorEnabled(true);
		mLineChart.setDrawGridBackground(false);
		mLineChart.setDoubleTapToZoomEnabled(false);

		YAxis leftAxis = mLineChart.getAxisLeft();
		leftAxis.setTextColor(Color.GRAY);
		mLineChart.getAxisRight().setEnabled(false);

		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.GRAY);

		// create a custom MarkerView (extend MarkerView) and specify the layout to use for it
		GReportMarkerView mv = new GReportMarkerView(getContext(), R.layout.control_report_marker_view);

		// set the marker to the chart
		mLineChart.setMarkerView(mv);
	}

	@Override
	public void refreshData() {
		// Each item's X is compared with a day of the month below, and its Y is the amount plotted
		// for that day.
		List<ChartValueItem> lists = db.getRecent7daySpends();
		// On an empty list only the button is hidden; the chart keeps whatever data it had before.
		if(lists.size() != 0){
			btnHomeStructureTrendMore.setVisibility(View.VISIBLE);
			ArrayList<String> xVals = new ArrayList<String>();
			ArrayList<Entry> yVals = new ArrayList<Entry>();

			int xStart = 0;

			Calendar currentDate = Calendar.getInstance();
			// Starting six days back makes the loop cover today and the six days before it, oldest
			// first, e.g. on the 3rd after a 30-day month the labels run 27, 28, 29, 30, 1, 2, 3.
			currentDate.add(Calendar.DAY_OF_MONTH, -6);
			// i only counts seven passes; xStart supplies the chart index.
			for(int i = 6; i >= 0; i--) {
				int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
				// A day with no matching row is plotted as 0.
				double current_value = 0;
				for(ChartValueItem item : lists) {
					// Only the day of the month is compared, and the first matching item wins.
					if(item.getX() ==  currentDay){
						current_value = item.getY();
						break;
					}
				}
				xVals.add((currentDay) + "号");
				// xStart runs 0 to 6, so each entry lines up with the label added just above.
				yVals.add(new Entry((float) current_value, xStart));
				xStart++;
				// Calendar.add rolls over month and year ends, so the day numbers stay correct
				// across a month boundary.
				currentDate.add(Calendar.DAY_OF_MONTH, 1);
			}

			// create a dataset and give it a type
			LineDataSet set1 = new LineDataSet(yVals, "");
			set1.setColor(GConst.Grasp_Accent_Color);
			set1.setCircleColor(Color.WHITE);
			set1.setCircleSize(4f);
			set1.setLineWidth(1f);
			set1.setDrawFilled(true);
			set1.setFillColor(GConst.Grasp_Accent_Color);
			// Alpha is out of 255, so the area under the line is drawn faintly.
			set1.setFillAlpha(65);
			set1.setDrawValues(false);

			ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);

			// set data
			mLineChart.setData(data);
			mLineChart.animateXY(GConst.CHAR_ANIMATION_TIME, GConst.CHAR_ANIMATION_TIME);
			// The single data set has an empty label, so the legend is turned off.
			Legend l = mLineChart.getLegend();
			if (l != null)
				l.setEnabled(false);
		}else{
			btnHomeStructureTrendMore.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getDescription() {
		return SVTTRANDMENUTitleDesc;
	}

	// 图表x,y轴的值对象
	public static class ChartValueItem{
		/**  图表X轴的值  */
		private int xValue;
		/**  图表Y轴的值  */
		private double yValue;

		/**
		 * Holds the day of the month when the item comes from getRecent7daySpends.
		 */
		public int getX() {
			return xValue;
		}

		public void setX(int x) {
			this.xValue = x;
		}

		public double getY() {
			return yValue;
		}

		public void setY(double y) {
			this.yValue = y;
		}
	}
}
