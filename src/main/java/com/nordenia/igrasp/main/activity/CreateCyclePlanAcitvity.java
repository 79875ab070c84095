/*
 * Creates a recurring expense plan or edits an existing one. When the intent carries a
 * "DetailCYCLEPlan" id, that Plan is loaded and the screen switches from ADD to VIEW mode. The
 * date and time pickers write into the plan's start date, the spinner picks the cycle type, and
 * savePlanFromUI validates the name, then inserts the plan in ADD mode or updates it in VIEW mode.
 * The input button also opens AccountBillOutActivity with the plan id; when that screen returns a
 * bill id, the bill and its next computed booking time are shown, an animation view shrinks over
 * ten seconds and the handler closes the screen after the same ten seconds. The fields type and
 * plan are shared across all of these steps.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.Plan;
import com.nordenia.igrasp.util.StringUtil;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 创建与查看周期事件
 */
public class CreateCyclePlanAcitvity extends GParentFragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * 关闭本Activity
     */
    public static final int Handler_CloseActivity = 0;
    /**
     * 创建周期事件回传参数
     */
    public static final String RESULTCODE_CREATE_CYCLEPLAN = "GETRESULT";
    /**
     * Request code for AccountBillOutActivity; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int ADD_REPLAN_CODE = 5;
    private FormEditText tvCycleEventStartDate;
    private FormEditText tvCycleEventStartDateTime;
    private AppCompatSpinner spinnerCycleEventType;
    private FormEditText edtCycleEventName;
    private EditText edtCycleEventNote;
    private Button btnCycleEventSave;
    private Button btnCycleEventInput;
    private TextView tvCycleEventDemo;
    private CheckBox chkCycleEventCancel;
    private TextView tvCycleEventHint;
    private TextView tvCycleEventSubject;
    private GMoneyTextView tvCycleEventPrice;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private List<String> cycleTypeLists;
    private ArrayAdapter<String> cycleTypeAdapter;
    private View CycleEventAnimation;
    private Handler handler;
    /**
     * Decides between insert and update in savePlanFromUI, and whether the record date is
     * overwritten.
     */
    private ViewType type;
    private Plan plan;
    /**
     * Set by updateDemo from the shown bill's record date; DateValidator compares it with the
     * current time.
     */
    private Date startDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_cycle_createnew);
        tvCycleEventStartDate = (FormEditText) findViewById(R.id.tvEventStartDate);
        tvCycleEventStartDateTime = (FormEditText) findViewById(R.id.tvEventStartTime);
        spinnerCycleEventType = (AppCompatSpinner) findViewById(R.id.spinnerCycleEventType);
        edtCycleEventNote = (EditText) findViewById(R.id.edtCycleEventNote);
        edtCycleEventName = (FormEditText) findViewById(R.id.edtEventName);
        btnCycleEventSave = (Button) findViewById(R.id.btnCycleEventSave);
        btnCycleEventInput = (Button) findViewById(R.id.btnCycleEventInput);
        tvCycleEventDemo = (TextView) findViewById(R.id.tvCycleEventDemo);
        chkCycleEventCancel = (CheckBox) findViewById(R.id.chkCycleEventCancel);
        tvCycleEventHint = (TextView) findViewById(R.id.tvCycleEventHint);
        tvCycleEventSubject = (TextView) findViewById(R.id.tvCycleEventSubject);
        tvCycleEventPrice = (GMoneyTextView) findViewById(R.id.tvCycleEventPrice);
        CycleEventAnimation = findViewById(R.id.CycleEventAnimation);
        // The handler is built in onCreate on the main thread, so the delayed close message is
        // handled there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case Handler_CloseActivity:
                        CreateCyclePlanAcitvity.this.finish();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Must be set before initData, because fillData inside it may switch the mode to VIEW.
        type = ViewType.ADD;
        initData();
        tvCycleEventStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                datePickerDialog.show(getSupportFragmentManager(), "datepicker");
            }
        });
        tvCycleEventStartDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog.show(getSupportFragmentManager(), "timepicker");
            }
        });
        btnCycleEventSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen stays open when validation or the save failed, so the entry can be
                // corrected.
                if (savePlanFromUI(false))
                    finish();
            }
        });
        btnCycleEventInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is ignored: this screen stays open so that onActivityResult can show
                // the preview when the expense screen returns.
                savePlanFromUI(true);
            }
        });
    }

    /**
     * 把UI的设置保存到数据库
     *
     * @param startActivity 是否直接启动入账记录页面
     * @return 是否已存入
     */
    public boolean savePlanFromUI(boolean startActivity) {
        if (check()) {
            plan.setName(edtCycleEventName.getText().toString());
            plan.setNote(edtCycleEventNote.getText().toString());
            // Maps the spinner's selected text back to the plan's cycle-type code.
            plan.setDayType(Plan.getCycleTypeByString(cycleTypeAdapter.getItem(spinnerCycleEventType.getSelectedItemPosition())));
            if (type == ViewType.ADD)
                plan.setRecordDate(new Date()); // 创建时间，编辑时保留原值
            plan.setStatus(Plan.PlanStatusNormal);
            plan.setUserId(getApp().getAppConfig().getUser().getId());
            if (type == ViewType.ADD) {
                if (plan.insert()) {
                    // 已经存入，再次保存（例如没记账就从支出页返回）是修改这条计划
                    type = ViewType.VIEW;
                    if (startActivity) {
                        Intent intent = new Intent();
                        intent.setClass(CreateCyclePlanAcitvity.this, AccountBillOutActivity.class);
                        intent.putExtra("CREATECYCLEPLAN", plan.getId());
                        startActivityForResult(intent, ADD_REPLAN_CODE);
                    }
                    GToast.showMessage(this, "保存成功");
                    return true;
                } else {
                    GToast.showMessage(this, "保存失败");
                }
            } else {
                // The status was just reset to normal, so saving with the box unchecked
                // reactivates a cancelled plan, and checking it cancels the plan.
                if (chkCycleEventCancel.isChecked()) {
                    plan.setStatus(Plan.PlanStatusCancel);
                }
                if (plan.update()) {
                    if (startActivity) {
                        Intent intent = new Intent();
                        intent.setClass(CreateCyclePlanAcitvity.this, AccountBillOutActivity.class);
                        intent.putExtra("CREATECYCLEPLAN", plan.getId());
                        startActivityForResult(intent, ADD_REPLAN_CODE);
                    }
                    GToast.showMessage(this, "修改成功");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载记录
     */
    public void fillData() {
        Intent data = getIntent();
        if (data != null) {
            // -1 marks a missing extra, which leaves the screen in ADD mode.
            int id = data.getIntExtra("DetailCYCLEPlan", -1);
            if (id != -1) {
                type = ViewType.VIEW;
                getSupportActionBar().setTitle("设置周期事件");
                plan.loadByPKey(id);
                updateUItoModify();
            }
        }
    }


    /**
     * 根据记录修改更新UI
     */
    public void updateUItoModify() {
        chkCycleEventCancel.setVisibility(View.VISIBLE);
        edtCycleEventName.setText(plan.getName());
        edtCycleEventNote.setText(plan.getNote());
        tvCycleEventStartDate.setText(StringUtil.ConverDatetoStr(plan.getStartDate()));
        String cycleName = Plan.getCycleString(plan.getDayType());
        // The result is -1 when the plan's cycle name is not in the list; the spinner then keeps
        // the last entry, which initData selects.
        int index = cycleTypeLists.indexOf(cycleName);
        if (index != -1) spinnerCycleEventType.setSelection(index);
        // A non-zero id means a bill already exists for this plan, so the input button is hidden
        // and the preview is built from that bill.
        int billId = getLastbillId();
        if (billId != 0) {
            btnCycleEventSave.setText("保存");
            //支出记录
            BillRecord bill = new BillRecord(this);
            bill.loadByPKey(billId, bill);
            btnCycleEventInput.setVisibility(View.GONE);
            updateDemo(bill);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_REPLAN_CODE) {
            if (data != null) {
                // The id is -1 when the extra is absent; getCycleBill then yields null and nothing
                // is shown.
                int id = data.getIntExtra(RESULTCODE_CREATE_CYCLEPLAN, -1);
                BillRecord bill = getCycleBill(id);
                if (bill == null) return;
                // The 10000 ms delay matches the animation duration below, so the screen closes as
                // the view finishes shrinking.
                handler.sendEmptyMessageDelayed(Handler_CloseActivity, 10000);
                updateDemo(bill);
                CycleEventAnimation.animate().scaleX(0.0f).setDuration(10000).start();
                GToast.showMessage(this, "保存成功了");
            } else {
                // data is null when the expense screen finished without setting a result intent.
                GToast.showMessage(this, "您还没有录入第一笔记录，不会自动产生消费记录", GToast.GMessageType.ERROR);
            }
        }
    }

    /**
     * 获取上次消费记录
     *
     * @return 消费记录id
     */
    public int getLastbillId() {
        int dayOffSet;
        // 0 is returned when no case matches or the lookup finds nothing; updateUItoModify treats
        // 0 as "no bill yet".
        int billId = 0;
        // Day offsets per cycle type (Plan.CyclePlanType*): 0 → -1, 2 → -7, 3 → -14, 4 → -1 with
        // the last flag false. Any other type leaves billId at 0.
        switch (plan.getDayType()) {
            case Plan.CyclePlanTypeEveryDay:
                dayOffSet = -1;
                billId = getApp().getDbProxy().getBillIdInCycleEvent(plan.getId(), dayOffSet, true);
                break;
            case Plan.CyclePlanTypeEveryWeek:
                dayOffSet = -7;
                billId = getApp().getDbProxy().getBillIdInCycleEvent(plan.getId(), dayOffSet, true);
                break;
            case Plan.CyclePlanTypeEveryTwoWeek:
                dayOffSet = -14;
                billId = getApp().getDbProxy().getBillIdInCycleEvent(plan.getId(), dayOffSet, true);
                break;
            case Plan.CyclePlanTypeEveryMonth:
                dayOffSet = -1;
                billId = getApp().getDbProxy().getBillIdInCycleEvent(plan.getId(), dayOffSet, false);
                break;
        }
        return billId;
    }

    /**
     * 周期事件中证实记录
     *
     * @param id 账单id
     */
    public BillRecord getCycleBill(int id) {
        BillRecord bill = new BillRecord(this);
        // No row matches when the expense screen was left without saving (id -1): then null,
        // which onActivityResult checks.
        bill.loadByPKey(id, bill);
        return bill.getRecordDate() == null ? null : bill;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The plan, the pickers and the spinner adapter must exist before fillData, which is the
        // last call here.
        plan = new Plan(this);
        // 日期、时间选择框都从当前时间打开
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        cycleTypeLists = Plan.getCyclesString();
        cycleTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cycleTypeLists);
        cycleTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCycleEventType.setAdapter(cycleTypeAdapter);
        // Without a loaded plan, the spinner defaults to the final entry of
        // Plan.getCyclesString().
        spinnerCycleEventType.setSelection(cycleTypeLists.size() - 1);
        fillData();
    }

    /**
     * 选好开始日期：只改计划开始时间的年月日
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // With no start date yet, the remaining fields come from now: picking only a date keeps
        // the current hour and minute until the time picker is used.
        if (plan.getStartDate() != null) cal.setTime(plan.getStartDate());
        // The month is 0-based, as it is in the Calendar values the picker was opened with.
        cal.set(year, month, day);
        plan.setStartDate(cal.getTime());
        tvCycleEventStartDate.setText(StringUtil.ConverDatetoStr(plan.getStartDate()));
    }

    /**
     * 选好开始时间：只改计划开始时间的时分
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        if (plan.getStartDate() != null) cal.setTime(plan.getStartDate());
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        plan.setStartDate(cal.getTime());
        // Zero-pads both parts, e.g. hour 9 and minute 5 give "09:05".
        tvCycleEventStartDateTime.setText(String.format("%02d:%02d", hourOfDay, minute));
    }

    /**
     * 展示修改信息
     */
    public void updateDemo(BillRecord bill) {
        startDate = bill.getRecordDate();
        tvCycleEventHint.setText("下次自动入账详情：");
        tvCycleEventSubject.setVisibility(View.VISIBLE);
        tvCycleEventPrice.setVisibility(View.VISIBLE);
        tvCycleEventDemo.setVisibility(View.VISIBLE);
        tvCycleEventSubject.setText(bill.getSubjectName());
        tvCycleEventPrice.setValue(bill.getPrice());
        // The next booking time is the bill's record date advanced by the spinner's current cycle
        // type; types with no case leave the date unchanged.
        Date demoDate = startDate;
        Calendar cal = Calendar.getInstance();
        cal.setTime(demoDate);
        int cycleType = Plan.getCycleTypeByString(cycleTypeAdapter.getItem(spinnerCycleEventType.getSelectedItemPosition()));
        switch (cycleType) {
            case Plan.CyclePlanTypeEveryDay:
                // Calendar is lenient by default, so day-of-month overflow rolls into the next
                // month, e.g. day 31 + 1 of a 31-day month becomes the 1st of the next.
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                break;
            case Plan.CyclePlanTypeEveryWork:
                // 跳到下一个工作日
                int weekDay = cal.get(Calendar.DAY_OF_WEEK);
                // Saturday + 2 and Sunday + 1 both land on Monday.
                if (weekDay == Calendar.SATURDAY) {
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 2);
                } else if (weekDay == Calendar.SUNDAY) {
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                } else {
                    // Monday to Thursday go on to the next day; Friday (6) adds 3 days, to Monday.
                    weekDay = weekDay == Calendar.FRIDAY ? 3 : 1;
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + weekDay);
                }
                break;
            case Plan.CyclePlanTypeEveryWeek:
                // Setting WEEK_OF_MONTH last makes the lenient calendar resolve by week and
                // weekday, so the date moves one week later on the same weekday; the two-week case
                // below moves it two weeks.
                cal.set(Calendar.WEEK_OF_MONTH, cal.get(Calendar.WEEK_OF_MONTH) + 1);
                break;
            case Plan.CyclePlanTypeEveryTwoWeek:
                cal.set(Calendar.WEEK_OF_MONTH, cal.get(Calendar.WEEK_OF_MONTH) + 2);
                break;
            case Plan.CyclePlanTypeEveryMonth:
                // The day of month is kept; if the target month is shorter, lenient rollover
                // spills into the month after, e.g. the 31st moved into a 30-day month.
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
                break;
            case Plan.CyclePlanTypeEveryTwoMonth:
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 2);
                break;
        }
        demoDate = cal.getTime();
        tvCycleEventDemo.setText("下次自动记账时间：" + StringUtil.ConverDateTimetoStr(demoDate));
    }

    /**
     * 检查必填项
     *
     * @return true没有错误 false有错误
     */
    private boolean check() {
        FormEditText[] allFields = {edtCycleEventName};
        boolean allValid = true;
        // testValidity is called before the && so that every field is tested and shows its own
        // error, even after an earlier one failed.
        for (FormEditText field : allFields) allValid = field.testValidity() && allValid;
        return allValid == false ? false : true;
    }

    /**
     * 检查事件开始日期
     */
    public class DateValidator extends Validator {

        public DateValidator() {
            super("事件开始时间不能小于当前时间");
        }

        @Override
        public boolean isValid(EditText et) {
            // Fails when no bill date has been recorded yet, or when it lies before the current
            // moment.
            return startDate != null && startDate.getTime() >= new Date().getTime();
        }
    }

    /**
     * 创建，查看页面
     */
    private enum ViewType {

        VIEW,
        ADD
    }
}
