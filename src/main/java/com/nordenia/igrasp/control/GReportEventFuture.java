/*
 * Shows up to three upcoming plans from the database proxy on a card. When there are more than
 * three it adds a link to the full list, and when there are none it shows an empty state with an
 * add button. The constructor inflates the card layout into itself, initView then looks up the
 * child views and wires the fixed buttons, and refreshData reloads the list and fills the rows, so
 * initView must run before refreshData. Tapping or long-pressing any view of a row goes through
 * onClick or onLongClick, which map the view id to a row index and open that plan in the plan
 * editor via openEventDetail, using mList as last loaded.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.CreatePlanAcitvity;
import com.nordenia.igrasp.main.activity.EventList;
import com.nordenia.igrasp.main.activity.HomeActivity;
import com.nordenia.igrasp.main.activity.RunningAccountList;
import com.nordenia.igrasp.util.DateUtil;

import java.util.Date;
import java.util.List;

public class GReportEventFuture extends CardView implements IGraspReportView,
		View.OnClickListener, View.OnLongClickListener {
	public static final String Title = "计划列表";
	private float density = 0;
	private GDBProxy db;

	/**
	 * The application object must be an IGraspApplication, because this cast supplies the database
	 * proxy that refreshData queries.
	 */
	public GReportEventFuture(Context context, AttributeSet attrs) {
		super(context, attrs);
		db = ((IGraspApplication) context.getApplicationContext()).getDbProxy();
		density = context.getResources().getDisplayMetrics().density;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				infService);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 16 is scaled by screen density into pixels; at density 2.0 the card gets 32 px
		// margins on the left, right and bottom and none on top.
		int margin = (int) (16 * density);
		layoutParams.setMargins(margin, 0, margin, margin);
		this.setLayoutParams(layoutParams);
		this.setUseCompatPadding(true);
		// Attaching the inflated layout to this card makes its children reachable with
		// findViewById in initView.
		li.inflate(R.layout.control_event_future, this, true);
	}

	/**
	 * No view type is reported for this card; callers receive null.
	 */
	@Override
	public GConst.GGraspViewType getViewType() {
		return null;
	}

	/**
	 * Caches the child views in fields and sets the listeners that do not depend on data;
	 * refreshData dereferences these fields, so it must only be called after this method.
	 */
	@Override
	public void initView() {
		rlEventFutureData = (RelativeLayout) findViewById(R.id.rlEventFutureData);
		llEventFutureNoData = (RelativeLayout) findViewById(R.id.llEventFutureNoData);
		tvEventFutureTitle = (TextView) findViewById(R.id.tvEventFutureTitle);
		tvEventFutureName = (TextView) findViewById(R.id.tvEventFutureName);
		tvEventFutureName2 = (TextView) findViewById(R.id.tvEventFutureName2);
		tvEventFutureName3 = (TextView) findViewById(R.id.tvEventFutureName3);
		tvEventFutureMore = (TextView) findViewById(R.id.tvEventFutureMore);
		tvEventFutureNote = (TextView) findViewById(R.id.tvEventFutureNote);
		tvEventFutureNote2 = (TextView) findViewById(R.id.tvEventFutureNote2);
		tvEventFutureNote3 = (TextView) findViewById(R.id.tvEventFutureNote3);
		tvEventFutureCountDown = (TextView) findViewById(R.id.tvEventFutureCountDown);
		tvEventFutureCountDown2 = (TextView) findViewById(R.id.tvEventFutureCountDown2);
		tvEventFutureCountDown3 = (TextView) findViewById(R.id.tvEventFutureCountDown3);
		ivEventFutureNodataAdd = (ImageView) findViewById(R.id.ivEventFutureNodataAdd);
		tvEventFutureBudgetTotal = (GMoneyTextView) findViewById(R.id.tvEventFutureBudgetTotal);
		tvEventFutureBudgetTotal2 = (GMoneyTextView) findViewById(R.id.tvEventFutureBudgetTotal2);
		tvEventFutureBudgetTotal3 = (GMoneyTextView) findViewById(R.id.tvEventFutureBudgetTotal3);

		llEventFutureItem1 = (LinearLayout) findViewById(R.id.llEventFutureItem1);
		llEventFutureItem2 = (LinearLayout) findViewById(R.id.llEventFutureItem2);
		llEventFutureItem3 = (LinearLayout) findViewById(R.id.llEventFutureItem3);

		// Opens the full event list with the plan event type; the link is shown only when more
		// than three plans exist.
		tvEventFutureMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getContext(), EventList.class);
				intent.putExtra("EventType", EventList.EventTypeEvent);
				getContext().startActivity(intent);
			}
		});
		// The context must be a FragmentActivity for this cast, and the result returns to it under
		// the same request code that openEventDetail uses for editing an existing plan.
		ivEventFutureNodataAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getContext(), CreatePlanAcitvity.class);
				((FragmentActivity) getContext()).startActivityForResult(intent, HomeActivity.RequestCode_PlanFragment);
			}
		});
		// Tapping the title shows a help toast with a duration argument of 4500; the cast requires
		// the context to be an Activity.
		tvEventFutureTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GToast.showMessage(
						(Activity) getContext(),
						"计划列表：诸如结婚、旅游、装修、养老等计划都在此添加，为您的生活做好规划",
						GToast.GMessageType.WARNING, 4500);
			}
		});
	}

	/**
	 * Queries the future events again on each call and replaces mList, which the row taps later
	 * index into.
	 */
	@Override
	public void refreshData() {
		tvEventFutureTitle.setText(Title);
		mList = db.getFutureEvent();
		int count = mList.size();

		// With no items only the empty state with its add image is visible; otherwise only the
		// data block is.
		if (count == 0) {
			llEventFutureNoData.setVisibility(View.VISIBLE);
			rlEventFutureData.setVisibility(View.GONE);
		} else {
			llEventFutureNoData.setVisibility(View.GONE);
			rlEventFutureData.setVisibility(View.VISIBLE);
		}

		// The card has three rows, so the link to the full list appears only for four or more
		// items; with 5 items the rows show items 0, 1 and 2 and the link is visible.
		if (count > 3) {
			tvEventFutureMore.setVisibility(View.VISIBLE);
		} else {
			tvEventFutureMore.setVisibility(View.GONE);
		}
		// Rows are filled from the third down to the first. Each is written only when that many
		// items exist; rows past the list are hidden, so none left over from a longer earlier
		// list can be tapped.
		llEventFutureItem2.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		llEventFutureItem3.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
		if (count > 2) {
			ReportEventItem item = mList.get(2);
			tvEventFutureName3.setText(item.getPlanName());
			tvEventFutureBudgetTotal3.setValue(item.getBudget());
			tvEventFutureNote3.setText(item.getNote());
			// The countdown is the day count from now to the plan start as DateUtil.dayCount
			// returns it, truncated to int; rows two and one below use the same formula.
			int countDown = (int) DateUtil.dayCount(new Date(),
					item.getStartDate());
			tvEventFutureCountDown3.setText("倒计时：" + String.valueOf(countDown)
					+ "天");

			// The row and its text views all use this card as listener, so onClick and onLongClick
			// route them to index 2; wiring them again on each refresh replaces the same listener.
			llEventFutureItem3.setOnClickListener(this);

			tvEventFutureName3.setOnClickListener(this);
			tvEventFutureCountDown3.setOnClickListener(this);
			tvEventFutureNote3.setOnClickListener(this);

			tvEventFutureCountDown3.setOnLongClickListener(this);
			tvEventFutureNote3.setOnLongClickListener(this);
			tvEventFutureName3.setOnLongClickListener(this);
			llEventFutureItem3.setOnLongClickListener(this);
		}
		if (count > 1) {
			ReportEventItem item = mList.get(1);
			tvEventFutureName2.setText(item.getPlanName());
			tvEventFutureBudgetTotal2.setValue(item.getBudget());
			tvEventFutureNote2.setText(item.getNote());
			int countDown = (int) DateUtil.dayCount(new Date(),
					item.getStartDate());
			tvEventFutureCountDown2.setText("倒计时：" + String.valueOf(countDown)
					+ "天");

			llEventFutureItem2.setOnClickListener(this);

			tvEventFutureName2.setOnClickListener(this);
			tvEventFutureCountDown2.setOnClickListener(this);
			tvEventFutureNote2.setOnClickListener(this);

			tvEventFutureCountDown2.setOnLongClickListener(this);
			tvEventFutureNote2.setOnLongClickListener(this);
			tvEventFutureName2.setOnLongClickListener(this);
			llEventFutureItem2.setOnLongClickListener(this);
		}
		if (count > 0) {
			ReportEventItem item = mList.get(0);
			tvEventFutureName.setText(item.getPlanName());
			tvEventFutureBudgetTotal.setValue(item.getBudget());
			tvEventFutureNote.setText(item.getNote());
			int countDown = (int) DateUtil.dayCount(new Date(),
					item.getStartDate());
			tvEventFutureCountDown.setText("倒计时：" + String.valueOf(countDown)
					+ "天");

			// Row one needs no visibility change of its own, because it sits inside the data
			// block, which is hidden when the list is empty.
			llEventFutureItem1.setOnClickListener(this);

			tvEventFutureName.setOnClickListener(this);
			tvEventFutureNote.setOnClickListener(this);
			tvEventFutureCountDown.setOnClickListener(this);

			tvEventFutureCountDown.setOnLongClickListener(this);
			tvEventFutureNote.setOnLongClickListener(this);
			tvEventFutureName.setOnLongClickListener(this);
			llEventFutureItem1.setOnLongClickListener(this);
		}
	}

	/**
	 * Every view id of a row maps to that row's index, 0 to 2; any id not listed falls through the
	 * switch and does nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.llEventFutureItem1:
		case R.id.tvEventFutureName:
		case R.id.tvEventFutureCountDown:
		case R.id.tvEventFutureNote: {
			this.openEventDetail(0);
		}
			break;
		case R.id.llEventFutureItem2:
		case R.id.tvEventFutureName2:
		case R.id.tvEventFutureCountDown2:
		case R.id.tvEventFutureNote2: {
			this.openEventDetail(1);
		}
			break;
		case R.id.llEventFutureItem3:
		case R.id.tvEventFutureName3:
		case R.id.tvEventFutureCountDown3:
		case R.id.tvEventFutureNote3: {
			this.openEventDetail(2);
		}
			break;
		}
	}

	/**
	 * Uses the same id-to-index routing as onClick, so a long press on a row also opens the plan
	 * editor for that row.
	 */
	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.llEventFutureItem1:
		case R.id.tvEventFutureName:
		case R.id.tvEventFutureCountDown:
		case R.id.tvEventFutureNote: {
			this.openEventDetail(0);
		}
			break;
		case R.id.llEventFutureItem2:
		case R.id.tvEventFutureName2:
		case R.id.tvEventFutureCountDown2:
		case R.id.tvEventFutureNote2: {
			this.openEventDetail(1);
		}
			break;
		case R.id.llEventFutureItem3:
		case R.id.tvEventFutureName3:
		case R.id.tvEventFutureCountDown3:
		case R.id.tvEventFutureNote3: {
			this.openEventDetail(2);
		}
			break;
		}
		// The long press is consumed, so the gesture does not also count as a click.
		return true;
	}

	/**
	 * Holds the items from the latest refreshData and stays null until the first call;
	 * openEventDetail and openEventList read indices 0 to 2 from it.
	 */
	private List<ReportEventItem> mList;
	private TextView tvEventFutureTitle;
	private TextView tvEventFutureCountDown, tvEventFutureCountDown2,
			tvEventFutureCountDown3;
	private TextView tvEventFutureMore;
	private TextView tvEventFutureName, tvEventFutureName2, tvEventFutureName3;
	private TextView tvEventFutureNote, tvEventFutureNote2, tvEventFutureNote3;
	private GMoneyTextView tvEventFutureBudgetTotal, tvEventFutureBudgetTotal2,
			tvEventFutureBudgetTotal3;
	private ImageView ivEventFutureNodataAdd;
	private RelativeLayout rlEventFutureData;
	private RelativeLayout llEventFutureNoData;
	private LinearLayout llEventFutureItem1, llEventFutureItem2,
			llEventFutureItem3;

	/**
	 * Opens the running account list filtered by this plan's id, with the event view type. onClick does
	 * not call it here; taps use openEventDetail.
	 */
	public void openEventList(int viewIndex) {
		// viewIndex must be below the size of mList; the rows that reach the open methods are
		// wired by refreshData only for items that exist.
		ReportEventItem item = mList.get(viewIndex);
		int id = item.getPlanId();
		Intent intent = new Intent();
		intent.putExtra("ViewType", RunningAccountList.INTENT_TYPE_EVENT);
		intent.putExtra("ViewValue", id);
		intent.setClass(getContext(), RunningAccountList.class);
		getContext().startActivity(intent);
	}

	/**
	 * Opens the plan editor for an existing plan by passing its id as "DetailPlan", with the same
	 * request code used for creating a plan.
	 */
	public void openEventDetail(int viewIndex) {
		// The index comes from onClick or onLongClick and picks the item that row displayed at the
		// last refresh, so the editor opens the plan the user saw.
		ReportEventItem item = mList.get(viewIndex);
		int id = item.getPlanId();
		Intent intent = new Intent();
		intent.putExtra("DetailPlan", id);
		intent.setClass(getContext(), CreatePlanAcitvity.class);
		((FragmentActivity) getContext()).startActivityForResult(intent, HomeActivity.RequestCode_PlanFragment);
	}

	/**
	 * Plain data holder for one plan row, shared with the past-events card: this card uses the
	 * start date for its countdown, while the past card uses the start and end dates for a
	 * duration.
	 */
	public static class ReportEventItem {
		private int planId;
		private String planName;
		private double budget;
		private Date startDate;
		private String note;
		private Date endDate;

		public int getPlanId() {
			return planId;
		}

		public void setPlanId(int planId) {
			this.planId = planId;
		}

		public String getPlanName() {
			return planName;
		}

		public void setPlanName(String planName) {
			this.planName = planName;
		}

		public double getBudget() {
			return budget;
		}

		public void setBudget(double budget) {
			this.budget = budget;
		}

		public Date getStartDate() {
			return startDate;
		}

		public void setStartDate(Date startDate) {
			this.startDate = startDate;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public Date getEndDate() {
			return endDate;
		}

		public void setEndDate(Date endDate) {
			this.endDate = endDate;
		}
	}
}
