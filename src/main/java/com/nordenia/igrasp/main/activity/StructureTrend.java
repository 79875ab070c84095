/*
 * Shows one month of spending as a daily line chart and, when a point is tapped, lists that day's
 * spending categories, each with a bar and a percentage share. onCreate binds the views, styles
 * the chart and calls initData, which reads the month trend from the database proxy and builds one
 * chart entry per day. The month button opens a year-and-month picker, and its onDateSet moves
 * mCurrentDate and calls initData again. Tapping a point sets mCurrentDate to that day and passes
 * the day's category items to the adapter. mCurrentDate is shared state: both the chart rebuild
 * and the day query read it.
 */
package com.nordenia.igrasp.main.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GHomeStructureView;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.util.BitmapUtil;
import com.nordenia.igrasp.util.DateUtil;
import com.nordenia.igrasp.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 按月显示每天消费总额的折线图，点击某一天后列出当天的消费分类排行。
 */
public class StructureTrend extends GParentFragmentActivity implements
		DatePickerDialog.OnDateSetListener {
	private TextView tvAccountTrendTitle, tvAccountTrendBack, tvAccountTrendDetail;
	private LineChart mChart;
	private Button tvAccountTrendChangeMonth;
	private ListView lvAccountTrendSubject;
	/**
	 * Null until the first chart tap, which creates it; initData only clears it when it already
	 * exists.
	 */
	private AccountBillTrendDetailAdapter adapter;
	public static final String DATEPICKER_TAG = "datepicker";
	/**
	 * Keeps the last date chosen in the picker; the dialog opens on it and onDateSet writes into
	 * it.
	 */
	private Calendar calendar;
	private GDBProxy db;
	/**
	 * Set to today on create; onDateSet replaces it, and a chart tap changes only its day of
	 * month.
	 */
	private Date mCurrentDate;
	private List<GHomeStructureView.StrctureDataItem> dayItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_trend);
		tvAccountTrendTitle = (TextView) findViewById(R.id.tvAccountTrendTitle);
		mChart = (LineChart) findViewById(R.id.lcAccountTrend);
		lvAccountTrendSubject = (ListView) findViewById(R.id.lvAccountTrendSubject);
		tvAccountTrendChangeMonth = (Button) findViewById(R.id.tvAccountTrendChangeMonth);
		tvAccountTrendBack = (TextView) findViewById(R.id.tvAccountTrendBack);
		tvAccountTrendDetail = (TextView) findViewById(R.id.tvAccountTrendDetail);
		
		db = getApp().getDbProxy();
		calendar = Calendar.getInstance();
		mCurrentDate = new Date();
		
		mChart.setDescription("");
		mChart.setNoDataTextDescription(getString(R.string.noDateDes));

		// enable touch gestures
		mChart.setHighlightEnabled(true);
		mChart.setTouchEnabled(true);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setHighlightIndicatorEnabled(true);
		mChart.setDrawGridBackground(false);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setTextColor(Color.LTGRAY);
		leftAxis.setGridColor(Color.LTGRAY);

		YAxis rightAxis = mChart.getAxisRight();
		// Only the left axis shows amounts.
		rightAxis.setEnabled(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setGridColor(Color.LTGRAY);
		xAxis.setAxisLineColor(Color.LTGRAY);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(Color.LTGRAY);

		initData();
		tvAccountTrendChangeMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dpd = createDialogWithoutDateField();
				dpd.show();
			}
		});
		mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				// Entry x indexes start at 0 for day 1, as built in initData, so tapping the fifth
				// point (index 4) selects day 5.
				int day = e.getXIndex() + 1;
				mCurrentDate = DateUtil.setDayOfMonth(mCurrentDate, day);
				
				// The day's items are read from the database again on every tap.
				dayItems = db.getDayStructureData(mCurrentDate);
				tvAccountTrendDetail.setText(StringUtil
						.ConverDatetoStr(mCurrentDate) + "消费分类排行");
				// Once the adapter exists it is reused, and notifyDataSetChanged recomputes its
				// max and sum before the list redraws.
				if (adapter != null) {
					adapter.setList(dayItems);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new AccountBillTrendDetailAdapter(
							StructureTrend.this,dayItems);
					lvAccountTrendSubject.setAdapter(adapter);
				}
			}

			@Override
			public void onNothingSelected() {

			}
		});
		tvAccountTrendBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StructureTrend.this.finish();
			}
		});
	}

	/** Builds a date picker whose day spinner is hidden via reflection, so only year and month can be chosen. */
	private DatePickerDialog createDialogWithoutDateField() {
		// Opens on the calendar's date, so after one pick the dialog starts on the month last
		// chosen rather than today.
		DatePickerDialog dpd = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		try {
			java.lang.reflect.Field[] datePickerDialogFields = dpd.getClass()
					.getDeclaredFields();
			for (java.lang.reflect.Field datePickerDialogField : datePickerDialogFields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField
							.get(dpd);
					java.lang.reflect.Field[] datePickerFields = datePickerDialogField
							.getType().getDeclaredFields();
					for (java.lang.reflect.Field datePickerField : datePickerFields) {
						if ("mDaySpinner".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				}

			}
		} catch (Exception ex) {
		}
		return dpd;
	}

	private void initData() {
		tvAccountTrendTitle.setText("消费走势 - "
				+ StringUtil.ConverDatetoStrMonth(mCurrentDate));
		// Holds one item per day that has spending; initData looks up each day's total in it by
		// day number.
		List<AccountBillTrendItem> lists = db.getMonthTrend(mCurrentDate);
		tvAccountTrendDetail.setText("点击报表中的某一天试试");
		// The list of the last tapped day is emptied along with its caption.
		if (adapter != null) {
			adapter.setList(new ArrayList<GHomeStructureView.StrctureDataItem>());
			adapter.notifyDataSetChanged();
		}
		int distanceMonth = DateUtil.getMonthDistance(mCurrentDate);
		// The number of days, and so of points on the x axis, comes from the month distance of
		// mCurrentDate.
		int dayCount = DateUtil.dayCountOfMonth(distanceMonth);
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		for (int i = 0; i < dayCount; i++) {
			xVals.add(String.valueOf(i + 1) + "号");// 设置x轴的值
			double total = 0;
			// Only the first item with a matching day counts; a day with no item plots 0.
			for (AccountBillTrendItem item : lists) {
				if (item.getDay() == i + 1) {
					total = item.getDayTotal();
					break;
				}
			}
			// The x index i is the day minus one, matching the lookup in onValueSelected.
			yVals.add(new Entry((float) total, i));// 设置y轴的数据
		}

		LineDataSet set1 = new LineDataSet(yVals, "");
		set1.setColor(GConst.Grasp_Accent_Color);
		set1.setCircleColor(Color.WHITE);
		set1.setCircleSize(3f);
		set1.setDrawCubic(true);
		set1.setDrawFilled(true);

		set1.setFillColor(GConst.Grasp_Accent_Color);
		// Alpha 65 out of 255 keeps the filled area under the line faint.
		set1.setFillAlpha(65);
		set1.setValueTextColor(Color.WHITE);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1);

		LineData data = new LineData(xVals, dataSets);
		// set data
		data.setValueFormatter(new IntFormatter());
		mChart.setData(data);

		Legend l = mChart.getLegend();
		if (l != null) {
			l.setEnabled(false);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		// The day spinner is hidden, but the picker still reports a day, so mCurrentDate keeps
		// that day of month.
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		mCurrentDate = calendar.getTime();
		initData();
		// Redraws the chart with the data that initData has just set.
		mChart.invalidate();
	}

	/**
	 * Formats chart values with no fraction digits; DecimalFormat rounds half-even, so 12.5 shows
	 * as 12 and 13.5 as 14.
	 */
	public static class IntFormatter implements ValueFormatter {

		private DecimalFormat mFormat;

		public IntFormatter() {
			mFormat = new DecimalFormat("#");
		}

		@Override
		public String getFormattedValue(float value) {

			return mFormat.format(value);
		}
	}

	/**
	 * Holds one day's spending total as read by getMonthTrend; initData matches items by getDay.
	 */
	public static class AccountBillTrendItem {
		private double mDayTotal;
		private Date mDate;
		private int day;
		
		public AccountBillTrendItem() {
		}
		
		/**
		 * Sets only the total and the date, so day stays 0 unless setDay is called, and initData
		 * never matches day 0.
		 */
		public AccountBillTrendItem(double dayTotalPrice, Date month){
			setDate(month);
			setDayTotal(dayTotalPrice);
		}
		
		public double getDayTotal() {
			return mDayTotal;
		}

		public void setDayTotal(double mDayTotal) {
			this.mDayTotal = mDayTotal;
		}

		public Date getDate() {
			return mDate;
		}

		public void setDate(Date mDate) {
			this.mDate = mDate;
		}

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}
		
	}

	/**
	 * Lists one day's categories with a money total, icon, share text and a bar scaled against the
	 * largest category.
	 */
	public static class AccountBillTrendDetailAdapter extends BaseAdapter {
		private List<GHomeStructureView.StrctureDataItem> mList;//装数据
		private Context context;
		private double maxValue;
		private double total;
		/**
		 * Totals are recomputed here, so after setList a caller must call this method or the bars
		 * and shares use the old max and sum.
		 */
		public void notifyDataSetChanged(){
			computeTotals();
			super.notifyDataSetChanged();
		}
		/**
		 * The list must not be null: computeTotals iterates it right away.
		 */
		public AccountBillTrendDetailAdapter(Context context,List<GHomeStructureView.StrctureDataItem> list) {
			this.context = context;
			this.setList(list);
			maxValue = 0;
			computeTotals();
		}

		@Override
		public int getCount() {
			return getmList().size();
		}

		@Override
		public Object getItem(int position) {
			return getmList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Recomputes the largest item total and the sum of all totals. An empty list leaves both
		 * at 0.
		 */
		public void computeTotals(){
			total = 0;
			maxValue = 0;
			for(GHomeStructureView.StrctureDataItem item:getmList()){
				if(item.getTotal()>maxValue)
					maxValue = item.getTotal();
				total += item.getTotal();
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up and every value is set
			// again for each position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_account_trend, parent, false);
			}
			GMoneyTextView ivAccountTrendItemTotal = (GMoneyTextView) convertView
					.findViewById(R.id.ivAccountTrendItemTotal);// 消费的总价
			TextView ivAccountTrendItemSubject = (TextView) convertView
					.findViewById(R.id.ivAccountTrendItemSubject);// 消费的主题
			ImageView ivAccountTrendItemSubjectIcon = (ImageView) convertView.findViewById(R.id.ivAccountTrendItemSubjectIcon);
			TextView tvAccountTrendItemValue = (TextView) convertView
					.findViewById(R.id.tvAccountTrendItemValue);
			
			ivAccountTrendItemTotal.setValue(getmList().get(position).getTotal());
			ivAccountTrendItemSubject.setText(getmList().get(position).getsName());
			float barScale = 0;
			float share = 0;
			// The guard avoids dividing by zero on an empty or all-zero day. barScale scales the bar
			// against the largest item, and share is the share of the day's sum; for example,
			// totals 30 and 10 give bars of 1.0 and 0.33 with shares of 75% and 25%.
			if(maxValue != 0){
				barScale =  (float)(getmList().get(position).getTotal()/maxValue);
				share =  (float)(getmList().get(position).getTotal()/total);
			}
			tvAccountTrendItemValue.setText("占比:" + StringUtil.ConvertFloatToStringPercent(share));	
			View v = convertView.findViewById(R.id.viewAccountTrendItemPercent);
			// The percent bar is scaled horizontally, so the largest category fills its full
			// width.
			v.setScaleX(barScale);
			int drawable = BitmapUtil.getDrawableByPicname(getmList().get(position).getImage(), context, 0);
			ivAccountTrendItemSubjectIcon.setImageResource(drawable);
			return convertView;
		}
		public List<GHomeStructureView.StrctureDataItem> getmList() {
			return mList;
		}
		public void setList(List<GHomeStructureView.StrctureDataItem> mList) {
			this.mList = mList;
		}
		
	}
}
