/*
 * Shows one month's spending as a pie chart of category totals, plus text switchers for the month
 * label and for the selected category's name, total and daily average. The month is a signed
 * offset that the database and date helpers interpret. The constructor only inflates the layout,
 * so initView must run before refreshData or the prior/next buttons. Each button tap shifts the
 * offset by one and calls refreshData. refreshData fills the shared list, total and avg fields,
 * which showDetail then reads; slice taps arrive through the chart listener callbacks and pass a
 * list index to showDetail.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.util.DateUtil;
import com.nordenia.igrasp.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GHomeStructureView extends RelativeLayout implements TextSwitcher.ViewFactory, OnChartValueSelectedListener, IGraspReportView {

	public static final String Title = "钱去哪了";

	private LinearLayout llHomeStructureContent;
	private TextSwitcher tsHomeStructureMonth, tsHomeStructureMonthSubject, tsHomeStructureMonthTotal, tsHomeStructureMonthAvg;
	private TextView tvHomeStructurePrior, tvHomeStructureNext;
    private PieChart mChart;
	/**
	 * Signed month offset passed to the database and date helpers; initView resets it to 0 and
	 * each prior/next tap moves it by one, with no bound in either direction.
	 */
	private int month;
	private Animation inAnimation, outAnimation;

	private GDBProxy db;
	/**
	 * Rows loaded by the last refreshData; chart entry x indices are positions in this list, so a
	 * selected index from the chart is read back from here.
	 */
	private List<StrctureDataItem> list;
	/**
	 * Sum of every row's total for the loaded month, reset to 0 at the start of each refreshData.
	 */
	private double total;
	/**
	 * Total divided by the month's day count; it is only recomputed when the month has rows, and
	 * the empty-month path never reads it.
	 */
	private double avg;

	public GHomeStructureView(Context context) {
		this(context, null);
	}

	public GHomeStructureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The application context must be an IGraspApplication to get the database proxy; the inflated
	 * child views are not looked up here but in initView.
	 */
	public GHomeStructureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		db = ((IGraspApplication) context.getApplicationContext()).getDbProxy();

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.control_home_structure, this, true);
	}

	/**
	 * 显示上个月的数据
	 */
	public void getPriorMonthData() {
		// Nothing limits how far back this goes; every tap reloads through refreshData.
		month--;
		refreshData();
	}

	/**
	 * 显示下个月的数据
	 */
	public void getNextMonthData() {
		month++;
		refreshData();
	}

	/**
	 * Factory for the subject, total and average switchers; a ViewSwitcher builds both of its
	 * children with it, which is why showDetail can cast getNextView() to GMoneyTextView.
	 */
	@Override
	public View makeView() {
		GMoneyTextView t = new GMoneyTextView(getContext());
		t.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, GConst.fontSizeLarge);
		t.setmShowCurrencySymbol(false);
		return t;
	}

	/**
	 * Binds the inflated children, switcher factories and button handlers; refreshData and
	 * showDetail rely on all of these being set.
	 */
	public void initView() {
        llHomeStructureContent=(LinearLayout)findViewById(R.id.llHomeStructureContent);
		tsHomeStructureMonth = (TextSwitcher) findViewById(R.id.tsHomeStructureMonth);
		tsHomeStructureMonthSubject = (TextSwitcher) findViewById(R.id.tsHomeStructureMonthSubject);
		tsHomeStructureMonthTotal = (TextSwitcher) findViewById(R.id.tsHomeStructureMonthTotal);
		tsHomeStructureMonthAvg = (TextSwitcher) findViewById(R.id.tsHomeStructureMonthAvg);
		tvHomeStructurePrior = (TextView) findViewById(R.id.tvHomeStructurePrior);
		tvHomeStructureNext = (TextView) findViewById(R.id.tvHomeStructureNext);

		mChart = (PieChart) findViewById(R.id.pcHomeStrutcure);

		// Factories have to be installed before any setText or getNextView call, or a switcher
		// would have no child views to swap.
		tsHomeStructureMonthSubject.setFactory(this);
		tsHomeStructureMonthTotal.setFactory(this);
		tsHomeStructureMonthAvg.setFactory(this);

		// One in/out animation pair is shared by all four switchers.
		inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
		outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);

		tsHomeStructureMonth.setInAnimation(inAnimation);
		tsHomeStructureMonth.setOutAnimation(outAnimation);
		tsHomeStructureMonthSubject.setInAnimation(inAnimation);
		tsHomeStructureMonthSubject.setOutAnimation(outAnimation);
		tsHomeStructureMonthTotal.setInAnimation(inAnimation);
		tsHomeStructureMonthTotal.setOutAnimation(outAnimation);
		tsHomeStructureMonthAvg.setInAnimation(inAnimation);
		tsHomeStructureMonthAvg.setOutAnimation(outAnimation);

		tvHomeStructurePrior.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPriorMonthData();
			}
		});

		tvHomeStructureNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getNextMonthData();
			}
		});

		month = 0;

		// The month label uses a plain centered TextView, not the money view used for amounts.
		tsHomeStructureMonth.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView t = new TextView(getContext());
				t.setGravity(Gravity.CENTER);
				t.setTextColor(Color.BLACK);
				t.setTextSize(TypedValue.COMPLEX_UNIT_SP, GConst.fontSizeLarge);
				return t;
			}
		});

        initPieChart();
	}

    /**
     * Slice values are shown as percentages; rotation is fixed, and registering this view routes
     * slice taps to onValueSelected and onNothingSelected.
     */
    public void initPieChart(){
        mChart.setUsePercentValues(true);
        mChart.setHoleColor(Color.rgb(235, 235, 235));
        mChart.setHoleRadius(40f);
        mChart.setDescription("");
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        mChart.setCenterTextSize(14);
        mChart.setRotationEnabled(false);
        mChart.setDrawHoleEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
    }

	@Override
	public GConst.GGraspViewType getViewType() {
		return GConst.GGraspViewType.VTStructureViewType;
	}

	/**
	 * Relabels the month and queries rows from the app's first-use date; with rows it fills the
	 * chart and the all-categories totals, otherwise it hides the chart and shows the
	 * empty-content layout.
	 */
	@Override
	public void refreshData() {
		total = 0;
		tsHomeStructureMonth.setText(getTitle());
		Date startDate = ((IGraspApplication) getContext().getApplicationContext()).getAppConfig().getFirstUse();
		list = db.getMonthStructureData(month, startDate);
		if (list.size() > 0) {
            mChart.setVisibility(View.VISIBLE);
            llHomeStructureContent.setVisibility(View.GONE);
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            ArrayList<String> xVals = new ArrayList<String>();
            // A day count of 0 is raised to 1 so the average never divides by zero; e.g. rows
            // totalling 300 in a 30-day month give avg 10.
            int dayCount = DateUtil.dayCountOfMonth(month, startDate);
            if (dayCount == 0)
                dayCount = 1;
            for (int i = 0; i < list.size(); i++) {
                total += list.get(i).getTotal();
                // Each entry keeps its list position as x index and the row as data, so
                // onValueSelected can map a tapped slice back to list.
                yVals1.add(new Entry((float) (list.get(i).getTotal()), i, list.get(i)));
                xVals.add(list.get(i).getsName());
            }
            avg = total / dayCount;

            PieDataSet dataSet = new PieDataSet(yVals1, "");
            dataSet.setSliceSpace(1f);
            ArrayList<Integer> colors = new ArrayList<Integer>();
            for (int c : GConst.PieChart_Colors)
                colors.add(c);
            dataSet.setColors(colors);

            PieData data = new PieData(xVals, dataSet);
            // Together with setUsePercentValues, slice labels show each category's share of total
            // rather than the raw amount.
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(10f);
            data.setValueTextColor(Color.WHITE);
            mChart.setData(data);

            Legend l = mChart.getLegend();
            if (l != null)
                l.setEnabled(false);


            // Clears any highlight from the previous month so the chart matches the all-categories
            // detail shown next.
            mChart.highlightValues(null);
            mChart.setCenterText("总计\n" + StringUtil.getMoneyFormat().format(total));
            showDetail(true,false,0);
            mChart.animateXY(GConst.CHAR_ANIMATION_TIME, GConst.CHAR_ANIMATION_TIME);
        }else{
            mChart.setVisibility(View.GONE);
            llHomeStructureContent.setVisibility(View.VISIBLE);
            // The noData path writes literal placeholders and ignores total, avg and index.
            showDetail(true,true,0);
        }
	}

    /**
     * 显示细节值
     * @param all 显示总值
     * @param noData 显示data为没有数据 -
     * @param index 数组中的下标
     */
    public void showDetail(boolean all,boolean noData,int index){
        // noData takes precedence over all; index is only read when both flags are false and must
        // then be a valid position in list.
        if(noData){
            tsHomeStructureMonthSubject.setText("-");
            tsHomeStructureMonthTotal.setText("0.0");
            tsHomeStructureMonthAvg.setText("0.0");
        }else if (all){
            tsHomeStructureMonthSubject.setText("所有");
            ((GMoneyTextView) tsHomeStructureMonthTotal.getNextView()).setValue(total);
            // The amount is written into the hidden view and showNext swaps it in, so the in/out
            // animations play with the new value.
            tsHomeStructureMonthTotal.showNext();
            ((GMoneyTextView) tsHomeStructureMonthAvg.getNextView()).setValue(avg);
            tsHomeStructureMonthAvg.showNext();
        }else{
            // Per-category total and average come from the row itself, not from the view's total
            // and avg fields.
            tsHomeStructureMonthSubject.setText(list.get(index).getsName());
            ((GMoneyTextView) tsHomeStructureMonthTotal.getNextView()).setValue(list.get(index).getTotal());
            tsHomeStructureMonthTotal.showNext();
            ((GMoneyTextView) tsHomeStructureMonthAvg.getNextView()).setValue(list.get(index).getAvg());
            tsHomeStructureMonthAvg.showNext();
        }
    }

	/**
	 * Builds the month label from the same offset used for the database query.
	 */
	public String getTitle() {
		return StringUtil.ConverDatetoStrMonth(DateUtil.getDateByMonth(month));
	}

    @Override
    public void onValueSelected(Entry entry, int i, Highlight highlight) {
        // The x index is the list position because refreshData builds entries with index i.
        showDetail(false,false, entry.getXIndex());
    }

    @Override
    public void onNothingSelected() {
        // Deselecting a slice returns the detail row to the all-categories totals.
        showDetail(true, false, 0);
    }

    /**
     * One category row of a month: id, name, short name, image reference, total and per-day
     * average; this view reads only the name, total and average.
     */
    public static class StrctureDataItem {
		private String sId;
		private String image;
		private String sName;
		private String sShortName;
		private double avg;
		private double total;

		public StrctureDataItem() {
		}

		/**
		 * Takes total before avg, and sets image through its setter.
		 */
		public StrctureDataItem(String sid, String sname, String sShortName, double total, double avg,
                                String image) {
			sId = sid;
			sName = sname;
			this.sShortName = sShortName;
			this.total = total;
			this.avg = avg;
            this.setImage(image);
		}

		public String getsId() {
			return sId;
		}

		public void setsId(String sId) {
			this.sId = sId;
		}

		public String getsName() {
			return sName;
		}

		public void setsName(String sName) {
			this.sName = sName;
		}

		public double getTotal() {
			return total;
		}

		public void setTotal(double total) {
			this.total = total;
		}

		public double getAvg() {
			return avg;
		}

		public void setAvg(double avg) {
			this.avg = avg;
		}

		public String getsShortName() {
			return sShortName;
		}

		public void setsShortName(String sShortName) {
			this.sShortName = sShortName;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}
	}
}
