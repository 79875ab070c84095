/*
 * Lets the user create a new plan or edit an existing one on the same screen, depending on whether
 * the launching intent carries a plan id. initData builds an empty Plan, the date picker and the
 * type spinner. fillData then switches to edit mode and loads the stored plan into the fields when
 * an id is present. The start date lives in the startDate field, which is set either by the picker
 * through onDateSet or by fillData, and both the save handler and DateValidator read it. Saving
 * validates the three form fields, copies the inputs onto the shared plan, then inserts or updates
 * it before closing.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.Plan;
import com.nordenia.igrasp.util.DateUtil;
import com.nordenia.igrasp.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 创建Plan
 */
public class CreatePlanAcitvity extends GParentFragmentActivity implements DatePickerDialog.OnDateSetListener{
	/**
	 * Intent extra key for the int id of the plan to edit; EventList puts it when a row is tapped.
	 */
	public static final String INTENT_DETAIL_PLAN = "DetailPlan";

	private enum ViewType {
		VIEW, ADD
	};

	/**
	 * ADD until fillData finds a plan id, then VIEW; it decides between insert and update on save.
	 */
	private ViewType type;
	private FormEditText edtEventName;
	private FormEditText tvEventTotal;
	private FormEditText tvEventStartDate;
	private Spinner spinnerEventType;
	private EditText edtEventNote;
	private CheckBox chkEventCancel;
	private Button btnEventSave;

	private ArrayAdapter<String> typeAdapter;
	private DatePickerDialog datePickerDialog;

	/**
	 * Null until a date is picked or loaded; DateValidator fails while it is null.
	 */
	private Date startDate;

	/**
	 * Single Plan instance for the screen: fillData loads into it, the save handler writes back
	 * into it, and the validator compares against its stored start date.
	 */
	private Plan plan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_createnew);

		edtEventName = (FormEditText) findViewById(R.id.edtEventName);
		tvEventTotal = (FormEditText) findViewById(R.id.tvEventTotal);
		tvEventStartDate = (FormEditText) findViewById(R.id.tvEventStartDate);
		// With no key listener the field cannot be typed into, so the start date only changes
		// through the picker opened by the click listener below.
		tvEventStartDate.setKeyListener(null);
		// Passes only when startDate is set by the picker to today or later, or is the date fillData
		// loaded from the plan.
		tvEventStartDate.addValidator(new DateValidator());
		spinnerEventType = (Spinner) findViewById(R.id.spinnerEventType);
		edtEventNote = (EditText) findViewById(R.id.edtEventNote);
		btnEventSave = (Button) findViewById(R.id.btnEventSave);
		chkEventCancel=(CheckBox)findViewById(R.id.chkEventCancel);

		initData();

		btnEventSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check()) {
					plan.setName(edtEventName.getText().toString());
					plan.setStartDate(startDate);
					// The total is parsed from the field text into a Double.
					plan.setTotal(Double.valueOf(tvEventTotal.getText()
							.toString()));
					plan.setNote(edtEventNote.getText().toString());
					plan.setPlanType(spinnerEventType.getSelectedItemPosition()); // 计划类型，序号即Plan.PlanType*
					if (type == ViewType.ADD)
						plan.setRecordDate(new Date()); // 创建时间，编辑时保留原值
					plan.setDayType(Plan.CyclePlanTypeNotEnable);// 注意。-1代表本次事件,其他值代表是周期性事件
					plan.setStatus(Plan.PlanStatusNormal); // 事件的状态。0代表进行中，1代表结束，2代表取消
					plan.setUserId(getApp().getAppConfig().getUser().getId());

					if (type == ViewType.ADD) {
						// 新增
						if (plan.insert()) {
							GToast.showMessage(CreatePlanAcitvity.this, "保存成功了");
							finish();
						} else {
							GToast.showMessage(CreatePlanAcitvity.this, "保存失败");
						}
					} else {
						// 编辑
						if(chkEventCancel.isChecked()){
							// This runs after the status was set to normal above, so a ticked
							// cancel box overrides it; the box is only made visible in edit mode.
							plan.setStatus(Plan.PlanStatusCancel);
						}
						if (plan.update()) {
							GToast.showMessage(CreatePlanAcitvity.this, "修改成功");
							finish();
						}
					}
				}
			}
		});

		tvEventStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				datePickerDialog.show(getSupportFragmentManager(), "datepicker");
			}
		});
	}

	private void initData() {
		plan = new Plan(this);
		type = ViewType.ADD;
		
		Boolean yearOptional = false;

		Calendar calendar = Calendar.getInstance(); 
		// The picker opens on today's date, and this activity's onDateSet receives the chosen
		// date.
		datePickerDialog = DatePickerDialog.newInstance(this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), yearOptional);

		List<String> typeList = Plan.getPlanTypeString();
		typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeList);
		spinnerEventType.setAdapter(typeAdapter);

		// This must come after the spinner adapter is set, so setSelection in fillData has items
		// to select.
		fillData();
	}

	public void fillData() {
		Intent data = getIntent();
		if (data != null) {
			// -1 is the default when the extra is absent, meaning a new plan.
			int id = data.getIntExtra(INTENT_DETAIL_PLAN, -1);
			if (id != -1) {
				//修改事件
				chkEventCancel.setVisibility(View.VISIBLE);
				type = ViewType.VIEW;
				
				plan.loadByPKey(id);
				// 根据plan的信息填写好
				edtEventName.setText(plan.getName());
				tvEventTotal.setText(String.valueOf(plan.getTotal()));
				// Taking startDate from the stored plan makes DateValidator's equality branch
				// pass, so an unchanged start date can still be saved even if it is now in the
				// past.
				startDate=plan.getStartDate();
				tvEventStartDate.setText(StringUtil.ConverDatetoStr(startDate));
				edtEventNote.setText(plan.getNote());
				spinnerEventType.setSelection(plan.getPlanType());
			}
		}
	}

	private boolean check() {
		// 检查界面上的东西是否符合要求
		boolean valid = true;
		for (FormEditText et : new FormEditText[] { edtEventName, tvEventTotal,
				tvEventStartDate }) {
			// testValidity is called before the && so every field is checked and shows its error
			// even after an earlier one fails; with valid first, short-circuiting would skip the
			// remaining fields.
			valid = et.testValidity() && valid;
		}
		return valid;
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
			int day) {
		// The date is built from the year, month (0-based) and day the dialog hands over.
		startDate = new GregorianCalendar(year, month, day).getTime();
		tvEventStartDate.setText(StringUtil.ConverDatetoStr(startDate));
	}
	
	public class DateValidator extends Validator {

		public DateValidator() {
			// Message shown on the field when isValid returns false.
			super("事件开始时间不能小于当前时间");
		}

		@Override
		public boolean isValid(EditText et) {
			// 新选的日期不能早于今天；编辑时未改动的原开始日期照常通过
			if (startDate != null && (DateUtil.dayCount(new Date(), startDate) >= 0
					|| startDate.equals(plan.getStartDate()))) {
				return true;
			}
			return false;
		}
	}
}
