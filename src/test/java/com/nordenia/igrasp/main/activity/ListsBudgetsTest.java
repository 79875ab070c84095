/*
 * Drives the bill, list, chart and budget screens through user-level steps: bills are recorded by
 * starting a bill activity, faking the picker results with receiveResult and typing on its
 * keyboard. Each check then opens a screen from a home card or an intent and reads adapter counts,
 * view text and database values through AppTestUtil.value. setUp prepares the user and starts
 * HomeActivity before each test; fromCard depends on that home instance. The list helpers measure
 * and lay out a ListView first, so row views exist and child index i matches adapter position i.
 */
package com.nordenia.igrasp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GReportFactory;
import com.nordenia.igrasp.control.GHomeStructureView;
import com.nordenia.igrasp.control.GTag;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.control.KeyboardUtilView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.Plan;
import com.nordenia.igrasp.util.DateUtil;
import com.nordenia.igrasp.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Day detail, month trend, bill lists, tag list and the budget screens, on bills made through the bill screens. */
@RunWith(RobolectricTestRunner.class)
public class ListsBudgetsTest {

	/**
	 * bill() gives this tag id 1 and every other tag id 2, so all non-impulse tags share one id.
	 */
	private static final String IMPULSE = "冲动消费";
	/**
	 * Fresh for each test; fromCard builds cards against it and reads the activity it starts.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		AppTestUtil.setupDone(GApplicationConfig.Sex.SMAN, GApplicationConfig.MaritalStatus.MSFamily, "me");
		home = AppTestUtil.start(HomeActivity.class, null);
	}

	// ---- the user's steps ----

	private static void key(KeyboardUtilView kv, int code) {
		// The listener is fetched by reflection and called in press, key, release order, as one
		// real key tap would send it.
		KeyboardView.OnKeyboardActionListener l = ReflectionHelpers.callInstanceMethod(KeyboardView.class, kv, "getOnKeyboardActionListener");
		l.onPress(code);
		l.onKey(code, new int[] { code });
		l.onRelease(code);
	}

	/** Types an amount on the calculator keyboard and presses its save key. */
	private static void typeAndSave(Activity a, String amount) {
		KeyboardUtilView kv = (KeyboardUtilView) a.findViewById(R.id.keyboard_view);
		// -2 goes first and -3 last around the typed characters; bill() expects the screen to be
		// finishing after the closing key.
		key(kv, -2);
		// Each character goes as its own char code, e.g. "12.5" sends '1', '2', '.', '5'.
		for (char c : amount.toCharArray())
			key(kv, c);
		key(kv, -3);
	}

	/** Records a bill on the bill screen: subject from the picker, days back with the ◀ button, a tag from the tag screen, the amount on the keyboard. */
	private static int bill(Class<? extends AccountBillActivity> cls, Intent in, int subjectId, String amount, int daysBack, String tag) {
		AccountBillActivity a = AppTestUtil.start(cls, in);
		a.findViewById(R.id.tvSubjectValue).performClick();
		// Replies to the picker request the click started, passing the subject id as a string in
		// retId.
		shadowOf(a).receiveResult(AppTestUtil.nextIntent(a), Activity.RESULT_OK, new Intent().putExtra("retId", String.valueOf(subjectId)));
		// One ◀ click per day, so daysBack 40 means 40 clicks and 0 keeps today.
		for (int i = 0; i < daysBack; i++)
			a.findViewById(R.id.tvTimeValueLeft).performClick();
		if (tag != null) {
			a.findViewById(R.id.imageNote).performClick();
			ArrayList<GTag> tags = new ArrayList<GTag>();
			tags.add(new GTag(tag.equals(IMPULSE) ? 1 : 2, tag));
			// The tag list goes back with an empty note under the tags result code.
			shadowOf(a).receiveResult(AppTestUtil.nextIntent(a), AccountBillActivity.RESULT_CODE_TAGS,
					new Intent().putExtra(AccountBillActivity.INTNENT_TAGS, tags).putExtra(AccountBillActivity.INTNENT_NOTE, ""));
		}
		typeAndSave(a, amount);
		// A save that did not go through leaves the screen open and fails here.
		assertTrue(a.isFinishing());
		// The new bill's id is read as the largest id. This holds only while ids grow and no other
		// bill is inserted in between.
		return (int) AppTestUtil.value("select max(id) from TBillRecord");
	}

