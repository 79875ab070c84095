/*
 * Drives registration, login, the account screen, password changes, family invitations and data
 * sync end to end against an IGraspServer started fresh for each test, with the app pointed at it
 * through the igrasp.server system property. Requests run on real threads, so waitFor and
 * waitDialog idle the main looper and sleep until a condition holds or fifteen seconds pass.
 * Results are checked three ways: exact-text toast counts, the app config and local database, and
 * direct server queries through call, which speaks to the server as another phone would. newPhone
 * wipes database, preferences and SQL logs to play a second device inside one test, while the
 * server keeps its accounts, families and uploads.
 */
package com.nordenia.igrasp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GApplicationConfig.MaritalStatus;
import com.nordenia.igrasp.common.GApplicationConfig.Sex;
import com.nordenia.igrasp.common.GSharePreferenceService;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.ChangePassActivity;
import com.nordenia.igrasp.main.activity.GetPassActivity;
import com.nordenia.igrasp.main.activity.HomeActivity;
import com.nordenia.igrasp.main.activity.LauncherActivity;
import com.nordenia.igrasp.main.activity.LoginActivity;
import com.nordenia.igrasp.main.activity.RegistActivity;
import com.nordenia.igrasp.main.activity.UserActivity;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.TUser;
import com.nordenia.igrasp.server.IGraspServer;
import com.nordenia.igrasp.util.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import cn.smssdk.SMSSDK;

