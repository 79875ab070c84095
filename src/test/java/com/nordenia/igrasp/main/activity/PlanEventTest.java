/*
 * Drives the plan features through their screens under Robolectric: the home plan tab with its
 * floating menu and cards, the one-off and cycle plan forms, the expense screen and the event
 * lists. Helpers seed TPlan and TBillRecord rows directly and find cards by walking the view tree
 * after forcing a tall layout. Screen-to-screen navigation is simulated in two steps: open()
 * starts the activity the current one last asked for and keeps its intent, and back() delivers the
 * closed activity's result to its starter. Dates are compared as StringUtil.ConverDatetoStr
 * strings at whole-day offsets from now.
 */
package com.nordenia.igrasp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.control.GFloatingMenu;
import com.nordenia.igrasp.control.GHomeEvents;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.control.GReportEventCycle;
import com.nordenia.igrasp.control.GReportEventFuture;
import com.nordenia.igrasp.control.GReportEventPast;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.Plan;
import com.nordenia.igrasp.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Plans and events: one-off and cyclic plans, the event lists, the going events and the plan tab. */
@RunWith(RobolectricTestRunner.class)
public class PlanEventTest {

	/**
	 * Milliseconds in a day. Because this is a long, int day counts multiplied by it are computed
	 * in long arithmetic, so the millisecond offsets do not overflow int.
	 */
	private static final long DAY = 86400000L;

	/** Setup done with the plan purpose on (the setup's event page) and the three plan cards turned on in the function centre. */
	private static IGraspApplication planUser() {
		// The flags are changed on the live config and saved before any screen is started, so
		// every screen a test opens afterwards reads them.
		IGraspApplication app = AppTestUtil.setupDone(GApplicationConfig.Sex.SMAN, GApplicationConfig.MaritalStatus.MSLovers, "我");
		GApplicationConfig config = app.getAppConfig();
		config.setPurposeForPlan(true);
		config.setFunctionPVTFuture(true);
		config.setFunctionPVTCycle(true);
		config.setFunctionPVTPast(true);
		app.saveAppConfig();
		return app;
	}

	private static HomeActivity home() {
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		// Lets queued work run for 500 ms of idle time before callers look into the home screen's
		// fragments and cards.
		AppTestUtil.idle(500);
		return home;
	}