	private static int expense(int subjectId, String amount, int daysBack, String tag) {
		return bill(AccountBillOutActivity.class, null, subjectId, amount, daysBack, tag);
	}

	/** A card of the home screen, built and filled as the home list does, with one of its views clicked; returns the screen it opens. */
	private Activity fromCard(GConst.GGraspViewType type, int clickId) throws Exception {
		// Follows the same order as the home list: create, initView, then refreshData. The clicked
		// view must exist and hold data before performClick.
		IGraspReportView card = GReportFactory.getReportView(home, type);
		card.initView();
		card.refreshData();
		((View) card).findViewById(clickId).performClick();
		// Starts, under Robolectric, the activity that the click asked home to start.
		return AppTestUtil.startNext(home);
	}

	private static String day(int daysBack) {
		return StringUtil.ConverDatetoStr(DateUtil.getDateByDayDistance(-daysBack));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String money(double v) {
		// Matches the screens' money text, e.g. 12.5 gives "￥ 12.50" and -30 gives "￥ - 30.00".
		return v < 0 ? String.format("￥ - %.2f", -v) : String.format("￥ %.2f", v);
	}

	private static ListView list(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// A ListView creates child rows only during layout. An exact 480 by 4000 px pass leaves
		// room for every row these tests make, with the list unscrolled.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	private static void tap(ListView lv, int position) {
		// The position doubles as the child index, which is valid only while the list shows from
		// row 0, as list() leaves it.
		lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
	}

	/** The month header of each row of a bill list ("" when the row shows none). */
	private static List<String> headers(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// A hidden header is recorded as "", so a test can see which rows open a new month.
			TextView h = (TextView) lv.getChildAt(i).findViewById(R.id.tvRunningAccountMonth);
			out.add(h.getVisibility() == View.VISIBLE ? h.getText().toString() : "");
		}
		return out;
	}

	private static String month(int daysBack) {
		return StringUtil.ConverDatetoStrMonth(DateUtil.getDateByDayDistance(-daysBack));
	}

	/** The day page of the detail pager that shows the given day. */
	private static View page(StructureDetail sd, int daysBack) {
		// Matches pages on the day offset stored in each fragment's arguments, skipping null
		// entries in the fragment list. A missing day fails with an AssertionError that names it.
		for (Fragment f : sd.getSupportFragmentManager().getFragments())
			if (f != null && f.getArguments().getInt(StructureDetailFragment.Intent_Value) == daysBack)
				return f.getView();
		throw new AssertionError("no page for " + daysBack);
	}

	// ---- the jobs ----

