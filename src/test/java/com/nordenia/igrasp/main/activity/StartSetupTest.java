package com.nordenia.igrasp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GApplicationConfig.MaritalStatus;
import com.nordenia.igrasp.common.GApplicationConfig.Sex;
import com.nordenia.igrasp.common.GApplicationConfig.UserUsedStep;
import com.nordenia.igrasp.common.GConst.GAppSetupuStep;
import com.nordenia.igrasp.common.GSharePreferenceService;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.common.LauncherHandler;
import com.nordenia.igrasp.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Start-up routing, the first-time setup wizard and the feature prompts (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class StartSetupTest {

	/**
	 * Builds the launcher from the package's own launch intent, so it starts the way the home
	 * screen would start it.
	 */
	private static Activity launch() throws Exception {
		IGraspApplication app = AppTestUtil.app();
		Activity launcher = AppTestUtil.start(LauncherActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// A second of looper time lets the launcher finish its routing. Callers check isFinishing
		// and the next intent straight after this returns.
		AppTestUtil.idle(1000);
		return launcher;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The OK button of the setup page that holds the given view. */
	static void pageOk(Activity a, int viewOnPage) {
		View page = a.findViewById(viewOnPage);
		// Every setup page is a direct child of the ViewPager and has its own btnAppSetOK. A
		// search from the activity would find another page's button, so the walk starts from a
		// view on the wanted page. A view outside the pager makes the walk throw.
		while (!(page.getParent() instanceof android.support.v4.view.ViewPager))
			page = (View) page.getParent();
		page.findViewById(R.id.btnAppSetOK).performClick();
	}

	private static GApplicationConfig saved() {
		return new GSharePreferenceService(AppTestUtil.app()).loadAppconfig();
	}

	private static void addBills(int count) {
		// Ids run from 1 to count. subjectId takes the smallest existing subject. User 10 and
		// account 1 are the single man's user and cash account from setup.
		for (int i = 1; i <= count; i++)
			AppTestUtil.app().getSqlDAO().getDb().execSQL("insert into TBillRecord(id,subjectId,userId,recordDate,price,billType,accountid,descAccountid,planId)"
					+ " values(?,(select min(id) from TSubject),10,'2020-01-01',1,2,1,1,0)", new Object[] { i });
	}

	private static void assertOpens(Activity from, Class<?> cls, Integer page) {
		Intent next = AppTestUtil.nextIntent(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The page is only checked when given. A missing extra reads as -1 and fails against any
		// step ordinal.
		if (page != null)
			assertEquals(page.intValue(), next.getIntExtra(AppSetupActivity.INTENT_PAGE, -1));
	}

	/** Fresh install: the old SQL log folder is cleared, start → man → name → single → purposes → no password → Home, with user, cash account, family and log. */
	@Test
	public void freshInstallSetupAsSingleManOpensHome() throws Exception {
		// The log folder sits on external storage, which the launcher only clears while it is
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logDir = new File(Environment.getExternalStorageDirectory(), "com.nordenia.igrasp/sqlLog");
		logDir.mkdirs();
		// A stale log for user 20: the launch must delete it even though this install's user will
		// be 10.
		File stale = new File(logDir, "SqlLog20.sql");
		assertTrue(stale.createNewFile());

		Activity launcher = launch();
		assertFalse(stale.exists());
		click(launcher, R.id.btnLauncherStart);
		Activity setup = AppTestUtil.startNext(launcher);
		assertTrue(setup instanceof AppSetupActivity);
		click(setup, R.id.rbtnMan);
		((android.widget.EditText) setup.findViewById(R.id.edtAppsetupName)).setText("小明");
		pageOk(setup, R.id.edtAppsetupName);
		click(setup, R.id.rbSingle);
		click(setup, R.id.cbAssets);
		pageOk(setup, R.id.cbAssets);
		// Answering no to a password ends the wizard without an OK press, so Home is the next
		// screen.
		click(setup, R.id.rbtnsetupPasswordNo);

		assertTrue(AppTestUtil.startNext(setup) instanceof HomeActivity);
		// A single man gives exactly one user (id 10, sex 1), one account and a family of type
		// One.
		assertEquals(1, AppTestUtil.value("select count(*) from TUser"), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TUser where id=10 and sex=1 and name='小明'"), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TAccount where id>0"), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TAccount where id=1 and userId=10 and name='现金'"), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TFamly where id=1 and UseId=10 and famlyType='One'"), 0);
		GApplicationConfig saved = saved();
		assertEquals(UserUsedStep.UUSSETUPDONE, saved.getUsedStep());
		assertEquals(Sex.SMAN, saved.getSex());
		assertEquals(MaritalStatus.MSSingle, saved.getMaritalStatus());
		assertTrue(saved.isPurposeForAssets());
		// setup's own inserts go to the user's SQL log, not to a file named "null"
		File log = new File(logDir, "SqlLog10.sql");
		assertTrue(log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("TFamly"));
		assertFalse(new File(logDir, "null").exists());
	}

	/** A rotation on the wizard's first page: the restored page still takes the answer and goes on. */
	@Test
	public void wizardGoesOnAfterRotation() {
		// recreate stands in for a rotation. The tap below must reach the restored pager and the
		// application's config, not the destroyed instance.
		ActivityController<AppSetupActivity> c = Robolectric.buildActivity(AppSetupActivity.class).setup();
		c.recreate();
		click(c.get(), R.id.rbtnMan);
		// Page 1 shows that the answer moved the pager on by one page.
		assertEquals(1, ((android.support.v4.view.ViewPager) c.get().findViewById(R.id.vpAppSetup)).getCurrentItem());
		assertEquals(Sex.SMAN, AppTestUtil.app().getAppConfig().getSex());
	}

	/** The marital status picks the family type: lovers and family add the partner (and baby), each with a cash account. */
	@Test
	public void maritalStatusMapsToFamilyType() {
		AppTestUtil.setupDone(Sex.SWOMAN, MaritalStatus.MSLovers, "小美");
		// A woman becomes user 20 and her partner user 10. The family belongs to her, and the
		// config's user is 20.
		assertEquals(1, AppTestUtil.value("select count(*) from TFamly where id=1 and UseId=20 and famlyType='Two'"), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TUser where id=20 and name='小美' and uname='我'"), 0);
		assertEquals(1, AppTestUtil.value("select count(*) from TUser where id=10 and name='老婆'"), 0);
		// Each of the two users gets a cash account, ids 1 and 2.
		assertEquals(2, AppTestUtil.value("select count(*) from TAccount where id in (1,2) and userId in (10,20)"), 0);
		assertEquals(20, AppTestUtil.app().getAppConfig().getUser().getId().intValue());

		// a second save only stores the config again
		AppTestUtil.app().getAppConfig().setMaritalStatus(MaritalStatus.MSFamily);
		AppTestUtil.app().saveAppSetup();
		assertEquals(2, AppTestUtil.value("select count(*) from TUser"), 0);
		// The changed status still reaches the stored preferences.
		assertEquals(MaritalStatus.MSFamily, saved().getMaritalStatus());
	}

	/** Family with a baby: type Home and the baby's name on family 1. */
	@Test
	public void familyStatusStoresBaby() {
		AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSFamily, "大壮");
		assertEquals(1, AppTestUtil.value("select count(*) from TFamly where id=1 and UseId=10 and famlyType='Home' and babyName='宝宝'"), 0);
		// The baby is only a name on the family row, so there are still just two users.
		assertEquals(2, AppTestUtil.value("select count(*) from TUser"), 0);
	}

	/** Set up with more than 20 bills: the launcher opens the assets prompt; yes turns assets on, saves and opens Home. */
	@Test
	public void launcherOffersAssetsPromptAfter20Bills() throws Exception {
		AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSSingle, "帅哥");
		// 21 is the first count above the threshold of 20.
		addBills(21);
		Activity launcher = launch();
		// The launcher finishes itself once it has handed off to the prompt.
		assertTrue(launcher.isFinishing());
		Activity prompt = AppTestUtil.startNext(launcher);
		assertEquals(View.GONE, prompt.findViewById(R.id.skbPosition).getVisibility());
		click(prompt, R.id.rbtnsetupAssetsYes);
		assertOpens(prompt, HomeActivity.class, null);
		GApplicationConfig saved = saved();
		assertEquals(UserUsedStep.UUSFunctionAssetDONE, saved.getUsedStep());
		assertTrue(saved.isPurposeForAssets() && saved.isFunctionAVTRESTTREND() && saved.isFunctionAVTDISTRIBUTE());

		// the next start goes past the answered prompt to Home
		assertOpens(launch(), HomeActivity.class, null);
	}

	/** The chain: setup first, then password, then each prompt above its bill count in order, else Home. */
	@Test
	public void chainThresholdsAndOrder() {
		AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSSingle, "帅哥");
		GApplicationConfig config = AppTestUtil.app().getAppConfig();
		// Created but not started: it only has to start the next screen, which nextIntent then
		// reads.
		Activity context = Robolectric.buildActivity(LauncherActivity.class).create().get();
		// Thresholds are exclusive. 20 stays Home and 21 prompts, 50 stays Home and 51 prompts,
		// 150 stays Home and 151 prompts. Each row runs against the same config with only the step
		// changed.
		Object[][] cases = {
				// step done, bill count, expected screen, expected page
				{ UserUsedStep.UUSSETUPDONE, 20, HomeActivity.class, null },
				{ UserUsedStep.UUSSETUPDONE, 21, AppSetupActivity.class, GAppSetupuStep.AssAssets },
				{ UserUsedStep.UUSSETUPDONE, 181, AppSetupActivity.class, GAppSetupuStep.AssAssets },
				{ UserUsedStep.UUSFunctionAssetDONE, 50, HomeActivity.class, null },
				{ UserUsedStep.UUSFunctionAssetDONE, 51, AppSetupActivity.class, GAppSetupuStep.AssBudgets },
				{ UserUsedStep.UUSFunctionBudgetsDONE, 101, AppSetupActivity.class, GAppSetupuStep.AssEvents },
				{ UserUsedStep.UUSFunctionEventDONE, 151, AppSetupActivity.class, GAppSetupuStep.AssLazy },
				{ UserUsedStep.UUSFunctionEventDONE, 150, HomeActivity.class, null },
				{ UserUsedStep.UUSDetailDONE, 181, AppSetupActivity.class, GAppSetupuStep.AssLightning },
				{ UserUsedStep.UUSLightningDONE, 500, HomeActivity.class, null },
		};
		for (Object[] c : cases) {
			config.setUsedStep((UserUsedStep) c[0]);
			// The bill count is passed in, so no bills are inserted here. true means a screen was
			// started.
			assertTrue(LauncherHandler.ChainBuilder.getChains().handlerLauncher(context, config, (Integer) c[1]));
			// The page extra is the ordinal of the GAppSetupuStep.
			assertOpens(context, (Class<?>) c[2], c[3] == null ? null : ((GAppSetupuStep) c[3]).ordinal());
		}
		// a password outranks the prompts; after it the password chain still offers them
		config.setUsedStep(UserUsedStep.UUSSETUPDONE);
		config.setPassword("0124");
		// With a password set, the main chain opens the password screen even though 21 bills would
		// prompt.
		assertTrue(LauncherHandler.ChainBuilder.getChains().handlerLauncher(context, config, 21));
		assertOpens(context, PasswordSetActivity.class, null);
		// The password chain is the one run after the password, so the same 21 bills now reach the
		// assets prompt.
		assertTrue(LauncherHandler.ChainBuilder.getPasswordChains().handlerLauncher(context, config, 21));
		assertOpens(context, AppSetupActivity.class, GAppSetupuStep.AssAssets.ordinal());
		// not set up: no screen, the launcher shows start and login
		config.setUsedStep(UserUsedStep.UUSFIRST);
		// Before setup, even 500 bills route nowhere: false, and nothing is started.
		assertFalse(LauncherHandler.ChainBuilder.getChains().handlerLauncher(context, config, 500));
		assertNull(AppTestUtil.nextIntent(context));
	}

	/** Each single prompt page: yes or no marks its step done, sets its flags, saves and opens Home. */
	@Test
	public void featurePromptAnswersSetFlags() {
		AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSSingle, "帅哥");
		Object[][] cases = {
				{ GAppSetupuStep.AssBudgets, R.id.rbtnsetupBudgetsYes, UserUsedStep.UUSFunctionBudgetsDONE },
				{ GAppSetupuStep.AssEvents, R.id.rbtnsetupEventsNo, UserUsedStep.UUSFunctionEventDONE },
				{ GAppSetupuStep.AssEvents, R.id.rbtnsetupEventsYes, UserUsedStep.UUSFunctionEventDONE },
				{ GAppSetupuStep.AssLazy, R.id.rbtnsetuprgAppsetupDetailNo, UserUsedStep.UUSDetailDONE },
				{ GAppSetupuStep.AssLightning, R.id.rbtnsetupLightningNo, UserUsedStep.UUSLightningDONE },
				{ GAppSetupuStep.AssLazy, R.id.rbtnsetuprgAppsetupDetailYes, UserUsedStep.UUSDetailDONE },
				{ GAppSetupuStep.AssLightning, R.id.rbtnsetupLightningYes, UserUsedStep.UUSLightningDONE },
		};
		// Rows add up. Every answer is saved, and the next page starts from that saved state, so
		// row i is the flags after case i. An answer leaves flags it does not set unchanged:
		// events No keeps plan false, events Yes turns it on.
		boolean[][] flags = {
				// budgets, budget vs actual, plan, lazy, lightning after each answer
				{ true, true, false, true, false },
				{ true, true, false, true, false },
				{ true, true, true, true, false },
				{ true, true, true, true, false },
				{ true, true, true, true, false },
				{ true, true, true, false, false },
				{ true, true, true, false, true },
		};
		for (int i = 0; i < cases.length; i++) {
			// The page extra opens the wizard straight on that prompt.
			Intent intent = new Intent().putExtra(AppSetupActivity.INTENT_PAGE, ((GAppSetupuStep) cases[i][0]).ordinal());
			Activity page = AppTestUtil.start(AppSetupActivity.class, intent);
			click(page, (Integer) cases[i][1]);
			assertOpens(page, HomeActivity.class, null);
			assertTrue(page.isFinishing());
			GApplicationConfig s = saved();
			assertEquals(cases[i][2], s.getUsedStep());
			boolean[] got = { s.isPurposeForBudgets(), s.isFunctionBVTMONTHVERSUS(), s.isPurposeForPlan(), s.isEnableLazy(), s.isEnableLightning() };
			assertEquals("answer " + i, Arrays.toString(flags[i]), Arrays.toString(got));
		}
	}
}
