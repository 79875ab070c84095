/*
 * Shows this month's budget on the home screen, built from a layout that is inflated into this
 * view. The host calls initView to bind the child views and register this as their click listener,
 * then refreshData to read the month budget and expense from the database proxy. refreshData fills
 * the balance, the total, the amount available per day, the pro-rated budget to date and a
 * circular progress bar. refreshData writes to the views bound in initView, so it must run after
 * initView. Clicks either open budget settings for a result or open a summary screen that gets the
 * figures from the last refresh.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.BudgetSetActivity;
import com.nordenia.igrasp.main.activity.BudgetsSumActivity;
import com.nordenia.igrasp.main.activity.HomeActivity;
import com.nordenia.igrasp.util.DateUtil;

/**
 * 首页，预算部分
 */
public class GHomeBudgets extends LinearLayout implements IGraspReportView,View.OnClickListener{
	private TextView tvHomeBudgetsDay, tvHomeBudgetsDescribe, tvHomeBudgetsSet,tvHomeBudgetsSet1,tvHomeBudgetsDayRemain;
    private TextView tvHomeBudgetsDayRemainDes;
	private GMoneyTextView tvHomeBudgetBalance, tvHomeBudgetTotal,
			tvHomeBudgetEveryDayAvailable, tvHomeBudgetSumToToday;
	private GCircleProgressBar gcpbDay;
	
	public static final String BudgetsTitle="预算报表";
	
	/**
	 * Cached by refreshData so onClick can pass them as extras; they stay 0 until a refresh with a
	 * non-zero budget, and afterwards they keep their last values.
	 */
	private double averageDay,averageTotal,budget,totalBudget,remain,sumTotal;
	private GDBProxy db;
	
	public GHomeBudgets(final Context context) {
		this(context, null);
	}

