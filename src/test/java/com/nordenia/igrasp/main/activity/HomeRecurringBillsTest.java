/*
 * Checks that starting HomeActivity writes a copy of each cyclic plan's latest bill for every
 * period that has come due since that bill. The plan and bill helpers insert a plan and a bill
 * linked to it for the set-up user, and count reads back the live bills of one plan. Each test
 * starts Home once and checks which dates got copies, then starts it again and checks that the
 * counts have not moved. The copies only appear once the PlanViewTypeGoing view type has been
 * enabled through GReportFactory.
 */
package com.nordenia.igrasp.main.activity;

import static org.junit.Assert.assertEquals;

import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GReportFactory;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.Plan;
import com.nordenia.igrasp.main.module.TUser;
import com.nordenia.igrasp.util.DateUtil;
import com.nordenia.igrasp.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Recurring bills: Home's start copies each cyclic plan's last bill forward to today, once per period. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecurringBillsTest {

	/** A cyclic plan saved as the cycle plan screen saves it. */
	private static int plan(String name, int dayType) {
		IGraspApplication app = AppTestUtil.app();
		Plan plan = new Plan(app);
		plan.setName(name);
		plan.setNote("");
		plan.setDayType(dayType);
		plan.setRecordDate(new Date());
		plan.setStatus(0);
		plan.setUserId(app.getAppConfig().getUser().getId());
		// The id is read only after insert, and callers pass it to bill as the planId that ties
		// each bill to this plan.
		plan.insert();
		return plan.getId();
	}

	/** A bill built as the bill screen builds it (CreateData, BillPost) and inserted for the user. */
	private static void bill(int subjectId, int billType, double price, Date date, int planId) {
		TUser user = AppTestUtil.app().getAppConfig().getUser();
		BillRecord bill = new BillRecord(AppTestUtil.app());
		bill.setDescAccountid(0); bill.setPlanId(planId); bill.setUserId(user.getId());
		// SMAN users record on account 1 and all others on account 2; both tests set up an SMAN
		// user, so the balance check on TAccount id=1 sees these bills.
		bill.setAccountid(user.getSex() == GApplicationConfig.Sex.SMAN.ordinal() ? 1 : 2);
		bill.setRecordDate(date); bill.setSubjectId(subjectId); bill.setPrice(price); bill.setPhotoUrl("");
		bill.setBillType(billType); bill.setNote(""); bill.setTagNames("");
		bill.insert(user.getSex());
	}

	/**
	 * The first placeholder is planId and any placeholders in sql come after it, so planId leads
	 * the argument array; for example count(daily, " and recordDate=?", today) binds [daily,
	 * today].
	 */
	private static double count(int planId, String sql, String... args) {
		String[] all = new String[args.length + 1];
		all[0] = String.valueOf(planId);
		System.arraycopy(args, 0, all, 1, args.length);
		return AppTestUtil.value("select count(*) from TBillRecord where id>0 and deleted=0 and planId=?" + sql, all);
	}

	@Test
	public void dailyWeeklyAndMonthlyBillsAreCopiedOncePerPeriod() {
		IGraspApplication app = AppTestUtil.setupDone(GApplicationConfig.Sex.SMAN, GApplicationConfig.MaritalStatus.MSLovers, "张三");
		int daily = plan("早餐", Plan.CyclePlanTypeEveryDay);
		int weekly = plan("保洁", Plan.CyclePlanTypeEveryWeek);
		int monthly = plan("房租", Plan.CyclePlanTypeEveryMonth);
		Date lastMonth = DateUtil.getDateByMonth(-1);
		bill(15, 2, 10, DateUtil.getDateByDayDistance(-1), daily);
		bill(26, 2, 200, DateUtil.getDateByDayDistance(-7), weekly);
		bill(25, 2, 1500, lastMonth, monthly);
		String today = StringUtil.ConverDatetoStr(new Date());
		// The expected monthly copy falls one month after the last bill's date, not on today; that
		// date is formatted and parsed back before the month is added.
		String monthDue = StringUtil.ConverDatetoStr(DateUtil.getDateByMonthWithDate(1, StringUtil.ConverStrToDate(StringUtil.ConverDatetoStr(lastMonth))));

		// Without the plan purpose nothing is copied.
		AppTestUtil.start(HomeActivity.class, null);
		// Three rows are exactly the three bills inserted above, so this start added no copies.
		assertEquals(3, AppTestUtil.value("select count(*) from TBillRecord"), 0);

		GReportFactory.setViewTypeEnable(GConst.GGraspViewType.PlanViewTypeGoing, app.getAppConfig(), true, app);
		// The balance is read after the originals were booked, so the expected drop of 10 + 200 +
		// 1500 = 1710 can come only from the three copies.
		double balance = AppTestUtil.value("select currTotal from TAccount where id=1");
		AppTestUtil.start(HomeActivity.class, null);
		assertEquals(1, count(daily, " and recordDate=? and note=?", today, "早餐自动记账"), 0);
		assertEquals(1, count(weekly, " and recordDate=?", today), 0);
		assertEquals(1, count(monthly, " and recordDate=?", monthDue), 0);
		// A copy is a bill like any other: it takes its price from the account.
		assertEquals(balance - 10 - 200 - 1500, AppTestUtil.value("select currTotal from TAccount where id=1"), 0.001);

		// The next start finds the copies and adds nothing.
		AppTestUtil.start(HomeActivity.class, null);
		// Two rows per plan means the original plus the single copy from the first start.
		assertEquals(2, count(daily, ""), 0);
		assertEquals(2, count(weekly, ""), 0);
		assertEquals(2, count(monthly, ""), 0);
		// Six rows are the three originals and the three copies.
		assertEquals(6, AppTestUtil.value("select count(*) from TBillRecord"), 0);
	}

	@Test
	public void billsMissedForSeveralPeriodsAreCopiedOncePerPeriod() {
		IGraspApplication app = AppTestUtil.setupDone(GApplicationConfig.Sex.SMAN, GApplicationConfig.MaritalStatus.MSLovers, "张三");
		GReportFactory.setViewTypeEnable(GConst.GGraspViewType.PlanViewTypeGoing, app.getAppConfig(), true, app);
		int daily = plan("早餐", Plan.CyclePlanTypeEveryDay);
		int weekly = plan("保洁", Plan.CyclePlanTypeEveryWeek);
		// A daily bill three days back leaves three due days, -2, -1 and today, which the loop
		// below checks one by one.
		bill(15, 2, 10, DateUtil.getDateByDayDistance(-3), daily);
		// A weekly bill 20 days back is due again at -13 and -6, seven days apart; the next date
		// would be +1, still in the future.
		bill(26, 2, 200, DateUtil.getDateByDayDistance(-20), weekly);

		AppTestUtil.start(HomeActivity.class, null);
		for (int day = -2; day <= 0; day++)
			assertEquals(1, count(daily, " and recordDate=?", StringUtil.ConverDatetoStr(DateUtil.getDateByDayDistance(day))), 0);
		assertEquals(1, count(weekly, " and recordDate=?", StringUtil.ConverDatetoStr(DateUtil.getDateByDayDistance(-13))), 0);
		assertEquals(1, count(weekly, " and recordDate=?", StringUtil.ConverDatetoStr(DateUtil.getDateByDayDistance(-6))), 0);

		AppTestUtil.start(HomeActivity.class, null);
		// Four rows are the original and the three daily copies, and three rows are the original
		// and the two weekly copies, so the second start added nothing.
		assertEquals(4, count(daily, ""), 0);
		assertEquals(3, count(weekly, ""), 0);
	}
}
