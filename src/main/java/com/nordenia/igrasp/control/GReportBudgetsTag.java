/*
 * Shows, in a report card, what share of this month's spending was marked impulsive. It draws a
 * two-slice pie of the impulsive amount against the rest of the month's expense, plus up to five
 * rows of top tag records. The constructor takes the database proxy from the application and puts
 * the inflated content into the container frame. initView then binds the widgets and sets up the
 * chart, and refreshData reads the database and redraws. initView must run before refreshData,
 * because clearView and refreshData use the view fields it assigns.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.TagDetailList;
import com.nordenia.igrasp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 冲动花费
 *
 */
public class GReportBudgetsTag extends GReportContainer implements IGraspReportView {
    public final static String BVTTitle = "冲动消费";
    /**
     * Returned by getDescription, so the container shows it as a toast when the card's title is
     * tapped.
     */
    public final static String BVTTitleDesc = "冲动消费：本月份您冲动消费所占的比例是多少（记录消费时，选择备注中的冲动消费）";
    private PieChart mChart;
    private TextView tvHomeStructureDayCategory1;
    private GMoneyTextView tvHomeStructureDayDetail1;
    private GridLayout grdEveryDayDetail;
    private TextView tvHomeStructureDayCategory2;
    private GMoneyTextView tvHomeStructureDayDetail2;
    private TextView tvHomeStructureDayCategory3;
    private GMoneyTextView tvHomeStructureDayDetail3;
    private TextView tvHomeStructureDayCategory4;
    private GMoneyTextView tvHomeStructureDayDetail4;
    private TextView tvHomeStructureDayCategory5;
    private GMoneyTextView tvHomeStructureDayDetail5;
    private GDBProxy db;
    /**
     * Result of the last refreshData query; only its first five items reach the rows, and the pie
     * does not use their amounts.
     */
    private List<GReportDay.ChartDayValueItem> listBillTop5;
    private View contentView;
    private TextView btnHomeStructureMore;
    /**
     * Placeholders that clearView writes into every row before filling, so rows without a record
     * keep "-" and "0.0".
     */
    private final static String NODATA = "-";
    private final static String NODATAValue = "0.0";
    /**
     * Month expense and impulsive amount from the last non-empty refresh; the pie's second slice
     * is their difference.
     */
    private double monthTotal, monthImpulsive;
    /**
     * Inflates the content layout with attachToRoot false, so the view is attached only once,
     * through addContentView into the container's content frame. The application context must be
     * an IGraspApplication for the cast to succeed.
     */
    public GReportBudgetsTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        db = ((IGraspApplication) context.getApplicationContext()).getDbProxy();
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.adapter_home_structure_day_content,
                this, false);
        setTitle(GReportBudgetsTag.BVTTitle);
        addContentView(contentView);
    }

    @Override
    public GConst.GGraspViewType getViewType() {
        return GConst.GGraspViewType.BVTTAG;
    }

    /**
     * Looks every widget up inside contentView, which holds the separately inflated layout; until
     * this runs the fields are null and clearView or refreshData would fail.
     */
    @Override
    public void initView() {
        mChart = (PieChart) contentView.findViewById(R.id.pcEveryDay);
        grdEveryDayDetail = (GridLayout) contentView.findViewById(R.id.grdEveryDayDetail);
        btnHomeStructureMore = (TextView) contentView.findViewById(R.id.btnHomeStructureMore);
        tvHomeStructureDayCategory1 = (TextView) contentView.findViewById(R.id.tvHomeStructureDayCategory1);
        tvHomeStructureDayCategory2 = (TextView) contentView.findViewById(R.id.tvHomeStructureDayCategory2);
        tvHomeStructureDayCategory3 = (TextView) contentView.findViewById(R.id.tvHomeStructureDayCategory3);
        tvHomeStructureDayCategory4 = (TextView) contentView.findViewById(R.id.tvHomeStructureDayCategory4);
        tvHomeStructureDayCategory5 = (TextView) contentView.findViewById(R.id.tvHomeStructureDayCategory5);

        tvHomeStructureDayDetail1 = (GMoneyTextView) contentView.findViewById(R.id.tvHomeStructureDayDetail1);
        tvHomeStructureDayDetail2 = (GMoneyTextView) contentView.findViewById(R.id.tvHomeStructureDayDetail2);
        tvHomeStructureDayDetail3 = (GMoneyTextView) contentView.findViewById(R.id.tvHomeStructureDayDetail3);
        tvHomeStructureDayDetail4 = (GMoneyTextView) contentView.findViewById(R.id.tvHomeStructureDayDetail4);
        tvHomeStructureDayDetail5 = (GMoneyTextView) contentView.findViewById(R.id.tvHomeStructureDayDetail5);

        // The more button opens the TagDetailList activity from this card's context.
        btnHomeStructureMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), TagDetailList.class);
                getContext().startActivity(intent);
            }
        });
        // Slices are drawn as percentages of the whole pie; touch, rotation and highlight are off,
        // so the chart only displays.
        mChart.setUsePercentValues(true);
        mChart.setHoleRadius(40f);
        mChart.setDescription("");
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        mChart.setTouchEnabled(false);
        mChart.setCenterTextColor(Color.BLACK);
        mChart.setRotationEnabled(false);
        mChart.setDrawHoleEnabled(true);
        mChart.setHighlightEnabled(false);

    }

    /**
     * Resets all five rows so that a refresh with fewer records leaves no values from the previous
     * refresh. The detail views get plain text here rather than setValue.
     */
    private void clearView() {

        tvHomeStructureDayCategory1.setText(NODATA);
        tvHomeStructureDayDetail1.setText(NODATAValue);
        tvHomeStructureDayCategory2.setText(NODATA);
        tvHomeStructureDayDetail2.setText(NODATAValue);

        tvHomeStructureDayCategory3.setText(NODATA);
        tvHomeStructureDayDetail3.setText(NODATAValue);

        tvHomeStructureDayCategory4.setText(NODATA);
        tvHomeStructureDayDetail4.setText(NODATAValue);

        tvHomeStructureDayCategory5.setText(NODATA);
        tvHomeStructureDayDetail5.setText(NODATAValue);
    }

    @Override
    protected String getDescription() {
        return GReportBudgetsTag.BVTTitleDesc;
    }

    @Override
    public void refreshData() {
        clearView();
        listBillTop5 = db.getTop5TagRecord();
        // An empty list is the no-data case. A non-empty list also triggers the month queries, so
        // the pie comes from those totals, not from the listed records.
        if (listBillTop5.size() != 0) {
            // Month expense is requested with argument 0, and the impulsive sum comes from a
            // separate query; both are kept in the fields.
            monthTotal = db.getMonthExpense(0);
            monthImpulsive = db.geImpulsiveValue();
            grdEveryDayDetail.setVisibility(View.VISIBLE);
            ArrayList<Entry> yVals = new ArrayList<Entry>();
            ArrayList<String> xVals = new ArrayList<String>();
            // Fills one row per record by position; indices above 4 match no case and are ignored.
            // Rows past the list size keep the clearView placeholders: with three records, rows 4
            // and 5 show "-" and "0.0".
            for (int i = 0; i < listBillTop5.size(); i++) {
                switch (i) {
                    case 0:
                        tvHomeStructureDayCategory1.setText(listBillTop5.get(i).getX());
                        tvHomeStructureDayDetail1.setValue(listBillTop5.get(i).getY());
                        break;
                    case 1:
                        tvHomeStructureDayCategory2.setText(listBillTop5.get(i).getX());
                        tvHomeStructureDayDetail2.setValue(listBillTop5.get(i).getY());
                        break;
                    case 2:
                        tvHomeStructureDayCategory3.setText(listBillTop5.get(i).getX());
                        tvHomeStructureDayDetail3.setValue(listBillTop5.get(i).getY());
                        break;
                    case 3:
                        tvHomeStructureDayCategory4.setText(listBillTop5.get(i).getX());
                        tvHomeStructureDayDetail4.setValue(listBillTop5.get(i).getY());
                        break;
                    case 4:
                        tvHomeStructureDayCategory5.setText(listBillTop5.get(i).getX());
                        tvHomeStructureDayDetail5.setValue(listBillTop5.get(i).getY());
                        break;

                }
            }
            // Two slices: the impulsive amount and the rest of the month expense. Example: a total
            // of 500 with 120 impulsive gives slices of 120 and 380, drawn as 24% and 76% because
            // percent values are on.
            xVals.add("冲动消费");
            yVals.add(new Entry((float) monthImpulsive, 0));
            xVals.add("理性消费");
            yVals.add(new Entry((float) (monthTotal - monthImpulsive), 0));
            //创建DataSet对象
            PieDataSet dataSet = new PieDataSet(yVals, "");
            dataSet.setSliceSpace(1f);
            // Copies the shared palette constants into the list that setColors takes.
            ArrayList<Integer> colors = new ArrayList<Integer>();
            //设置颜色
            for (int c : GConst.PieChart_Colors)
                colors.add(c);
            dataSet.setColors(colors);
            PieData data = new PieData(xVals, dataSet);
            // PercentFormatter formats the slice values, which are percentages because
            // setUsePercentValues is on.
            data.setValueFormatter(new PercentFormatter());
            //设置字体大小
            data.setValueTextSize(10f);
            data.setValueTextColor(Color.WHITE);
            mChart.setData(data);
            // The center shows the whole month total, not the impulsive part, formatted by the
            // shared money format.
            mChart.setCenterText("总计\n" + StringUtil.getMoneyFormat().format(monthTotal));
            Legend l = mChart.getLegend();
            // The legend is turned off whenever the chart provides one.
            if (l != null)
                l.setEnabled(false);
            // Animates both axes over the same shared duration.
            mChart.animateXY(GConst.CHAR_ANIMATION_TIME, GConst.CHAR_ANIMATION_TIME);
        } else {
            // Hides the rows grid so that only the chart and its no-data texts remain.
            grdEveryDayDetail.setVisibility(View.GONE);
            // The old data is cleared so the chart shows the no-data texts, not the last pie.
            mChart.clear();
            // The no-data title and hint tell the user to pick the impulsive tag when recording an
            // expense.
            mChart.setNoDataText("没有冲动消费记录");
            mChart.setNoDataTextDescription("记账时，选择标签中的冲动消费就会被统计");
        }


    }
}