	public GHomeBudgets(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GHomeBudgets(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// The application context must be an IGraspApplication; the proxy is kept for every later
		// refreshData.
		db=((IGraspApplication)context.getApplicationContext()).getDbProxy();
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this view and initView
		// can find them by id.
		li.inflate(R.layout.control_home_budgets, this, true);
	}

	@Override
	public GConst.GGraspViewType getViewType() {
		return GConst.GGraspViewType.BudgetsViewType;
	}
	
	@Override
	public void initView() {
		tvHomeBudgetsDay = (TextView) findViewById(R.id.tvHomeBudgetsDay);
		tvHomeBudgetBalance = (GMoneyTextView) findViewById(R.id.tvHomeBudgetBalance);
		tvHomeBudgetTotal = (GMoneyTextView) findViewById(R.id.tvHomeBudgetTotal);
		tvHomeBudgetEveryDayAvailable = (GMoneyTextView) findViewById(R.id.tvHomeBudgetEveryDayAvailable);
		tvHomeBudgetSumToToday= (GMoneyTextView) findViewById(R.id.tvHomeBudgetSumToToday);
		tvHomeBudgetsDescribe=(TextView) findViewById(R.id.tvHomeBudgetsDescribe);
		tvHomeBudgetsSet=(TextView) findViewById(R.id.tvHomeBudgetsSet);
		tvHomeBudgetsSet1=(TextView) findViewById(R.id.tvHomeBudgetsSet1);
		gcpbDay=(GCircleProgressBar) findViewById(R.id.gcpbDay);
		tvHomeBudgetsDayRemainDes=(TextView) findViewById(R.id.tvHomeBudgetsDayRemainDes);
		tvHomeBudgetsDayRemain=(TextView) findViewById(R.id.tvHomeBudgetsDayRemain);
		
		//设置点击事件
		tvHomeBudgetsDescribe.setOnClickListener(this);
		tvHomeBudgetsSet.setOnClickListener(this);
		tvHomeBudgetsSet1.setOnClickListener(this);
		tvHomeBudgetBalance.setOnClickListener(this);
		tvHomeBudgetTotal.setOnClickListener(this);
		gcpbDay.setOnClickListener(this);
		tvHomeBudgetSumToToday.setOnClickListener(this);
		tvHomeBudgetsDayRemain.setOnClickListener(this);
		tvHomeBudgetsDayRemainDes.setOnClickListener(this);
	}

	@Override
	public void refreshData() {
		//预算设置
		budget=db.getMonthBudget();
		
		// The raw count is displayed, then clamped to at least 1 so the per-day division works:
		// remain 300 with 0 days left gives everyDay 300.
		int  dayRemain=DateUtil.getOffSetMonthEnd();
		tvHomeBudgetsDay.setText(String.valueOf(dayRemain));
		dayRemain=dayRemain==0?1:dayRemain;
		// With a zero budget, only the day count is updated; the money views and cached fields
		// keep their previous values.
		if(budget!=0)
		{
		    double out=db.getMonthExpense(0);
		    totalBudget=budget;
		    remain=budget-out;
		    // The context is cast to HomeActivity, so this panel only works inside that activity;
		    // the flag is set on each refresh in either direction.
		    if( remain<0){
		    	((HomeActivity)getContext()).enAbleBudgetOver(true);
		    }else{
		    	((HomeActivity)getContext()).enAbleBudgetOver(false);
		    }
		    
		    tvHomeBudgetBalance.setValue(remain);
			tvHomeBudgetTotal.setValue(budget);
			
			// Example: remain 600 over 20 days gives 30 per day; a negative remain gives a
			// negative daily amount.
			double everyDay=remain/dayRemain;
			tvHomeBudgetEveryDayAvailable.setValue(everyDay);
			
			int dayofMonthCount=DateUtil.dayCountofCurrentMont();
			int dayCount=DateUtil.dayCountOfMonth(0);
			
			// Pro-rates the budget: with budget 3000, dayofMonthCount 30 and dayCount 10,
			// averageDay is 100 and averageTotal is 1000; spending 800 leaves sumTotal 200.
			averageDay=totalBudget/dayofMonthCount;
			averageTotal=averageDay*dayCount;
			tvHomeBudgetSumToToday.setValue(averageTotal);
			// The int cast in setMax drops the fraction, so 1000.6 becomes a max of 1000.
			sumTotal=averageTotal-out		;
			//设置圆形进度
			gcpbDay.setMax((int)averageTotal);
			
            //根据剩余的进度条 比较当前是否超支 进行颜色的变化
            if(sumTotal>=0){
                // A non-negative sumTotal is animated in the primary colour; a negative one is set
                // at once, as is, in the warning colour.
                gcpbDay.setColor(getContext().getResources().getColor(R.color.man_primary_color));
                gcpbDay.setProgressWithAnimation((float)sumTotal);
            }else{//超支
                gcpbDay.setColor(getContext().getResources().getColor(R.color.man_warning_color));
                gcpbDay.setProgress((float) sumTotal);
            }
		}
	}

	@Override
	public void onClick(View v) {
		// Five ids lead to budget settings and four to the summary screen; any other id does
		// nothing.
		switch (v.getId()) {
			case R.id.tvHomeBudgetsDescribe:
			case R.id.tvHomeBudgetsSet1:
			case R.id.tvHomeBudgetTotal:
			case R.id.tvHomeBudgetsSet:
			case  R.id.tvHomeBudgetBalance:
				// The request code lets the host tell a return from budget settings apart from
				// other results.
				Intent intent = new Intent();
				intent.setClass(getContext(),
						BudgetSetActivity.class);
				((FragmentActivity) getContext()).
				startActivityForResult(intent,
						HomeActivity.RequestCode_REPORT_ASSETS);
		    break;
			case R.id.tvHomeBudgetsDayRemain:
			case R.id.tvHomeBudgetSumToToday:
			case R.id.tvHomeBudgetsDayRemainDes:
			case R.id.gcpbDay:
				Intent intent2 = new Intent();
				intent2.setClass(getContext(),
						BudgetsSumActivity.class);
				// These extras come from the last refreshData with a non-zero budget, or 0 if
				// there has been none.
				intent2.putExtra("SUMMARYTOTAL", sumTotal);
				intent2.putExtra("EVERAGEDAY", averageDay);
				intent2.putExtra("MONTHBUDGET", budget);
				// Started without a request code, so the host gets no result when the summary
				// closes.
				getContext().startActivity(intent2);
			break;
		default:
				break;
		}
	}
}
