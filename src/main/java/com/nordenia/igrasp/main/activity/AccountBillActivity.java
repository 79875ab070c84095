/*
 * Screen for entering or editing one bill record. onCreate binds the views, then LoadData either
 * loads the record named by the BILLID extra or builds a new one with defaults, and initPlan fills
 * the optional event spinner. Subject, account, tags and photo are picked in other activities, and
 * onActivityResult writes their answers into the shared bill field. When the money keyboard
 * finishes with a nonzero amount, CheckFace validates and BillPost inserts or updates the record;
 * finish then hands the bill id back to the caller.
 */
package com.nordenia.igrasp.main.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.CustomArrayAdapter;
import com.nordenia.igrasp.control.CustomArrayAdapter.BillRecordEventItem;
import com.nordenia.igrasp.control.GLollipopLayout;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.control.GPhotoComm;
import com.nordenia.igrasp.control.GTag;
import com.nordenia.igrasp.control.GTagCloudLinkView;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.control.KeyboardUtil;
import com.nordenia.igrasp.control.KeyboardUtilView;
import com.nordenia.igrasp.control.VerticalTextView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.TUser;
import com.nordenia.igrasp.util.DateUtil;
import com.nordenia.igrasp.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 一条帐目信息创建
 */
public class AccountBillActivity extends GParentFragmentActivity implements DatePickerDialog.OnDateSetListener, View.OnTouchListener, View.OnClickListener {

