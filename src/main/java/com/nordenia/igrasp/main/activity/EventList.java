/*
 * Shows one of three filtered lists of plans, chosen by an int in the launching intent: ongoing
 * one-off plans, ongoing recurring plans, or finished one-off plans. getList builds a query
 * condition for the chosen type, loads the matching Plan rows and binds them to the adapter made
 * for that list. Only the ongoing one-off list reacts to taps, opening CreatePlanAcitvity with the
 * tapped plan's id. When that screen returns, onActivityResult calls getList again so edits show
 * up. The three adapters inflate the same row layout and differ only in how they show the
 * countdown and the total.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.igrasp.common.GParentAdapter;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.Plan;
import com.nordenia.igrasp.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 事件列表
 * 
 */
public class EventList extends GParentFragmentActivity {
	// 列表事件类型
	// 0代表事件，1代表周期事件,2代表已经过去的事件
	public static final int EventTypeEvent = 0;
	public static final int EventTypeCycleEvnent = 1;
	public static final int EventTypePastEvent = 2;

	/**
	 * 启动EventList时需要传递一个EventType的Key类型为Int
	 */
	public static final String INTENT_EVENT_TYPE = "EventType";

	// 启动查看事件详情的时候需要传递的RequestCode
	public static final int EVENTLIST_REQUEST_DETAILEVENT = 1;

	private ListView mListView;

	/**
	 * Rows of the current list, replaced on each getList call; the click listener reads this
	 * field, so a tap after a reload looks up the fresh list.
	 */
	private List<BaseObject> mList;

	private GParentAdapter<BaseObject> adapter;

