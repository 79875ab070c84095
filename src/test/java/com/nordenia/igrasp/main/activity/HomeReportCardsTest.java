/*
 * Checks the report cards on Home against bills and a budget recorded beforehand, reading the
 * charts, money views and text switchers back from each card. setup can enable every report group,
 * bill inserts a bill for the user, and card scrolls Home's RecyclerView to a report's card and
 * returns it. Some tests change data while Home is open, then hand Home an activity result through
 * Robolectric's shadow to make it reload its cards. One test checks that GReportFactory keeps each
 * report's enable flag apart from all the others.
 */
package com.nordenia.igrasp.main.activity;

import static com.nordenia.igrasp.common.GConst.GGraspViewType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GConst.GGraspViewType;
import com.nordenia.igrasp.common.GReportFactory;
import com.nordenia.igrasp.common.GSharePreferenceService;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.control.GCircleProgressBar;
import com.nordenia.igrasp.control.GFloatingMenu;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.TUser;
import com.nordenia.igrasp.util.DateUtil;
import com.nordenia.igrasp.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The report cards on Home, each read back after bills and a budget were recorded through the app's classes. */
@RunWith(RobolectricTestRunner.class)
public class HomeReportCardsTest {

	private static IGraspApplication setup(boolean allGroups) {
		IGraspApplication app = AppTestUtil.setupDone(GApplicationConfig.Sex.SMAN, GApplicationConfig.MaritalStatus.MSLovers, "张三");
		// This relies on enum order: every view type declared before PlanViewTypeGoing is switched
		// on. With false, the flags are left as setupDone saved them.
		for (GGraspViewType type : GGraspViewType.values())
			if (allGroups && type.ordinal() < PlanViewTypeGoing.ordinal())
				GReportFactory.setViewTypeEnable(type, app.getAppConfig(), true, app);
		return app;
	}

	/** A bill built as the bill screen builds it (CreateData, BillPost) and inserted for the user. */
	private static void bill(int subjectId, int billType, double price, Date date, String tags) {
		TUser user = AppTestUtil.app().getAppConfig().getUser();
		BillRecord bill = new BillRecord(AppTestUtil.app());
		bill.setDescAccountid(0); bill.setPlanId(0); bill.setUserId(user.getId());
		bill.setAccountid(user.getSex() == GApplicationConfig.Sex.SMAN.ordinal() ? 1 : 2);
		bill.setRecordDate(date); bill.setSubjectId(subjectId); bill.setPrice(price); bill.setPhotoUrl("");
		bill.setBillType(billType); bill.setNote(""); bill.setTagNames(tags);
		bill.insert(user.getSex());
	}