    /**
     * Request codes for the three picker screens; onActivityResult routes the returned id by these
     * values (subject, transfer target account, source account).
     */
    private static final int SUBJECT_TYPE = 1;
    private static final int TRAN_TYPE = 2;
    private static final int ACCOUNT_TYPE = 3;
    public static String billType_OUT = "billout";
    public static String billType_IN = "billin";
    public static String billType_TRAN = "billtran";
    /**
     * Int extra naming an event to preselect in the plan spinner; when present, finish returns a
     * result even if nothing was saved.
     */
    public static final String INTENT_CREATE_CYCLEPLAN = "CREATECYCLEPLAN";
    static final int REQUEST_IMAGE_CAPTURE = 6;
    /**
     * Int extra with the id of a bill to edit; absent or 0 means a new bill is created.
     */
    public static final String INTNENT_BILLID = "BILLID";
    public static final String INTNENT_TAGS = "TAGS";
    public static final String INTNENT_NOTE = "NOTE";
    /**
     * Int extra with a subject id to prefill on a new bill; 0 or absent leaves the subject empty.
     */
    public static final String INTENT_BILLOutSubjectId = "subjectId";
    //返回值
    public static final int CYCLE_PLAN_REQUEST_CODE_CYCLE = 5;
    /**
     * Result code finish uses for every result it sets, whatever the caller's request was.
     */
    public static final int CYCLE_PLAN_RESULT_CODE_CYCLE = 5;
    protected BillRecord bill;
    protected String billType;
    /**
     * True while the loaded bill is being edited; BillPost resets it to false after each save.
     */
    protected Boolean bEdit;
    protected RelativeLayout rlPlan, rlSubject;
    protected TextView tvPlan, subject, tvTime, headTitle, tvTimeValue, tvSubjectValue, tvAccountType, edtNodeInfo, calcStr;
    protected ImageView tvTimeValueLeft;
    protected ImageView tvTimeValueRight, imageAccountBillAccount, imageSubject, imagePlan, imageCamera, imageNote;
    protected GPhotoComm photoObj;
    protected GTagCloudLinkView tvNodeInfo;
    private GMoneyTextView numberEdit;
    protected TUser opuser;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    protected KeyboardUtilView kbv;
    protected GLollipopLayout gllplMain;
    private AppCompatSpinner spinnertvPlanValue;
    private ArrayList<BillRecordEventItem> mPlanList;
    /**
     * Request code for the tag/note screen; its answer is recognised by RESULT_CODE_TAGS alone,
     * before any request code is checked.
     */
    public static final int REQUEST_CODE_TAGS = 4;
    public static final int RESULT_CODE_TAGS = 4;
    /**
     * Set by BillPost after a save; finish reads it to decide whether to return a result and
     * whether to ask for a refresh.
     */
    private boolean dataChanged;
    /**
     * Set by initPlan when the caller passed a plan id; makes finish return a result even without
     * a save.
     */
    private boolean needReturnPlanId;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bill);
        // Both flags must start false before LoadData, which sets bEdit to true only for an
        // existing bill.
        bEdit = false;
        dataChanged = false;
        photoObj = new GPhotoComm(this);
        gllplMain = (GLollipopLayout) this.findViewById(R.id.gllplMain);
        numberEdit = (GMoneyTextView) findViewById(R.id.editTextMoney);
        // TYPE_NULL keeps the system soft keyboard from being requested for the amount field; the
        // amount is reported through the keyboard view's listener below.
        numberEdit.setInputType(InputType.TYPE_NULL);
        numberEdit.setOnTouchListener(this);

        headTitle = (TextView) findViewById(R.id.tvAccountBillTitle);
        calcStr = (TextView) findViewById(R.id.tvCalcStr);
        subject = (TextView) findViewById(R.id.tvSubject);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
        tvPlan = (TextView) findViewById(R.id.tvPlan);
        tvAccountType = (TextView) findViewById(R.id.tvAccountType);
        tvAccountType.setOnClickListener(this);
        tvNodeInfo = (GTagCloudLinkView) findViewById(R.id.tvNodeInfo);
        edtNodeInfo = (TextView) findViewById(R.id.edtNodeInfo);
        tvSubjectValue = (TextView) findViewById(R.id.tvSubjectValue);
        rlPlan = (RelativeLayout) findViewById(R.id.rlPlan);
        spinnertvPlanValue = (AppCompatSpinner) findViewById(R.id.spinnertvPlanValue);
        rlSubject = (RelativeLayout) findViewById(R.id.rlSubject);
        imageCamera = (ImageView) findViewById(R.id.imageCamera);
        imageAccountBillAccount = (ImageView) findViewById(R.id.imageAccountBillAccount);
        imageSubject = (ImageView) findViewById(R.id.imageSubject);
        imageNote = (ImageView) findViewById(R.id.imageNote);
        tvTimeValueLeft = (ImageView) findViewById(R.id.tvTimeValueLeft);
        tvTimeValueRight = (ImageView) findViewById(R.id.tvTimeValueRight);
        imagePlan = (ImageView) findViewById(R.id.imagePlan);
        tvTimeValueRight.setOnClickListener(this);
        tvTimeValueLeft.setOnClickListener(this);
        imageAccountBillAccount.setOnClickListener(this);
        subject.setOnClickListener(this);
        edtNodeInfo.setOnClickListener(this);
        imageSubject.setOnClickListener(this);
        tvSubjectValue.setOnClickListener(this);
        imageNote.setOnClickListener(this);
        tvTimeValue.setOnClickListener(this);
        imageCamera.setOnClickListener(this);
        imagePlan.setOnClickListener(this);
        kbv = (KeyboardUtilView) this.findViewById(R.id.keyboard_view);

        // The keyboard view is initialised with this activity before its listener is attached
        // further down.
        kbv.Init(this);
        calendar = Calendar.getInstance();
        // The picker opens on today's date; the chosen date arrives in onDateSet.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);

        // onTouch ignores its arguments, so calling it with nulls just runs the input-type reset
        // once at startup.
        onTouch(null, null);
        // LoadData needs all the views bound above, because it fills them from the bill; SetPop
        // then adds the back handle.
        LoadData();
        SetPop();
        kbv.SetListener(new KeyboardUtil.KeyboardListener() {
            @Override
            public boolean onFinshed(Double value) {
                boolean tag = true;
                // A zero amount saves nothing and the screen closes.
                if (value != 0) {
                    // Validation runs before BillPost, so a bill with no subject, or one owned by
                    // another user while editing, is never written.
                    if (CheckFace()) {
                        BillPost(value);
                    } else {
                        tag = false;
                    }
                }
                return tag;
            }
        });

        // Tapping a tag in the cloud removes it from the bill's tags.
        tvNodeInfo.setOnTagSelectListener(new GTagCloudLinkView.OnTagSelectListener() {
            @Override
            public void onTagSelected(GTag tag, int position) {
                tvNodeInfo.remove(position);
            }
        });
        // Runs after LoadData; it only touches the plan row and spinner, not the bill.
        initPlan();
    }

    /**
     * Requires a subject label first: if it is empty, it shows a toast, shakes the subject row and
     * returns false. Otherwise the result comes from pubCheckFace.
     */
    protected Boolean CheckFace() {
        Boolean bOK = true;
        if (StringUtil.isEmpty(tvSubjectValue.getText().toString())) {
            GToast.showMessage(this, "真抱歉，没有看明白您的钱花到哪儿去了？");
            playSelectSubject();
            bOK = false;
        } else {
            bOK = pubCheckFace();
        }
        return bOK;
    }

    /**
     * Only checks while editing: if the bill's user id differs from the current user's, it shows a
     * message and returns false. The label in the message is 我 outside family mode; in family mode
     * it is 爸爸 when the current user's sex is 0, else 妈妈. New bills always pass.
     */
    protected Boolean pubCheckFace() {
        Boolean bOK = true;
        if (bEdit) {
            if (!bill.getUserId().equals(opuser.getId())) {
                String strUserStr = "我";
                if (getApp().getAppConfig().getMaritalStatus() == GApplicationConfig.MaritalStatus.MSFamily) {
                    if (opuser.getSex() == 0) {
                        strUserStr = "爸爸";
                    } else
                        strUserStr = "妈妈";
                }

                GToast.showMessage(this, "不好意思，这笔帐是" + strUserStr + "这边做的，要修改还是让" + strUserStr + "来改吧！");
                bOK = false;
            }
        }
        return bOK;
    }

    /**
     * Shakes the subject row sideways over 2000 ms using steps of 1% of its width. For a 400 px
     * row, nStep is 4, so the keyframes are 0, -100, 80, -60, 40, -20, 0, 0 px.
     */
    private void playSelectSubject() {
        float nStep, len;
        len = rlSubject.getWidth();
        nStep = len / 100;
        ObjectAnimator oaX = ObjectAnimator.ofFloat(rlSubject, "translationX", 0 * nStep, -25 * nStep, 20 * nStep, -15 * nStep, 10 * nStep, -5 * nStep, 0 * nStep, 0).setDuration(2000);
        oaX.setInterpolator(new OvershootInterpolator());
        oaX.start();
    }

    /**
     * Does nothing unless plan use is enabled in the app config. Loads the events and hides the
     * row if there are none. Otherwise it inserts a 无 entry with id 0 at index 0, so spinner
     * position 0 means no event. For events with ids 7 and 9 and an intent plan id of 9, the list
     * becomes [无, 7, 9] and position 2 is selected; an unmatched id leaves position 0.
     */
    private void initPlan() {
        if (getApp().getAppConfig().isPurposeForPlan()) {
            rlPlan.setVisibility(View.VISIBLE);
            if (mPlanList != null) {
                mPlanList.clear();
            }
            // The result is cast to ArrayList because the list is changed in place just below.
            mPlanList = (ArrayList<BillRecordEventItem>) getApp().getDbProxy().getBillRecordEvent();
            if (mPlanList.size() != 0) {
                mPlanList.add(0, new BillRecordEventItem("无", 0, false));
                //add item
                int planId = getIntent().getIntExtra(INTENT_CREATE_CYCLEPLAN, -1);
                int position = 0;
                if (planId != -1) {//需要指定
                    needReturnPlanId = true;
                }

                for (int i = 0; i < mPlanList.size(); i++) {
                    BillRecordEventItem item = mPlanList.get(i);
                    if (planId == item.getId() && needReturnPlanId) {
                        position = i;
                    }
                }
                ArrayAdapter<String> cycleTypeAdapter = new CustomArrayAdapter(this, android.R.layout.simple_spinner_item, mPlanList);
                spinnertvPlanValue.setAdapter(cycleTypeAdapter);
                if (needReturnPlanId) {//需要返回结果
                    //设置为默认值
                    spinnertvPlanValue.setSelection(position);
                }
            } else rlPlan.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the bill and logs start and end markers around the work. Both paths set price, bill
     * type (the parsed getSubjectSelType value), note and tag names from the screen. A new bill
     * also takes the photo URI and is inserted with the user's sex; an edited bill is updated, and
     * its photo URL is set in onActivityResult instead.
     */
    private void BillPost(Double value) {
        getApp().getSqlDAO().InsertLog("T|start\r\n");
        if (getApp().getAppConfig().isPurposeForPlan()) {
            int index = spinnertvPlanValue.getSelectedItemPosition();
            // Index -1 means nothing is selected and 0 is the 无 entry, so only a real event sets
            // the plan id.
            if (index != 0 && index != -1) {//选择插入数据，且不为无事件
                BillRecordEventItem item = mPlanList.get(index);
                bill.setPlanId(item.getId());
            }
        }
        if (bEdit) {
            bill.setPrice(value);
            //如果billType_IN bIn,else bOut
            bill.setBillType(Integer.parseInt(getSubjectSelType()));
            bill.setNote(edtNodeInfo.getText().toString());
            bill.setTagNames(tvNodeInfo.getTagNames());
            bill.update();
            dataChanged = true;
        } else {
            bill.setPrice(value);
            bill.setPhotoUrl(photoObj.getPhotoUri());
            bill.setBillType(Integer.parseInt(getSubjectSelType()));
            bill.setNote(edtNodeInfo.getText().toString());
            bill.setTagNames(tvNodeInfo.getTagNames());
            bill.insert(opuser.getSex());
            dataChanged = true;
        }
        bEdit = false;
        getApp().getSqlDAO().InsertLog("T|end\r\n");
    }

    /**
     * Sets a result only when a save happened or the caller passed a plan id. GETRESULT carries
     * the bill id and refresh tells the caller whether data changed. Every exit, including the
     * back drag handle, passes through here.
     */
    @Override
    public void finish() {
        if (dataChanged || needReturnPlanId) {
            Intent data = new Intent();//data为Intent
            data.putExtra("GETRESULT", bill.getId());
            data.putExtra("refresh", dataChanged);
            setResult(CYCLE_PLAN_RESULT_CODE_CYCLE, data);
        }
        super.finish();
    }

    /**
     * Shows the date picker limited to the years 1985 to 2028; one tap on a day closes it and
     * calls onDateSet.
     */
    private void selectDate() {

        datePickerDialog.setVibrate(true);
        datePickerDialog.setYearRange(1985, 2028);
        datePickerDialog.setCloseOnSingleTapDay(true);
        datePickerDialog.show(getSupportFragmentManager(), "datepicker");
    }

    /**
     * Moves the record date back one day from the bill's current date, not from today, and updates
     * the label to match.
     */
    private void selectBefore() {
        Date bDate = DateUtil.getDateByDayDistanceWithDate(bill.getRecordDate(), -1);
        tvTimeValue.setText(StringUtil.ConverDatetoStr(bDate));
        bill.setRecordDate(bDate);
    }

    /**
     * Moves the record date forward one day from the bill's current date and updates the label.
     */
    private void selectNext() {
        Date bDate = DateUtil.getDateByDayDistanceWithDate(bill.getRecordDate(), 1);
        tvTimeValue.setText(StringUtil.ConverDatetoStr(bDate));
        bill.setRecordDate(bDate);
    }

    /**
     * Adds a draggable back handle to the main layout; dropping it calls finish, so any pending
     * result is still returned.
     */
    protected void SetPop() {
        gllplMain.addItem("返回 ", new VerticalTextView.OnDragDoneListener() {
            @Override
            public void onDragDoneListener(View item) {
                finish();
            }
        }, R.drawable.flag_back_bitmap, Color.BLACK);

    }

    /**
     * Adds a transfer handle only when more than one account exists; dropping it opens the
     * transfer screen and closes this one.
     */
    protected void setTrans() {
        if (getApp().getDbProxy().getxAccountCount() > 1) {
            gllplMain.addItem("转账 ", new VerticalTextView.OnDragDoneListener() {
                @Override
                public void onDragDoneListener(View item) {
                    Intent intent = new Intent();
                    intent.setClass(AccountBillActivity.this, AccountBillTranActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, R.drawable.flag_bitmap);
        }

    }

    private List<GTag> getShowTags() {
        return tvNodeInfo.getTags();
    }

    /**
     * The selection type picks the screen: 3 opens the account picker with TRAN_TYPE, anything
     * else opens the subject picker with SUBJECT_TYPE. levelClass is 1 in lazy mode, else 2. The
     * user id and sex go along to the picker.
     */
    public void OpenSubjectSel() {
        Intent intent = new Intent();
        intent.setClass(this, getSubjectSelType().equals("3") ? AccountSelArea.class : SubjectSelArea.class);
        intent.putExtra("filer", getSubjectSelType());
        if (getApp().getAppConfig().isEnableLazy())
            intent.putExtra("levelClass", "1");
        else
            intent.putExtra("levelClass", "2");

        intent.putExtra("UserId", opuser.getId());
        intent.putExtra("sex", opuser.getSex());
        if (getSubjectSelType().equals("3"))
            startActivityForResult(intent, TRAN_TYPE);
        else
            startActivityForResult(intent, SUBJECT_TYPE);
    }

    /**
     * Always opens the account picker with filter 3; the answer comes back under ACCOUNT_TYPE and
     * sets the source account.
     */
    public void OpenAccountTypeSel() {
        Intent intent = new Intent();
        intent.setClass(this, AccountSelArea.class);
        intent.putExtra("filer", "3");
        intent.putExtra("UserId", opuser.getId());
        intent.putExtra("sex", opuser.getSex());
        startActivityForResult(intent, ACCOUNT_TYPE);
    }

    /**
     * Sends the current tags and note to the tag screen; the answer is handled by the
     * RESULT_CODE_TAGS branch of onActivityResult.
     */
    public void OpenNodeActvity() {
        Intent intent = new Intent();
        intent.setClass(this, AccountBillTagActivity.class);
        // The tag list is cast to Serializable for the extra, which relies on the list returned by
        // the tag view being serializable at runtime.
        intent.putExtra(INTNENT_TAGS, (Serializable) getShowTags());
        intent.putExtra(INTNENT_NOTE, edtNodeInfo.getText().toString());
        startActivityForResult(intent, REQUEST_CODE_TAGS);
    }


    /**
     * Returns an empty string here. Its value decides which picker OpenSubjectSel opens, and
     * BillPost parses it as the bill type.
     */
    protected String getSubjectSelType() {
        return "";
    }

    @SuppressWarnings({"ResourceType", "UnnecessaryReturnStatement"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE_TAGS) {
            List<GTag> lists = (List<GTag>) data.getSerializableExtra(INTNENT_TAGS);
            String note = data.getStringExtra(INTNENT_NOTE);
            edtNodeInfo.setText(note);
            tvNodeInfo.setTags(lists);
            return;
        }
        // A camera result needs RESULT_OK, but a gallery pick is passed to DoResult whatever its
        // result code.
        if ((requestCode == GPhotoComm.TAKE_PICTURE && resultCode == Activity.RESULT_OK

                || requestCode == GPhotoComm.CHOOSE_PICTURE) && photoObj.DoResult(requestCode, data, imageCamera)) {
            bill.setPhotoUrl(photoObj.getPhotoUri());
            return;
        }
        if (requestCode == GPhotoComm.TAKE_PICTURE) {
            photoObj = new GPhotoComm(this);
            return;
        }
        if (data == null || data.getStringExtra("retId") == null) {
            return;
        }
        // retId arrives as a string and is parsed here; the request code then decides which field
        // of the bill receives it.
        Integer nId = Integer.parseInt(data.getStringExtra("retId"));
        if (nId == 0)
            return;

        if (requestCode == SUBJECT_TYPE) {
            bill.setSubjectId(nId);
            imageSubject.setImageResource(bill.getSubject().getBmpRes());
            tvSubjectValue.setText(bill.getSubjectName());
        }
        if (requestCode == TRAN_TYPE) {
            bill.setDescAccountid(nId);
            tvSubjectValue.setText(bill.getdescAccountName());
            imageSubject.setImageResource(bill.getdescAccount().getBmpRes());
        }
        if (requestCode == ACCOUNT_TYPE) {
            bill.setAccountid(nId);
            imageAccountBillAccount.setImageResource(bill.getAccount().getBmpRes());
            tvAccountType.setText(bill.getAccountName());
        }
    }

    /**
     * Reads the current user first because CreateData uses it for defaults. A nonzero BILLID loads
     * that bill, turns on edit mode, and fills the date, note, subject or target account, account,
     * amount, tags and photo.
     */
    private void LoadData() {
        Integer bid = this.getIntent().getIntExtra(INTNENT_BILLID, 0);
        opuser = getApp().getAppConfig().getUser();
        if (bid.equals(0)) {
            CreateData();
        } else {
            bill = new BillRecord(this);
            bill.loadByPKey(bid);
            bEdit = true;
            tvTimeValue.setText(StringUtil.ConverDatetoStr(bill.getRecordDate()));
            edtNodeInfo.setText(bill.getNote());
            // Transfer bills show the target account's name in the subject slot; other bills show
            // the subject name.
            if (billType == billType_TRAN)
                tvSubjectValue.setText(bill.getdescAccountName());
            else
                tvSubjectValue.setText(bill.getSubjectName());
            tvAccountType.setText(bill.getAccountName());
            numberEdit.setValue(bill.getPrice());
            tvTimeValue.setText(StringUtil.ConverDatetoStr(bill.getRecordDate()));
            edtNodeInfo.setText(bill.getNote());
            tvNodeInfo.setTagNames(bill.getTagNames());
            if (StringUtil.isNotEmpty(bill.getPhotoUrl())) {
                imageCamera.setImageURI(Uri.parse(bill.getPhotoUrl()));
            }
        }
    }

    /**
     * Defaults for a new bill: no target account, plan 0, the current user's id (10 when there is
     * no user), account 1 for a man or no user and account 2 otherwise, and today's date. A
     * nonzero subjectId extra also sets the subject and its label.
     */
    private void CreateData() {
        bill = new BillRecord(this);
        bill.setDescAccountid(0);
        bill.setPlanId(0);
        if (opuser != null)
            bill.setUserId(opuser.getId());
        else
            bill.setUserId(10);
        if (opuser == null || opuser.getSex() == GApplicationConfig.Sex.SMAN.ordinal())   //是爸爸
        {
            bill.setAccountid(1);
        } else {
            bill.setAccountid(2);//mother
        }
        Date d = new Date();
        tvTimeValue.setText(StringUtil.ConverDatetoStr(d));
        bill.setRecordDate(d);
        Integer subjectId = getIntent().getIntExtra(INTENT_BILLOutSubjectId, 0);
        if (subjectId != 0) {
            bill.setSubjectId(subjectId);
            tvSubjectValue.setText(bill.getSubjectName());
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Setting TYPE_NULL and then the saved type resets the amount field's input state on each
     * touch. Returning false leaves the touch unconsumed, so the view still handles it as usual.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int inputback = numberEdit.getInputType();

        numberEdit.setInputType(InputType.TYPE_NULL);
        numberEdit.setInputType(inputback);
        return false;
    }

    /**
     * A fresh Calendar keeps the current time of day and only the date is replaced; the month is
     * zero-based, as the picker and Calendar both use.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        Date ndate = calendar.getTime();
        String dStr = StringUtil.ConverDatetoStr(ndate);
        tvTimeValue.setText(dStr);
        bill.setRecordDate(ndate);
    }

    /**
     * Several views share one action each, so a tap on either the icon or the label of a row
     * behaves the same.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubject:
            case R.id.imageSubject:
            case R.id.tvSubjectValue:
                OpenSubjectSel();
                break;
            case R.id.imageNote:
            case R.id.edtNodeInfo:
                OpenNodeActvity();
                break;
            case R.id.imageAccountBillAccount:
            case R.id.tvAccountType:
                OpenAccountTypeSel();
                break;
            case R.id.imagePlan:
                selectPlan();
                break;
            case R.id.tvTimeValue:
                selectDate();
                break;
            case R.id.tvTimeValueLeft:
                selectBefore();
                break;
            case R.id.tvTimeValueRight:
                selectNext();
                break;
            case R.id.imageCamera:
                // The bill's current photo URL is passed to the photo helper; its result returns
                // through onActivityResult.
                photoObj.DoPhoto(bill.getPhotoUrl());
                break;

        }
    }

    /**
     * Opens the event spinner's dropdown as if the spinner itself were tapped.
     */
    public void selectPlan() {
        spinnertvPlanValue.performClick();
    }
}
