/*
 * Shows today's largest expenses in a report card: one pie slice and one detail row per record,
 * with their summed amount in the chart's center. Construction takes the database proxy and adds
 * the inflated content to the container. initView binds the widgets and sets up the chart, and
 * refreshData queries and redraws, so it must follow initView. ChartDayValueItem is the label and
 * amount pair the database returns, and the tag report uses it too. The more button opens the
 * StructureDetail screen.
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
import com.nordenia.igrasp.main.activity.StructureDetail;
import com.nordenia.igrasp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 日消费统计
 *
 */
public class GReportDay extends GReportContainer implements IGraspReportView {

    public static final String SVTDAYTitle = "今日消费";
    /**
     * Placeholders that clearView writes into every row, so rows without a record show "-" and
     * "0.0".
     */
    private static final String NODATA = "-";
    private static final String NODATAValue = "0.0";
    /**
     * Returned by getDescription and shown as a toast when the title is tapped.
     */
    public static final String SVTDAYTitleDESC = "今日消费：只统计今天的消费中消费最高的5笔记录，左边的饼图显示今天总共消费金额以及所占的比例";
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
     * Records from the last refresh; every item becomes a slice, but only the first five get rows.
     */
    private List<ChartDayValueItem> listBillTop5;
    private View contentView;
    private TextView btnHomeStructureMore;

    /**
     * Inflates the content with attachToRoot false and attaches it once through addContentView.
     * The application context must be an IGraspApplication for the cast to succeed.
     */
    public GReportDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        db = ((IGraspApplication) context.getApplicationContext()).getDbProxy();
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.adapter_home_structure_day_content,
                this, false);
        setTitle(GReportDay.SVTDAYTitle);
        addContentView(contentView);

    }

    @Override
    public GConst.GGraspViewType getViewType() {
        return GConst.GGraspViewType.SVTDAY;
    }

    @Override
    public void initView() {
        // Widgets are looked up in contentView; until this runs, the fields are null and
        // refreshData would fail.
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

        btnHomeStructureMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), StructureDetail.class);
                getContext().startActivity(intent);
            }
        });
        // Percent mode makes each slice show its share of the sum of all slices; touch, rotation
        // and highlight are off.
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
     * refresh.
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
        return GReportDay.SVTDAYTitleDESC;
    }

    @Override
    public void refreshData() {
        clearView();
        // An empty result shows the no-data texts instead of a pie.
        listBillTop5 = db.getTodayTop5Record();
        if (listBillTop5.size() != 0) {
            grdEveryDayDetail.setVisibility(View.VISIBLE);
            ArrayList<Entry> yVals = new ArrayList<Entry>();
            ArrayList<String> xVals = new ArrayList<String>();
            // Sum of every returned record's amount, not a separate day-total query; it becomes
            // the center text.
            double total = 0;
            for (int i = 0; i < listBillTop5.size(); i++) {
                total += listBillTop5.get(i).getY();
                // Slice i uses x-index i and the label of record i, so slices, labels and rows
                // keep the list's order. The amount is narrowed from double to float for the
                // chart.
                yVals.add(new Entry((float) (listBillTop5.get(i).getY()), i));
                xVals.add(listBillTop5.get(i).getX());

                // Only indices 0 to 4 have rows; a longer list still adds slices and adds to the
                // total, but gets no extra rows.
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
            // The slice values are percentages in percent mode, and PercentFormatter formats them.
            data.setValueFormatter(new PercentFormatter());
            //设置字体大小
            data.setValueTextSize(10f);
            data.setValueTextColor(Color.WHITE);
            mChart.setData(data);
            // Example: records of 30, 20 and 50 give a center total of 100 and slices drawn as
            // 30%, 20% and 50%.
            mChart.setCenterText("总计\n" + StringUtil.getMoneyFormat().format(total));
            Legend l = mChart.getLegend();
            // The legend is turned off whenever the chart provides one.
            if (l != null)
                l.setEnabled(false);
            // Animates both axes over the same shared duration.
            mChart.animateXY(GConst.CHAR_ANIMATION_TIME, GConst.CHAR_ANIMATION_TIME);
        } else {
            // Hides the rows and clears the previous pie, so that the chart shows the no-data
            // texts instead of old data.
            grdEveryDayDetail.setVisibility(View.GONE);
            mChart.clear();
            mChart.setNoDataText("（°ο°）");
            mChart.setNoDataTextDescription("报告长官，今天您今天吃喝玩乐都没有花钱！");
        }
    }

    /**
     * 图表每个点的值 和对应名称
     *
     */
    public static class ChartDayValueItem {
        /**
         * Label of a point, shown as the row category and used as the slice name.
         */
        private String xValue;//x值
        /**
         * Amount of a point, shown through setValue in the money view and used as the slice size
         * after a float cast.
         */
        private double yValue;//y值

        public String getX() {
            return xValue;
        }

        public void setX(String x) {
            xValue = x;
        }

        public double getY() {
            return yValue;
        }

        public void setY(double y) {
            yValue = y;
        }

    }
}
