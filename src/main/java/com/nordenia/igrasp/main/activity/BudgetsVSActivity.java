/*
 * Lists income against spending for each month, from a list passed in the intent, and shows the
 * summed income and spending at the top. The list is read as a Serializable under DATA, or is an
 * empty list when no extras arrive. BudgetsSummaryAdapter finds the largest income and the largest
 * spending once, when it is built, and scales each row's two bars against those maxima. Tapping a
 * row opens RunningAccountList in month-detail mode with a value counted back from the last row.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenia.igrasp.common.GParentAdapter;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GFloatingMenu;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.control.GReportMonthIncomVsOut;
import com.nordenia.igrasp.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Des：预算VS实际收支
 */
public class BudgetsVSActivity extends GParentFragmentActivity {

    //收入支出汇总列表
    private List<GReportMonthIncomVsOut.BudgetMonthVSItem> mList;
    //显示适配器
    private BudgetsSummaryAdapter adapter;

    //显示列表
    private ListView lvBudgetVS;

    //本期收入总额控件/支出总额控件
    private GMoneyTextView gtvBudgetIncome, gtvBudgetOut;

    //浮动菜单
    private GFloatingMenu menu;
    //菜单项监听
    private GFloatingMenu.OnItemClickListener mListener;

    //遮罩视图
    private RelativeLayout rlBudgetVS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budgets_vs);


        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            // Whatever was stored under DATA is cast to the item list type without a check.
            mList = (List<GReportMonthIncomVsOut.BudgetMonthVSItem>) b.getSerializable("DATA");
        } else {
            mList = new ArrayList<>();
        }

        gtvBudgetIncome = (GMoneyTextView) findViewById(R.id.gtvBudgetIncome);
        gtvBudgetOut = (GMoneyTextView) findViewById(R.id.gtvBudgetOut);

        menu = (GFloatingMenu) findViewById(R.id.flmenu);

        rlBudgetVS = (RelativeLayout) findViewById(R.id.rlBudgetVS);

        lvBudgetVS = (ListView) findViewById(R.id.lvBudgetVS);

        // Menu items are matched by label text against the strings given to AddMenuItem below. The
        // exit item ends the process with System.exit(0).
        mListener = new GFloatingMenu.OnItemClickListener() {
            @Override
            public void onItemClick(GFloatingMenu.GFloatingMenuItem view) {
                menu.closeMenu();
                if (view.getItemInfo().text.equals("返回主页")) {
                    finish();
                }
                if (view.getItemInfo().text.equals("退出程序")) {
                    finish();
                    System.exit(0);
                }
            }
        };

        menu.setParentBlurView(rlBudgetVS);
        menu.AddMenuItem(
                ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.exit)).getBitmap(), "退出程序", mListener);
        menu.AddMenuItem(
                ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.detail_back)).getBitmap(), "返回主页",
                mListener);

        // The adapter reads its maxima from mList when it is built, so mList must already be
        // complete here.
        adapter = new BudgetsSummaryAdapter(this, mList);
        lvBudgetVS.setAdapter(adapter);
        // Runs after the money views are found above, because it writes into them.
        getIncomeAndOutTotal();

        lvBudgetVS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(BudgetsVSActivity.this,
                        RunningAccountList.class);
                intent.putExtra(RunningAccountList.INTENT_TYPE, RunningAccountList.INTENT_TYPE_MonthDetail);
                // The last row gives 0 and each earlier row gives one less: with 12 rows, position
                // 0 gives -11.
                intent.putExtra(RunningAccountList.INTENT_VALUE, -(mList.size()-position-1));
                startActivity(intent);
            }
        });
    }

    /**
     * 汇总收入与支出总额并显示
     */
    public void getIncomeAndOutTotal() {
        // Plain sums over every item; an empty list shows 0 for both.
        double inTotal = 0,outTotal = 0;
        for(GReportMonthIncomVsOut.BudgetMonthVSItem item:mList){
            inTotal+=item.getInTotal();
            outTotal+=item.getOutTotal();
        }
        gtvBudgetIncome.setValue(inTotal);
        gtvBudgetOut.setValue(outTotal);
    }



    /**
     * maxOutCome and maxInCome start at 0 and only rise, so items with zero or negative totals
     * never set them.
     */
    public static class BudgetsSummaryAdapter extends GParentAdapter<GReportMonthIncomVsOut.BudgetMonthVSItem> {

        /**
         * Smallest bar scale, so a month with a tiny or empty total still shows a bar.
         */
        private static float ScaleMin = 0.1f;
        private double maxOutCome;
        private double maxInCome;

        public BudgetsSummaryAdapter(Context context, List<GReportMonthIncomVsOut.BudgetMonthVSItem> list) {
            super(context, list);

            // The maxima are computed only here; items changed in the list later do not update
            // them.
            if (list != null) {
                for (GReportMonthIncomVsOut.BudgetMonthVSItem item : list) {
                    if (item.getOutTotal() > maxOutCome) {
                        maxOutCome = item.getOutTotal();
                    }
                    if (item.getInTotal() > maxInCome) {
                        maxInCome = item.getInTotal();
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.adapter_budgets_month_vs, parent, false);
            }
            GReportMonthIncomVsOut.BudgetMonthVSItem item = getList().get(position);
            //月份
            TextView tvAdapterBudgetVSMonth = (TextView) convertView.findViewById(R.id.tvAdapterBudgetVSMonth);
            tvAdapterBudgetVSMonth.setText(item.getMonth() + "月");
            //本期支出
            GMoneyTextView tvAdapterBudgetVSOut = (GMoneyTextView) convertView.findViewById(R.id.tvAdapterBudgetVSOut);
            tvAdapterBudgetVSOut.setValue(item.getOutTotal());
            //本期收入
            GMoneyTextView tvAdapterBudgetVSIncome = (GMoneyTextView) convertView.findViewById(R.id.tvAdapterBudgetVSIncome);
            tvAdapterBudgetVSIncome.setValue(item.getInTotal());
            //本期剩余
            GMoneyTextView tvAdapterBudgetVSRemain = (GMoneyTextView) convertView.findViewById(R.id.tvAdapterBudgetVSRemain);
            // Remaining is income minus spending and may be negative.
            tvAdapterBudgetVSRemain.setValue(item.getInTotal()-item.getOutTotal());

            View adapterBudgetVSIncome = convertView.findViewById(R.id.adapterBudgetVSIncome);
            View adapterBudgetVSOut = convertView.findViewById(R.id.adapterBudgetVSOut);
            adapterBudgetVSIncome.setPivotX(0);

            float inScale = 0, outScale = 0;
            // Each bar is measured against the largest month. With a top income of 2000, an income
            // of 1000 gives 0.5 and 100 gives 0.05, which is raised to ScaleMin, 0.1. A zero
            // maximum leaves the scale at 0, which is also raised to 0.1.
            if (maxInCome != 0)
                inScale = (float) (item.getInTotal() / maxInCome);
            if (inScale < ScaleMin)
                inScale = ScaleMin;
            adapterBudgetVSIncome.setScaleX(inScale);

            adapterBudgetVSOut.setPivotX(0);

            if (maxOutCome != 0)
                outScale = (float) (item.getOutTotal() / maxOutCome);
            if (outScale < ScaleMin)
                outScale = ScaleMin;
            adapterBudgetVSOut.setScaleX(outScale);

            return convertView;
        }


    }

}
