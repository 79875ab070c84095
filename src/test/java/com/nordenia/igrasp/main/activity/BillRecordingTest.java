/*
 * Bill recording is exercised end to end under Robolectric. Each test builds app state with
 * setupDone, opens screens and drives them with clicks, real touch events and calculator key taps.
 * It then checks the database through value() queries and the screen through view text and toasts.
 * The private helpers follow one order of calls: a click queues an intent, startNext opens that
 * screen, idle lets its posted work run, the test interacts with it, and back hands the finished
 * child's result to its parent. Balances and bill counts are read straight from TAccount and
 * TBillRecord, so each assertion reflects what the app stored.
 */
package com.nordenia.igrasp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.nordenia.igrasp.AppTestUtil.*;
import static com.nordenia.igrasp.common.GApplicationConfig.MaritalStatus.MSLovers;
import static com.nordenia.igrasp.common.GApplicationConfig.MaritalStatus.MSSingle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.control.GFloatingMenu;
import com.nordenia.igrasp.control.GLollipopLayout;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.control.GTag;
import com.nordenia.igrasp.control.GTagCloudLinkView;
import com.nordenia.igrasp.control.KeyboardUtil;
import com.nordenia.igrasp.control.KeyboardUtilView;
import com.nordenia.igrasp.control.VerticalTextView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.Account;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.BillTag;
import com.nordenia.igrasp.main.module.UseCountRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Recording bills: expense, income, transfer, edit, tags, photo, pickers, account balances, lightning entry. */
@RunWith(RobolectricTestRunner.class)
public class BillRecordingTest {

	// ---- steps a user takes ----

	private static void setup(GApplicationConfig.MaritalStatus status) {
		// Tests that later query user id 10 and accounts 1 and 2 depend on the state this setup
		// creates; the lovers status gives a second account that the single status lacks.
		setupDone(GApplicationConfig.Sex.SMAN, status, "张三");
	}

	private static Activity home(GApplicationConfig.MaritalStatus status) {
		setup(status);
		Activity home = start(HomeActivity.class, null);
		// Advances the looper so Home's layout and posted work finish before tests search its
		// views.
		idle(100);
		return home;
	}

	/** Opens Home's floating menu and taps the item with the given caption. */
	private static void menu(Activity a, String caption) {
		// The id argument is ignored here because a caption is given.
		View item = find(a.getWindow().getDecorView(), caption, -1);
		((ViewGroup) item.getParent().getParent()).getChildAt(1).performClick();
		item.performClick();
	}