	private static View planTab(HomeActivity home) {
		// Searches the fragments the support manager holds for the plan tab. If none is found, the
		// test fails here instead of getting a null view later.
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof HomePlanFragment)
				return f.getView();
		throw new AssertionError("no plan tab");
	}

	/** A card of the plan tab, with the tab's list laid out tall enough to hold every card. */
	private static <T extends View> T card(HomeActivity home, Class<T> cls) {
		RecyclerView rv = (RecyclerView) planTab(home).findViewById(R.id.rvMain);
		// A RecyclerView creates child views only during layout, and only as many as fit its
		// height. Measuring and laying it out at 720 by 8000 pixels makes every card exist, so
		// find can reach those further down the list.
		rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 720, 8000);
		T card = find(rv, cls);
		assertNotNull(cls.getSimpleName(), card);
		return card;
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first match in
	 * child order. It returns the root itself when the root matches, and null when nothing in the
	 * tree matches.
	 */
	private static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	private static void menu(View tab, String text) {
		GFloatingMenu menu = (GFloatingMenu) tab.findViewById(R.id.flmenu);
		// Opening the menu comes before reading its items. The items are taken from the menu's
		// first child and matched on their exact text; the test fails if no item matches.
		menu.toggleState();
		ViewGroup items = (ViewGroup) menu.getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			GFloatingMenu.GFloatingMenuItem item = (GFloatingMenu.GFloatingMenuItem) items.getChildAt(i);
			if (item.getItemInfo().text.equals(text)) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Starts the screen the given one asked for last, keeping its intent to hand the result back. */
	private static Activity open(Activity from, Intent[] started) throws Exception {
		// The caller's one-slot array receives the started intent, so it can later be handed to
		// back(), which needs that same intent to deliver the result.
		started[0] = AppTestUtil.nextIntent(from);
		assertNotNull(started[0]);
		Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		// Builds the activity named by the intent's component with that intent. setup() then runs
		// it through the lifecycle until it is resumed and visible.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** Hands a closed screen's result back to the screen that started it. */
	private static void back(Activity from, Intent started, Activity closed) {
		// Robolectric matches the started intent to its request code, so this must be the intent
		// open() stored. The closed screen's result code and data are read from its shadow.
		shadowOf(from).receiveResult(started, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		AppTestUtil.idle(500);
	}

	/** On the expense screen: picks the subject 餐饮 (as the subject screen answers) and types the amount and 保存 on its keyboard. */
	private static void expense(Activity bill, String amount) throws Exception {
		// The tap starts the subject picker. Instead of running that screen, its request is
		// answered directly with RESULT_OK and retId 3, the same subject id that bill() gives
		// seeded bills.
		bill.findViewById(R.id.tvSubjectValue).performClick();
		shadowOf(bill).receiveResult(AppTestUtil.nextIntent(bill), Activity.RESULT_OK, new Intent().putExtra("retId", "3"));
		// The keyboard's action listener is reached through reflection, because the getter is not
		// public. This lets the keys be fed to it without touch events.
		Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		m.setAccessible(true);
		KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) m.invoke(bill.findViewById(R.id.keyboard_view));
		for (char ch : (amount + "=").toCharArray()) {
			// Each character goes as its own char code, so an amount of "100" sends 49, 48, 48.
			// The appended '=' becomes code -3, the closing key.
			int code = ch == '=' ? -3 : ch;
			// Press, key and release are sent in that order, as a real tap on a key would send
			// them.
			keys.onPress(code);
			keys.onKey(code, new int[]{code});
			keys.onRelease(code);
		}
		// The screen finishing after the closing key shows the expense passed validation and was
		// saved.
		assertTrue(bill.isFinishing());
	}

	/**
	 * Inserts a plan for the current user with a record date of now and a start date daysFromToday
	 * whole days from now. For example, -7 gives a plan that started a week ago. Passing dayType
	 * -1 gives a one-off plan, and a cycle constant gives a cyclic one. Returns the new row's id.
	 */
	private static int plan(String name, double total, int dayType, int daysFromToday) {
		Plan p = new Plan(AppTestUtil.app());
		p.setName(name);
		p.setTotal(total);
		p.setFinishedtotal(0d);
		p.setPlanType(0);
		p.setNote(name + "备注");
		p.setRecordDate(new Date());
		p.setStartDate(new Date(System.currentTimeMillis() + daysFromToday * DAY));
		p.setDayType(dayType);
		p.setStatus(0);
		p.setUserId(AppTestUtil.app().getAppConfig().getUser().getId());
		assertTrue(p.insert());
		return p.getId();
	}

	/**
	 * Inserts a type-2 bill of subject 3 from account 1, linked to the given plan and dated
	 * daysAgo whole days before now.
	 */
	private static void bill(int planId, double price, int daysAgo) {
		BillRecord b = new BillRecord(AppTestUtil.app());
		b.setSubjectId(3);
		b.setUserId(AppTestUtil.app().getAppConfig().getUser().getId());
		b.setRecordDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
		b.setPrice(price);
		b.setBillType(2);
		b.setNote("");
		b.setAccountid(1);
		b.setDescAccountid(0);
		b.setPlanId(planId);
		b.setTagNames("");
		b.setPhotoUrl("");
		assertTrue(b.insert(0));
	}

	private static String day(int daysFromToday) {
		// Forms' date fields and the stored startDate are both compared against this string, so
		// all of them must use ConverDatetoStr's format.
		return StringUtil.ConverDatetoStr(new Date(System.currentTimeMillis() + daysFromToday * DAY));
	}

	private static double planValue(String column, int id) {
		// The column name is written into the SQL text, while the id goes in as a bound argument
		// string.
		return AppTestUtil.value("select " + column + " from TPlan where id=?", String.valueOf(id));
	}

	/** Job 1: a one-off plan from the plan tab's floating menu, then edited and cancelled from the future card. */
	@Test
	public void oneOffPlanCreatedFromPlanTabAndCancelledFromFutureCard() throws Exception {
		planUser();
		HomeActivity home = home();
		menu(planTab(home), "创建计划");
		Intent[] started = new Intent[1];
		CreatePlanAcitvity form = (CreatePlanAcitvity) open(home, started);
		type(form, R.id.edtEventName, "旅游");
		type(form, R.id.tvEventTotal, "500");
		type(form, R.id.edtEventNote, "云南");
		// Tapping the start date must show the picker fragment tagged datepicker. Instead of
		// working the picker's own views, the test then calls the form's onDateSet directly.
		form.findViewById(R.id.tvEventStartDate).performClick();
		AppTestUtil.idle(100);
		assertNotNull(form.getSupportFragmentManager().findFragmentByTag("datepicker"));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 3);
		// Calendar.MONTH counts from zero, as DatePicker reports it, so the values go to onDateSet
		// unchanged.
		form.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		assertEquals(day(3), text(form, R.id.tvEventStartDate));
		((Spinner) form.findViewById(R.id.spinnerEventType)).setSelection(Plan.PlanTypeOut);
		form.findViewById(R.id.btnEventSave).performClick();
		assertTrue(form.isFinishing());
		// Finds the new row by every value entered: the name, note and total, one-off dayType -1,
		// and status 0.
		int id = (int) AppTestUtil.value("select id from TPlan where name='旅游' and dayType=-1 and status=0 and total=500 and note='云南'");
		assertTrue(id > 0);
		assertEquals(Plan.PlanTypeOut, planValue("planType", id), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TPlan where id=? and startDate=?", String.valueOf(id), day(3)), 0);

		// back on the plan tab the future card lists it; a tap opens it for editing
		back(home, started[0], form);
		GReportEventFuture future = card(home, GReportEventFuture.class);
		assertEquals("旅游", ((TextView) future.findViewById(R.id.tvEventFutureName)).getText().toString());
		// The start date is three days ahead, so the countdown reads 3 days.
		assertEquals("倒计时：3天", ((TextView) future.findViewById(R.id.tvEventFutureCountDown)).getText().toString());
		future.findViewById(R.id.tvEventFutureName).performClick();
		CreatePlanAcitvity edit = (CreatePlanAcitvity) open(home, started);
		assertEquals("旅游", text(edit, R.id.edtEventName));
		assertEquals(day(3), text(edit, R.id.tvEventStartDate));
		assertEquals(Plan.PlanTypeOut, ((Spinner) edit.findViewById(R.id.spinnerEventType)).getSelectedItemPosition());
		CheckBox cancel = (CheckBox) edit.findViewById(R.id.chkEventCancel);
		// The cancel box is shown when an existing plan is opened for editing.
		assertEquals(View.VISIBLE, cancel.getVisibility());
		type(edit, R.id.tvEventTotal, "800");
		cancel.setChecked(true);
		edit.findViewById(R.id.btnEventSave).performClick();
		assertTrue(edit.isFinishing());
		// One save stores both the new total of 800 and the cancelled status. The name count of 1
		// at the end shows no second row was added.
		assertEquals(Plan.PlanStatusCancel, planValue("status", id), 0);
		assertEquals(800, planValue("total", id), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TPlan where name='旅游'"), 0);
		back(home, started[0], edit);
		// With its only future plan cancelled, the future card shows its no-data view after the
		// refresh.
		assertEquals(View.VISIBLE, card(home, GReportEventFuture.class).findViewById(R.id.llEventFutureNoData).getVisibility());
	}

	/** The plan form's validators: empty name, empty or wrong total, no date, a date before today; an edited plan keeps its past date. */
	@Test
	public void planFormRefusesMissingFieldsAndPastStartDate() {
		planUser();
		CreatePlanAcitvity form = AppTestUtil.start(CreatePlanAcitvity.class, null);
		// Saving a blank form is refused and flags three fields at once: the name, the total and
		// the start date.
		form.findViewById(R.id.btnEventSave).performClick();
		assertFalse(form.isFinishing());
		assertNotNull(((EditText) form.findViewById(R.id.edtEventName)).getError());
		assertNotNull(((EditText) form.findViewById(R.id.tvEventTotal)).getError());
		assertNotNull(((EditText) form.findViewById(R.id.tvEventStartDate)).getError());
		type(form, R.id.edtEventName, "装修");
		// A total of "1." is refused even though the name and today's date are valid.
		type(form, R.id.tvEventTotal, "1.");
		Calendar c = Calendar.getInstance();
		form.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		form.findViewById(R.id.btnEventSave).performClick();
		assertFalse(form.isFinishing());
		type(form, R.id.tvEventTotal, "2000");
		// Yesterday is refused with a message on the date field. After that, the count of 0 shows
		// that none of the three refused saves wrote a row.
		c.add(Calendar.DAY_OF_MONTH, -1);
		form.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		form.findViewById(R.id.btnEventSave).performClick();
		assertFalse(form.isFinishing());
		assertEquals("事件开始时间不能小于当前时间", ((EditText) form.findViewById(R.id.tvEventStartDate)).getError().toString());
		assertEquals(0, AppTestUtil.value("select count(*) from TPlan where id>0"), 0);
		// A start date of today is accepted.
		c.add(Calendar.DAY_OF_MONTH, 1);
		form.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		form.findViewById(R.id.btnEventSave).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1, AppTestUtil.value("select count(*) from TPlan where name='装修' and startDate=?", day(0)), 0);

		// a going plan that started last week can still be edited as it is
		int going = plan("婚礼", 500, -1, -7);
		CreatePlanAcitvity edit = AppTestUtil.start(CreatePlanAcitvity.class, new Intent().putExtra(CreatePlanAcitvity.INTENT_DETAIL_PLAN, going));
		((CheckBox) edit.findViewById(R.id.chkEventCancel)).setChecked(true);
		edit.findViewById(R.id.btnEventSave).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Plan.PlanStatusCancel, planValue("status", going), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TPlan where id=? and startDate=?", String.valueOf(going), day(-7)), 0);
	}

	/** Job 2: a weekly plan from the floating menu; "input" records its first expense and shows the next automatic date. */
	@Test
	public void cyclicPlanSavedAndFirstExpenseShowsNextDate() throws Exception {
		planUser();
		HomeActivity home = home();
		menu(planTab(home), "周期计划");
		Intent[] started = new Intent[1];
		CreateCyclePlanAcitvity form = (CreateCyclePlanAcitvity) open(home, started);
		type(form, R.id.edtEventName, "房租");
		type(form, R.id.edtCycleEventNote, "每周交");
		Spinner cycle = (Spinner) form.findViewById(R.id.spinnerCycleEventType);
		// Selects the weekly choice by its index in Plan.getCyclesString, so the test follows that
		// list's order rather than a fixed position.
		cycle.setSelection(Plan.getCyclesString().indexOf(Plan.CyclePlanTypeEveryWeekString));
		View date = form.findViewById(R.id.tvEventStartDate);
		View time = form.findViewById(R.id.tvEventStartTime);
		assertEquals(View.VISIBLE, date.getVisibility());
		assertEquals(View.VISIBLE, time.getVisibility());
		date.performClick();
		AppTestUtil.idle(100);
		assertNotNull(form.getSupportFragmentManager().findFragmentByTag("datepicker"));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 2);
		form.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		time.performClick();
		AppTestUtil.idle(100);
		assertNotNull(form.getSupportFragmentManager().findFragmentByTag("timepicker"));
		// The time is set through the form's callback; 8 and 30 are shown zero-padded as 08:30.
		form.onTimeSet(null, 8, 30);
		assertEquals(day(2), text(form, R.id.tvEventStartDate));
		assertEquals("08:30", text(form, R.id.tvEventStartTime));

		// The input button saves the plan first, because its row can be found right after, and
		// then starts the expense screen. The plan id travels to that screen under the
		// CREATECYCLEPLAN extra.
		form.findViewById(R.id.btnCycleEventInput).performClick();
		int id = (int) AppTestUtil.value("select id from TPlan where name='房租' and note='每周交' and status=0");
		assertEquals(Plan.CyclePlanTypeEveryWeek, planValue("dayType", id), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TPlan where id=? and startDate=?", String.valueOf(id), day(2)), 0);
		Intent[] billStarted = new Intent[1];
		Activity bill = open(form, billStarted);
		assertTrue(bill instanceof AccountBillOutActivity);
		assertEquals(id, billStarted[0].getIntExtra("CREATECYCLEPLAN", -1));
		expense(bill, "100");
		assertEquals(100, AppTestUtil.value("select price from TBillRecord where planId=? and billType=2", String.valueOf(id)), 0);
		back(form, billStarted[0], bill);
		assertEquals("餐饮", text(form, R.id.tvCycleEventSubject));
		assertEquals(100, ((GMoneyTextView) form.findViewById(R.id.tvCycleEventPrice)).getValue(), 0);
		// The expense is dated today, so the next automatic date is a week from today, day(7), and
		// not a week after the start date, which would be day(9).
		assertTrue(text(form, R.id.tvCycleEventDemo), text(form, R.id.tvCycleEventDemo).startsWith("下次自动记账时间：" + day(7)));
		// After 10 seconds of idle time the form closes without any further input.
		AppTestUtil.idle(10000);
		assertTrue(form.isFinishing());

		// the cycle card lists it; a long press opens it again
		back(home, started[0], form);
		GReportEventCycle card = card(home, GReportEventCycle.class);
		assertEquals("房租", ((TextView) card.findViewById(R.id.tvEventFutureName)).getText().toString());
		assertEquals("重复:每周", ((TextView) card.findViewById(R.id.tvEventFutureCountDown)).getText().toString());
		// A long press opens the plan. The null next intent afterwards shows nothing else was
		// started, such as a second open from a tap.
		longPress(card.findViewById(R.id.tvEventFutureName));
		CreateCyclePlanAcitvity edit = (CreateCyclePlanAcitvity) open(home, started);
		assertNull(AppTestUtil.nextIntent(home));
		assertEquals("房租", text(edit, R.id.edtEventName));
		assertEquals(day(2), text(edit, R.id.tvEventStartDate));
		// The plan already has a bill in this week's cycle, so the input button is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.btnCycleEventInput).getVisibility());
	}

	/** The dayType of each cycle choice; the next date by cycle; a bill outside the last week is no weekly bill; leaving the expense screen unsaved. */
	@Test
	public void cycleChoicesNextDatesAndLastBillWindow() throws Exception {
		planUser();
		// Spinner positions 0, 1 and 2 are expected to store the daily, weekly and monthly dayType
		// in that order.
		int[] expected = {Plan.CyclePlanTypeEveryDay, Plan.CyclePlanTypeEveryWeek, Plan.CyclePlanTypeEveryMonth};
		for (int i = 0; i < 3; i++) {
			CreateCyclePlanAcitvity form = AppTestUtil.start(CreateCyclePlanAcitvity.class, null);
			type(form, R.id.edtEventName, "周期" + i);
			((Spinner) form.findViewById(R.id.spinnerCycleEventType)).setSelection(i);
			form.findViewById(R.id.btnCycleEventSave).performClick();
			assertEquals(expected[i], AppTestUtil.value("select dayType from TPlan where name=?", "周期" + i), 0);
		}
		CreateCyclePlanAcitvity empty = AppTestUtil.start(CreateCyclePlanAcitvity.class, null);
		empty.findViewById(R.id.btnCycleEventSave).performClick();
		// The nameless save added nothing, so only the three named cycle plans exist.
		assertEquals(3, AppTestUtil.value("select count(*) from TPlan where id>0"), 0);

		// the last bill (today; the 1st of this month for the monthly plan): the next date is a day, a week or a month later
		Calendar month = Calendar.getInstance();
		// The daily and weekly bills are dated today. The monthly one is dated the 1st of this
		// month, which is DAY_OF_MONTH minus 1 days ago; on the 15th that is 14 days back, and its
		// next date is the 1st of the following month.
		int[] ago = {0, 0, month.get(Calendar.DAY_OF_MONTH) - 1};
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, 1);
		String[] next = {day(1), day(7), StringUtil.ConverDatetoStr(month.getTime())};
		for (int i = 0; i < 3; i++) {
			int id = plan("账单" + i, 0, expected[i], 0);
			bill(id, 50, ago[i]);
			CreateCyclePlanAcitvity form = AppTestUtil.start(CreateCyclePlanAcitvity.class, new Intent().putExtra(GReportEventCycle.INTENT_DETAIL_CYCLEPLAN, id));
			assertEquals(View.GONE, form.findViewById(R.id.btnCycleEventInput).getVisibility());
			// The first 19 characters are the 9-character label followed by the expected date. The
			// check therefore covers only the label and the next date, and ignores any text that
			// follows.
			assertEquals("下次自动记账时间：" + next[i], text(form, R.id.tvCycleEventDemo).substring(0, 19));
		}

		// a weekly plan whose last bill is ten days old has no bill in this cycle yet
		int weekly = plan("水费", 0, Plan.CyclePlanTypeEveryWeek, -10);
		bill(weekly, 60, 10);
		CreateCyclePlanAcitvity form = AppTestUtil.start(CreateCyclePlanAcitvity.class, new Intent().putExtra(GReportEventCycle.INTENT_DETAIL_CYCLEPLAN, weekly));
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnCycleEventInput).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.tvCycleEventDemo).getVisibility());

		// leaving the expense screen unsaved keeps the new plan's form open, and "input" opens it again
		CreateCyclePlanAcitvity fresh = AppTestUtil.start(CreateCyclePlanAcitvity.class, null);
		type(fresh, R.id.edtEventName, "工资");
		Intent[] started = new Intent[1];
		// Leaving the expense screen unsaved twice must keep the form open. The first input tap
		// saves the plan, and the second does not add another row, so one 工资 row and no bills
		// remain.
		for (int k = 0; k < 2; k++) {
			fresh.findViewById(R.id.btnCycleEventInput).performClick();
			Activity bill = open(fresh, started);
			bill.finish();
			back(fresh, started[0], bill);
			assertFalse(fresh.isFinishing());
			assertEquals(View.GONE, fresh.findViewById(R.id.tvCycleEventDemo).getVisibility());
		}
		assertEquals(1, AppTestUtil.value("select count(*) from TPlan where name='工资'"), 0);
		assertEquals(0, AppTestUtil.value("select count(*) from TBillRecord b join TPlan p on b.planId=p.id where p.name='工资'"), 0);
	}

	/** Jobs 3 and 4: a plan of 500 with two expenses of 100 from the going card; finishing moves it to the past card and list. */
	@Test
	public void goingEventUsedFinishedAndListed() throws Exception {
		planUser();
		// A one-off plan that starts today is the single going event. There are no future or cycle
		// plans, so those two cards show their add buttons.
		int id = plan("婚礼", 500, -1, 0);
		HomeActivity home = home();
		card(home, GReportEventFuture.class).findViewById(R.id.ivEventFutureNodataAdd).performClick();
		assertEquals(CreatePlanAcitvity.class.getName(), AppTestUtil.nextIntent(home).getComponent().getClassName());
		card(home, GReportEventCycle.class).findViewById(R.id.ivEventFutureNodataAdd).performClick();
		assertEquals(CreateCyclePlanAcitvity.class.getName(), AppTestUtil.nextIntent(home).getComponent().getClassName());
		GHomeEvents going = card(home, GHomeEvents.class);
		assertEquals(1, going.getChildCount());
		for (int i = 0; i < 2; i++) {
			going.getChildAt(0).findViewById(R.id.btnAddEventExpense).performClick();
			Intent[] started = new Intent[1];
			Activity bill = open(home, started);
			// Expenses added from the going card carry the plan id under the same CREATECYCLEPLAN
			// extra as cycle plans.
			assertEquals(id, started[0].getIntExtra("CREATECYCLEPLAN", -1));
			expense(bill, "100");
			back(home, started[0], bill);
		}
		assertEquals(2, AppTestUtil.value("select count(*) from TBillRecord where planId=? and price=100", String.valueOf(id)), 0);
		View card = going.getChildAt(0);
		assertEquals("婚礼", ((TextView) card.findViewById(R.id.tvHomeEventTitle)).getText().toString());
		assertEquals(500, ((GMoneyTextView) card.findViewById(R.id.gtvEventBudget)).getValue(), 0);
		assertEquals(200, ((GMoneyTextView) card.findViewById(R.id.gtvEventBudgetUsed)).getValue(), 0);
		// Two expenses of 100 give a used amount of 200, so the remainder is 500 - 200 = 300.
		assertEquals(300, ((GMoneyTextView) card.findViewById(R.id.gtvEventBudgetRemain)).getValue(), 0);

		// detail: the plan's bills
		card.findViewById(R.id.btnEventDetail).performClick();
		Intent[] started = new Intent[1];
		Activity detail = open(home, started);
		assertTrue(detail instanceof RunningAccountList);
		// The detail screen lists the two bills linked to the plan.
		assertEquals(2, ((ListView) detail.findViewById(R.id.lvRunningAccount)).getAdapter().getCount());

		// the popup's finish
		card.findViewById(R.id.tvHomeEventMenu).performClick();
		AppTestUtil.idle(100);
		popupItem("完成事件");
		assertEquals(Plan.PlanStatusFinished, planValue("status", id), 0);
		// Finishing stores the spent 200 as the finished total and today as the end date.
		assertEquals(200, planValue("finishedtotal", id), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TPlan where id=? and endDate=?", String.valueOf(id), day(0)), 0);
		AppTestUtil.idle(500);
		// After the refresh the going card is empty, and the past card shows the plan with its
		// spent 200.
		assertEquals(0, card(home, GHomeEvents.class).getChildCount());
		GReportEventPast past = card(home, GReportEventPast.class);
		assertEquals("婚礼", ((TextView) past.findViewById(R.id.tvEventFutureName)).getText().toString());
		assertEquals(200, ((GMoneyTextView) past.findViewById(R.id.tvEventFutureBudgetTotal)).getValue(), 0);

		// the past list (EventType 2) shows it
		assertEquals(1, eventList(EventList.EventTypePastEvent).getAdapter().getCount());
	}

	/** Job 3 and 5: the plan tab shows the going, cycle, future and past cards; the future card's "more" opens the list, a tap opens the plan. */
	@Test
	public void planTabCardsAndEventLists() throws Exception {
		planUser();
		// Four one-off plans start one to four days ahead, with totals of 100 to 400. A monthly
		// plan and a plan starting today are also added.
		for (int i = 1; i <= 4; i++)
			plan("计划" + i, 100 * i, -1, i);
		plan("工资", 0, Plan.CyclePlanTypeEveryMonth, 0);
		plan("今天", 10, -1, 0);
		HomeActivity home = home();
		View tab = planTab(home);
		// The plan starting today is the single going event. No plan has ended, so the past card
		// shows no data.
		assertEquals(1, card(home, GHomeEvents.class).getChildCount());
		GReportEventCycle cycle = card(home, GReportEventCycle.class);
		assertEquals("重复:每月", ((TextView) cycle.findViewById(R.id.tvEventFutureCountDown)).getText().toString());
		assertEquals(View.VISIBLE, card(home, GReportEventPast.class).findViewById(R.id.llEventFutureNoData).getVisibility());
		GReportEventFuture future = card(home, GReportEventFuture.class);
		// The future card's third slot holds 计划3 and its total of 300.
		assertEquals("计划3", ((TextView) future.findViewById(R.id.tvEventFutureName3)).getText().toString());
		assertEquals(300, ((GMoneyTextView) future.findViewById(R.id.tvEventFutureBudgetTotal3)).getValue(), 0);
		menu(planTab(home), "记录支出");
		assertEquals(AccountBillOutActivity.class.getName(), AppTestUtil.nextIntent(home).getComponent().getClassName());
		menu(planTab(home), "记录收入");
		assertEquals(AccountBillInActivity.class.getName(), AppTestUtil.nextIntent(home).getComponent().getClassName());
		View more = future.findViewById(R.id.tvEventFutureMore);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Intent[] started = new Intent[1];
		EventList list = (EventList) open(home, started);
		ListView lv = (ListView) list.findViewById(R.id.lvEventList);
		// The full future list has five rows. Position 2 is 计划3, three days away, and clicking it
		// opens the plan form with that plan's id.
		assertEquals(5, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("计划3", ((TextView) row.findViewById(R.id.tvHomePlanName)).getText().toString());
		assertEquals("倒计时：3天", ((TextView) row.findViewById(R.id.tvHomePlanCountDownDay)).getText().toString());
		lv.performItemClick(row, 2, 2);
		Intent open = AppTestUtil.nextIntent(list);
		assertEquals(CreatePlanAcitvity.class.getName(), open.getComponent().getClassName());
		assertEquals((int) AppTestUtil.value("select id from TPlan where name='计划3'"), open.getIntExtra(CreatePlanAcitvity.INTENT_DETAIL_PLAN, -1));
		ListView cycles = (ListView) eventList(EventList.EventTypeCycleEvnent).findViewById(R.id.lvEventList);
		assertEquals(1, cycles.getAdapter().getCount());
	}

	/** Cards refreshed with fewer events hide the rows left over; a long press on a plan row opens the plan once. */
	@Test
	public void eventCardsHideLeftoverRowsAndLongPressOpensOnce() throws Exception {
		planUser();
		// Three future plans, three monthly plans and three one-off plans that started one to
		// three days ago, which are then marked status 1 with an end date equal to their start
		// date.
		for (int i = 1; i <= 3; i++) {
			plan("计划" + i, 100, -1, i);
			plan("周期" + i, 0, Plan.CyclePlanTypeEveryMonth, 0);
			plan("过去" + i, 100, -1, -i);
		}
		AppTestUtil.app().getSqlDAO().getDb().execSQL("update TPlan set status=1, endDate=startDate where name like '过去%'");
		HomeActivity home = home();
		List<Class<? extends View>> cards = List.of(GReportEventFuture.class, GReportEventCycle.class, GReportEventPast.class);
		for (Class<? extends View> c : cards)
			assertEquals(3, ((TextView) card(home, c).findViewById(R.id.tvEventFutureName3)).length());
		longPress(card(home, GReportEventFuture.class).findViewById(R.id.tvEventFutureName3));
		Intent[] started = new Intent[1];
		CreatePlanAcitvity edit = (CreatePlanAcitvity) open(home, started);
		assertNull(AppTestUtil.nextIntent(home));
		assertEquals("计划3", text(edit, R.id.edtEventName));
		((CheckBox) edit.findViewById(R.id.chkEventCancel)).setChecked(true);
		edit.findViewById(R.id.btnEventSave).performClick();
		// Cancelling 计划3 leaves two future plans. Setting status 2 on two of the cycle plans and
		// two of the past plans leaves one of each.
		AppTestUtil.app().getSqlDAO().getDb().execSQL("update TPlan set status=2 where name in ('周期2','周期3','过去2','过去3')");
		back(home, started[0], edit);
		for (Class<? extends View> c : cards) {
			View card = card(home, c);
			// After the refresh, each card hides the rows it no longer fills. The future card
			// keeps its second row, while the cycle and past cards hide their second and third
			// rows.
			assertEquals(c == GReportEventFuture.class ? View.VISIBLE : View.GONE, card.findViewById(R.id.llEventFutureItem2).getVisibility());
			assertEquals(View.GONE, card.findViewById(R.id.llEventFutureItem3).getVisibility());
		}
	}

	/** A finger held on the view past the long-press time, then lifted. */
	private static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up go to the same point (1, 1) with the same down time. Idle time longer than
		// the long-press timeout passes in between, so the view sees a held press rather than a
		// tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AppTestUtil.idle(ViewConfiguration.getLongPressTimeout() + 200);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		AppTestUtil.idle(100);
	}

	/** Clicks the item of the popup menu on screen that has the given title. */
	@SuppressWarnings("unchecked")
	private static void popupItem(String title) throws Exception {
		// A popup window's views are not in the activity's view tree. The window roots are
		// therefore read through reflection from WindowManagerGlobal's mViews list.
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		Field views = global.getClass().getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> roots = (List<View>) views.get(global);
		// Searches from the end of the list, so the most recently added window is checked first.
		// Within it, the item whose adapter item text equals the title is clicked.
		for (int r = roots.size() - 1; r >= 0; r--) {
			ListView lv = find(roots.get(r), ListView.class);
			if (lv == null)
				continue;
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (lv.getAdapter().getItem(i).toString().equals(title)) {
					lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
					return;
				}
		}
		throw new AssertionError("no popup item " + title);
	}

	private static ListView eventList(int type) {
		// Starts an event list of the given type and returns its ListView.
		EventList list = AppTestUtil.start(EventList.class, new Intent().putExtra(EventList.INTENT_EVENT_TYPE, type));
		return (ListView) list.findViewById(R.id.lvEventList);
	}
}