	/**
	 * One of the EventType constants; it stays 0, the ongoing one-off list, when the intent has no
	 * extra.
	 */
	private int eventType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_list);

		mListView = (ListView) findViewById(R.id.lvEventList);

		Intent data = getIntent();
		if (data != null) {
			eventType = data.getIntExtra(INTENT_EVENT_TYPE, EventTypeEvent);
		}
		getList();
	}

	private void getList() {
		// Filters are added per case; the recurring case passes "!=" as a third argument to
		// exclude the one-off dayType value.
		TableFactory.SqliteCondition sc = new TableFactory.SqliteCondition();
		Plan plan = new Plan(this);
		// A type other than the three constants matches no case, so no list is loaded and no
		// adapter is set.
		switch (eventType) {
		case EventList.EventTypeEvent:
			sc.addCondition("dayType", String.valueOf(Plan.CyclePlanTypeNotEnable));
			// 代表事件在进行中
			sc.addCondition("status", String
					.valueOf(Plan.PlanStatusNormal));

			this.mList = plan.loadList(sc);
			adapter = new PlanListAdapter(this, this.mList);
			mListView.setAdapter(adapter);
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long listid) {
					//进入Detail界面
					int id = mList.get(position).getId();
					Intent intent = new Intent();
					intent.putExtra(CreatePlanAcitvity.INTENT_DETAIL_PLAN, id);
					intent.setClass(EventList.this, CreatePlanAcitvity.class);
					// Started for a result so onActivityResult can reload the list on return.
					startActivityForResult(intent, EVENTLIST_REQUEST_DETAILEVENT);
				}
			});
			break;
		case EventList.EventTypeCycleEvnent:
			sc.addCondition("dayType", String.valueOf(Plan.CyclePlanTypeNotEnable), "!=");
			// 代表事件在进行中
			sc.addCondition("status", String
					.valueOf(Plan.PlanStatusNormal));

			this.mList = plan.loadList(sc);
			adapter = new PlanCycleListAdapter(this, this.mList);
			mListView.setAdapter(adapter);
			break;
		case EventList.EventTypePastEvent:
			sc.addCondition("dayType", String.valueOf(Plan.CyclePlanTypeNotEnable));
			// 代表事件已经结束
			sc.addCondition("status", String
					.valueOf(Plan.PlanStatusFinished));

			this.mList = plan.loadList(sc);
			adapter = new PlanPastListAdapter(this, this.mList);
			mListView.setAdapter(adapter);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so the list reloads however the detail screen closed,
		// including through back.
		if(requestCode==EVENTLIST_REQUEST_DETAILEVENT){
			//查看或者编辑事件后返回列表的情况，需要更新列表
			getList();
		}
	}


	/**
	 * Row adapter for ongoing one-off plans. It shows the name, the days counted by
	 * DateUtil.dayCount from now to the start date, the total through GMoneyTextView, and the
	 * note.
	 */
	public static class PlanListAdapter extends GParentAdapter<BaseObject> {
		public PlanListAdapter(Context context, List<BaseObject> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A row is inflated only when no recycled view is offered; the child views are still
			// looked up on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_home_plan, parent, false);
			}

			Plan plan = (Plan) getList().get(position);

			TextView tvHomePlanName = (TextView) convertView
					.findViewById(R.id.tvHomePlanName);
			TextView tvHomePlanCountDownDay = (TextView) convertView
					.findViewById(R.id.tvHomePlanCountDownDay);
			GMoneyTextView tvHomePlanPrice = (GMoneyTextView) convertView
					.findViewById(R.id.tvHomePlanPrice);
			TextView tvHomePlanNote = (TextView) convertView
					.findViewById(R.id.tvHomePlanNote);

			tvHomePlanName.setText(plan.getName());
			// dayCount's result is narrowed to int for display.
			int daycount = (int) DateUtil.dayCount(new Date(),
					plan.getStartDate());

			tvHomePlanCountDownDay.setText("倒计时：" + daycount + "天");
			tvHomePlanPrice.setValue(plan.getTotal());
			tvHomePlanNote.setText(plan.getNote());

			return convertView;
		}
	}

	/**
	 * Same row as PlanListAdapter, but the countdown has no prefix and the total is shown as plain
	 * text instead of through GMoneyTextView.
	 */
	public static class PlanCycleListAdapter extends GParentAdapter<BaseObject> {
		public PlanCycleListAdapter(Context context, List<BaseObject> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_home_plan, parent, false);
			}

			Plan plan = (Plan) getList().get(position);

			TextView tvHomePlanName = (TextView) convertView
					.findViewById(R.id.tvHomePlanName);
			TextView tvHomePlanCountDownDay = (TextView) convertView
					.findViewById(R.id.tvHomePlanCountDownDay);
			// Cast to TextView here, so setValue is not used and the total appears as its toString
			// text.
			TextView tvHomePlanPrice = (TextView) convertView
					.findViewById(R.id.tvHomePlanPrice);
			TextView tvHomePlanNote = (TextView) convertView
					.findViewById(R.id.tvHomePlanNote);

			tvHomePlanName.setText(plan.getName());
			int daycount = (int) DateUtil.dayCount(new Date(),
					plan.getStartDate());

			tvHomePlanCountDownDay.setText(daycount + "天");
			tvHomePlanPrice.setText(plan.getTotal().toString());
			tvHomePlanNote.setText(plan.getNote());

			return convertView;
		}
	}

	/**
	 * Same output as PlanCycleListAdapter; used for the finished one-off list.
	 */
	public static class PlanPastListAdapter extends GParentAdapter<BaseObject> {
		public PlanPastListAdapter(Context context, List<BaseObject> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_home_plan, parent, false);
			}

			Plan plan = (Plan) getList().get(position);

			TextView tvHomePlanName = (TextView) convertView
					.findViewById(R.id.tvHomePlanName);
			TextView tvHomePlanCountDownDay = (TextView) convertView
					.findViewById(R.id.tvHomePlanCountDownDay);
			TextView tvHomePlanPrice = (TextView) convertView
					.findViewById(R.id.tvHomePlanPrice);
			TextView tvHomePlanNote = (TextView) convertView
					.findViewById(R.id.tvHomePlanNote);

			tvHomePlanName.setText(plan.getName());
			int daycount = (int) DateUtil.dayCount(new Date(),
					plan.getStartDate());

			tvHomePlanCountDownDay.setText(daycount + "天");
			tvHomePlanPrice.setText(plan.getTotal().toString());
			tvHomePlanNote.setText(plan.getNote());

			return convertView;
		}
	}
}