	/** The two-level subject picker with small nodes: a scrolled group shows no stale icon on unused subjects; a long-pressed group head can be let go. */
	@Test
	public void twoLevelSubjectPickerScrollsAndLetsAHeadGo() throws Exception {
		// Lazy loading is off and the count limit is 200, saved before any screen starts so the
		// picker reads these values.
		AppTestUtil.app().getAppConfig().setEnableLazy(false);
		AppTestUtil.app().getAppConfig().setMaxCount(200);
		AppTestUtil.app().saveAppConfig();
		// Subject 15 gets a bill here; the icon check below covers only rows whose tag exceeds 15.
		expense(15, "12", 0, null);
		for (int i = 0; i < 6; i++) {
			// Six extra level-2 subjects under parent 3 make that group long enough to scroll.
			com.nordenia.igrasp.main.module.Subject s = new com.nordenia.igrasp.main.module.Subject(AppTestUtil.app());
			s.setName("小吃" + i); s.setParId(3); s.setLevel(2); s.setType("2"); s.setIsSys(false);
			assertTrue(s.insert(0));
		}
		AccountBillActivity bill = AppTestUtil.start(AccountBillOutActivity.class, null);
		bill.findViewById(R.id.tvSubjectValue).performClick();
		Activity sel = AppTestUtil.startNext(bill);
		View row = ((android.support.v7.widget.RecyclerView) sel.findViewById(R.id.fullscreen_selctscrollview)).findViewHolderForAdapterPosition(0).itemView;
		ViewGroup inner = (ViewGroup) row.findViewById(R.id.linear_RecyclerView);
		// Ten steps of -60 px, then twenty of +60 px, idling between steps, so the inner row views
		// are scrolled away and rebound.
		for (int k = 0; k < 30; k++) {
			inner.scrollBy(k < 10 ? -60 : 60, 0);
			AppTestUtil.idle(10);
		}
		// Drawable instances differ per view, so their constant states are compared instead.
		Object none = sel.getResources().getDrawable(R.drawable.transparent).getConstantState();
		for (int i = 0; i < inner.getChildCount(); i++)
			if ((Integer) inner.getChildAt(i).getTag() > 15)
				assertEquals(none, ((TextView) inner.getChildAt(i).findViewById(R.id.id_index_gallery_item_text)).getCompoundDrawables()[1].getConstantState());
		View head = row.findViewById(R.id.id_node_item_layout);
		// A long press on the group head, then OK, must hide its delete mark and change the OK
		// label to 退出.
		head.performLongClick();
		sel.findViewById(R.id.btnSelOK).performClick();
		assertEquals(View.GONE, head.findViewById(R.id.id_index_gallery_del_image).getVisibility());
		assertEquals("退出", ((TextView) sel.findViewById(R.id.btnSelOK)).getText().toString());
	}

	/** Three bills on two days: each day page lists that day's bills with its own income and expense totals. */
	@Test
	public void dayDetailShowsEachDaysBillsAndTotals() throws Exception {
		// Today gets a 12.5 expense and 100 of income; yesterday gets a 3 expense.
		expense(16, "12.5", 0, null);
		bill(AccountBillInActivity.class, null, 11, "100", 0, null);
		expense(19, "3", 1, null);

		StructureDetail sd = (StructureDetail) fromCard(GConst.GGraspViewType.SVTDAY, R.id.btnHomeStructureMore);
		View today = page(sd, 0);
		assertEquals(2, ((ListView) today.findViewById(R.id.lvAccountDetail)).getAdapter().getCount());
		assertEquals(money(100), text(today, R.id.tvAccountDetailInCome));
		assertEquals(money(12.5), text(today, R.id.tvAccountDetailOutExprense));
		View yesterday = page(sd, 1);
		assertEquals(1, ((ListView) yesterday.findViewById(R.id.lvAccountDetail)).getAdapter().getCount());
		assertEquals(money(3), text(yesterday, R.id.tvAccountDetailOutExprense));
		// Opened from the day card, the pager holds 31 day pages.
		assertEquals(31, ((android.support.v4.view.ViewPager) sd.findViewById(R.id.vpDetail)).getAdapter().getCount());

		// one day only, as the budget summary opens it
		StructureDetail one = AppTestUtil.start(StructureDetail.class, new Intent().putExtra(StructureDetail.Intent_Day, 1));
		assertEquals(1, ((android.support.v4.view.ViewPager) one.findViewById(R.id.vpDetail)).getAdapter().getCount());
		assertEquals(money(3), text(page(one, 1), R.id.tvAccountDetailOutExprense));
		assertEquals(View.GONE, page(one, 1).findViewById(R.id.tvAccountMore).getVisibility());
	}