	/** A floating menu item with the caption, or (caption null) a picker node whose tag is id. */
	private static View find(View v, String caption, int id) {
		// With a caption, only a floating-menu item with that exact text matches. Without one, a
		// view matches when its Integer tag equals id and it holds a gallery item text, which
		// picks out picker nodes from other tagged views. The search is depth first, and the first
		// match wins.
		if (caption != null ? v instanceof GFloatingMenu.GFloatingMenuItem && ((GFloatingMenu.GFloatingMenuItem) v).getItemInfo().text.equals(caption)
				: v.getTag() instanceof Integer && (Integer) v.getTag() == id && v.findViewById(R.id.id_index_gallery_item_text) != null)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), caption, id);
				if (f != null)
					return f;
			}
		return null;
	}

	private static View node(Activity a, int id) {
		View n = find(a.getWindow().getDecorView(), null, id);
		// Fails with the node id in the message, so a missing subject or account is named.
		assertNotNull("node " + id, n);
		return n;
	}

	/** Taps the key with the given code on the calculator keyboard, as a finger does. */
	private static void key(Activity a, int code) {
		KeyboardUtilView kv = (KeyboardUtilView) a.findViewById(R.id.keyboard_view);
		// Keys are matched on their first code only.
		for (Keyboard.Key k : kv.getKeyboard().getKeys())
			if (k.codes[0] == code) {
				// Key coordinates are relative to the padded area, so padding is added. For
				// example, a key at x 0 and width 100 under a left padding of 8 is hit at x 58.
				// With dy 0 this is a plain tap.
				touch(kv, kv.getPaddingLeft() + k.x + k.width / 2f, kv.getPaddingTop() + k.y + k.height / 2f, 0);
				return;
			}
		// An unknown code fails the test rather than silently typing nothing.
		throw new AssertionError("no key " + code);
	}

	/** Types on the keyboard: digits and '.', '+', '-', 'D' delete, 'C' clear, '=' the save / equals key. */
	private static void type(Activity a, String keys) {
		// Characters other than the five mapped symbols are sent as their own char value, so '1'
		// taps code 49 and '.' taps code 46.
		for (char c : keys.toCharArray())
			key(a, c == '+' ? 57421 : c == '-' ? 57419 : c == '=' ? -3 : c == 'D' ? -5 : c == 'C' ? -2 : c);
	}

	private static void touch(View v, float x, float y, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A non-zero dy adds four moves at 20 ms steps, each a quarter of the way. For dy 40 they
		// land at y+10, y+20, y+30 and y+40 before the UP at y+40.
		if (dy != 0)
			for (int i = 1; i <= 4; i++)
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Lets handlers posted by the touch run before the caller checks results.
		idle(10);
	}

	private static VerticalTextView flag(Activity bill, String caption) {
		GLollipopLayout bar = (GLollipopLayout) bill.findViewById(R.id.gllplMain);
		// Every child of the bar is cast to VerticalTextView. A null result means no flag has that
		// caption, and incomeFromHome relies on that to check a flag is absent. Captions are
		// compared with their trailing space.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (((VerticalTextView) bar.getChildAt(i)).getText().equals(caption))
				return (VerticalTextView) bar.getChildAt(i);
		return null;
	}

	/** Drags the flag with the given caption down on the bill screen's lollipop bar. */
	private static void drag(Activity bill, String caption) {
		VerticalTextView f = flag(bill, caption);
		// Presses on the bar at the flag's horizontal centre, a quarter of its height down, and
		// moves down by half its height.
		touch((View) f.getParent(), f.getLeft() + f.getWidth() / 2f, f.getHeight() / 4f, f.getHeight() / 2f);
	}

	/** Hands the result of a finished child screen back to the screen that started it. */
	private static void back(Activity parent, Activity child) {
		// The child must already be finishing. Its result code and intent are then delivered to
		// the parent through the shadow, with the child's own start intent standing as the
		// request.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle(10);
	}

	/** Taps a row of the bill screen, picks the node with the given id on the picker it opens and comes back. */
	private static void pick(Activity bill, int rowId, int nodeId) throws Exception {
		bill.findViewById(rowId).performClick();
		// The row click must have queued the picker's intent, or startNext has nothing to open.
		Activity sel = startNext(bill);
		idle(10);
		node(sel, nodeId).performClick();
		// Returning the picker's result is what makes the bill screen show the chosen subject or
		// account.
		back(bill, sel);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static double total(int account) {
		// The account's balance as stored after every move a bill caused.
		return value("select currtotal from TAccount where id=?", String.valueOf(account));
	}

	private static double bills() {
		// Returns a double, so callers compare with a delta of 0.
		return value("select count(*) from TBillRecord");
	}

	/** A bill made through the app's own class, as the lists would show it. */
	private static BillRecord bill(int type, double price, int account, int desc, int user) {
		// Type 3 is the transfer in these tests and gets subject 0. Any other type gets subject 3,
		// the one picked as the meal subject elsewhere.
		BillRecord b = new BillRecord(app());
		b.setSubjectId(type == 3 ? 0 : 3);
		b.setUserId(user);
		b.setRecordDate(new Date());
		b.setPrice(price);
		b.setBillType(type);
		b.setAccountid(account);
		b.setDescAccountid(desc);
		b.setPlanId(0);
		// For example, bill(2, 12.5, 1, 0, 10) stores an expense that drops account 1 to -12.5, as
		// editBill checks.
		b.insert(0);
		return b;
	}

	private static void okDialog(String text) {
		// Works on the latest dialog shown, so the caller must have just opened it.
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		if (text != null)
			((EditText) dlg.findViewById(R.id.dialoginputnameedit)).setText(text);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	// ---- jobs ----

	/** Job 1: from Home's menu, expense 12.5 on 餐饮 from the wife's cash, dated by the picker and one day back. */
	@Test
	public void expenseFromHome() throws Exception {
		// External storage must read as mounted for the SQL log that the test reads later to be
		// written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity home = home(MSLovers);
		menu(home, "记录支出");
		Activity bill = startNext(home);
		assertTrue(bill instanceof AccountBillOutActivity);
		// Node 3 on the subject picker is the subject asserted on the next line.
		pick(bill, R.id.tvSubjectValue, 3);
		assertEquals("餐饮", text(bill, R.id.tvSubjectValue));
		// Node 2 on the account picker is account 2, which the later balance checks expect to
		// move.
		pick(bill, R.id.tvAccountType, 2);
		bill.findViewById(R.id.tvTimeValue).performClick();
		idle(10);
		((DatePickerDialog) ((FragmentActivity) bill).getSupportFragmentManager().findFragmentByTag("datepicker")).onDayOfMonthSelected(2015, Calendar.MARCH, 10);
		idle(10);
		assertEquals("2015-03-10", text(bill, R.id.tvTimeValue));
		// Left, right, left nets one day back: the 10th goes to the 9th, then back to the 10th,
		// then to the 9th.
		bill.findViewById(R.id.tvTimeValueLeft).performClick();
		bill.findViewById(R.id.tvTimeValueRight).performClick();
		bill.findViewById(R.id.tvTimeValueLeft).performClick();
		assertEquals("2015-03-09", text(bill, R.id.tvTimeValue));
		// With no operator typed, a single '=' saves at once.
		type(bill, "12.5=");

		assertTrue(bill.isFinishing());
		assertEquals(1, bills(), 0);
		// A bill saved with no tags, note or photo stores empty strings for them.
		assertEquals(1, value("select count(*) from TBillRecord where subjectId=3 and userId=10 and recordDate='2015-03-09'"
				+ " and price=12.5 and billType=2 and accountid=2 and tagNames='' and note='' and photoUrl='' and planId=0"), 0);
		// Only the chosen account moves; account 1 stays at 0.
		assertEquals(0, total(1), 0.001);
		assertEquals(-12.5, total(2), 0.001);
		// Each save raises the use count of both the subject and the account it used.
		assertEquals(1, value("select useCount from TUseCountRecord where linkType='TSubject' and linkId=3"), 0);
		assertEquals(1, value("select useCount from TUseCountRecord where linkType='TAccount' and linkId=2"), 0);
		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "com.nordenia.igrasp/sqlLog/SqlLog10.sql").toPath()), "UTF-8");
		// The insert and the balance update are logged between transaction start and end markers,
		// with CRLF line ends.
		assertTrue(log, log.contains("T|start\r\nS|INSERT INTO TBillRecord("));
		assertTrue(log, log.contains("S| update TAccount set currtotal=currtotal -12.5 where id =2\r\nT|end\r\n"));
		Intent result = shadowOf(bill).getResultIntent();
		// The result intent carries the new bill's id and asks the caller to refresh.
		assertEquals((int) value("select id from TBillRecord"), result.getIntExtra("GETRESULT", -1));
		assertTrue(result.getBooleanExtra("refresh", false));
	}

	/** Job 2: income 3000 from Home's floating menu raises the account. */
	@Test
	public void incomeFromHome() throws Exception {
		Activity home = home(MSSingle);
		menu(home, "记录收入");
		Activity bill = startNext(home);
		assertTrue(bill instanceof AccountBillInActivity);
		// The single status has only one account, so the income screen offers no transfer flag.
		assertNotNull(flag(bill, "支出 "));
		assertEquals(null, flag(bill, "转账 "));
		// Saving before a subject is chosen is refused with a toast, and nothing is stored.
		type(bill, "3000=");
		assertEquals("请选择分类，用以统计您的钱从哪里来", toast());
		assertEquals(0, bills(), 0);
		pick(bill, R.id.tvSubjectValue, 11);
		assertEquals("工资", text(bill, R.id.tvSubjectValue));
		// The typed amount survives the refusal, so one '=' now saves it.
		type(bill, "=");
		assertEquals(1, value("select count(*) from TBillRecord where subjectId=11 and billType=1 and price=3000 and accountid=1"), 0);
		assertEquals(3000, total(1), 0.001);
	}

	/** Job 3: dragging 转账 on the expense screen (two accounts) opens the transfer; 200 goes from cash 1 to cash 2. */
	@Test
	public void transferByDragging() throws Exception {
		Activity home = home(MSLovers);
		menu(home, "记录支出");
		Activity out = startNext(home);
		drag(out, "转账 ");
		// Dragging the transfer flag closes the expense screen and opens the transfer screen in
		// its place.
		assertTrue(out.isFinishing());
		Activity tran = startNext(out);
		assertTrue(tran instanceof AccountBillTranActivity);
		// A transfer without a target account is refused in the same way as an income without a
		// subject.
		type(tran, "200=");
		assertEquals("请选择转账账户，您的钱将流入到此账户中", toast());
		pick(tran, R.id.tvSubjectValue, 2);
		type(tran, "=");
		assertEquals(1, value("select count(*) from TBillRecord where billType=3 and price=200 and accountid=1 and descAccountid=2"), 0);
		// The price leaves the source account and enters the target: 200 out of account 1 and 200
		// into account 2.
		assertEquals(-200, total(1), 0.001);
		assertEquals(200, total(2), 0.001);
		// The target account's use count rises as well.
		assertEquals(1, value("select useCount from TUseCountRecord where linkType='TAccount' and linkId=2"), 0);
	}

	/** Job 4: editing a bill from the lists moves the difference, then the whole price when the account changes; another user's bill is refused. */
	@Test
	public void editBill() throws Exception {
		setup(MSLovers);
		BillRecord b = bill(2, 12.5, 1, 0, 10);
		b.setPhotoUrl("file:/sdcard/p.jpg");
		b.update();
		// The helper's insert has already moved account 1 before the screen opens.
		assertEquals(-12.5, total(1), 0.001);
		Intent edit = new Intent().putExtra(AccountBillActivity.INTNENT_BILLID, b.getId());
		Activity bill = start(AccountBillOutActivity.class, edit);
		assertEquals("正在修改支出", text(bill, R.id.tvAccountBillTitle));
		assertEquals("餐饮", text(bill, R.id.tvSubjectValue));
		// Editing only the price moves the difference: -12.5 less 7.5 gives -20.
		type(bill, "20=");
		assertEquals(1, bills(), 0);
		assertEquals(20, value("select price from TBillRecord"), 0.001);
		assertEquals(-20, total(1), 0.001);
		// Fields the edit screen did not touch, such as the photo, are kept.
		assertEquals(1, value("select count(*) from TBillRecord where photoUrl='file:/sdcard/p.jpg'"), 0);

		// A fresh copy of the edit intent opens the same bill again.
		bill = start(AccountBillOutActivity.class, new Intent(edit));
		pick(bill, R.id.tvAccountType, 2);
		type(bill, "=");
		// Changing the account moves the whole price: account 1 goes back to 0 and account 2 takes
		// -20.
		assertEquals(0, total(1), 0.001);
		assertEquals(-20, total(2), 0.001);

		// A bill belonging to user 20 is not editable by the signed-in user 10.
		BillRecord hers = bill(2, 8, 2, 0, 20);
		bill = start(AccountBillOutActivity.class, new Intent().putExtra(AccountBillActivity.INTNENT_BILLID, hers.getId()));
		type(bill, "99=");
		// The refused save keeps the screen open and leaves the stored price at 8.
		assertFalse(bill.isFinishing());
		assertTrue(toast(), toast().startsWith("不好意思，这笔帐是"));
		assertEquals(8, value("select price from TBillRecord where id=?", hers.getId().toString()), 0.001);
	}

	/** Job 5: two tags picked, a note typed that also becomes a new tag; the bill keeps them. The fourth tag is refused. */
	@Test
	public void tagsAndNote() throws Exception {
		setup(MSSingle);
		Activity bill = start(AccountBillOutActivity.class, null);
		bill.findViewById(R.id.edtNodeInfo).performClick();
		Activity tags = startNext(bill);
		idle(10);
		GTagCloudLinkView all = (GTagCloudLinkView) tags.findViewById(R.id.gcvAllShow);
		GTagCloudLinkView sel = (GTagCloudLinkView) tags.findViewById(R.id.gcvSel);
		// Two tags exist before any are added.
		assertEquals(2, all.getTags().size());
		// A picked tag leaves the full cloud, so clicking child 0 twice picks two different tags.
		all.getChildAt(0).findViewById(R.id.tag_txt).performClick();
		all.getChildAt(0).findViewById(R.id.tag_txt).performClick();
		assertEquals(2, sel.getTags().size());
		((EditText) tags.findViewById(R.id.etTagInput)).setText(" 早饭 ");
		((CheckBox) tags.findViewById(R.id.chkAccountTag)).setChecked(true);
		tags.findViewById(R.id.btnOK).performClick();
		assertEquals(1, value("select count(*) from TBillTag where name='早饭'"), 0);
		back(bill, tags);
		// The typed text comes back to the bill screen as its note.
		assertEquals("早饭", text(bill, R.id.edtNodeInfo));
		pick(bill, R.id.tvSubjectValue, 3);
		type(bill, "5=");
		// Tag names are stored bracketed and joined by '|', with the typed tag last.
		assertEquals(1, value("select count(*) from TBillRecord where note='早饭' and tagNames='[冲动消费]|[报销]|[早饭]'"), 0);
	}

	/** Rule: at most three tags; after the third the full list takes no more, nor does a typed tag (its note is kept). */
	@Test
	public void threeTagLimit() throws Exception {
		setup(MSSingle);
		// These three tags join the two defaults, giving five.
		for (String n : new String[] {"早饭", "午饭", "晚饭"}) {
			BillTag t = new BillTag(app());
			t.setName(n);
			t.setUseCount(0);
			t.insert();
		}
		Activity bill = start(AccountBillOutActivity.class, null);
		bill.findViewById(R.id.imageNote).performClick();
		Activity tags = startNext(bill);
		idle(10);
		GTagCloudLinkView all = (GTagCloudLinkView) tags.findViewById(R.id.gcvAllShow);
		GTagCloudLinkView sel = (GTagCloudLinkView) tags.findViewById(R.id.gcvSel);
		// The first three clicks move tags into the selection. The fourth is refused, leaving
		// three selected and two in the full cloud.
		for (int i = 0; i < 4; i++)
			all.getChildAt(0).findViewById(R.id.tag_txt).performClick();
		assertEquals("最多只能选择3个标签", toast());
		assertEquals(3, sel.getTags().size());
		assertEquals(2, all.getTags().size());
		// Removing one selected tag and picking another keeps the count at three.
		sel.getChildAt(0).findViewById(R.id.tag_txt).performClick();
		all.getChildAt(0).findViewById(R.id.tag_txt).performClick();
		assertEquals(3, sel.getTags().size());
		// Clears the earlier toast, so the next check can only pass on a new refusal from OK.
		ShadowToast.reset();
		((EditText) tags.findViewById(R.id.etTagInput)).setText("夜宵");
		((CheckBox) tags.findViewById(R.id.chkAccountTag)).setChecked(true);
		tags.findViewById(R.id.btnOK).performClick();
		assertEquals("最多只能选择3个标签", toast());
		assertEquals(3, sel.getTags().size());
		assertEquals(0, value("select count(*) from TBillTag where name='夜宵'"), 0);
		back(bill, tags);
		assertEquals("夜宵", text(bill, R.id.edtNodeInfo));
	}

	/** Job 6: a photo taken with the camera is viewed and deleted; a second one is kept with the bill; a cancelled one is not. */
	@Test
	public void photo() throws Exception {
		setup(MSSingle);
		// Registering an activity for the capture intent gives the app a camera to resolve to.
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, filter);
		// Replaces the media store with the provider below.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// The app writes its capture file into this folder, so the folder must exist.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
		// Preselecting subject 3 lets '=' save without going through a picker.
		Activity bill = start(AccountBillOutActivity.class, new Intent().putExtra(AccountBillActivity.INTENT_BILLOutSubjectId, 3));
		Uri first = snap(bill);
		// Once a photo exists, the camera image opens the photo viewer instead of the camera.
		bill.findViewById(R.id.imageCamera).performClick();
		Activity show = startNext(bill);
		assertTrue(show instanceof PhotoShowActivity);
		// The viewer receives the same URI that the camera was given.
		assertEquals(first.toString(), show.getIntent().getStringExtra("photoUrI"));
		show.findViewById(R.id.btnPhotoDelete).performClick();
		back(bill, show);
		// Deleting in the viewer and returning clears the photo, and the next tap opens the camera
		// again.
		assertEquals("照片已经删除", toast());
		Uri second = snap(bill);
		// Each capture gets a new file URI.
		assertFalse(second.equals(first));
		type(bill, "5=");
		assertEquals(1, value("select count(*) from TBillRecord where photoUrl=?", second.toString()), 0);

		// a cancelled camera leaves no photo: the next tap opens the camera again
		bill = start(AccountBillOutActivity.class, new Intent().putExtra(AccountBillActivity.INTENT_BILLOutSubjectId, 3));
		// After each cancel the bill still has no photo, so both taps launch the capture intent.
		for (int i = 0; i < 2; i++) {
			bill.findViewById(R.id.imageCamera).performClick();
			Intent capture = nextIntent(bill);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			shadowOf(bill).receiveResult(capture, Activity.RESULT_CANCELED, null);
		}
		type(bill, "6=");
		// The bill saved after the cancels has an empty photo URL.
		assertEquals(1, value("select count(*) from TBillRecord where price=6 and photoUrl=''"), 0);
	}

	/** Taps the camera image; the camera answers OK having written nothing (showing a real file needs java.io opened on this JDK). */
	private static Uri snap(Activity bill) {
		bill.findViewById(R.id.imageCamera).performClick();
		Intent capture = nextIntent(bill);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The app chooses the output file itself and passes it in EXTRA_OUTPUT.
		Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(uri.getPath());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile());
		// Deleting the file succeeds only if the app created it before launching the camera.
		assertTrue(file.delete());
		// A null data intent with OK is how the camera reports a photo written to EXTRA_OUTPUT.
		shadowOf(bill).receiveResult(capture, Activity.RESULT_OK, null);
		return uri;
	}

	/** The device's media store: a file handed to the camera is scanned as itself. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers any call with the file URI of the path passed as arg, so a scan resolves a
			// path to itself. The other members return empty defaults.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Job 7: the subject picker adds, renames and deletes a subject; system subjects are refused. */
	@Test
	public void subjectPickerUpkeep() throws Exception {
		setup(MSSingle);
		Activity bill = start(AccountBillOutActivity.class, null);
		bill.findViewById(R.id.tvSubjectValue).performClick();
		Activity sel = startNext(bill);
		idle(10);
		// The node tagged -2 opens the dialog for adding a subject.
		node(sel, -2).performClick();
		okDialog("宠物");
		// The new subject is a level-1, non-system child of subject 2, of type 2.
		int id = (int) value("select id from TSubject where name='宠物' and type=2 and level=1 and parId=2 and isSys=0");
		assertTrue(id > 0);
		idle(10);
		// A long click selects the node for the edit and delete buttons.
		node(sel, id).performLongClick();
		sel.findViewById(R.id.btnSelEdit).performClick();
		okDialog("宠物用品");
		assertEquals(1, value("select count(*) from TSubject where id=? and name='宠物用品'", String.valueOf(id)), 0);
		// Subject 3 is a system subject, so both delete and edit are refused with toasts.
		node(sel, 3).performLongClick();
		sel.findViewById(R.id.btnSelDel).performClick();
		assertEquals("系统默认项目不能删除", toast());
		node(sel, 3).performLongClick();
		sel.findViewById(R.id.btnSelEdit).performClick();
		assertEquals("系统默认项目不能更改", toast());
		sel.findViewById(R.id.btnSelOK).performClick();
		node(sel, id).performLongClick();
		sel.findViewById(R.id.btnSelDel).performClick();
		// Deleting only sets the deleted flag; the row stays, and subject 3 is untouched.
		assertEquals(1, value("select deleted from TSubject where id=?", String.valueOf(id)), 0);
		assertEquals(0, value("select deleted from TSubject where id=3"), 0);
	}

	/** Job 7: the account picker adds an account of a type and renames it; the transfer target picker acts on accounts. */
	@Test
	public void accountPickerUpkeep() throws Exception {
		setup(MSLovers);
		Activity tran = start(AccountBillTranActivity.class, null);
		tran.findViewById(R.id.tvSubjectValue).performClick();
		Activity sel = startNext(tran);
		idle(10);
		// Node 0 opens the dialog for adding an account, which has a type spinner.
		node(sel, 0).performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) dlg.findViewById(R.id.dialogSelSpinner)).setSelection(1);
		okDialog("工资卡");
		int id = (int) value("select id from TAccount where name='工资卡' and type=2 and bmp='account_bank' and userId=10 and currTotal=0");
		// Ids 1 and 2 are already taken by the lovers setup's accounts.
		assertTrue(id > 2);
		idle(10);
		node(sel, id).performLongClick();
		sel.findViewById(R.id.btnSelEdit).performClick();
		okDialog("银行卡");
		assertEquals(1, value("select count(*) from TAccount where id=? and name='银行卡'", String.valueOf(id)), 0);
		// Account 1 is a system account and cannot be deleted.
		node(sel, 1).performLongClick();
		sel.findViewById(R.id.btnSelDel).performClick();
		assertEquals("系统默认项目不能删除", toast());
		node(sel, id).performClick();
		back(tran, sel);
		// The chosen account is shown with a prefix before its name.
		assertEquals("我的银行卡", text(tran, R.id.tvSubjectValue));
	}

	/** Job 8: the assets card opens the balances; a tapped account takes a balance typed on the keyboard; the menu adds an account. */
	@Test
	public void accountBalances() throws Exception {
		// Both flags are set before Home starts, so the assets card is shown.
		app().getAppConfig().setPurposeForAssets(true);
		app().getAppConfig().setPurposeForStructure(false);
		Activity home = home(MSLovers);
		home.findViewById(R.id.tvHomeAssetSet).performClick();
		Activity set = startNext(home);
		assertTrue(set instanceof AssetsAccountSet);
		ListView lv = (ListView) set.findViewById(R.id.lvAssetsSetting);
		idle(10);
		assertEquals(2, lv.getAdapter().getCount());
		AssetsAccountSet.AssetAccountItem row = (AssetsAccountSet.AssetAccountItem) lv.getAdapter().getItem(0);
		assertEquals("account_cash", row.getIcon());
		// Row 1 is account 2; tapping it shows the keyboard.
		shadowOf(lv).performItemClick(1);
		assertEquals(View.VISIBLE, set.findViewById(R.id.llAssetsKeyboard).getVisibility());
		type(set, "100=");
		// The typed value replaces the balance, and the screen stays open with the keyboard
		// hidden.
		assertEquals(100, total(2), 0.001);
		assertFalse(set.isFinishing());
		assertEquals(View.GONE, set.findViewById(R.id.llAssetsKeyboard).getVisibility());
		shadowOf(lv).performItemClick(1);
		type(set, "80=");
		// A second entry sets 80, not 180, so balances are set rather than added.
		assertEquals(80, total(2), 0.001);

		// The same floating menu helper works on this screen.
		menu(set, "增加账户");
		AppCompatDialog dlg = (AppCompatDialog) ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.dialoginputnameedit)).setText("支付宝");
		((Spinner) dlg.findViewById(R.id.dialogSelSpinner)).setSelection(3);
		((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(1, value("select count(*) from TAccount where name='支付宝' and type=4 and bmp='account_online'"), 0);
		// The list shows the new account without being reopened.
		assertEquals(3, lv.getAdapter().getCount());

		Activity list = start(AssetsAccountSet.class, new Intent().putExtra(AssetsAccountSet.Intent_EditMode, true));
		shadowOf((ListView) list.findViewById(R.id.lvAssetsSetting)).performItemClick(1);
		Intent open = nextIntent(list);
		assertEquals(RunningAccountList.class.getName(), open.getComponent().getClassName());
		// In edit mode, tapping row 1 opens the running list for account 2 instead of the
		// keyboard.
		assertEquals(2, open.getIntExtra("ViewValue", 0));
	}

	/** Job 9: with lightning entry on, a tap on 交通 on Home's lightning card opens the expense screen with it chosen. */
	@Test
	public void lightningEntry() throws Exception {
		app().getAppConfig().setEnableLightning(true);
		Activity home = home(MSSingle);
		// The lightning card's nodes are tagged with subject ids; 4 is the one shown next.
		node(home, 4).performClick();
		Activity bill = startNext(home);
		assertTrue(bill instanceof AccountBillOutActivity);
		assertEquals("交通", text(bill, R.id.tvSubjectValue));
		type(bill, "3=");
		assertEquals(1, value("select count(*) from TBillRecord where subjectId=4 and price=3"), 0);
	}

	// ---- rules ----

	/** Keyboard: + and − chain, delete and clear; '=' first computes, then saves; an empty amount closes the screen and saves nothing. */
	@Test
	public void keyboardArithmeticAndSave() throws Exception {
		setup(MSSingle);
		Activity bill = start(AccountBillOutActivity.class, new Intent().putExtra(AccountBillActivity.INTENT_BILLOutSubjectId, 3));
		KeyboardUtilView kv = (KeyboardUtilView) bill.findViewById(R.id.keyboard_view);
		type(bill, "10+5.55");
		// Once an operator is typed, the save key's label becomes '='.
		assertEquals("=", label(kv));
		// 'D' removes the last 5, giving 10+5.5-2.5. The first '=' computes 13.00 and relabels the
		// key to save, without storing anything.
		type(bill, "D-2.5=");
		assertEquals("10+5.5-2.5", text(bill, R.id.tvCalcStr));
		assertEquals("保存", label(kv));
		assertEquals("￥ 13.00", text(bill, R.id.editTextMoney));
		assertEquals(0, bills(), 0);
		type(bill, "C");
		// Clear returns the amount to zero.
		assertEquals("￥ 0.00", text(bill, R.id.editTextMoney));
		type(bill, "=");
		// '=' on a zero amount closes the screen without saving.
		assertTrue(bill.isFinishing());
		assertEquals(0, bills(), 0);
	}

	/** Keyboard: a fraction on a comma-decimal device saves; after a save or ShowClear the next entry starts afresh. */
	@Test
	public void keyboardFreshStarts() throws Exception {
		setup(MSSingle);
		Intent withSubject = new Intent().putExtra(AccountBillActivity.INTENT_BILLOutSubjectId, 3);
		// The German locale uses a comma decimal, yet 1.5+1 still computes 2.5. The first '='
		// computes it and the second saves it.
		Locale.setDefault(Locale.GERMANY);
		Activity bill = start(AccountBillOutActivity.class, withSubject);
		type(bill, "1.5+1==");
		assertEquals(1, value("select count(*) from TBillRecord where price=2.5"), 0);

		bill = start(AccountBillOutActivity.class, withSubject);
		KeyboardUtilView kv = (KeyboardUtilView) bill.findViewById(R.id.keyboard_view);
		// A second KeyboardUtil is bound to the same money field and formula view; its ShowClear
		// resets the amount.
		KeyboardUtil ku = new KeyboardUtil(bill, bill, (GMoneyTextView) bill.findViewById(R.id.editTextMoney), kv, (TextView) bill.findViewById(R.id.tvCalcStr));
		type(bill, "7");
		ku.ShowClear();
		assertEquals("￥ 0.00", text(bill, R.id.editTextMoney));
		// The amount typed after the clear is what gets saved, so the screen finishes.
		type(bill, "5=");
		assertTrue(bill.isFinishing());

		Activity set = start(AssetsAccountSet.class, null);
		idle(10);
		shadowOf((ListView) set.findViewById(R.id.lvAssetsSetting)).performItemClick(0);
		double[] got = {0};
		((KeyboardUtilView) set.findViewById(R.id.keyboard_view)).SetListener(v -> { got[0] = v; return true; });
		// 1+2 computes 3 and the second '=' hands it over. Entry then starts afresh, so +5 gives 5
		// rather than 8.
		type(set, "1+2==+5=");
		assertEquals(5, got[0], 0);

		// A keyboard view built alone with the platform keyboard style, outside any screen.
		kv = new KeyboardUtilView(set, null, set.getResources().getIdentifier("keyboardViewStyle", "attr", "android"));
		kv.setVisibility(View.GONE);
		kv.showKeyboard();
		// Shows a hidden keyboard view.
		assertEquals(View.VISIBLE, kv.getVisibility());
	}

	/** Amounts and flags show right: cents rounding up carry into yuan, a fresh field takes typing, a recaptioned flag is spaced anew. */
	@Test
	public void moneyAndFlagDisplay() throws Exception {
		setup(MSSingle);
		BillRecord b = bill(2, 12.999, 1, 0, 10);
		Activity bill = start(AccountBillOutActivity.class, new Intent().putExtra(AccountBillActivity.INTNENT_BILLID, b.getId()));
		// 12.999 rounds up to 13.00, with the cents carrying into the yuan.
		assertEquals("￥ 13.00", text(bill, R.id.editTextMoney));
		GMoneyTextView m = new GMoneyTextView(bill);
		// Deleting on an empty field leaves it usable, so typing 5 then gives 5.
		m.deleteOne();
		m.editInsert("5");
		assertEquals(5, m.getValue(), 0);

		VerticalTextView f = flag(bill, "收入 ");
		// The caption changes from its spaced form to the bare word.
		f.setText("收入");
		List<Float> ys = ys(f);
		// Growing the flag by one pixel and shrinking it back must leave the same baselines as
		// before.
		f.layout(f.getLeft(), f.getTop(), f.getRight(), f.getBottom() + 1);
		f.layout(f.getLeft(), f.getTop(), f.getRight(), f.getBottom() - 1);
		assertEquals(ys(f), ys);
	}

	/** The baselines at which a view draws its characters. */
	private static List<Float> ys(View v) {
		List<Float> ys = new ArrayList<>();
		// Only the char-array drawText overload is recorded; each call adds its y.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(char[] t, int i, int n, float x, float y, Paint p) {
				ys.add(y);
			}
		});
		return ys;
	}

	/** Tag clouds on a dense screen: a layout's tag text size is taken once, and no tag runs past the edge. */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void tagCloudOnDenseScreen() throws Exception {
		setup(MSSingle);
		// Twenty tags added to the two defaults give the 22 children checked below.
		for (int i = 10; i < 30; i++) {
			BillTag t = new BillTag(app());
			t.setName("Snack" + i);
			t.setUseCount(0);
			t.insert();
		}
		Activity tags = start(AccountBillTagActivity.class, null);
		idle(10);
		GTagCloudLinkView all = (GTagCloudLinkView) tags.findViewById(R.id.gcvAllShow);
		assertEquals(22, all.getChildCount());
		// Every tag wraps inside the right padding rather than running past it.
		for (int i = 0; i < all.getChildCount(); i++)
			assertTrue(all.getChildAt(i).getRight() <= all.getWidth() - all.getPaddingRight());
		// A cloud with its own 20sp tag text size.
		GTagCloudLinkView big = new GTagCloudLinkView(tags, Robolectric.buildAttributeSet().addAttribute(R.attr.tagTextSize, "20sp").build());
		((ViewGroup) tags.findViewById(R.id.gcvSel).getParent()).addView(big);
		idle(10);
		big.add(new GTag(1, "早饭"));
		big.drawTags();
		// On xxhdpi, 20sp is 60 px; the size is not scaled a second time when tags are drawn.
		assertEquals(60, ((TextView) big.findViewById(R.id.tag_txt)).getTextSize(), 0.5);
	}

	private static String label(KeyboardUtilView kv) {
		// Code -3 is the key that type() sends for '=', which also serves as the save key.
		for (Keyboard.Key k : kv.getKeyboard().getKeys())
			if (k.codes[0] == -3)
				return k.label.toString();
		return null;
	}

	/** BillRecord: insert, update and transfer move the accounts; use counts rise per bill. */
	@Test
	public void accountMovements() throws Exception {
		setup(MSLovers);
		BillRecord in = bill(1, 100, 1, 0, 10);
		bill(2, 30, 1, 0, 10);
		// +100 and -30 on account 1 give 70.
		assertEquals(70, total(1), 0.001);
		// Two bills on account 1 give it a use count of 2.
		assertEquals(2, value("select useCount from TUseCountRecord where linkType='TAccount' and linkId=1"), 0);
		in.setPrice(150.0);
		in.update();
		// Raising the income to 150 moves the +50 difference, giving 120.
		assertEquals(120, total(1), 0.001);
		in.setAccountid(2);
		in.update();
		// Moving the income to account 2 takes all 150 from account 1 (-30) and adds it to account
		// 2 (150).
		assertEquals(-30, total(1), 0.001);
		assertEquals(150, total(2), 0.001);
		BillRecord tr = bill(3, 50, 2, 1, 10);
		// A transfer of 50 from account 2 to 1 gives -30+50=20 and 150-50=100.
		assertEquals(20, total(1), 0.001);
		assertEquals(100, total(2), 0.001);
		tr.setPrice(60.0);
		tr.update();
		// Raising the transfer to 60 moves 10 more each way: 30 and 90.
		assertEquals(30, total(1), 0.001);
		assertEquals(90, total(2), 0.001);
		Account card = new Account(app());
		card.setName("银行卡");
		card.setType("2");
		card.setBmp("account_bank");
		card.setUserId(10);
		card.setCurrTotal(0.0);
		card.insert(0);
		// Changing the target takes 60 back from account 1 (-30) and gives it to the card. Account
		// 2 stays at 90.
		tr.setDescAccountid(card.getId());
		tr.update();
		assertEquals(-30, total(1), 0.001);
		assertEquals(90, total(2), 0.001);
		assertEquals(60, total(card.getId()), 0.001);
		tr.setAccountid(1);
		tr.setPrice(10.0);
		// With account 1 as source and price 10, account 2 gets its 60 back (150). Account 1 pays
		// 10 (-40), and the card keeps 10 of its 60.
		tr.update();
		assertEquals(-40, total(1), 0.001);
		assertEquals(150, total(2), 0.001);
		assertEquals(10, total(card.getId()), 0.001);
	}

	/** The picker's colour mode, on once a node passes 100 uses, copes with nodes never used. */
	@Test
	public void colourModeWithUnusedNodes() throws Exception {
		setup(MSSingle);
		// A use count of 150 on subject 3 is above 100, which turns on the picker's colour mode.
		// No other subject has a record.
		UseCountRecord r = new UseCountRecord(app());
		r.setLinkId(3);
		r.setLinkType("TSubject");
		r.setUseCount(150);
		r.setLevel(1);
		r.setIsSys(false);
		r.setDeleted(false);
		r.insert();
		Activity bill = start(AccountBillOutActivity.class, null);
		// Picking a subject with no use record still works.
		pick(bill, R.id.tvSubjectValue, 4);
		assertEquals("交通", text(bill, R.id.tvSubjectValue));
	}
}
