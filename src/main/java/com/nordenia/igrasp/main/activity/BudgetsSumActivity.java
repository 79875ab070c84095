/*
 * Shows this month's spending day by day against an average daily amount passed in by the caller,
 * with the month total, the average and the budget in the header. onCreate reads those three
 * figures from the intent extras and loads the per-day spend items through the database proxy.
 * adjustList then pads and sorts the items so there is a row for each day of the month, in
 * ascending order. BudgetsSummaryAdapter draws each row against the activity's averageDay. Tapping
 * a row opens StructureDetail with a day value counted back from the end of the list.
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
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.StructureTrend.AccountBillTrendItem;
import com.nordenia.igrasp.util.DateUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 预算汇总
 */
public class BudgetsSumActivity extends GParentFragmentActivity {


    //数据库
    private GDBProxy db;

    //支出日期表
    private List<AccountBillTrendItem> everyDaySpendList;
    //列表显示
    private ListView lvBudgetSummary;
    //汇总信息
    private GMoneyTextView gtvBudgetSum,tvBudgetSummaryAverage,gtvBudgetSumMonthBudget;
    //浮动菜单
    private GFloatingMenu menu;
    //菜单项监听
    private GFloatingMenu.OnItemClickListener mListener;
    //遮罩视图
    private RelativeLayout rlBudgetSum;

    //实际预算
    private double budget;
    //本月累积之和
    private double sumTotal;
    //平均每日支出
    private double averageDay;

    //显示适配器
    private BudgetsSummaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budgets_summary);

        db = this.getApp().getDbProxy();

        Bundle b = this.getIntent().getExtras();
        // Bundle.getDouble returns 0 for a missing key, so only a missing bundle needs the
        // explicit zeros below.
        if(b!=null){
            sumTotal = b.getDouble("SUMMARYTOTAL");
            averageDay = b.getDouble("EVERAGEDAY");
            budget = b.getDouble("MONTHBUDGET");
        }else{
            sumTotal =0;
            averageDay = 0;
            budget = 0;
        }


        lvBudgetSummary = (ListView) findViewById(R.id.lvBudgetSummary);
        gtvBudgetSum = (GMoneyTextView) findViewById(R.id.gtvBudgetSum);
        tvBudgetSummaryAverage = (GMoneyTextView) findViewById(R.id.tvBudgetSummaryAverage);
        gtvBudgetSumMonthBudget = (GMoneyTextView) findViewById(R.id.gtvBudgetSumMonthBudget);

        menu = (GFloatingMenu) findViewById(R.id.flmenu);

        rlBudgetSum = (RelativeLayout)findViewById(R.id.rlBudgetSum);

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

        menu.setParentBlurView(rlBudgetSum);
        menu.AddMenuItem(
                ((BitmapDrawable) getResources().getDrawable(R.drawable.exit))
                        .getBitmap(), "退出程序", mListener);
        menu.AddMenuItem(
                ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.detail_back)).getBitmap(), "返回主页", mListener);


        gtvBudgetSum.setValue(sumTotal);
        tvBudgetSummaryAverage.setValue(averageDay);
        gtvBudgetSumMonthBudget.setValue(budget);

        // adjustList must run before the adapter is built, so the rows and the click positions
        // refer to the padded, sorted list.
        everyDaySpendList = db.getEverydayBudgetSpends();
        adjustList();
        adapter = new BudgetsSummaryAdapter(this, everyDaySpendList);
        lvBudgetSummary.setAdapter(adapter);

        lvBudgetSummary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Counts from the end of the list: in a 30-row list, position 29 (day 30) gives 0
                // and position 0 (day 1) gives 29.
                int day = everyDaySpendList.size()-(position+1);
                Intent intent = new Intent();
                intent.setClass(BudgetsSumActivity.this,
                        StructureDetail.class);
                intent.putExtra(StructureDetail.Intent_Day,day);
                startActivity(intent);
            }
        });
    }


    /**
     * 补齐本月缺失的日期并按日期排序
     */
    private void adjustList(){
        // For each day number from 1 to dayCount, an item carrying only that day is added when no
        // item already has it. Items already in the list, duplicates included, are left as they
        // are.
        int dayCount = DateUtil.dayCountOfMonth(0);
        for (int i=0;i<dayCount;i++){
            boolean exists = false;
            for (AccountBillTrendItem item:everyDaySpendList){
                if(item.getDay()==i+1){
                    exists = true;
                    break;
                }
            }
            if(!exists){
                AccountBillTrendItem item = new StructureTrend.AccountBillTrendItem();
                item.setDay(i+1);
                everyDaySpendList.add(item);
            }
        }
        // Sorting after padding moves the added days into place; subtracting day numbers cannot
        // overflow because they are small.
        Collections.sort(everyDaySpendList, new Comparator<AccountBillTrendItem>() {
            @Override
            public int compare(AccountBillTrendItem lhs, AccountBillTrendItem rhs) {
                return lhs.getDay()-rhs.getDay();
            }
        });
    }

    /**
     * Non-static so that getView can read the activity's averageDay.
     */
    public class BudgetsSummaryAdapter extends GParentAdapter<StructureTrend.AccountBillTrendItem>{

        public BudgetsSummaryAdapter(Context context, List<StructureTrend.AccountBillTrendItem> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.adapter_budgets_summary, parent, false);
            }
            AccountBillTrendItem item = getList().get(position);
            //日期
            TextView tvAdapterBudgetSummarDay = (TextView)convertView.findViewById(R.id.tvAdapterBudgetSummarDay);
            tvAdapterBudgetSummarDay.setText(item.getDay()+"号");
            //提示文本：节约/超出
            TextView tvAdapterBudgetSummarDes = (TextView)convertView.findViewById(R.id.tvAdapterBudgetSummarDes);
            //呈现图块
            View adapterBudgetSummarImage = convertView.findViewById(R.id.adapterBudgetSummarImage);
            // With the pivot at the left edge, the bar scales from its start instead of shrinking
            // toward its centre.
            adapterBudgetSummarImage.setPivotX(0);
            double scaleX = 0.5;
            // A positive result means the day stayed under the average and is shown as saved; zero
            // or negative is shown as over. Example: an average of 100 and a day of 150 give -50.
            double overDue = averageDay -item.getDayTotal();
            final String des;
            if(overDue>0) {
                des = "节约";
                adapterBudgetSummarImage.setBackgroundColor(context.getResources().getColor(R.color.man_primary_color));
            }else{
                des = "超出";
                adapterBudgetSummarImage.setBackgroundColor(context.getResources().getColor(R.color.man_accent_color));
            }
            if(averageDay!=0)
                scaleX *= (item.getDayTotal()/averageDay);
            adapterBudgetSummarImage.setScaleX((float) scaleX);
            tvAdapterBudgetSummarDes.setText(des);
            //节约/超出总额
            GMoneyTextView tvAdapterBudgetSummarValue = (GMoneyTextView)convertView.findViewById(R.id.tvAdapterBudgetSummarValue);
            // The signed difference is shown, so overspent days appear negative.
            tvAdapterBudgetSummarValue.setValue(overDue);
            return convertView;
        }
    }
}