	/** A tap opens the bill to edit (and the saved change shows), long press then add deletes it (and the totals follow), add alone opens a new expense. */
	@Test
	public void dayDetailEditsDeletesAndAdds() throws Exception {
		int lunch = expense(16, "12.5", 0, null);
		int salary = bill(AccountBillInActivity.class, null, 11, "100", 0, null);
		StructureDetail sd = AppTestUtil.start(StructureDetail.class, new Intent().putExtra(StructureDetail.Intent_Day, 0));
		View pg = page(sd, 0);
		ListView lv = (ListView) pg.findViewById(R.id.lvAccountDetail);

		// Today's rows come expense first, income second: row 1 opens the income bill and row 0
		// the lunch expense, each by BILLID.
		tap(lv, 1);
		Intent edit = AppTestUtil.nextIntent(sd);
		assertEquals(AccountBillInActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(salary, edit.getIntExtra("BILLID", 0));
		tap(lv, 0);
		edit = AppTestUtil.nextIntent(sd);
		assertEquals(AccountBillOutActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(lunch, edit.getIntExtra("BILLID", 0));
		// The editor starts from a copy of the edit intent. Its result goes back to the detail
		// screen as the framework would deliver it, after which the page shows the new 20.
		Activity editor = AppTestUtil.start(AccountBillOutActivity.class, new Intent(edit));
		typeAndSave(editor, "20");
		shadowOf(sd).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals(money(20), text(pg, R.id.tvAccountDetailOutExprense));

		// A long press on the income row followed by add deletes that bill. The row stays in the
		// table with deleted=1, and no screen is started.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		pg.findViewById(R.id.tvAccountAdd).performClick();
		assertEquals(1, AppTestUtil.value("select deleted from TBillRecord where id=?", String.valueOf(salary)), 0);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(money(0), text(pg, R.id.tvAccountDetailInCome));
		assertNull(AppTestUtil.nextIntent(sd));

		// With nothing marked, add opens a new expense; BILLID is absent, so the default 0 comes
		// back.
		pg.findViewById(R.id.tvAccountAdd).performClick();
		Intent add = AppTestUtil.nextIntent(sd);
		assertEquals(AccountBillOutActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(0, add.getIntExtra("BILLID", 0));
	}

	/** Deleting the expense row hands its view to the income row, which shows its amount. */
	@Test
	public void dayDetailIncomeRowInReusedViewShowsAmount() throws Exception {
		expense(16, "12.5", 0, null);
		bill(AccountBillInActivity.class, null, 11, "100", 0, null);
		StructureDetail sd = AppTestUtil.start(StructureDetail.class, new Intent().putExtra(StructureDetail.Intent_Day, 0));
		ListView lv = list(sd, R.id.lvAccountDetail);
		// Deleting row 0 leaves the income bill as the only row, laid out again into the freed
		// view.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		page(sd, 0).findViewById(R.id.tvAccountAdd).performClick();
		View total = list(sd, R.id.lvAccountDetail).getChildAt(0).findViewById(R.id.tvAccoundDetailItemRightTotal);
		assertEquals(View.VISIBLE, total.getVisibility());
		assertEquals(money(100), ((TextView) total).getText().toString());
	}

	/** The 7-day card opens the month line (expenses only, one point per day); a tap on a day ranks its categories by their sums, as Home's structure card does; the picker changes the month, whose 8th keeps its bill. */
	@Test
	public void monthTrendPlotsDaysAndRanksATappedDay() throws Exception {
		Calendar eighth = Calendar.getInstance();
		eighth.add(Calendar.MONTH, -1);
		eighth.set(Calendar.DAY_OF_MONTH, 8);
		// The bill goes back by the number of days from the 8th of last month to today, counted as
		// ◀ clicks.
		expense(7, "19.9", (int) DateUtil.dayCount(eighth.getTime(), new Date()), null);
		expense(16, "12.5", 0, null);
		expense(19, "30", 0, null);
		expense(16, "20", 0, null);
		bill(AccountBillInActivity.class, null, 11, "100", 0, null);

		StructureTrend st = (StructureTrend) fromCard(GConst.GGraspViewType.SVTTREND, R.id.btnHomeStructureTrendMore);
		LineChart chart = (LineChart) st.findViewById(R.id.lcAccountTrend);
		int today = DateUtil.getDayOfMonth(new Date());
		List<? extends Entry> points = chart.getData().getDataSetByIndex(0).getYVals();
		// One point per day of the current month, at index day - 1.
		assertEquals(DateUtil.dayCountOfMonth(0), points.size());
		// Today's point is 12.5 + 30 + 20 = 62.5; the 100 of income is left out.
		assertEquals(62.5, points.get(today - 1).getVal(), 0.001);

		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 480, 300);
		// The chart must be measured, laid out and drawn before its private getXPx and getYPx can
		// give the screen position of today's point.
		chart.draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
		float x = ReflectionHelpers.callInstanceMethod(chart, "getXPx", ReflectionHelpers.ClassParameter.from(int.class, today - 1));
		float y = ReflectionHelpers.callInstanceMethod(chart, "getYPx", ReflectionHelpers.ClassParameter.from(float.class, 62.5f));
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart make a tap on that point.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(day(0) + "消费分类排行", text(st.getWindow().getDecorView(), R.id.tvAccountTrendDetail));
		ListAdapter ranks = ((ListView) st.findViewById(R.id.lvAccountTrendSubject)).getAdapter();
		// Today's expenses fall into two subjects. Subject 16 (12.5 + 20 = 32.5) ranks first as
		// 午餐, ahead of subject 19 with 30.
		assertEquals(2, ranks.getCount());
		assertEquals("午餐", ((GHomeStructureView.StrctureDataItem) ranks.getItem(0)).getsName());
		assertEquals(32.5, ((GHomeStructureView.StrctureDataItem) ranks.getItem(0)).getTotal(), 0.001);
		assertEquals("公交地铁", ((GHomeStructureView.StrctureDataItem) ranks.getItem(1)).getsName());
		IGraspReportView card = GReportFactory.getReportView(home, GConst.GGraspViewType.VTStructureViewType);
		card.initView();
		card.refreshData();
		// The home structure pie, built fresh, also puts 午餐 first.
		assertEquals("午餐", ((PieChart) ((View) card).findViewById(R.id.pcHomeStrutcure)).getData().getXVals().get(0));

		st.findViewById(R.id.tvAccountTrendChangeMonth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		// Picks day 1 of last month; the chart then shows that month's days.
		picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestUtil.idle(10);
		assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH), chart.getData().getDataSetByIndex(0).getYVals().size());
		// Index 7 is the 8th, which holds the 19.9 bill.
		assertEquals(19.9, chart.getData().getDataSetByIndex(0).getYVals().get(7).getVal(), 0.001);
		assertEquals("消费走势 - " + StringUtil.ConverDatetoStrMonth(last.getTime()), text(st.getWindow().getDecorView(), R.id.tvAccountTrendTitle));
		// Changing the month empties the ranking until a day is tapped again.
		assertEquals(0, ranks.getCount());
	}

	/** The lists by plan, by account and by month: their filters, the month headers, and a tap opening the bill. */
	@Test
	public void billListsFilterGroupByMonthAndOpenBills() throws Exception {
		Plan plan = new Plan(AppTestUtil.app());
		plan.setName("旅行");
		plan.setStartDate(new Date());
		plan.setTotal(1000.0);
		plan.setNote("");
		plan.setPlanType(0);
		plan.setRecordDate(new Date());
		plan.setDayType(-1);
		plan.setStatus(0);
		plan.setUserId(AppTestUtil.app().getAppConfig().getUser().getId());
		// The plan belongs to the configured user, so the plan filter below can find it.
		plan.insert();
		AppTestUtil.app().getAppConfig().setPurposeForPlan(true);
		// Subject 29 for 200, recorded against the plan through the CREATECYCLEPLAN extra.
		int trip = bill(AccountBillOutActivity.class, new Intent().putExtra("CREATECYCLEPLAN", plan.getId()), 29, "200", 0, null);
		int lunch = expense(16, "12.5", 0, null);
		int old = expense(19, "3", 40, null);

		// ViewType 0 filters by plan, 1 by account, 2 by month offset; ViewValue carries the id or
		// offset.
		Activity byPlan = AppTestUtil.start(RunningAccountList.class, new Intent().putExtra("ViewType", 0).putExtra("ViewValue", plan.getId()));
		ListView lv = list(byPlan, R.id.lvRunningAccount);
		assertEquals(1, lv.getAdapter().getCount());
		tap(lv, 0);
		Intent open = AppTestUtil.nextIntent(byPlan);
		assertEquals(AccountBillOutActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(trip, open.getIntExtra("BILLID", 0));
		// Opening a plan bill passes the plan id on again.
		assertEquals((int) plan.getId(), open.getIntExtra("CREATECYCLEPLAN", 0));

		Activity byAccount = AppTestUtil.start(RunningAccountList.class, new Intent().putExtra("ViewType", 1).putExtra("ViewValue", 1));
		lv = list(byAccount, R.id.lvRunningAccount);
		// Account 1 holds all three bills, sorted newest first. Today's month heads row 0, row 1
		// shares it and shows no header, and row 2 opens the month 40 days back.
		assertEquals(3, lv.getAdapter().getCount());
		List<String> h = headers(lv);
		assertEquals(month(0), h.get(0));
		assertEquals("", h.get(1));
		assertEquals(month(40), h.get(2));
		tap(lv, 2);
		assertEquals(old, AppTestUtil.nextIntent(byAccount).getIntExtra("BILLID", 0));
		Activity otherAccount = AppTestUtil.start(RunningAccountList.class, new Intent().putExtra("ViewType", 1).putExtra("ViewValue", 2));
		// An account with no bills shows the no-data view.
		assertEquals(View.VISIBLE, otherAccount.findViewById(R.id.tvRunnintAccountNoData).getVisibility());

		// the lunch moves back to the old month on its edit screen: the refreshed list regroups
		tap(lv, 1);
		Intent edit = AppTestUtil.nextIntent(byAccount);
		assertEquals(lunch, edit.getIntExtra("BILLID", 0));
		Activity editor = AppTestUtil.start(AccountBillOutActivity.class, new Intent(edit));
		for (int i = 0; i < 40; i++)
			editor.findViewById(R.id.tvTimeValueLeft).performClick();
		typeAndSave(editor, "12.5");
		shadowOf(byAccount).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// After the result, the rows are trip, lunch and old. The lunch now opens the older month,
		// and the old bill follows under it without a header.
		lv = list(byAccount, R.id.lvRunningAccount);
		h = headers(lv);
		assertEquals(month(0), h.get(0));
		assertEquals(month(40), h.get(1));
		assertEquals("", h.get(2));

		// The month offset for the date 40 days back; that month now holds the lunch and the old
		// bill.
		int back = DateUtil.getMonthDistance(DateUtil.getDateByDayDistance(-40));
		Activity byMonth = AppTestUtil.start(RunningAccountList.class, new Intent().putExtra("ViewType", 2).putExtra("ViewValue", back));
		assertEquals(2, list(byMonth, R.id.lvRunningAccount).getAdapter().getCount());
	}

	/** The impulse card opens the tag cloud over the impulse bills; a tap on a tag lists the bills that carry it. */
	@Test
	public void tagListShowsImpulseBillsAndFiltersByTappedTag() throws Exception {
		// The one impulse bill, two 报销 bills a month apart, and one untagged bill.
		expense(16, "12.5", 0, IMPULSE);
		expense(19, "3", 0, "报销");
		expense(23, "88", 40, "报销");
		expense(17, "5", 0, null);

		TagDetailList tl = (TagDetailList) fromCard(GConst.GGraspViewType.BVTTAG, R.id.btnHomeStructureMore);
		ListView lv = list(tl, R.id.lvTag);
		// At first the list shows only the impulse bill, with its tag names in brackets.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("[" + IMPULSE + "]", ((BillRecord) lv.getAdapter().getItem(0)).getTagNames());

		ViewGroup cloud = (ViewGroup) tl.findViewById(R.id.gcvAllTag);
		// One chip per tag in use; the untagged bill adds none.
		assertEquals(2, cloud.getChildCount());
		View other = null;
		for (int i = 0; i < cloud.getChildCount(); i++)
			if ("报销".equals(text(cloud.getChildAt(i), R.id.tag_txt)))
				other = cloud.getChildAt(i).findViewById(R.id.tag_txt);
		// Tapping the 报销 chip retitles the screen and lists both of its bills, each under its own
		// month header.
		other.performClick();
		assertEquals("报销消费详情", text(tl.getWindow().getDecorView(), R.id.tvTagDetail));
		lv = list(tl, R.id.lvTag);
		assertEquals(2, lv.getAdapter().getCount());
		List<String> h = headers(lv);
		assertEquals(month(0), h.get(0));
		assertEquals(month(40), h.get(1));
	}

	/** The budget card opens the level-1 expense subjects; a tap and the keyboard set a row; the month total is set the same way and never falls below the rows. */
	@Test
	public void setBudgetsRowsAndTotalWithItsFloor() throws Exception {
		BudgetSetActivity bs = (BudgetSetActivity) fromCard(GConst.GGraspViewType.BudgetsViewType, R.id.tvHomeBudgetsSet);
		ListView lv = list(bs, R.id.lvBudgetSetting);
		// One row per level-1 expense subject, eight in all, with 餐饮 first.
		assertEquals(8, lv.getAdapter().getCount());
		assertEquals("餐饮", ((BudgetSetActivity.BudgetItem) lv.getAdapter().getItem(0)).getSubjectName());
		View keyboard = bs.findViewById(R.id.llBudgetKeyboard);
		assertEquals(View.GONE, keyboard.getVisibility());

		tap(lv, 0);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		typeAndSave(bs, "500");
		// The row edit saves 500 on subject 3. The month total, stored under subject 2, rises to
		// that row sum.
		assertEquals(500, AppTestUtil.value("select total from TBudget where subjectId=3"), 0);
		assertEquals(500, AppTestUtil.value("select total from TBudget where subjectId=2"), 0);
		assertEquals(money(500), text(bs.getWindow().getDecorView(), R.id.gtvBudgetTotal));
		assertEquals(View.GONE, keyboard.getVisibility());

		// the total: below the rows it stays at their sum, above it is taken
		bs.findViewById(R.id.gtvBudgetTotal).performClick();
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// 300 is below the 500 row sum, so the total stays at 500.
		typeAndSave(bs, "300");
		assertEquals(500, AppTestUtil.value("select total from TBudget where subjectId=2"), 0);
		assertEquals(View.GONE, keyboard.getVisibility());
		bs.findViewById(R.id.gtvBudgetTotal).performClick();
		// 3000 is above the rows, so it is taken as typed.
		typeAndSave(bs, "3000");
		assertEquals(3000, AppTestUtil.value("select total from TBudget where subjectId=2"), 0);

		// a second edit of the same row updates it; a row edit keeps a total that is above the rows
		tap(list(bs, R.id.lvBudgetSetting), 0);
		typeAndSave(bs, "600");
		// A second edit of the same row updates it in place; the count stays 1.
		assertEquals(1, AppTestUtil.value("select count(*) from TBudget where subjectId=3"), 0);
		assertEquals(600, AppTestUtil.value("select total from TBudget where subjectId=3"), 0);
		assertEquals(3000, AppTestUtil.value("select total from TBudget where subjectId=2"), 0);
		tap(list(bs, R.id.lvBudgetSetting), 1);
		typeAndSave(bs, "2700");
		// The rows now add up to 600 + 2700 = 3300, above 3000, so the total rises to 3300.
		assertEquals(3300, AppTestUtil.value("select total from TBudget where subjectId=2"), 0);
		assertEquals(View.GONE, keyboard.getVisibility());

		// A new screen reads both the rows and the 3300 total back from the database.
		BudgetSetActivity again = AppTestUtil.start(BudgetSetActivity.class, null);
		assertEquals(8, list(again, R.id.lvBudgetSetting).getAdapter().getCount());
		assertEquals(money(3300), text(again.getWindow().getDecorView(), R.id.gtvBudgetTotal));
	}

	/** The budget card opens one row per day of the month so far, saved or over against the daily allowance (expenses only); a tap opens that day. */
	@Test
	public void budgetSummaryRowsPerDayAndOpensTheDay() throws Exception {
		BudgetSetActivity bs = (BudgetSetActivity) fromCard(GConst.GGraspViewType.BudgetsViewType, R.id.tvHomeBudgetsSet);
		bs.findViewById(R.id.gtvBudgetTotal).performClick();
		// A month total of 100 times the month's day count makes the daily allowance 100.
		typeAndSave(bs, String.valueOf(100 * DateUtil.dayCountofCurrentMont()));
		expense(16, "130", 0, null);
		bill(AccountBillInActivity.class, null, 11, "1000", 0, null);

		BudgetsSumActivity sum = (BudgetsSumActivity) fromCard(GConst.GGraspViewType.BudgetsViewType, R.id.gcpbDay);
		ListView lv = list(sum, R.id.lvBudgetSummary);
		int today = DateUtil.getDayOfMonth(new Date());
		// One row per day from the 1st through today.
		assertEquals(today, lv.getAdapter().getCount());
		View row = lv.getChildAt(today - 1);
		assertEquals(today + "号", text(row, R.id.tvAdapterBudgetSummarDay));
		assertEquals("超出", text(row, R.id.tvAdapterBudgetSummarDes));
		// Today's 130 expense against the allowance of 100 gives -30, shown as over. The 1000 of
		// income does not count.
		assertEquals(money(-30), text(row, R.id.tvAdapterBudgetSummarValue));
		// Row 0 is a day other than today only when today is past the 1st; an earlier day with no
		// spending saves the full 100.
		if (today > 1) {
			assertEquals("节约", text(lv.getChildAt(0), R.id.tvAdapterBudgetSummarDes));
			assertEquals(money(100), text(lv.getChildAt(0), R.id.tvAdapterBudgetSummarValue));
		}

		tap(lv, 0);
		Intent open = AppTestUtil.nextIntent(sum);
		assertEquals(StructureDetail.class.getName(), open.getComponent().getClassName());
		// Rows count days from the 1st while Intent_Day counts back from today. Row 0 therefore
		// opens offset today - 1, e.g. 4 on the 5th.
		assertEquals(today - 1, open.getIntExtra(StructureDetail.Intent_Day, -1));
	}

	/** The income-vs-expense card opens one row per month of the year with its totals; a tap opens that month's bill list. */
	@Test
	public void budgetVsActualMonthsOpenTheMonthsBills() throws Exception {
		expense(16, "12.5", 0, null);
		bill(AccountBillInActivity.class, null, 11, "100", 0, null);

		BudgetsVSActivity vs = (BudgetsVSActivity) fromCard(GConst.GGraspViewType.BVTMONTHVERSUS, R.id.btnHomeBudgetMonthVS);
		ListView lv = list(vs, R.id.lvBudgetVS);
		int month = DateUtil.getMonethOfYear();
		// One row per month of the year so far.
		assertEquals(month, lv.getAdapter().getCount());
		View row = lv.getChildAt(month - 1);
		assertEquals(month + "月", text(row, R.id.tvAdapterBudgetVSMonth));
		// This month's remainder is 100 of income minus 12.5 of expense, 87.5.
		assertEquals(money(87.5), text(row, R.id.tvAdapterBudgetVSRemain));
		assertEquals(money(100), text(vs.getWindow().getDecorView(), R.id.gtvBudgetIncome));
		assertEquals(money(12.5), text(vs.getWindow().getDecorView(), R.id.gtvBudgetOut));

		tap(lv, month - 1);
		Activity bills = AppTestUtil.startNext(vs);
		// The month's bill list holds both of this month's bills.
		assertEquals(2, list(bills, R.id.lvRunningAccount).getAdapter().getCount());
	}

	/** The purpose balance screen shows its empty list. */
	@Test
	public void purposeBalanceShowsEmptyList() {
		PurposeBalance pb = AppTestUtil.start(PurposeBalance.class, null);
		// No plan or bill exists in this test, so the list is empty.
		assertEquals(0, list(pb, R.id.lvAccountBalance).getAdapter().getCount());
	}
}
