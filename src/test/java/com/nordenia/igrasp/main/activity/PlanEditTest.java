/*
 * Checks that saving an existing plan from either plan form updates the row in place and keeps its
 * record date. A one-off plan is inserted with a fixed past record date, opened by id, renamed and
 * saved. A cycle plan is first saved without a name and refused, then named and saved. Its record
 * date is then forced into the past by SQL, and it is saved again from an edit form. Each outcome
 * is read back through single-value SQL queries from AppTestUtil.
 */
package com.nordenia.igrasp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.Plan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;

/** Saving the plan forms: an edit of either keeps the creation date; a refused cycle plan keeps its form open. */
@RunWith(RobolectricTestRunner.class)
public class PlanEditTest {

	@Test
	public void editKeepsCreationDateAndRefusedCycleFormStaysOpen() {
		AppTestUtil.setupDone(GApplicationConfig.Sex.SMAN, GApplicationConfig.MaritalStatus.MSSingle, "我");
		Plan p = new Plan(AppTestUtil.app());
		p.setName("旅游");
		p.setTotal(500d);
		p.setFinishedtotal(0d);
		p.setPlanType(0);
		// GregorianCalendar months count from zero, so this is a fixed day in the past rather than
		// the day the test runs; a save that rewrote the record date would stop matching the later
		// query.
		p.setRecordDate(new GregorianCalendar(2020, 0, 2).getTime());
		p.setStartDate(new Date());
		p.setDayType(-1);
		p.setStatus(0);
		p.setUserId(10);
		assertTrue(p.insert());
		// Passing the plan's id under the detail-plan extra opens the form in edit mode for that
		// row.
		CreatePlanAcitvity edit = AppTestUtil.start(CreatePlanAcitvity.class, new Intent().putExtra(CreatePlanAcitvity.INTENT_DETAIL_PLAN, p.getId()));
		((EditText) edit.findViewById(R.id.edtEventName)).setText("远游");
		edit.findViewById(R.id.btnEventSave).performClick();
		assertTrue(edit.isFinishing());
		// The trailing 0 is the delta for comparing doubles, since AppTestUtil.value returns a
		// double. One row with the new name and the old date shows the edit updated the existing
		// row rather than adding a second one.
		assertEquals(1, AppTestUtil.value("select count(*) from TPlan where name='远游' and recordDate='2020-01-02'"), 0);

		CreateCyclePlanAcitvity cycle = AppTestUtil.start(CreateCyclePlanAcitvity.class, null);
		cycle.findViewById(R.id.btnCycleEventSave).performClick();
		assertFalse(cycle.isFinishing());
		assertNotNull(((EditText) cycle.findViewById(R.id.edtEventName)).getError());
		((EditText) cycle.findViewById(R.id.edtEventName)).setText("房租");
		cycle.findViewById(R.id.btnCycleEventSave).performClick();
		assertTrue(cycle.isFinishing());
		assertEquals(1, AppTestUtil.value("select count(*) from TPlan where name='房租'"), 0);
		// Gives the saved cycle plan a known past record date, so the edit below can show that a
		// re-save leaves it as it is.
		AppTestUtil.app().getSqlDAO().getDb().execSQL("update TPlan set recordDate='2020-01-02' where name='房租'");
		int id = (int) AppTestUtil.value("select id from TPlan where name='房租'");
		cycle = AppTestUtil.start(CreateCyclePlanAcitvity.class, new Intent().putExtra("DetailCYCLEPlan", id));
		cycle.findViewById(R.id.btnCycleEventSave).performClick();
		assertEquals(1, AppTestUtil.value("select count(*) from TPlan where name='房租' and recordDate='2020-01-02'"), 0);
	}
}
