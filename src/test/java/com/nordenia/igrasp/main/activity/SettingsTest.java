/*
 * Tests the settings screen, which is a PreferenceFragment. Its check rows write the app config,
 * and its dialog rows back up, restore and reset the data; a registered sync status disables those
 * three. Rows are tapped through the fragment's ListView by preference key, and dialogs are
 * answered through Robolectric's ShadowDialog. Results are read from a freshly loaded stored
 * config, the bill count and SQL counts. External storage is marked mounted before each test, so
 * the backup code sees a card to write its folder to.
 */
package com.nordenia.igrasp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GApplicationConfig.MaritalStatus;
import com.nordenia.igrasp.common.GApplicationConfig.Sex;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GSharePreferenceService;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

/** Settings screen, backup, restore, reset and the registered-user branch (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The summary each disabled row shows for a registered user.
	 */
	private static final String CLOUD = "您是注册用户，请使用云同步";

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static File backupDir() {
		// The folder where a backup leaves data.db, data.sql and igrasp.
		return new File(Environment.getExternalStorageDirectory(), "com.nordenia.igrasp/backup");
	}

	private static PreferenceFragment fragment(SettingActivity s) {
		// The settings fragment sits in the platform fragment manager, not the support one, under
		// the activity's content view.
		return (PreferenceFragment) s.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static boolean checked(SettingActivity s, String key) {
		return ((CheckBoxPreference) fragment(s).findPreference(key)).isChecked();
	}

	/** Taps the row of the preference with the given key in the settings list. */
	private static void click(SettingActivity s, String key) {
		ListView list = (ListView) fragment(s).getView().findViewById(android.R.id.list);
		ListAdapter a = list.getAdapter();
		// Items that are not preferences are skipped. The matching row is clicked with its own
		// adapter view and id, and queued work then gets 300 ms to run.
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Preference && key.equals(((Preference) a.getItem(i)).getKey())) {
				list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
				AppTestUtil.idle(300);
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Opens the dialog row and presses the given button of its dialog; returns the dialog's text. */
	private static String dialog(SettingActivity s, String key, int button) {
		click(s, key);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView text = (TextView) d.findViewById(R.id.dialoginputnameedit);
		// The dialog's text is read before the button press, which can close the dialog. The
		// result is null when the dialog has no such text view.
		String shown = text == null ? null : text.getText().toString();
		d.getButton(button).performClick();
		AppTestUtil.idle(300);
		return shown;
	}

	private static SettingActivity settings() {
		SettingActivity s = AppTestUtil.start(SettingActivity.class, null);
		AppTestUtil.idle(300);
		return s;
	}

	/** An expense of the main user from his cash account, saved as the bill screen saves it. */
	private static void bill(double price) {
		IGraspApplication app = AppTestUtil.app();
		BillRecord b = new BillRecord(app);
		b.setDescAccountid(0);
		b.setPlanId(0);
		b.setUserId(app.getAppConfig().getUser().getId());
		b.setAccountid(1);
		b.setRecordDate(new Date());
		b.setSubjectId(15);
		b.setPrice(price);
		b.setBillType(BillRecord.BILLTYPEOUTEXPENSE);
		b.setNote("");
		b.setTagNames("");
		// Each call adds one expense of the given price from account 1.
		b.insert(app.getAppConfig().getUser().getSex());
	}

	private static int bills() {
		return AppTestUtil.app().getDbProxy().getMaxBillCount();
	}

	private static GApplicationConfig stored() {
		// Loads the config again from preferences, so assertions check what was saved rather than
		// the in-memory copy.
		return new GSharePreferenceService(AppTestUtil.app()).loadAppconfig();
	}

	/** From Home's drawer: the switches show and save the config, the entries open, Home refreshes on return. */
	@Test
	public void settingsScreenFromHome() throws Exception {
		IGraspApplication app = AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSLovers, "老公");
		// the lightning prompt at start turned lightning on
		app.getAppConfig().setEnableLightning(true);
		app.saveAppConfig();
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		AppTestUtil.idle(300);
		home.findViewById(R.id.menuSetting).performClick();
		Intent asked = AppTestUtil.nextIntent(home);
		// The settings screen is started with a copy of the intent Home asked for, so Home's
		// result handling can later be fed that same request.
		SettingActivity s = (SettingActivity) AppTestUtil.start(SettingActivity.class, new Intent(asked));
		AppTestUtil.idle(300);
		assertTrue(checked(s, "cbpLightning"));
		assertFalse(checked(s, "cbpLazy"));

		click(s, "cbpLazy");
		click(s, "cbpLightning");
		// A tap each leaves both flags stored off. A new screen still shows the lazy box checked,
		// so a checked lazy box corresponds to a stored false.
		assertFalse(stored().isEnableLazy());
		assertFalse(stored().isEnableLightning());
		click(s, "cbpLightning");
		assertTrue(stored().isEnableLightning());
		SettingActivity again = settings();
		assertTrue(checked(again, "cbpLazy"));
		assertTrue(checked(again, "cbpLightning"));

		click(s, "psRate");
		Intent rate = AppTestUtil.nextIntent(s);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
		// When Robolectric checks that a starting intent has a matching activity, the store intent
		// has none, so the screen shows its no-store toast instead. The check is switched off
		// again afterwards.
		shadowOf(app).checkActivities(true);
		click(s, "psRate");
		assertEquals("您需要安装一个应用市场软件", ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);

		click(s, "psAbout");
		assertTrue(AppTestUtil.startNext(s) instanceof AboutActivity);
		click(s, "psProducerName");
		Activity credits = AppTestUtil.startNext(s);
		credits.findViewById(R.id.tvPaul).performClick();
		assertEquals("http://www.paulgraham.com/", AppTestUtil.nextIntent(credits).getDataString());
		credits.findViewById(R.id.btnAddWeiXin).performClick();
		Dialog follow = ShadowDialog.getLatestDialog();
		assertTrue(follow.isShowing());
		click(s, "feedBack");
		// The feedBack row starts no screen.
		assertNull(AppTestUtil.nextIntent(s));

		s.finish();
		assertTrue(shadowOf(s).getResultIntent().getBooleanExtra(HomeActivity.Intent_Setting, false));
		shadowOf(home).receiveResult(asked, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		AppTestUtil.idle(300);
		RecyclerView cards = (RecyclerView) home.findViewById(R.id.rvMain);
		// Finishing returns Intent_Setting true. Once Home receives that result it rebuilds its
		// cards, and because lightning was left on, its card comes first.
		assertEquals(GConst.GGraspViewType.VTLightning.ordinal(), cards.getAdapter().getItemViewType(0));
	}

	/** Back up with two bills, add a third and turn lightning on, restore: two bills and the old config again. */
	@Test
	public void backupThenRestore() throws Exception {
		IGraspApplication app = AppTestUtil.setupDone(Sex.SWOMAN, MaritalStatus.MSFamily, "老婆");
		bill(10);
		bill(20);
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		home.findViewById(R.id.menuSetting).performClick();
		Intent asked = AppTestUtil.nextIntent(home);
		SettingActivity s = (SettingActivity) AppTestUtil.start(SettingActivity.class, new Intent(asked));
		AppTestUtil.idle(300);
		// Confirming the backup writes three non-empty files and shows the success toast.
		dialog(s, "dlgBackup", AlertDialog.BUTTON_POSITIVE);
		assertEquals("数据备份成功", ShadowToast.getTextOfLatestToast());
		for (String name : new String[] { "data.db", "data.sql", "igrasp" })
			assertTrue(name, new File(backupDir(), name).length() > 0);

		bill(30);
		click(s, "cbpLightning");
		// After the backup, a third bill is added and lightning is turned on, so the restore has
		// changes to undo.
		assertEquals(3, bills());
		assertTrue(app.getAppConfig().isEnableLightning());

		String shown = dialog(s, "dlgRestore", AlertDialog.BUTTON_POSITIVE);
		// The restore dialog names the backup's database file. Confirming it brings back two bills
		// and lightning off, while the user name stays.
		assertEquals("您将恢复的备份是：\ndata.db", shown);
		assertEquals("数据恢复成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, bills());
		assertFalse(app.getAppConfig().isEnableLightning());
		assertEquals("老婆", app.getAppConfig().getUserName());
		// the next save of the config keeps the restored one, and the screen shows it
		app.saveAppConfig();
		assertFalse(stored().isEnableLightning());
		assertFalse(checked(settings(), "cbpLightning"));
		// the switches of the screen that restored still save
		click(s, "cbpLightning");
		click(s, "cbpLightning");
		// Two taps on the screen opened before the restore leave its box checked and true stored,
		// so that screen still writes to the config.
		assertTrue(checked(s, "cbpLightning"));
		assertTrue(stored().isEnableLightning());
		bill(40);
		// The restored database accepts new bills: 2 + 1 = 3.
		assertEquals(3, bills());
		s.finish();
		// Home opens again on the restored config
		shadowOf(home).receiveResult(asked, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// On the result, Home finishes and starts a new HomeActivity.
		assertTrue(home.isFinishing());
		assertEquals(HomeActivity.class.getName(), AppTestUtil.nextIntent(home).getComponent().getClassName());
	}

	/** With no backup the restore says so and changes nothing; merely opening the backup dialog makes no backup. */
	@Test
	public void restoreWithoutBackup() {
		AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSSingle, "小明");
		bill(10);
		SettingActivity s = settings();
		dialog(s, "dlgBackup", AlertDialog.BUTTON_NEGATIVE);
		// Cancelling the backup dialog creates no backup folder.
		assertFalse(backupDir().exists());
		String shown = dialog(s, "dlgRestore", AlertDialog.BUTTON_POSITIVE);
		assertEquals("您没有备份数据\n您需要先备份数据才能够恢复", shown);
		assertEquals("没有需要恢复的数据备份", ShadowToast.getTextOfLatestToast());
		assertEquals(1, bills());
	}

	/** A backup folder without its database is no backup: the restore says so and changes nothing. */
	@Test
	public void restoreFromBackupFolderWithoutDatabase() {
		AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSSingle, "小明");
		bill(10);
		// An empty backup folder makes the restore give the same no-backup message and toast as
		// having no folder at all, and the one bill stays.
		assertTrue(backupDir().mkdirs());
		String shown = dialog(settings(), "dlgRestore", AlertDialog.BUTTON_POSITIVE);
		assertEquals("您没有备份数据\n您需要先备份数据才能够恢复", shown);
		assertEquals("没有需要恢复的数据备份", ShadowToast.getTextOfLatestToast());
		assertEquals(1, bills());
	}

	/** Reset removes the user's rows (isSys 0), keeps the system rows and makes the family again from the setup answers. */
	@Test
	public void resetKeepsSystemRows() throws Exception {
		IGraspApplication app = AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSLovers, "老公");
		bill(10);
		bill(20);
		String[] tables = { "TBudget", "TPlan", "TBillTag", "TUseCountRecord", "TBillRecord", "TAccount", "TSubject" };
		double[] sys = new double[tables.length];
		for (int i = 0; i < tables.length; i++)
			sys[i] = AppTestUtil.value("select count(*) from " + tables[i] + " where isSys=1");
		assertTrue(AppTestUtil.value("select count(*) from TUseCountRecord where isSys=0") > 0);
		// The two expenses of 10 and 20 leave account 1 at -30.
		assertEquals(-30, AppTestUtil.value("select currTotal from TAccount where id=1"), 0);
		double subjects = AppTestUtil.value("select count(*) from TSubject");
		SettingActivity s = settings();
		dialog(s, "appReset", AlertDialog.BUTTON_POSITIVE);
		// the shipped subjects, the second level too, are all still there
		assertEquals(subjects, AppTestUtil.value("select count(*) from TSubject"), 0);
		assertEquals("系统重置成功", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < tables.length; i++) {
			// Every table ends with no user rows and the same number of system rows as before.
			assertEquals(tables[i], 0, AppTestUtil.value("select count(*) from " + tables[i] + " where isSys=0"), 0);
			assertEquals(tables[i], sys[i], AppTestUtil.value("select count(*) from " + tables[i] + " where isSys=1"), 0);
		}
		assertEquals(2, AppTestUtil.value("select count(*) from TUser"), 0);
		// The family is rebuilt as two users, one of them id 10 with the setup name 老公. Every
		// account is back at zero, the stored step is setup done, and the live user keeps id 10.
		assertEquals(1, AppTestUtil.value("select count(*) from TUser where id=10 and name=?", "老公"), 0);
		assertEquals(0, AppTestUtil.value("select count(*) from TAccount where currTotal<>0"), 0);
		assertEquals(GApplicationConfig.UserUsedStep.UUSSETUPDONE, stored().getUsedStep());
		assertEquals(10, app.getAppConfig().getUser().getId().intValue());
		s.finish();
		// Finishing after a reset returns Intent_Setting true.
		assertTrue(shadowOf(s).getResultIntent().getBooleanExtra(HomeActivity.Intent_Setting, false));
	}

	/** The lock row opens the password screen; leaving it without a result keeps the box as it was. */
	@Test
	public void passwordLockLeftWithoutResult() throws Exception {
		AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSSingle, "小明");
		SettingActivity s = settings();
		click(s, "cbpPassword");
		Intent asked = AppTestUtil.nextIntent(s);
		Activity set = AppTestUtil.start(PasswordSetActivity.class, new Intent(asked));
		// Going back sends no result, so the box stays unchecked.
		set.onBackPressed();
		shadowOf(s).receiveResult(asked, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertFalse(checked(s, "cbpPassword"));
	}

	/** A registered user gets backup, restore and reset disabled with the cloud-sync message. */
	@Test
	public void registeredUserHasCloudSyncOnly() {
		IGraspApplication app = AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSSingle, "小明");
		// A sync status of 1 makes the user a registered user for the settings screen.
		app.getAppConfig().setSynStatus(1);
		app.saveAppConfig();
		SettingActivity s = settings();
		for (String key : new String[] { "dlgBackup", "dlgRestore", "appReset" }) {
			Preference p = fragment(s).findPreference(key);
			assertFalse(key, p.isEnabled());
			assertEquals(CLOUD, p.getSummary());
		}
		click(s, "dlgBackup");
		// Tapping the disabled backup row opens no dialog, while the lightning row stays enabled.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(fragment(s).findPreference("cbpLightning").isEnabled());
	}
}
