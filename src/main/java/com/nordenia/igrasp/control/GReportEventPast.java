/*
 * Shows up to three past events on a card built from the same layout as the future-plan card,
 * reusing its view ids and its item type. The constructor inflates the layout, initView then looks
 * up the views and wires the title help and the more link, and refreshData loads the past events,
 * fills the rows with each event's duration and switches the empty state. Tapping a row goes
 * through onClick to openEventList, which opens the running account list filtered by that plan's
 * id. This card has no long-press handling and no add action.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.nordenia.igrasp.main.activity.EventList;
import com.nordenia.igrasp.main.activity.RunningAccountList;
import com.nordenia.igrasp.util.DateUtil;

import java.util.List;

public class GReportEventPast extends CardView implements IGraspReportView,
		View.OnClickListener {
	public static final String Title = "过去事件";
	private float density = 0;
	private GDBProxy db;

	public GReportEventPast(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The application must be an IGraspApplication to supply the database proxy used by
		// refreshData.
		db = ((IGraspApplication) context.getApplicationContext()).getDbProxy();
		density = context.getResources().getDisplayMetrics().density;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				infService);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 16 is scaled by density into pixels; at density 3.0 the card gets 48 px margins on the
		// sides and bottom and none on top.
		int margin = (int) (16 * density);
		layoutParams.setMargins(margin, 0, margin, margin);
		this.setLayoutParams(layoutParams);
		this.setUseCompatPadding(true);
		// Inflates the future card's layout, so every view id looked up below belongs to that
		// layout.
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
	 * Must run before refreshData, which uses every field set here.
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
		// Only this card looks up the empty-state description, because refreshData replaces that
		// wording with text for past events.
		tvEventFutureNodataDes = (TextView) findViewById(R.id.tvEventFutureNodataDes);
		llEventFutureItem1 = (LinearLayout) findViewById(R.id.llEventFutureItem1);
		llEventFutureItem2 = (LinearLayout) findViewById(R.id.llEventFutureItem2);
		llEventFutureItem3 = (LinearLayout) findViewById(R.id.llEventFutureItem3);

		// The more link opens the full list with the past-event type instead of the plan type.
		tvEventFutureMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getContext(), EventList.class);
				intent.putExtra("EventType", EventList.EventTypePastEvent);
				getContext().startActivity(intent);
			}
		});

		// Tapping the title shows a help toast with a duration argument of 4500; the context must
		// be an Activity for the cast.
		tvEventFutureTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GToast.showMessage(
						(Activity) getContext(),
						"过去事件：当您的计划按时执行，并标记为完成之后，就会自动变成过去的事件，点击事件就是满满的幸福回忆",
						GToast.GMessageType.WARNING, 4500);
			}
		});
	}

	/**
	 * Reloads past events into mList on every call; the rows below and openEventList both index
	 * into that list.
	 */
	@Override
	public void refreshData() {
		tvEventFutureTitle.setText(Title);
		mList = db.getPassEvent();
		int count = mList.size();
		if (count == 0) {
			llEventFutureNoData.setVisibility(View.VISIBLE);
			rlEventFutureData.setVisibility(View.GONE);
			// The empty state keeps the shared layout but swaps its text and hides the add image,
			// which has no listener in this card.
			tvEventFutureNodataDes.setText("^.^\n没有过去的事件\n当计划被标记为完成后，就会显示在这里");
			ivEventFutureNodataAdd.setVisibility(View.GONE);
		} else {
			llEventFutureNoData.setVisibility(View.GONE);
			rlEventFutureData.setVisibility(View.VISIBLE);
		}

		// The more link appears only when a fourth item exists, since the card shows three rows.
		if (count > 3) {
			tvEventFutureMore.setVisibility(View.VISIBLE);
		} else {
			tvEventFutureMore.setVisibility(View.GONE);
		}
		// Rows are filled only up to count, as in the future card; rows past the list are hidden.
		llEventFutureItem2.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		llEventFutureItem3.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
		if (count > 2) {
			GReportEventFuture.ReportEventItem item = mList.get(2);
			tvEventFutureName3.setText(item.getPlanName());
			tvEventFutureBudgetTotal3.setValue(item.getBudget());
			tvEventFutureNote3.setText(item.getNote());
			// The duration is DateUtil.dayCount from the start date to the end date, truncated to
			// int; all three rows use it, where the future card counts from now to the start date.
			int duration = (int) DateUtil.dayCount(item.getStartDate(),
					item.getEndDate());
			tvEventFutureCountDown3.setText("历时：" + String.valueOf(duration)
					+ "天");

			// Row three and its text views route to index 2 through onClick; only click listeners
			// are set, with no long press.
			llEventFutureItem3.setOnClickListener(this);
			tvEventFutureName3.setOnClickListener(this);
			tvEventFutureCountDown3.setOnClickListener(this);
			tvEventFutureNote3.setOnClickListener(this);
		}
		if (count > 1) {
			GReportEventFuture.ReportEventItem item = mList.get(1);
			tvEventFutureName2.setText(item.getPlanName());
			tvEventFutureBudgetTotal2.setValue(item.getBudget());
			tvEventFutureNote2.setText(item.getNote());
			int duration = (int) DateUtil.dayCount(item.getStartDate(),
					item.getEndDate());
			tvEventFutureCountDown2.setText("历时：" + String.valueOf(duration)
					+ "天");

			llEventFutureItem2.setOnClickListener(this);
			tvEventFutureName2.setOnClickListener(this);
			tvEventFutureCountDown2.setOnClickListener(this);
			tvEventFutureNote2.setOnClickListener(this);
		}
		if (count > 0) {
			GReportEventFuture.ReportEventItem item = mList.get(0);
			tvEventFutureName.setText(item.getPlanName());
			tvEventFutureBudgetTotal.setValue(item.getBudget());
			tvEventFutureNote.setText(item.getNote());
			int duration = (int) DateUtil.dayCount(item.getStartDate(),
					item.getEndDate());
			tvEventFutureCountDown.setText("历时：" + String.valueOf(duration)
					+ "天");
			llEventFutureItem1.setOnClickListener(this);
			tvEventFutureName.setOnClickListener(this);
			tvEventFutureNote.setOnClickListener(this);
			tvEventFutureCountDown.setOnClickListener(this);
		}
	}

	/**
	 * Maps each row's views to that row's index and opens the plan's running account list; any id
	 * not listed does nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.llEventFutureItem1:
		case R.id.tvEventFutureName:
		case R.id.tvEventFutureCountDown:
		case R.id.tvEventFutureNote: {
			this.openEventList(0);
		}
			break;
		case R.id.llEventFutureItem2:
		case R.id.tvEventFutureName2:
		case R.id.tvEventFutureCountDown2:
		case R.id.tvEventFutureNote2: {
			this.openEventList(1);
		}
			break;
		case R.id.llEventFutureItem3:
		case R.id.tvEventFutureName3:
		case R.id.tvEventFutureCountDown3:
		case R.id.tvEventFutureNote3: {
			this.openEventList(2);
		}
			break;

		}
	}

	/**
	 * Passes the plan id as the filter value, with the event view type, to RunningAccountList.
	 */
	public void openEventList(int viewIndex) {
		GReportEventFuture.ReportEventItem item = mList.get(viewIndex);
		int id = item.getPlanId();
		Intent intent = new Intent();
		intent.putExtra("ViewType", RunningAccountList.INTENT_TYPE_EVENT);
		intent.putExtra("ViewValue", id);
		intent.setClass(getContext(), RunningAccountList.class);
		getContext().startActivity(intent);
	}

	/**
	 * Holds the latest result of refreshData and stays null before the first call; openEventList
	 * reads indices 0 to 2 from it.
	 */
	private List<GReportEventFuture.ReportEventItem> mList;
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
	private TextView tvEventFutureNodataDes;
	private LinearLayout llEventFutureItem1, llEventFutureItem2,
			llEventFutureItem3;
}
