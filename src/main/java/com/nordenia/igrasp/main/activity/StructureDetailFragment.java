/*
 * Shows one day's bill records in a list, with that day's income and expense totals; the day is
 * set by a day offset taken from the fragment arguments. onCreateView finds the views and builds
 * the button animations, then initData reads the arguments, computes mDate and calls refreshData.
 * refreshData loads that date's records, sums the totals and hands the list to the adapter. A long
 * press selects a row and rotates the add button, after which a tap on the button flags that
 * record deleted; a handler message posted 4 seconds after the press rotates the button back
 * through reset. Tapping a row opens the editor for its bill type, and a result carrying the
 * refresh flag reloads the day.
 */
package com.nordenia.igrasp.main.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.igrasp.common.GParentAdapter;
import com.nordenia.igrasp.control.GCycleDateTextView;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.control.GPhotoComm;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.util.DateUtil;
import com.nordenia.igrasp.util.StringUtil;

import java.util.Date;
import java.util.List;

public class StructureDetailFragment extends Fragment {
	/**
	 * Marks that no row is selected, so a tap on the add button opens a new expense instead of
	 * deleting.
	 */
	private static final int NONE_SELECTED = -1;
	/**
	 * One request code is used for every editor launch, and onActivityResult reacts only to this
	 * code.
	 */
	public static final int Request_Detail = 100;
	public static final String Intent_Value = "value";
	public static final String Intent_Swipe = "canswipe";
	/**
	 * Extra read from the result intent, not from the arguments; true makes onActivityResult
	 * reload the day.
	 */
	public static final String Intent_Needfrash = "refresh";

	/**
	 * Posts the delayed CLEAR message that reverts the add button after a long press.
	 */
	private ClearAnimationHandle clearAnimation = new ClearAnimationHandle(this);

	/**
	 * Index into detailList of the long-pressed row, or NONE_SELECTED.
	 */
	private int selectedPosition;
	private TextView tvAccountAdd;
	private TextView tvAccountDetailTitle;
	private GMoneyTextView tvAccountDetailInCome;
	private ImageView tvAccountMore;
	private GMoneyTextView tvAccountDetailOutExprense;
	/**
	 * True while the add button is in its rotated state; reset only reverses when this is set, so
	 * the reverse animation never plays twice in a row.
	 */
	private boolean needAnimation;
	private Animation rotateAdd;
	private Animation rotateAddReverse;
	private View self;
	private ListView lvAccountDetail;
	private GCycleDateTextView ctvCurrentDate;
	private Date mDate;
	/**
	 * Days before today: 0 shows today, 3 shows the date three days earlier.
	 */
	private int dayDistance;
	private AccountBillDetailAdapter adapter;
	private boolean canSwipe;
	private BillRecord record;
	private List<BaseObject> detailList;

