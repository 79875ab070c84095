/*
 * Lists bill records in one of three modes chosen by intent extras: records for an event (matched
 * on planId), for an account (matched on accountid), or for one calendar month. initData reads the
 * mode and its value, then runs the matching refresh method. That method queries BillRecord newest
 * first, creates or updates the shared adapter, and shows or hides the no-data text. Tapping a row
 * opens the editor for that bill's type through startActivityForResult, using one request code per
 * mode, and onActivityResult runs the matching refresh again so edits appear. The nested adapter
 * marks the first row of each year-month so that row shows a month header.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.igrasp.common.GParentAdapter;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.control.GPhotoComm;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.Account;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.util.DateUtil;
import com.nordenia.igrasp.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 事件详情，账户详情，月份详情流水信息
 */
public class RunningAccountList extends GParentFragmentActivity {
    /**
     * 请求相关
     */
    public static final int INTENT_REQUEST_Runnging_Event = 1;
    /**
     * Request codes, one per view mode; onActivityResult maps each code back to the refresh method
     * of that mode.
     */
    public static final int INTENT_REQUEST_Runnging_Account = 2;
    public static final int INTENT_REQUEST_Runnging_MonthDistance = 3;
    /**
     * 传入值相关
     */
    public static final String INTENT_TYPE = "ViewType";
    /**
     * INTENT_TYPE holds one of the INTENT_TYPE_* values. INTENT_VALUE holds the event id, account
     * id or month value, depending on that type.
     */
    public static final String INTENT_VALUE = "ViewValue";
    public static final int INTENT_TYPE_EVENT = 0;
    public static final int INTENT_TYPE_ACCOUNT = 1;
    public static final int INTENT_TYPE_MonthDetail = 2;

    private ListView lvRunningAccount;
    private TextView tvRunnintAccountNoData;
    //对应类型值传入
    public static final int INTENT_TYPE_EVENT_VALUE = 0;
    /**
     * INTENT_TYPE_EVENT_VALUE is 0, the same as INTENT_TYPE_EVENT, so the default is event mode
     * until initData reads the extra.
     */
    private int viewType = INTENT_TYPE_EVENT_VALUE;
    /**
     * initData sets only the one field that matches the mode, and the refresh method for that mode
     * reads it as its query filter.
     */
    private int eventId = 0;
    private int accountId = 0;
    private int monthDistance = 0;