/** Register, log in, account screen, passwords, family and sync against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
	/**
	 * Toasts are matched by exact string equality in toasts(), so any change to the app's wording
	 * has to be made here too.
	 */
	private static final String BAD_LOGIN = "用户名密码错误，请重新输入";
	private static final String SYNC_DONE = "数据同步完成";
	private static final String OFFLINE = "亲爱的，手机断网中...";
	/**
	 * Created in setUp and stopped in tearDown, so server accounts and families never carry over
	 * from one test to the next.
	 */
	private IGraspServer server;

	@Before
	public void setUp() throws Exception {
		server = IGraspServer.start(0);
		// Set before any activity starts, so every request the app sends reaches this test's
		// server.
		System.setProperty("igrasp.server", server.getBaseUrl());
		// Sync writes its SQL logs and downloaded databases under external storage, which must
		// report mounted for that to work.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
		// Drops SMS event handlers left registered by RegistActivity, so a later test gets no
		// callbacks meant for an activity from this one.
		SMSSDK.unregisterAllEventHandler();
	}

	/** 1. Home's register dialog, RegistActivity with the SMS code, then Home goes on to log in. */
	@Test
	public void registerFromHome() throws Exception {
		GApplicationConfig config = AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSSingle, "小明").getAppConfig();
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		// For a set-up but unregistered user Home offers registration in a dialog;
		// android.R.id.button1 is the positive button's view, used to recognise that dialog.
		press(waitDialog(android.R.id.button1), DialogInterface.BUTTON_POSITIVE);
		// Home starts RegistActivity for a result, so the request is captured to build the
		// activity from the same intent and to hand its result back later.
		ShadowActivity.IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
		RegistActivity regist = (RegistActivity) Robolectric.buildActivity(RegistActivity.class, req.intent).setup().get();
		type(regist, R.id.edtRegistPhone, "13800000001");
		type(regist, R.id.edtregistPass, "secret1");
		type(regist, R.id.edtRegistEmail, "ming@example.com");
		regist.findViewById(R.id.btnRegist).performClick();
		// The SMS code dialog appears only once the registration request has answered.
		Dialog code = waitDialog(R.id.edtregistdialogPass);
		((EditText) code.findViewById(R.id.edtregistdialogPass)).setText(smsCode());
		press(code, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> regist.isFinishing());
		assertEquals("13800000001", config.getPhone());
		assertEquals("secret1", config.getLoginPassword());
		// 1 is the sync status registration leaves in the config; joining a family later moves it
		// to 3.
		assertEquals(1, config.getSynStatus().intValue());
		// The server now refuses a second registration of the same phone, which proves the account
		// exists there and not only locally.
		assertEquals("该手机号已经注册，请直接登录", call("CheckRegister/Post", "Phone", "13800000001", "Password", "x", "Email", "").getError());
		// Robolectric does not deliver activity results by itself; passing RegistActivity's result
		// to Home triggers Home's follow-up, which opens LoginActivity.
		shadowOf(home).receiveResult(req.intent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** 2 and 5. Home asks a registered user to log in; the login creates a single user's family. */
	@Test
	public void loginFromHomeCreatesSingleFamily() throws Exception {
		registered(Sex.SMAN, MaritalStatus.MSSingle, "13800000002");
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		// A registered user without a login is sent to LoginActivity for a result as soon as Home
		// starts.
		ShadowActivity.IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
		// The login screen comes prefilled with the phone stored in the config.
		assertEquals("13800000002", ((EditText) login.findViewById(R.id.edtLoginPhone)).getText().toString());
		clickLogin(login);
		waitFor(() -> login.isFinishing());
		shadowOf(home).receiveResult(req.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// The family is created only after Home receives the login result, so the toast is awaited
		// instead of asserted at once.
		waitFor(() -> toasts("家庭“单身家庭”创建成功") == 1);
		// A server user status of 2 follows the family creation; a user who refused an invitation
		// stays at 1.
		assertEquals(2, login("13800000002", "pw13800000002").getUserStatus().intValue());
	}

	/** 5, 6 and 2. A invites B and syncs, B accepts and syncs, A logs in on a new phone and syncs: both hold both bills. */
	@Test
	public void coupleSyncsBillsAndNewPhoneRestores() throws Exception {
		final String a = "13800000011", b = "13800000012";
		registered(Sex.SMAN, MaritalStatus.MSLovers, a);
		recordBill(12.5);
		AppTestUtil.app().getSqlDAO().InsertLog("\r\n");
		// With a lovers status and no partner on the server yet, sync first asks for the partner's
		// phone to invite.
		homeSync();
		Dialog invite = waitDialog(R.id.edtregistdialogPhone);
		((EditText) invite.findViewById(R.id.edtregistdialogPhone)).setText(b);
		press(invite, DialogInterface.BUTTON_POSITIVE);
		// Toast counts accumulate over the whole test, since newPhone does not clear them, which
		// is why the later waits expect 4 and then 5.
		waitFor(() -> toasts(SYNC_DONE) == 2);

		// From here the same process plays B's phone; the server still holds A's account, family
		// and uploaded log.
		newPhone();
		registered(Sex.SWOMAN, MaritalStatus.MSLovers, b);
		recordBill(30);
		homeSync();
		// B's sync finds A's pending invitation and asks B to join.
		Dialog join = waitDialog(R.id.diaaddfamlybodylabel);
		assertEquals(a + "邀请您加入家庭“" + a + "的家庭”，加入后双方的账单将互相同步。",
				((TextView) join.findViewById(R.id.diaaddfamlybodylabel)).getText().toString());
		press(join, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toasts(SYNC_DONE) == 4);
		// Joining pulls A's bill onto B's phone during the same sync.
		assertEquals(1, bills(12.5), 0);
		assertEquals(3, AppTestUtil.app().getAppConfig().getSynStatus().intValue());

		newPhone();
		// A logs in from the launcher of yet another fresh install, and the login restores data
		// from the server.
		LoginActivity login = launcherLogin(a, "pw" + a);
		waitFor(() -> login.isFinishing());
		assertEquals(1, bills(12.5), 0);
		// The restore brings back only A's own bill; B's bill arrives with the sync that follows.
		assertEquals(0, bills(30), 0);
		assertEquals(a, AppTestUtil.app().getAppConfig().getPhone());
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// No activity started after Home may be the launcher, so a restore never routes the user
		// back to the start screen.
		for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null;)
			assertNotEquals(LauncherActivity.class.getName(), i.getComponent().getClassName());
		homeSync();
		waitFor(() -> toasts(SYNC_DONE) == 5);
		assertEquals(1, bills(30), 0);
	}

	/** 3. The drawer's head opens the account screen: server name and email, local counts; the name is edited. */
	@Test
	public void accountScreenShowsAndEditsUser() throws Exception {
		GApplicationConfig config = registered(Sex.SMAN, MaritalStatus.MSSingle, "13800000031");
		// Three days back: 3 * 86400000 ms is three days, which the day-count text below must
		// show.
		config.setFirstUse(new Date(System.currentTimeMillis() - 3 * 86400000L));
		recordBill(8);
		recordBill(9);
		UserActivity user = accountScreen();
		// The email comes from the server asynchronously, so the screen is polled until it
		// appears.
		waitFor(() -> text(user, R.id.ivEmail).equals("13800000031@example.com"));
		assertEquals("持续记账3天", text(user, R.id.tvUserAllDay));
		assertEquals("总共记录2笔", text(user, R.id.tvUserTotalCount));
		// The edit opens once the photo reply has come back; a tap before that does nothing.
		waitFor(() -> {
			// A tap happens only while no dialog is showing, so repeated polls open at most one
			// edit dialog.
			Dialog d = ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing())
				user.findViewById(R.id.rlUserName).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		Dialog edit = waitDialog(R.id.dialoginputnameedit);
		((EditText) edit.findViewById(R.id.dialoginputnameedit)).setText("小明");
		press(edit, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toasts("更新用户信息成功") == 1);
		IGraspResponseEntity token = login("13800000031", "pw13800000031");
		// The account query returns its JSON payload in the entity's error field, hence the parse
		// of getError() with the token from a fresh login.
		JSONObject info = new JSONObject(call("UpdateUserAccount/Get", "phone", "13800000031", "random", token.getResultValue()).getError());
		assertEquals("小明", info.getString("UserName"));
		assertEquals("13800000031@example.com", info.getString("Email"));
	}

	/** 4. Change the password from the account screen; get a new one from the login screen's link. */
	@Test
	public void changeAndForgottenPassword() throws Exception {
		final String p = "13800000032";
		GApplicationConfig config = registered(Sex.SMAN, MaritalStatus.MSSingle, p);
		UserActivity user = accountScreen();
		user.findViewById(R.id.tvdoeditPass).performClick();
		ChangePassActivity change = (ChangePassActivity) AppTestUtil.startNext(user);
		// A wrong old password first: the server rejects it and the screen clears the old-password
		// field.
		type(change, R.id.edtregistPassOld, "wrong");
		type(change, R.id.edtregistPass, "new1");
		change.findViewById(R.id.btnchangePass).performClick();
		waitFor(() -> toasts("原密码错误，请重新输入") == 1);
		assertEquals("", text(change, R.id.edtregistPassOld));
		type(change, R.id.edtregistPassOld, "pw" + p);
		type(change, R.id.edtregistPass, "new1");
		change.findViewById(R.id.btnchangePass).performClick();
		waitFor(() -> toasts("修改密码操作成功") == 1);
		// On success the new password is stored locally and the server accepts it.
		assertEquals("new1", config.getLoginPassword());
		assertEquals(IGraspResponseEntity.FlagType.Success, login(p, "new1").getFlag());

		LoginActivity login = AppTestUtil.start(LoginActivity.class, null);
		login.findViewById(R.id.tvLoginForgetPass).performClick();
		GetPassActivity get = (GetPassActivity) AppTestUtil.startNext(login);
		type(get, R.id.edtRegistPhone, p);
		// An email other than the registered one is refused before any password is sent.
		type(get, R.id.edtRegistEmail, "other@example.com");
		get.findViewById(R.id.btnRegist).performClick();
		waitFor(() -> toasts("邮箱与注册时填写的不一致") == 1);
		type(get, R.id.edtRegistEmail, p + "@example.com");
		get.findViewById(R.id.btnRegist).performClick();
		waitFor(() -> toasts("新密码已经发送至您的邮箱，请查收") == 1);
		// The emailed password replaces new1 on the server, so logging in with new1 now fails.
		assertEquals(BAD_LOGIN, login(p, "new1").getError());
	}

	/** Login errors on a new phone: wrong password, unknown phone and no network stop it; nothing stored yet still opens the app. */
	@Test
	public void loginErrorsOnNewPhone() throws Exception {
		// Registers on the server only; this device is left not set up, as a new phone would be.
		call("Register/Post", "Phone", "13800000021", "Password", "pw", "Email", "x@example.com", "sex", "1");
		LoginActivity login = launcherLogin("13800000021", "bad");
		// Two wrong-password toasts from this one attempt; the count is asserted unchanged further
		// down, so the later attempts must add none.
		waitFor(() -> toasts(BAD_LOGIN) == 2);
		type(login, R.id.edtLoginPhone, "13800000029");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> toasts("您还未在系统中注册，请先注册账户") >= 1);
		// With no active network the login has to stop before it sends anything.
		network(false);
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> toasts(OFFLINE) >= 1);
		// About 400 ms of real sleep with idling in between, so a late reply from a request still
		// in flight would show up before the counts are checked.
		for (int i = 0; i < 20; i++) {
			AppTestUtil.idle(10);
			Thread.sleep(20);
		}
		assertEquals(2, toasts(BAD_LOGIN));
		assertFalse(login.isFinishing());

		network(true);
		type(login, R.id.edtLoginPhone, "13800000021");
		type(login, R.id.edtLoginPass, "pw");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> login.isFinishing());
		// A user with nothing backed up still finishes login; the app warns about the missing
		// backup and still reports the update as done.
		assertTrue(toasts("您还未备份过任何数据，请先备份") > 0);
		assertEquals(1, toasts("更新数据完成"));
	}

	/** Register errors: no network shows no register dialog; a wrong SMS code registers nobody, a retry with the right one registers once. */
	@Test
	public void registerErrors() throws Exception {
		GApplicationConfig config = AppTestUtil.setupDone(Sex.SWOMAN, MaritalStatus.MSSingle, "小红").getAppConfig();
		// Offline when Home starts: only the offline toast and no register dialog.
		network(false);
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		assertEquals(1, toasts(OFFLINE));
		assertNull(ShadowDialog.getLatestDialog());
		network(true);
		// With the network back, the register dialog is reached by tapping the drawer head
		// instead.
		home.findViewById(R.id.menuUserHeadIcon).performClick();
		press(waitDialog(android.R.id.button1), DialogInterface.BUTTON_POSITIVE);
		RegistActivity regist = (RegistActivity) AppTestUtil.startNext(home);
		type(regist, R.id.edtRegistPhone, "13800000003");
		type(regist, R.id.edtregistPass, "secret");
		type(regist, R.id.edtRegistEmail, "hong@example.com");
		regist.findViewById(R.id.btnRegist).performClick();
		Dialog code = waitDialog(R.id.edtregistdialogPass);
		((EditText) code.findViewById(R.id.edtregistdialogPass)).setText(String.format("%04d", (Integer.parseInt(smsCode()) + 1) % 10000));
		// The typed code is the logged one plus one modulo 10000, e.g. 0999 becomes 1000 and 9999
		// becomes 0000, so it never matches.
		press(code, DialogInterface.BUTTON_POSITIVE);
		AppTestUtil.idle(100);
		assertFalse(regist.isFinishing());
		// A failed code stores nothing locally, so the config phone stays empty.
		assertEquals("", config.getPhone());
		// CheckRegister succeeding shows the phone is still free on the server.
		assertEquals(IGraspResponseEntity.FlagType.Success,
				call("CheckRegister/Post", "Phone", "13800000003", "Password", "x", "Email", "").getFlag());
		assertEquals(1, toasts("verification code is wrong"));
		// a retry with the right code registers once and ends as a first try
		regist.findViewById(R.id.btnRegist).performClick();
		code = waitDialog(R.id.edtregistdialogPass);
		((EditText) code.findViewById(R.id.edtregistdialogPass)).setText(smsCode());
		press(code, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> regist.isFinishing());
		AppTestUtil.idle(100);
		assertEquals(1, toasts("提交验证码成功"));
		// Home reads this message from the result intent when the result comes back.
		assertEquals("注册成功", shadowOf(regist).getResultIntent().getStringExtra("Msg"));
		// RegistActivity was taken from startNext here rather than captured as a request, so its
		// own intent is used to deliver the result.
		shadowOf(home).receiveResult(regist.getIntent(), shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** A refused invitation and a failed invitation leave the family status as it was. */
	@Test
	public void familyInvitationRefusedOrFailed() throws Exception {
		final String a = "13800000041", b = "13800000042";
		// A registers and creates a family inviting B directly on the server with FamilyType 2, so
		// B's first sync meets a pending invitation.
		call("Register/Post", "Phone", a, "Password", "pw", "Email", "", "sex", "1");
		call("CreateFamily/Post", "FamilyName", "我们家", "CreatePhone", a, "InvitePhone", b, "FamilyType", "2", "random",
				login(a, "pw").getResultValue());
		GApplicationConfig config = registered(Sex.SWOMAN, MaritalStatus.MSLovers, b);
		HomeActivity home = home();
		home.findViewById(R.id.menuAsyn).performClick();
		// The negative button refuses the invitation.
		press(waitDialog(R.id.diaaddfamlybodylabel), DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> toasts("您已拒绝加入家庭“我们家”") == 1);
		// A server status of 1 means B is still not in a family after refusing.
		assertEquals(1, login(b, "pw" + b).getUserStatus().intValue());
		assertNotEquals(3, config.getSynStatus().intValue());
		// The sync still runs to completion after the refusal.
		waitFor(() -> toasts(SYNC_DONE) == 2);

		// With the invitation gone, B's next sync asks for a partner to invite, and inviting B's
		// own phone is refused.
		home.findViewById(R.id.menuAsyn).performClick();
		Dialog invite = waitDialog(R.id.edtregistdialogPhone);
		((EditText) invite.findViewById(R.id.edtregistdialogPhone)).setText(b);
		press(invite, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toasts("不能邀请自己加入家庭") == 1);
		// The sync status stays at the registration value of 1.
		assertEquals(1, config.getSynStatus().intValue());
		waitFor(() -> toasts(SYNC_DONE) == 3);
	}

	/** The network drops right after the log is sent: the sync says so instead of 数据同步完成. */
	@Test
	public void syncDownloadFailureSaysWhy() throws Exception {
		// The network is cut once the OP_S_FILE step has answered, so only the download that
		// follows meets no connection.
		syncGoingOfflineAfter("13800000051", HomeAPIHelper.OP_S_FILE);
		assertEquals(1, toasts(OFFLINE));
		assertEquals(0, toasts(SYNC_DONE));
	}

	/** The network drops before the log is sent: the sync closes its dialog and says so. */
	@Test
	public void syncUploadFailureSaysWhy() throws Exception {
		// Cutting at OP_C_FAMLY stops the sync before the log upload.
		syncGoingOfflineAfter("13800000052", HomeAPIHelper.OP_C_FAMLY);
		assertEquals(1, toasts(OFFLINE));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A single user with a bill syncs from Home, and the network drops once the given step has answered. */
	private void syncGoingOfflineAfter(String phone, int step) throws Exception {
		registered(Sex.SMAN, MaritalStatus.MSSingle, phone);
		recordBill(5);
		HomeActivity home = home();
		// When the operation code reported to the listener equals step, the network is cut, so
		// every request after that step finds no connection.
		home.apihelper.setListener((e, op) -> {
			if (op == step)
				network(false);
		});
		home.findViewById(R.id.menuAsyn).performClick();
		// Either toast ends the wait; the calling test then checks which one appeared.
		waitFor(() -> toasts(OFFLINE) + toasts(SYNC_DONE) > 0);
	}

	/** A new phone's login stops its restore when the backup cannot be saved or a download fails; a retry restores. */
	@Test
	public void launcherLoginStopsOnFailedDownload() throws Exception {
		final String p = "13800000061";
		registered(Sex.SMAN, MaritalStatus.MSSingle, p);
		recordBill(7);
		homeSync();
		waitFor(() -> toasts(SYNC_DONE) == 2);
		newPhone();
		// AsyncTasks are queued instead of run, so the test decides when each one executes
		// relative to the network changes.
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		LoginActivity login = launcherLogin(p, "pw" + p);
		tasks.remove(0).run(); // the login; the downloads then fail offline
		AppTestUtil.idle(10);
		network(false);
		// The queued download tasks now run offline and fail, so the login screen stays open.
		runAll(tasks);
		assertFalse(login.isFinishing());
		network(true);
		// The restore writes user 10's downloaded database at this path under the SQL log folder.
		File db = new File(Environment.getExternalStorageDirectory(), "com.nordenia.igrasp/sqlLog/igrasp10.db");
		assertTrue(db.mkdirs()); // the downloaded database cannot be written
		clickLogin(login);
		runAll(tasks);
		assertEquals(1, toasts("更新数据失败"));
		assertFalse(login.isFinishing());
		// Removing the blocking directory lets the third attempt restore.
		assertTrue(db.delete());
		clickLogin(login);
		runAll(tasks);
		assertTrue(login.isFinishing());
		assertEquals(1, toasts("更新数据完成"));
		// The bill recorded before the sync is back on the fresh install.
		assertEquals(1, bills(7), 0);
	}

	// ---- helpers ----

	private static void runAll(List<Runnable> tasks) {
		// Tasks queued by a running task are appended and run in the same loop in order; idling
		// after each lets its results reach the main thread.
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			AppTestUtil.idle(10);
		}
	}

	/** Requests run on real threads: idle the main looper until cond holds. */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		// Fifteen seconds of real time; each round idles the looper and sleeps 20 ms so background
		// threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			AppTestUtil.idle(10);
			if (cond.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The dialog on screen that holds the view id. */
	private static Dialog waitDialog(final int id) throws Exception {
		// A one-element array because a lambda may only capture effectively final locals.
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only the latest dialog is examined; an earlier dialog still open behind it is never
			// returned.
			if (d != null && d.isShowing() && d.findViewById(id) != null)
				found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The app shows both support-library and framework AlertDialogs, so the button is taken
	 * through whichever type this dialog is.
	 */
	private static void press(Dialog d, int which) {
		(d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
		// Idling runs the work the click posted to the main looper.
		AppTestUtil.idle(10);
	}

	private static int toasts(String text) {
		int n = 0;
		// Counts every toast shown since the test began, not only the one on screen now.
		for (Toast t : shadowOf(AppTestUtil.app()).getShownToasts())
			if (((TextView) t.getView()).getText().toString().equals(text))
				n++;
		return n;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The code the SMS stand-in logged last. */
	private static String smsCode() {
		// The code is taken as the last four characters of the most recent SMSSDK log message; an
		// empty log list would throw.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		String msg = logs.get(logs.size() - 1).msg;
		return msg.substring(msg.length() - 4);
	}

	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) AppTestUtil.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees no connection; on restores a connected Wi-Fi
		// network.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static void clickLogin(LoginActivity login) {
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.edtLoginPass));
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** A request straight to the server, as another phone would send it. */
	private IGraspResponseEntity call(String op, String... kv) throws Exception {
		// Keys and values alternate in kv; an odd count would throw at kv[i + 1].
		HttpsRequestUtils http = new HttpsRequestUtils(null);
		http.setHttpUrl(server.getBaseUrl() + op);
		JSONObject p = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		// Operation names ending in Get are sent as GET, all others as POST.
		return op.endsWith("Get") ? http.DoGet(p) : http.httpsPost(p);
	}

	private IGraspResponseEntity login(String phone, String pass) throws Exception {
		return call("Login/Post", "Phone", phone, "Password", pass, "Identcode", "");
	}

	/** Set up, and registered on the server and on this phone as RegistActivity leaves it. */
	private GApplicationConfig registered(Sex sex, MaritalStatus status, String phone) throws Exception {
		GApplicationConfig config = AppTestUtil.setupDone(sex, status, "我").getAppConfig();
		// The password is always "pw" plus the phone, which the tests rely on when they log in
		// again; sex goes as the enum ordinal.
		call("Register/Post", "Phone", phone, "Password", "pw" + phone, "Email", phone + "@example.com", "sex", "" + sex.ordinal());
		config.setPhone(phone);
		config.setLoginPassword("pw" + phone);
		// 1 matches what a finished registration leaves in the config.
		config.setSynStatus(1);
		AppTestUtil.app().saveAppConfig();
		return config;
	}

	/** Another phone: a fresh install (database, preferences and SQL logs gone). */
	private static void newPhone() {
		IGraspApplication app = AppTestUtil.app();
		// The database is closed before it is deleted and recreated afterwards, then app data is
		// initialised again from the cleared preferences.
		app.getSqlDAO().closeDatabase();
		app.deleteDatabase("igrasp.db");
		app.getSharedPreferences(GSharePreferenceService.APPCONFIG, 0).edit().clear().commit();
		FileUtil.ResetSDCard();
		app.getSqlDAO().reCreateDb();
		app.iniAppData();
	}

	/** An expense as the bill screen saves it (BillPost). */
	private static void recordBill(double price) {
		IGraspApplication app = AppTestUtil.app();
		TUser me = app.getAppConfig().getUser();
		BillRecord bill = new BillRecord(app);
		bill.setDescAccountid(0);
		bill.setPlanId(0);
		bill.setUserId(me.getId());
		// User 10 owns cash account 1 and the partner, user 20, owns account 2, matching the
		// accounts setup creates.
		bill.setAccountid(me.getId() == 10 ? 1 : 2);
		bill.setRecordDate(new Date());
		bill.setSubjectId(3);
		bill.setBillType(2);
		bill.setPrice(price);
		bill.setNote("");
		// The insert is bracketed by T|start and T|end lines in the SQL log, as BillPost does,
		// since sync uploads that log.
		app.getSqlDAO().InsertLog("T|start\r\n");
		bill.insert(me.getSex());
		app.getSqlDAO().InsertLog("T|end\r\n");
	}

	private static double bills(double price) {
		// The price is bound as a string, so 12.5 is compared as "12.5".
		return AppTestUtil.value("select count(*) from TBillRecord where price=?", "" + price);
	}

	/** Home, logged in by its automatic login. */
	private static HomeActivity home() throws Exception {
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		// The token stored in random is empty until the automatic login has answered.
		waitFor(() -> !AppTestUtil.app().getAppConfig().getRandom().equals(""));
		return home;
	}

	/** Home, then the drawer's 数据同步. */
	private static void homeSync() throws Exception {
		home().findViewById(R.id.menuAsyn).performClick();
	}

	/** Home, then a tap on the drawer's head. */
	private static UserActivity accountScreen() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.menuUserHeadIcon).performClick();
		return (UserActivity) AppTestUtil.startNext(home);
	}

	/** A new phone's launcher: its login link, then phone and password. */
	private static LoginActivity launcherLogin(String phone, String pass) throws Exception {
		Activity launcher = AppTestUtil.start(LauncherActivity.class, null);
		// A second of looper time lets the launcher finish its start-up routing before its login
		// link is tapped.
		AppTestUtil.idle(1000);
		launcher.findViewById(R.id.tvLauncherLogin).performClick();
		LoginActivity login = (LoginActivity) AppTestUtil.startNext(launcher);
		type(login, R.id.edtLoginPhone, phone);
		type(login, R.id.edtLoginPass, pass);
		clickLogin(login);
		return login;
	}
}