	private static View homePage(HomeActivity home) {
		// Returns the view of the first HomeFragment among the activity's fragments and fails the
		// test if there is none.
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof HomeFragment)
				return f.getView();
		throw new AssertionError("no home page");
	}

	/** The card of a report, scrolled into view. */
	private static View card(HomeActivity home, GGraspViewType type) {
		RecyclerView list = (RecyclerView) homePage(home).findViewById(R.id.rvMain);
		// The position comes from the adapter's lookup by report type, which is -1 for a card that
		// is switched off, so only shown cards can be fetched here.
		int position = ((HomeFragmentAdapter) list.getAdapter()).getPosition(type);
		list.scrollToPosition(position);
		// The idle gives the list time to lay out the scrolled row; before that,
		// findViewHolderForAdapterPosition can return null for it.
		AppTestUtil.idle(100);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static List<Float> values(ChartData<?> data, int set) {
		List<Float> values = new ArrayList<>();
		// Collects the y values of one data set, in entry order, so whole series can be compared
		// as a string.
		for (Entry e : data.getDataSetByIndex(set).getYVals())
			values.add(e.getVal());
		return values;
	}

	private static double money(View card, int id) {
		return ((GMoneyTextView) card.findViewById(id)).getValue();
	}

	/** What a text switcher holds (both of its views). */
	private static String shown(View card, int id) {
		ViewGroup switcher = (ViewGroup) card.findViewById(id);
		// Both children are joined with "|", so contains checks pass whichever child the switcher
		// is showing.
		return ((TextView) switcher.getChildAt(0)).getText() + "|" + ((TextView) switcher.getChildAt(1)).getText();
	}

	private static Intent opened(Activity home, View view, Class<?> screen) {
		view.performClick();
		// Takes the next activity Home started and checks its target class, then returns the
		// intent so a caller can send a result back for it.
		Intent intent = AppTestUtil.nextIntent(home);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void dayTrendAndStructureCardsHoldTheBills() throws Exception {
		setup(false);
		Date yesterday = DateUtil.getDateByDayDistance(-1);
		bill(3, 2, 30, new Date(), "");
		// The two bills are 30 today and 50 yesterday, so the day cards see only the 30 and the
		// trend and month cards see both.
		bill(5, 2, 50, yesterday, "");
		LauncherActivity launcher = AppTestUtil.start(LauncherActivity.class, null);
		// The wait lets the launcher go on to Home before startNext picks up the activity it
		// started.
		AppTestUtil.idle(1100);
		HomeActivity home = (HomeActivity) AppTestUtil.startNext(launcher);

		// A bill recorded from the floating menu's expense screen shows once that screen returns.
		ViewGroup items = (ViewGroup) ((GFloatingMenu) homePage(home).findViewById(R.id.flmenu)).getChildAt(0);
		View expense = items.getChildAt(items.getChildCount() - 1);
		Intent expenseScreen = opened(home, expense, AccountBillOutActivity.class);
		// This bill goes in while the expense screen counts as open; the RESULT_OK below is what
		// makes Home reload and show it.
		bill(4, 2, 20, new Date(), "");
		shadowOf(home).receiveResult(expenseScreen, Activity.RESULT_OK, new Intent());

		View day = card(home, SVTDAY);
		PieChart dayPie = (PieChart) day.findViewById(R.id.pcEveryDay);
		assertEquals("[餐饮, 交通]", dayPie.getData().getXVals().toString());
		// Today's slices are 30 and 20 (yesterday's 50 is left out), which gives the total of 50
		// in the centre; the second subject's detail value is 20.
		assertEquals("[30.0, 20.0]", values(dayPie.getData(), 0).toString());
		assertEquals("总计\n50.00", dayPie.getCenterText());
		assertEquals(20, money(day, R.id.tvHomeStructureDayDetail2), 0);

		View trend = card(home, SVTTREND);
		ChartData<?> line = ((LineChart) trend.findViewById(R.id.chartHomeStructureTrend)).getData();
		// The trend has seven points ending today: yesterday's 50, then today's 30 + 20 = 50, and
		// the last label is today's day of month.
		assertEquals("[0.0, 0.0, 0.0, 0.0, 0.0, 50.0, 50.0]", values(line, 0).toString());
		assertEquals(DateUtil.getDayOfMonth(new Date()) + "号", line.getXVals().get(6));

		// The month structure: this month's spending by subject; a tapped slice shows its own total.
		boolean sameMonth = DateUtil.getMonthDistance(yesterday) == 0;
		View structure = card(home, VTStructureViewType);
		PieChart pie = (PieChart) structure.findViewById(R.id.pcHomeStrutcure);
		assertEquals("总计\n" + (sameMonth ? "100.00" : "50.00"), pie.getCenterText());
		assertTrue(shown(structure, R.id.tsHomeStructureMonthSubject).contains("所有"));
		// The pie is drawn once to an off-screen bitmap before the tap, so it has rendered the
		// slices the touch is checked against.
		pie.draw(new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888)));
		float cx = pie.getWidth() / 2f, cy = pie.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The tap lands at 80% of the radius to the right of the centre and 5 px below it, where
		// the checks below expect the first slice.
		float x = cx + Math.min(cx, cy) * 0.8f;
		pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, cy + 5, 0));
		pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, cy + 5, 0));
		AppTestUtil.idle(500);
		Entry first = pie.getData().getDataSet().getYVals().get(0);
		String subject = pie.getData().getXVals().get(0);
		assertTrue(shown(structure, R.id.tsHomeStructureMonthSubject).contains(subject));
		assertTrue(shown(structure, R.id.tsHomeStructureMonthTotal).contains(StringUtil.getMoneyFormat().format(first.getVal())));
		// Setup was today, so this month counts one day and the daily average is the slice's total.
		assertTrue(shown(structure, R.id.tsHomeStructureMonthAvg).contains(StringUtil.getMoneyFormat().format(first.getVal())));
		structure.findViewById(R.id.tvHomeStructurePrior).performClick();
		AppTestUtil.idle(500);
		assertTrue(shown(structure, R.id.tsHomeStructureMonth).contains(StringUtil.ConverDatetoStrMonth(DateUtil.getDateByMonth(-1))));
		// Going back a month finds no bills when yesterday fell in this month, and the pie is then
		// hidden; otherwise yesterday's bill keeps it visible.
		assertEquals(sameMonth ? View.GONE : View.VISIBLE, pie.getVisibility());
		structure.findViewById(R.id.tvHomeStructureNext).performClick();
		AppTestUtil.idle(500);
		assertEquals(View.VISIBLE, pie.getVisibility());
	}

	@Test
	public void assetAndBudgetCardsFollowIncomeExpenseAndBudget() {
		IGraspApplication app = setup(true);
		// 1000 income and 50 expense (30 untagged, 20 tagged) against a budget of 3100 drive every
		// figure below.
		bill(11, 1, 1000, new Date(), "");
		bill(3, 2, 30, new Date(), "");
		bill(4, 2, 20, new Date(), "冲动消费");
		app.getDbProxy().updateBudgetTotal(app, 3100);
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		// Calendar.MONTH counts from zero, so adding 1 gives 1-12; index month - 1 in the monthly
		// series is the current month.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

		View assets = card(home, AssetsViewType);
		// 950 is 1000 - 50, and 95% is that remainder over the 1000 of income.
		assertEquals(950, money(assets, R.id.tvHomeAssetTotal), 0);
		assertEquals(1000, money(assets, R.id.tvMonthIncome), 0);
		assertEquals(50, money(assets, R.id.tvMonthOutExpense), 0);
		assertEquals(950, money(assets, R.id.tvMonthRemain), 0);
		assertEquals("95%", ((TextView) assets.findViewById(R.id.tvHomeAssetPercent)).getText().toString());
		PieChart accounts = (PieChart) card(home, AVTDISTRIBUTE).findViewById(R.id.pcAssetsDistribution);
		assertEquals("[我的现金, 老婆的现金]", accounts.getData().getXVals().toString());
		assertEquals("总计\n950.00", accounts.getCenterText());
		BarData remain = ((BarChart) card(home, AVTRESTTREND).findViewById(R.id.btnHomeStructureMonthTotal)).getData();
		assertEquals(950f, values(remain, 0).get(month - 1), 0);
		BarData spent = ((BarChart) card(home, SVTMONTHTOTAL).findViewById(R.id.btnHomeStructureMonthTotal)).getData();
		// The number of bars equals the month number, one bar for each month from January to now.
		assertEquals(month, spent.getXValCount());
		assertEquals(50f, values(spent, 0).get(month - 1), 0);

		PieChart impulse = (PieChart) card(home, BVTTAG).findViewById(R.id.pcEveryDay);
		assertEquals("[冲动消费, 理性消费]", impulse.getData().getXVals().toString());
		assertEquals("[20.0, 30.0]", values(impulse.getData(), 0).toString());
		BarChart versus = (BarChart) card(home, BVTMONTHVERSUS).findViewById(R.id.btnHomeStructureMonthVS);
		// Data set 0 holds expenses and set 1 holds income, and the limit line sits at the budget
		// total.
		assertEquals(50f, values(versus.getData(), 0).get(month - 1), 0);
		assertEquals(1000f, values(versus.getData(), 1).get(month - 1), 0);
		assertEquals(3100f, versus.getAxisLeft().getLimitLines().get(0).getLimit(), 0);

		// Budget: what is left, the allowance per remaining day and the pace so far.
		Calendar now = Calendar.getInstance();
		int days = now.getActualMaximum(Calendar.DAY_OF_MONTH), today = now.get(Calendar.DAY_OF_MONTH);
		// The pace spreads the budget over the month up to today; in a 30-day month on the 10th it
		// is 3100 / 30 * 10 = 1033.33.
		double pace = 3100.0 / days * today;
		View budget = card(home, BudgetsViewType);
		// Gives the budget card three seconds of looper time before its values are read.
		AppTestUtil.idle(3000);
		GCircleProgressBar circle = (GCircleProgressBar) budget.findViewById(R.id.gcpbDay);
		assertEquals(3050, money(budget, R.id.tvHomeBudgetBalance), 0);
		// What is left of the budget, 3100 - 50 = 3050, is shared over the remaining days; the
		// divisor is at least 1, so the last day of the month does not divide by zero.
		assertEquals(3050.0 / Math.max(1, days - today), money(budget, R.id.tvHomeBudgetEveryDayAvailable), 0.001);
		assertEquals(pace, money(budget, R.id.tvHomeBudgetSumToToday), 0.001);
		assertEquals((int) pace, circle.getMax());
		// Progress is the pace minus what was spent, for example 1033.33 - 50 = 983.33, while the
		// circle's maximum is the pace truncated to an int.
		assertEquals(pace - 50, circle.getProgress(), 0.01);
		assertEquals(home.getResources().getColor(R.color.man_primary_color), circle.getColor());

		// Over budget: the circle and the pager turn to the warning colour, until the budget is raised.
		bill(6, 2, 4000, new Date(), "");
		Intent budgetScreen = opened(home, budget.findViewById(R.id.tvHomeBudgetsSet), BudgetSetActivity.class);
		shadowOf(home).receiveResult(budgetScreen, Activity.RESULT_OK, null);
		budget = card(home, BudgetsViewType);
		circle = (GCircleProgressBar) budget.findViewById(R.id.gcpbDay);
		int light = home.getResources().getColor(R.color.background_material_light);
		// After the 4000 bill, spending is 4050, so the balance is 3100 - 4050 = -950 and the
		// progress goes negative.
		assertEquals(-950, money(budget, R.id.tvHomeBudgetBalance), 0);
		assertEquals(pace - 4050, circle.getProgress(), 0.01);
		assertEquals(home.getResources().getColor(R.color.man_warning_color), circle.getColor());
		assertNotEquals(light, ((ColorDrawable) home.getViewPager().getBackground()).getColor());
		// The budget is raised in the database directly, and the result sent next makes Home
		// reread it and bring the pager back to the light background.
		app.getDbProxy().updateBudgetTotal(app, 9000);
		shadowOf(home).receiveResult(budgetScreen, Activity.RESULT_OK, null);
		card(home, BudgetsViewType);
		assertEquals(light, ((ColorDrawable) home.getViewPager().getBackground()).getColor());
		// With the impulse bill gone the tag card drops its old pie for the no-data text.
		app.getSqlDAO().getDb().execSQL("update TBillRecord set deleted=1 where tagNames=?", new Object[] { "冲动消费" });
		shadowOf(home).receiveResult(budgetScreen, Activity.RESULT_OK, null);
		assertTrue(((PieChart) card(home, BVTTAG).findViewById(R.id.pcEveryDay)).isEmpty());
	}

	@Test
	public void cardsCloseByTheirXAndOpenTheirScreens() {
		IGraspApplication app = setup(true);
		// Lightning is switched on and saved before Home starts, so the lightning card is there
		// when Home builds its cards.
		app.getAppConfig().setEnableLightning(true);
		app.saveAppConfig();
		bill(3, 2, 30, new Date(), "冲动消费");
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		// The lightning card comes first and offers the eight first-level expense subjects.
		assertEquals(0, ((HomeFragmentAdapter) ((RecyclerView) homePage(home).findViewById(R.id.rvMain)).getAdapter()).getPosition(VTLightning));
		assertEquals(8, ((RecyclerView) card(home, VTLightning).findViewById(R.id.vLightning)).getAdapter().getItemCount());
		// A bill saved from the expense screen a lightning subject opens shows on the cards once that screen returns.
		View subject = ((RecyclerView) card(home, VTLightning).findViewById(R.id.vLightning)).getChildAt(1);
		assertEquals(30, money(card(home, AssetsViewType), R.id.tvMonthOutExpense), 0);
		Intent lightning = opened(home, subject, AccountBillOutActivity.class);
		// The new bill uses the subjectId that the tapped subject put in the intent; its 18 added
		// to the earlier 30 gives the 48 checked below.
		bill(lightning.getIntExtra("subjectId", 0), 2, 18, new Date(), "");
		shadowOf(home).receiveResult(lightning, Activity.RESULT_OK, new Intent());
		assertEquals(48, money(card(home, AssetsViewType), R.id.tvMonthOutExpense), 0);

		opened(home, card(home, SVTDAY).findViewById(R.id.btnHomeStructureMore), StructureDetail.class);
		opened(home, card(home, SVTTREND).findViewById(R.id.btnHomeStructureTrendMore), StructureTrend.class);
		opened(home, card(home, AssetsViewType).findViewById(R.id.tvHomeAssetSet), AssetsAccountSet.class);
		// The distribution card's "more" button opens the same account screen as the asset link,
		// but passes edit=true.
		assertTrue(opened(home, card(home, AVTDISTRIBUTE).findViewById(R.id.btnAssetsDistributionMore), AssetsAccountSet.class)
				.getBooleanExtra("edit", false));
		opened(home, card(home, BudgetsViewType).findViewById(R.id.tvHomeBudgetsSet), BudgetSetActivity.class);
		assertTrue(opened(home, card(home, BudgetsViewType).findViewById(R.id.gcpbDay), BudgetsSumActivity.class).hasExtra("SUMMARYTOTAL"));
		opened(home, card(home, BVTTAG).findViewById(R.id.btnHomeStructureMore), TagDetailList.class);
		Intent versus = opened(home, card(home, BVTMONTHVERSUS).findViewById(R.id.btnHomeBudgetMonthVS), BudgetsVSActivity.class);
		// The versus screen gets one entry for each month from January to now.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, ((List<?>) versus.getSerializableExtra("DATA")).size());

		View trend = card(home, SVTTREND);
		trend.findViewById(R.id.ivGreportClose).performClick();
		// After the close button, the wait gives the card time to leave the list; the checks then
		// require it to be gone, its flag saved as off and the toast shown.
		AppTestUtil.idle(1000);
		RecyclerView list = (RecyclerView) homePage(home).findViewById(R.id.rvMain);
		assertEquals(-1, ((HomeFragmentAdapter) list.getAdapter()).getPosition(SVTTREND));
		assertFalse(new GSharePreferenceService(home).loadAppconfig().isFunctionSVTTREND());
		assertEquals("报表已关闭\n您可以在功能中心再次打开此报表", ShadowToast.getTextOfLatestToast());
	}

	/** Each report's flag is saved under its own key: switching one on alone leaves every other one off. */
	@Test
	public void reportFactoryFlagsAreSavedEachUnderItsOwnKey() {
		IGraspApplication app = setup(false);
		GApplicationConfig config = app.getAppConfig();
		List<GGraspViewType> flagged = new ArrayList<>();
		// Collects each group with all its child report types except TEMP, which should come to 14
		// types in all.
		for (GGraspViewType group : new GGraspViewType[]{VTStructureViewType, AssetsViewType,
				BudgetsViewType, PlanViewTypeGoing}) {
			flagged.add(group);
			for (GGraspViewType child : GReportFactory.getChildrenViewType(group))
				if (child != TEMP)
					flagged.add(child);
		}
		assertEquals(14, flagged.size());
		// For each type in turn, all collected flags are switched off, only that one is switched
		// on, and the config is reloaded from storage. Every view type, collected or not, must
		// then read as enabled only when it is that type, so two types sharing one key would show
		// up as an extra true.
		for (GGraspViewType on : flagged) {
			for (GGraspViewType type : flagged)
				GReportFactory.setViewTypeEnable(type, config, false, app);
			GReportFactory.setViewTypeEnable(on, config, true, app);
			GApplicationConfig loaded = new GSharePreferenceService(app).loadAppconfig();
			for (GGraspViewType type : GGraspViewType.values())
				assertEquals(on + " / " + type, type == on, GReportFactory.getViewTypeEnable(type, loaded));
		}
	}
}
