/*
 * Bar-chart card comparing each month's income with its spending for the months so far, with the
 * monthly budget drawn as a dashed limit line. The constructor inflates the content layout and
 * adds it to the container. initView then finds the chart and the button and applies fixed chart
 * styling; it must run before refreshData, which uses both. refreshData reads monthly spend and
 * income totals from the database proxy, builds one bar entry per month for each series, and keeps
 * those entry lists in fields. The button's click handler turns the stored lists into
 * BudgetMonthVSItem records and passes them to BudgetsVSActivity.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.LimitLine.LimitLabelPosition;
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
import com.nordenia.igrasp.main.activity.BudgetsVSActivity;
import com.nordenia.igrasp.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GReportMonthIncomVsOut extends GReportContainer implements IGraspReportView {
	/**
	 * Taken from the application object, so the context's application context must be an
	 * IGraspApplication or the cast fails.
	 */
	private GDBProxy db;
	private TextView btnHomeBudgetMonthVS;
	private View contentView;
	private BarChart mBarChar;
	protected String[] mMonths = new String[] { "1月", "2月", "3月", "4月", "5月",
			"6月", "7月", "8月", "9月", "10月", "11月", "12月" };
 
	
	public static final String MONTHVSTitleDesc = "月度收支：统计本年度到目前每个月收支对比";
	public static final String MONTHVSTitle = "月度收支";
	
	public GReportMonthIncomVsOut(Context context, AttributeSet attrs) {
		super(context, attrs);
		db = ((IGraspApplication) context.getApplicationContext()).getDbProxy();
		// attachToRoot is false, so the view is attached only once, through addContentView below.
		contentView = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.adapter_home_budgets_monthversus_content, this, false);
		setTitle(MONTHVSTitle);
		addContentView(contentView);
	}

	@Override
	public GGraspViewType getViewType() {
		return GGraspViewType.BVTMONTHVERSUS;
	}

	@Override
	public void initView() {
		btnHomeBudgetMonthVS = (TextView) contentView.findViewById(R.id.btnHomeBudgetMonthVS);
		mBarChar = (BarChart) contentView.findViewById(R.id.btnHomeStructureMonthVS);
		mBarChar.setDescription("");
	    mBarChar.setNoDataText("(⊙o⊙)");
	    mBarChar.setNoDataTextDescription(getContext().getString(R.string.noDateDes));
	    mBarChar.setDrawGridBackground(false);
	    mBarChar.setHighlightEnabled(false);
	    mBarChar.setDragEnabled(false);
	    mBarChar.setScaleEnabled(false);
	    mBarChar.setHighlightIndicatorEnabled(true);
        YAxis leftAxis = mBarChar.getAxisLeft();
        leftAxis.setTextColor(Color.GRAY);
        YAxis rightAxis = mBarChar.getAxisRight();
        rightAxis.setEnabled(false);
        XAxis xAxis = mBarChar.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        mBarChar.setDoubleTapToZoomEnabled(false);
        xAxis.setTextColor(Color.GRAY);
        GReportMarkerView mv = new GReportMarkerView(getContext(), R.layout.control_report_marker_view);
        mBarChar.setMarkerView(mv);
		// The listener reads yValsIncomTotal and yValsTotal at click time, so it sends whatever
		// the latest refreshData built. Before any refresh both are null and copyIntentIncom
		// returns an empty list.
		btnHomeBudgetMonthVS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setClass(getContext(), BudgetsVSActivity.class);
                // The cast holds because copyIntentIncom builds an ArrayList, which is
                // Serializable, and each element is a Serializable BudgetMonthVSItem.
                intent.putExtra("DATA", (Serializable) copyIntentIncom(yValsIncomTotal,yValsTotal));
                getContext().startActivity(intent);
			}
		});
	}

	
    /**
     * Per-month income and spending totals carried to BudgetsVSActivity as an Intent extra. The
     * month is 1-based, because copyIntentIncom sets it to the list index plus one.
     */
    public static class BudgetMonthVSItem implements Serializable {
		private static final long serialVersionUID = -2833099197861096235L;
		private int month;
		private double inTotal;
		private double outTotal;
		public BudgetMonthVSItem(int month,double intotal,double outTotal){
			setMonth(month);
			setInTotal(intotal);	
			setOutTotal(outTotal);
		}
		public int getMonth() {
			return month;
		}
		public void setMonth(int month) {
			this.month = month;
		}
		public double getInTotal() {
			return inTotal;
		}
		public void setInTotal(double inTotal) {
			this.inTotal = inTotal;
		}
		public double getOutTotal() {
			return outTotal;
		}
		public void setOutTotal(double outTotal) {
			this.outTotal = outTotal;
		}
	}
 
	/**
	 * Spend and income entries from the last refreshData, one per month at matching x indexes. The
	 * click handler reads them later.
	 */
	private ArrayList<BarEntry> yValsTotal;
	private ArrayList<BarEntry> yValsIncomTotal;
	/**
	 * Pairs the two lists by position into items numbered from month 1. For example, index 0 with
	 * income 500 and spend 320 gives month 1, inTotal 500, outTotal 320. A null income list or
	 * lists of different sizes give an empty list rather than a partial one.
	 */
	public List<BudgetMonthVSItem> copyIntentIncom(ArrayList<BarEntry> srcInList,ArrayList<BarEntry> srcOutList) {
		List<BudgetMonthVSItem> list = new ArrayList<BudgetMonthVSItem>();
		if (srcInList == null || srcInList.size() != srcOutList.size())
			return list;
		for (int i = 0; i < srcInList.size(); i++) {
			BudgetMonthVSItem item = new BudgetMonthVSItem(i + 1, srcInList
					.get(i).getVal(), srcOutList.get(i).getVal());
			list.add(item);
		}
		return list;
	}

	@Override
	public void refreshData() {
		List<ChartValueItem> listTotals = db.getMonthTotalSpends();
		List<ChartValueItem> listInCom = db.getMonthTotalIncome();
		// With no spend rows and no income rows, the button is hidden and the chart keeps whatever
		// it showed before. The entry fields also stay as the previous refresh left them.
		if (listTotals.size() == 0 && listInCom.size() == 0) {
			btnHomeBudgetMonthVS.setVisibility(View.GONE);
			return;
		}else{
			btnHomeBudgetMonthVS.setVisibility(View.VISIBLE);
		}
		ArrayList<String> xValsTotal = new ArrayList<String>();
		yValsTotal = new ArrayList<BarEntry>();
		yValsIncomTotal = new ArrayList<BarEntry>();
		// One slot per month, up to the value DateUtil.getMonethOfYear returns. Index i is
		// labelled mMonths[i] and matched against rows whose x is i + 1. If it returns 3, the
		// chart shows 1月 to 3月, and a row with x 2 fills index 1.
		int month = DateUtil.getMonethOfYear();
		for (int i = 0; i < month; i++) {
			xValsTotal.add(mMonths[i]);
			float spendTotal = 0;
			float inTotal = 0;
			// The first matching row wins. A month with no row keeps 0, so both series stay the
			// same length, which copyIntentIncom relies on.
			for (ChartValueItem item : listTotals) {
				if (item.getX() == i + 1) {
					spendTotal = (float) item.getY();
					break;
				}				
			}
			for (ChartValueItem item : listInCom) {
				if (item.getX() == i + 1) {
					inTotal = (float) item.getY();
					break;
				}				
			}
			yValsTotal.add(new BarEntry(spendTotal, i));
			yValsIncomTotal.add(new BarEntry(inTotal, i));
		}
		// The spend set goes into dataSets before the income set, so each month shows its spend
		// bar first and its income bar second.
		BarDataSet set1 = new BarDataSet(yValsTotal, "支出");
		set1.setColor(GConst.Grasp_Accent_Color);

		set1.setBarShadowColor(Color.TRANSPARENT);
		set1.setValueTextColor(GConst.Grasp_Accent_Color);

		BarDataSet set1In = new BarDataSet(yValsIncomTotal, "收入");
		set1In.setColor(GConst.Grasp_Primary_Color);  
		set1In.setValueTextColor(GConst.Grasp_Primary_Color);		
		set1In.setBarShadowColor(Color.TRANSPARENT);

		List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		dataSets.add(set1In);
		BarData data = new BarData(xValsTotal, dataSets);
		
		mBarChar.setData(data);

		mBarChar.animateXY(GConst.CHAR_ANIMATION_TIME, GConst.CHAR_ANIMATION_TIME);
		// The legend sits right of the chart with white text, since it is the only place naming
		// the two series.
		Legend l = mBarChar.getLegend();
		if (l != null) {
			l.setPosition(LegendPosition.RIGHT_OF_CHART);
			l.setTextColor(Color.WHITE);
		}
		double budgetd = db.getMonthBudget();
		// Old lines are cleared first so repeated refreshes don't stack duplicate budget lines,
		// and a budget cleared to zero leaves none.
		mBarChar.getAxisLeft().removeAllLimitLines();
		//预警显示
		if(budgetd!=0){
			// The budget line is drawn on the left axis at the budget amount, dashed 10 on and 10
			// off, with its label on the right.
			LimitLine ll1 = new LimitLine((float) budgetd, "预算");
			ll1.setLineWidth(1f);
			ll1.enableDashedLine(10f, 10f, 0f);
			ll1.setLabelPosition(LimitLabelPosition.POS_RIGHT);
			ll1.setTextSize(10f);
			ll1.setLineColor(getContext().getResources().getColor(R.color.man_warning_color));
			ll1.setTextColor(Color.WHITE);
			YAxis yaxiz = mBarChar.getAxisLeft();
			yaxiz.addLimitLine(ll1);
		}		
	}

	@Override
	protected String getDescription() {
		return MONTHVSTitleDesc;
	}
}