    /**
     * Created in initData before any refresh runs; each refresh method calls loadList on it to run
     * its query.
     */
    private BillRecord br;
    /**
     * Holds the rows currently shown. Click handlers index it with the list view position, so it
     * must be the same list, in the same order, that the adapter holds.
     */
    private List<BaseObject> mBillList;
    /**
     * Created by the first refresh call; later refreshes hand it the new list through setList.
     */
    private RunningAccountAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are looked up before initData because the refresh methods set the visibility
        // of tvRunnintAccountNoData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_account);
        lvRunningAccount = (ListView) this.findViewById(R.id.lvRunningAccount);
        tvRunnintAccountNoData = (TextView) this.findViewById(R.id.tvRunnintAccountNoData);
        initData();
    }

    public void initData() {
        Intent data = getIntent();
        // When getIntent returns null, nothing is loaded and the list view gets no adapter.
        if (data != null) {
            br = new BillRecord(this);

            // A missing extra gives 0, which opens the event view.
            viewType = data.getIntExtra(INTENT_TYPE, 0);
            // A type that matches none of the cases loads nothing and leaves the list view without
            // an adapter.
            switch (viewType) {
                case INTENT_TYPE_EVENT:
                    this.getSupportActionBar().setTitle("事件收支详情");
                    eventId = data.getIntExtra(INTENT_VALUE, 0);
                    // The refresh must run before setAdapter, because the adapter is created
                    // inside the refresh method.
                    refreshEventList();
                    lvRunningAccount.setAdapter(adapter);
                    lvRunningAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            // The position maps straight into mBillList because the adapter shows
                            // that same list.
                            BillRecord record = (BillRecord) mBillList.get(position);
                            // The bill type picks the editor: income, expense or transfer.
                            switch (record.getBillType()) {
                                case BillRecord.BILLTYPEINCOME:
                                    intent.setClass(RunningAccountList.this, AccountBillInActivity.class);
                                    break;
                                case BillRecord.BILLTYPEOUTEXPENSE:
                                    intent.setClass(RunningAccountList.this, AccountBillOutActivity.class);
                                    break;
                                case BillRecord.BILLTYPETRANSFER:
                                    intent.setClass(RunningAccountList.this, AccountBillTranActivity.class);
                                    break;
                            }
                            // The editor receives the bill id under BILLID, and eventId under
                            // CREATECYCLEPLAN.
                            intent.putExtra("CREATECYCLEPLAN", eventId);
                            intent.putExtra("BILLID", record.getId());
                            // This request code tells onActivityResult to reload the event list.
                            startActivityForResult(intent, INTENT_REQUEST_Runnging_Event);
                        }
                    });
                    break;
                case INTENT_TYPE_ACCOUNT:
                    accountId = data.getIntExtra(INTENT_VALUE, 0);
                    refreshAccountList();
                    // When accountId is 0, for example when the extra is missing, a generic title
                    // is used and no account is loaded; otherwise the title starts with the
                    // account's name.
                    if (accountId != 0) {
                        Account account = new Account(this);
                        account.loadByPKey(accountId);
                        this.getSupportActionBar().setTitle(account.getName() + "流入流出");
                    } else {
                        this.getSupportActionBar().setTitle("账户流入流出");
                    }
                    lvRunningAccount.setAdapter(adapter);
                    lvRunningAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            BillRecord record = (BillRecord) mBillList.get(position);
                            switch (record.getBillType()) {
                                case BillRecord.BILLTYPEINCOME:
                                    intent.setClass(RunningAccountList.this, AccountBillInActivity.class);
                                    break;
                                case BillRecord.BILLTYPEOUTEXPENSE:
                                    intent.setClass(RunningAccountList.this, AccountBillOutActivity.class);
                                    break;
                                case BillRecord.BILLTYPETRANSFER:
                                    intent.setClass(RunningAccountList.this, AccountBillTranActivity.class);
                                    break;
                            }
                            intent.putExtra("CREATECYCLEPLAN", eventId);
                            intent.putExtra("BILLID", record.getId());
                            startActivityForResult(intent, INTENT_REQUEST_Runnging_Account);
                        }
                    });
                    break;
                case INTENT_TYPE_MonthDetail:
                    this.getSupportActionBar().setTitle("月份收支详情");
                    monthDistance = data.getIntExtra(INTENT_VALUE, 0);
                    refreshMonthList();
                    lvRunningAccount.setAdapter(adapter);
                    lvRunningAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            BillRecord record = (BillRecord) mBillList.get(position);
                            switch (record.getBillType()) {
                                case BillRecord.BILLTYPEINCOME:
                                    intent.setClass(RunningAccountList.this, AccountBillInActivity.class);
                                    break;
                                case BillRecord.BILLTYPEOUTEXPENSE:
                                    intent.setClass(RunningAccountList.this, AccountBillOutActivity.class);
                                    break;
                                case BillRecord.BILLTYPETRANSFER:
                                    intent.setClass(RunningAccountList.this, AccountBillTranActivity.class);
                                    break;
                            }
                            // Only the bill id is passed in month mode.
                            intent.putExtra("BILLID", record.getId());
                            startActivityForResult(intent, INTENT_REQUEST_Runnging_MonthDistance);
                        }
                    });
                    break;
            }

        }
    }

    public void refreshEventList() {
        // Sorts by recordDate descending, so the newest records come first, and keeps only rows
        // whose planId equals eventId.
        TableFactory.SqliteCondition sc = new TableFactory.SqliteCondition();
        sc.setOrderColumn("recordDate");
        sc.setOrderAsc(false);
        sc.addCondition("planId", String.valueOf(eventId));
        // The previous list is emptied before the query result replaces it. The adapter then
        // receives the new list right away, through the constructor or setList.
        if (mBillList != null) {
            mBillList.clear();
        }
        mBillList = br.loadList(sc);
        if (adapter == null) {
            adapter = new RunningAccountAdapter(this, mBillList);
        } else {
            adapter.setList(mBillList);
        }
        // An empty result shows the no-data text. Any other result hides it.
        if (mBillList.size() == 0) {
            tvRunnintAccountNoData.setVisibility(View.VISIBLE);
        } else {
            tvRunnintAccountNoData.setVisibility(View.GONE);
        }
    }

    public void refreshMonthList() {
        TableFactory.SqliteCondition sc = new TableFactory.SqliteCondition();
        sc.setOrderColumn("recordDate");
        sc.setOrderAsc(false);
        // The month is found from the date DateUtil.getDateByMonth returns for monthDistance,
        // moved to the first day of its month.
        Date monthDate = DateUtil.getDateByMonth(monthDistance);
        monthDate = DateUtil.getFirstDateOfMonth(monthDate);
        // Both bounds are inclusive and run from the first to the last date of that month, each
        // turned into a string by ConverDatetoStr.
        sc.addCondition("recordDate", StringUtil.ConverDatetoStr(monthDate), ">=");
        sc.addCondition("recordDate", StringUtil.ConverDatetoStr(DateUtil.getLastDateOfMonth(monthDate)), "<=");
        if (mBillList != null) {
            mBillList.clear();
        }
        mBillList = br.loadList(sc);
        if (adapter == null) {
            adapter = new RunningAccountAdapter(this, mBillList);
        } else {
            adapter.setList(mBillList);
        }
        if (mBillList.size() == 0) {
            tvRunnintAccountNoData.setVisibility(View.VISIBLE);
        } else {
            tvRunnintAccountNoData.setVisibility(View.GONE);
        }
    }

    public void refreshAccountList() {
        TableFactory.SqliteCondition sc = new TableFactory.SqliteCondition();
        sc.setOrderColumn("recordDate");
        sc.setOrderAsc(false);
        // The filter is on the accountid column, with the id turned into a string.
        sc.addCondition("accountid", String.valueOf(accountId));
        if (mBillList != null) {
            mBillList.clear();
        }
        mBillList = br.loadList(sc);
        if (adapter == null) {
            adapter = new RunningAccountAdapter(this, mBillList);
        } else {
            adapter.setList(mBillList);
        }
        if (mBillList.size() == 0) {
            tvRunnintAccountNoData.setVisibility(View.VISIBLE);
        } else {
            tvRunnintAccountNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code picks the refresh; resultCode is not checked, so the list reloads
        // even when the editor returns without saving.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REQUEST_Runnging_Event) {
            refreshEventList();
        } else if (requestCode == INTENT_REQUEST_Runnging_Account) {
            refreshAccountList();
        } else if (requestCode == INTENT_REQUEST_Runnging_MonthDistance) {
            refreshMonthList();
        }
    }

    /**
     * Turns BillRecord rows into list items and shows a month header on the first row of each
     * year-month.
     */
    public static class RunningAccountAdapter extends GParentAdapter<BaseObject> {

        /**
         * monthList holds the year-month keys seen while scanning, and monthPos holds the list
         * positions that start a new month. For example, for rows dated March, March, February,
         * monthPos becomes [0, 2].
         */
        private List<Long> monthList;
        private List<Integer> monthPos;

        /**
         * buildMonthList runs here and in setList, so the month headers follow the list shown.
         */
        public RunningAccountAdapter(Context context, List<BaseObject> list) {
            super(context, list);
            buildMonthList();
        }

        @Override
        public void setList(List<BaseObject> list) {
            super.setList(list);
            buildMonthList();
        }

        public void buildMonthList() {
            if (monthList == null) {
                monthList = new ArrayList<Long>();
                monthPos = new ArrayList<Integer>();
            }
            // Both lists are emptied before the scan so that header positions from an earlier list
            // don't carry over.
            monthList.clear();
            monthPos.clear();
            for (int i = 0; i < getList().size(); i++) {
                BillRecord record = (BillRecord) getList().get(i);
                // existsMonth also records the month it is given, so only the first row of each
                // month is added to monthPos.
                if (!existsMonth(record.getRecordDate())) {
                    monthPos.add(i);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field, including the visibility of the header and
            // tag views, is set on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_running_account,
                        parent, false);
            }

            TextView tvRunningAccountMonth = (TextView) convertView.findViewById(R.id.tvRunningAccountMonth);
            TextView tvRunningAccountDay = (TextView) convertView.findViewById(R.id.tvRunningAccountDay);
            BillRecord record = (BillRecord) getList().get(position);
            // The header shows only at month-start positions. Other rows set it to GONE so a
            // recycled row loses its old header.
            if (monthPos.indexOf(position) >= 0) {
                tvRunningAccountMonth.setVisibility(View.VISIBLE);
                tvRunningAccountMonth.setText(StringUtil.ConverDatetoStrMonth(record.getRecordDate()));
            } else {
                tvRunningAccountMonth.setVisibility(View.GONE);
            }
            // The day of the month is shown with a "号" suffix, for example "5号".
            int day = DateUtil.getDayOfMonth(record.getRecordDate());
            tvRunningAccountDay.setText(String.valueOf(day) + "号");

            GMoneyTextView tvRunningAccountTotal = (GMoneyTextView) convertView.findViewById(R.id.tvRunningAccountTotal);
            tvRunningAccountTotal.setValue(record.getPrice());

            TextView tvRunningAccountSubject = (TextView) convertView.findViewById(R.id.tvRunningAccountSubject);
            // The subject line joins the bill type text and the subject name with no separator.
            tvRunningAccountSubject.setText(record.getBillTypeString() + record.getSubjectName());

            ImageView ivRunningAccountImg = (ImageView) convertView.findViewById(R.id.ivRunningAccountImg);
            // The photo is decoded from the record's photo URL on every getView call.
            Bitmap bm = GPhotoComm.decodeFile(Uri.parse(record.getPhotoUrl()));
            ivRunningAccountImg.setImageBitmap(bm);
            TextView tvRunningAccountTag = (TextView) convertView.findViewById(R.id.tvRunningAccountTag);
            // The tag line is hidden only when the tag names and the note are both empty.
            // Otherwise it shows the tags, two spaces, then the note.
            if (StringUtil.isEmpty(record.getTagNames()) && StringUtil.isEmpty(record.getNote())) {
                tvRunningAccountTag.setVisibility(View.GONE);
            } else {
                tvRunningAccountTag.setVisibility(View.VISIBLE);
                tvRunningAccountTag.setText(record.getTagNames());
                tvRunningAccountTag.setText(tvRunningAccountTag.getText() + "  " + record.getNote());
            }

            return convertView;
        }

        /**
         * Returns whether the year-month of date has already been seen. If it has not, it adds the
         * month to monthList, so a second call for the same month returns true. For example, calls
         * for March, March, February return false, true, false.
         */
        public boolean existsMonth(Date date) {
            Long current = DateUtil.getYearAndMonthValue(date);
            boolean esists = monthList.contains(current);
            if (esists == false) {
                monthList.add(current);
                return esists;
            } else {
                return esists;
            }
        }
    }
}