	/**
	 * The values are stored as arguments rather than fields, so they are read back by initData
	 * when onCreateView runs; for example init(1, false) shows yesterday with the hint arrow
	 * hidden.
	 */
	public static Fragment init(int value, boolean canSwipe) {
		StructureDetailFragment sf = new StructureDetailFragment();
		Bundle args = new Bundle();
		args.putInt(Intent_Value, value);
		args.putBoolean(Intent_Swipe, canSwipe);
		sf.setArguments(args);
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		self = inflater.inflate(R.layout.activity_account_detail_fragment, container, false);
		selectedPosition = NONE_SELECTED;
		// Default used when there are no arguments; initData overwrites it from the arguments
		// before the check below reads it.
		canSwipe = true;

		tvAccountDetailInCome = (GMoneyTextView) self.findViewById(R.id.tvAccountDetailInCome);
		tvAccountDetailOutExprense = (GMoneyTextView) self.findViewById(R.id.tvAccountDetailOutExprense);

		ctvCurrentDate = (GCycleDateTextView) self.findViewById(R.id.ctvCurrentDate);
		tvAccountDetailTitle = (TextView) self.findViewById(R.id.tvAccountDetailTitle);

		tvAccountAdd = (TextView) self.findViewById(R.id.tvAccountAdd);
		tvAccountMore = (ImageView) self.findViewById(R.id.tvAccountMore);

		tvAccountAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no row selected the button opens a new expense screen; a result with the
				// refresh flag reloads the list.
				if (selectedPosition == NONE_SELECTED) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), AccountBillOutActivity.class);
					startActivityForResult(intent, Request_Detail);
				} else {
					// The record is flagged deleted and persisted before the day is reloaded, so the
					// list and the day's totals no longer count it.
					detailList.get(selectedPosition).setDeleted(true);
					detailList.get(selectedPosition).update();
					refreshData();
					reset();
				}
			}
		});

		needAnimation = false;
		// Rotates 225 degrees about the centre, and fill-after keeps the button turned until the
		// reverse animation runs.
		rotateAdd = new RotateAnimation(0, 225, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAdd.setDuration(400);
		rotateAdd.setFillAfter(true);
		rotateAdd.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Requires the button's background to be a TransitionDrawable; its fade runs for
				// the same 400 ms as the rotation.
				TransitionDrawable background = (TransitionDrawable) tvAccountAdd.getBackground();
				background.setCrossFadeEnabled(true);
				background.startTransition(400);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// Mirrors rotateAdd, turning from 225 back to 0 while the background fades back to its
		// first layer.
		rotateAddReverse = new RotateAnimation(225, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAddReverse.setDuration(400);
		rotateAddReverse.setFillAfter(true);
		rotateAddReverse.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				TransitionDrawable background = (TransitionDrawable) tvAccountAdd.getBackground();
				background.setCrossFadeEnabled(true);
				background.reverseTransition(400);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		lvAccountDetail = (ListView) self.findViewById(R.id.lvAccountDetail);
		// Runs after every view is looked up, because it sets the title, the list adapter and the
		// listeners.
		initData();
		if (canSwipe) {
			// Hint arrow slides from -100 px to 0 and back, each leg taking one second, with no
			// end.
			ObjectAnimator transx = ObjectAnimator.ofFloat(tvAccountMore, "translationX", -100, 0);
			transx.setRepeatCount(ValueAnimator.INFINITE);
			transx.setRepeatMode(ValueAnimator.REVERSE);
			transx.setDuration(1000);
			transx.start();
		} else {
			tvAccountMore.setVisibility(View.GONE);
		}
		return self;
	}

	/**
	 * Can be called many times; the BillRecord is created once and used only as the query object
	 * for loadList.
	 */
	public void refreshData() {
		if (record == null) {
			record = new BillRecord(getActivity());
		}
		if (detailList != null) {
			// Empties the previous list, which the adapter still holds, before a new list replaces
			// it.
			detailList.clear();
		}
		ctvCurrentDate.setDate(mDate);
		TableFactory.SqliteCondition condition = new TableFactory.SqliteCondition();
		// Selects records whose recordDate equals mDate's string form, ordered by recordDate.
		condition.addCondition("recordDate", StringUtil.ConverDatetoStr(mDate));
		condition.setOrderColumn("recordDate");
		detailList = record.loadList(condition);
		double incomeTotal = 0;
		double outTotal = 0;
		BillRecord bill = null;
		// Transfers fall through the switch and count in neither total: income 100, expenses 30
		// and 20 and a transfer of 50 give 100 and 50.
		for (BaseObject object : detailList) {
			bill = (BillRecord) object;
			switch (bill.getBillType()) {
				case BillRecord.BILLTYPEINCOME:
					incomeTotal += bill.getPrice();
					break;
				case BillRecord.BILLTYPEOUTEXPENSE:
					outTotal += bill.getPrice();
					break;
			}
		}

		// The first call creates the adapter, which initData then attaches to the list; later
		// calls pass the new list to the same adapter.
		if (adapter == null) {
			adapter = new AccountBillDetailAdapter(getActivity(), detailList);
		} else {
			adapter.setList(detailList);
		}

		tvAccountDetailInCome.setValue(incomeTotal);
		tvAccountDetailOutExprense.setValue(outTotal);
	}

	private void initData() {
		Bundle data = this.getArguments();
		if (data != null) {
			dayDistance = data.getInt(Intent_Value);
			// Negated so that a positive distance goes back in time.
			mDate = DateUtil.getDateByDayDistance(-dayDistance);
			canSwipe = data.getBoolean(Intent_Swipe);
		}

		tvAccountDetailTitle.setText("每日消费详情 - " + StringUtil.ConverDatetoStrMonth(DateUtil.getDateByMonthWithDate(0, mDate)));

		refreshData();
		// Must follow refreshData, since the adapter is created there.
		lvAccountDetail.setAdapter(adapter);

		lvAccountDetail.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("onItemLongClick", "onItemLongClick");
				selectedPosition = position;
				tvAccountAdd.startAnimation(rotateAdd);
				needAnimation = true;
				// Removing the pending message first means repeated long presses restart the 4
				// second timer instead of queuing several resets.
				clearAnimation.removeMessages(ClearAnimationHandle.CLEAR);
				clearAnimation.sendEmptyMessageDelayed(ClearAnimationHandle.CLEAR, 4000);
				// Returning true consumes the long press, so the item click listener does not fire
				// for it.
				return true;
			}
		});

		lvAccountDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("onItemClick", "onItemClick");
				Intent intent = new Intent();
				// The editor activity is picked by the record's bill type, and the record id is
				// passed as BILLID.
				BillRecord record = (BillRecord) detailList.get(position);
				switch (record.getBillType()) {
					case BillRecord.BILLTYPEINCOME:
						intent.setClass(getActivity(), AccountBillInActivity.class);
						break;
					case BillRecord.BILLTYPEOUTEXPENSE:
						intent.setClass(getActivity(), AccountBillOutActivity.class);
						break;
					case BillRecord.BILLTYPETRANSFER:
						intent.setClass(getActivity(), AccountBillTranActivity.class);
						break;
				}

				intent.putExtra("BILLID", record.getId());
				startActivityForResult(intent, Request_Detail);
			}
		});
	}

	/**
	 * Called both after a delete and by the timer; whichever comes first clears the selection, and
	 * the later call does nothing because needAnimation is already false.
	 */
	private void reset() {
		if (needAnimation) {
			selectedPosition = NONE_SELECTED;
			tvAccountAdd.startAnimation(rotateAddReverse);
			needAnimation = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an intent never triggers a reload.
		if (requestCode == Request_Detail && data != null) {
			boolean needrefresh = data.getBooleanExtra(Intent_Needfrash, false);
			if (needrefresh) {
				refreshData();
			}
		}
	}

	/**
	 * Renders one row per record, with a different part of the row layout shown for each bill
	 * type.
	 */
	private static class AccountBillDetailAdapter extends GParentAdapter<BaseObject> {

		public AccountBillDetailAdapter(Context _context, List<BaseObject> _list) {
			super(_context, _list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each branch sets the visibility of the shared views it depends
			// on rather than relying on the inflated defaults.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_account_detail, parent, false);
			}
			BillRecord record = (BillRecord) getList().get(position);
			GMoneyTextView tvAccoundDetailItemRightTotal = (GMoneyTextView) convertView.findViewById(R.id.tvAccoundDetailItemRightTotal);
			GMoneyTextView tvAccoundDetailItemLeftTotal = (GMoneyTextView) convertView.findViewById(R.id.tvAccoundDetailItemLeftTotal);
			CardView cdAccountDetailItemRight = (CardView) convertView.findViewById(R.id.cdAccountDetailItemRight);
			CardView cdAccoundDetailItemLeft = (CardView) convertView.findViewById(R.id.cdAccoundDetailItemLeft);
			TextView tvAccoundDetailItemLeftSubject = (TextView) convertView.findViewById(R.id.tvAccoundDetailItemLeftSubject);
			TextView tvAccoundLeft = (TextView) convertView.findViewById(R.id.tvAccoundLeft);
			TextView tvAccoundRight = (TextView) convertView.findViewById(R.id.tvAccoundRight);
			// Transfer: both cards hidden, and the source and destination account names are shown
			// on either side.
			if (record.getBillType() == BillRecord.BILLTYPETRANSFER) {
				cdAccountDetailItemRight.setVisibility(View.GONE);
				cdAccoundDetailItemLeft.setVisibility(View.GONE);
				tvAccoundDetailItemRightTotal.setValue(record.getPrice());
				tvAccoundDetailItemLeftTotal.setValue(record.getPrice());
				tvAccoundLeft.setVisibility(View.VISIBLE);
				tvAccoundLeft.setText(record.getAccountName());
				tvAccoundRight.setVisibility(View.VISIBLE);
				tvAccoundRight.setText(record.getdescAccountName());
			} else if (record.getBillType() == BillRecord.BILLTYPEOUTEXPENSE) {
				tvAccoundLeft.setVisibility(View.GONE);
				tvAccoundRight.setVisibility(View.GONE);
				cdAccoundDetailItemLeft.setVisibility(View.GONE);
				cdAccountDetailItemRight.setVisibility(View.VISIBLE);
				tvAccoundDetailItemLeftTotal.setVisibility(View.VISIBLE);
				tvAccoundDetailItemLeftTotal.setValue(record.getPrice());
				tvAccoundDetailItemRightTotal.setVisibility(View.GONE);
				TextView tvAccoundDetailItemRightSubject = (TextView) convertView.findViewById(R.id.tvAccoundDetailItemRightSubject);
				tvAccoundDetailItemRightSubject.setText(record.getSubjectName());
				ImageView ivAccoundDetailItemImg = (ImageView) convertView.findViewById(R.id.ivAccoundDetailItemImg);
				if (StringUtil.isNotEmpty(record.getPhotoUrl())) {
					Bitmap bm = GPhotoComm.decodeFile(Uri.parse(record.getPhotoUrl()));
					ivAccoundDetailItemImg.setVisibility(View.VISIBLE);
					ivAccoundDetailItemImg.setImageBitmap(bm);
				} else {
					ivAccoundDetailItemImg.setVisibility(View.GONE);
				}
				TextView tvAccoundDetailItemTag = (TextView) convertView.findViewById(R.id.tvAccoundDetailItemTag);
				// The tag line is hidden only when both tag names and note are empty; otherwise it
				// shows the tag names directly followed by the note.
				if (StringUtil.isEmpty(record.getTagNames()) && StringUtil.isEmpty(record.getNote())) {
					tvAccoundDetailItemTag.setVisibility(View.GONE);
				} else {
					tvAccoundDetailItemTag.setVisibility(View.VISIBLE);
					tvAccoundDetailItemTag.setText(record.getTagNames());
					tvAccoundDetailItemTag.setText(tvAccoundDetailItemTag.getText() + record.getNote());
				}
			} else if (record.getBillType() == BillRecord.BILLTYPEINCOME) {
				tvAccoundLeft.setVisibility(View.GONE);
				tvAccoundRight.setVisibility(View.GONE);
				cdAccountDetailItemRight.setVisibility(View.GONE);
				tvAccoundDetailItemLeftTotal.setVisibility(View.GONE);
				cdAccoundDetailItemLeft.setVisibility(View.VISIBLE);
				tvAccoundDetailItemRightTotal.setVisibility(View.VISIBLE);
				tvAccoundDetailItemRightTotal.setValue(record.getPrice());
				tvAccoundDetailItemLeftSubject.setText(record.getSubjectName());
			}

			return convertView;
		}
	}

	/**
	 * Handles CLEAR by calling the fragment's reset; other message codes are ignored.
	 */
	private static class ClearAnimationHandle extends Handler {
		private static final int CLEAR = 1;
		private StructureDetailFragment fragment;

		public ClearAnimationHandle(StructureDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CLEAR:
					fragment.reset();
					break;
				default:
					break;
			}
		}
	}
}
