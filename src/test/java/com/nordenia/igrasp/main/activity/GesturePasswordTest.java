/*
 * Gesture password behaviour is driven through synthetic touches on the pattern view. The setup
 * flow sets a pattern, a later launch checks it, and Settings' checkbox turns it on or off. draw()
 * turns cell indices into points on a three-by-three grid scaled from the view's shorter side.
 * Tests then read the next started screen's short class name, the latest toast, and the pattern
 * stored in shared preferences.
 */
package com.nordenia.igrasp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;

import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.GApplicationConfig.MaritalStatus;
import com.nordenia.igrasp.common.GApplicationConfig.Sex;
import com.nordenia.igrasp.common.GApplicationConfig.UserUsedStep;
import com.nordenia.igrasp.common.GSharePreferenceService;
import com.nordenia.igrasp.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Gesture password: set during setup, checked at start, turned on and off from Settings (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Draws through the given cells (0..8, row by row) of the screen's pattern view, as a finger would. */
	private static void draw(Activity a, int... cells) {
		View v = a.findViewById(R.id.gpvCheck);
		int side = Math.min(v.getWidth(), v.getHeight());
		assertTrue("pattern view not laid out", side > 0);
		// Cell centres sit at 56/300 of the side plus steps of 90/300, centred in the view by dx
		// and dy. With a side of 300, cell 5 (row 1, column 2) is touched at (236, 146).
		float step = side * 90f / 300, first = side * 56f / 300;
		float dx = (v.getWidth() - side) / 2f, dy = (v.getHeight() - side) / 2f;
		for (int i = 0; i < cells.length; i++)
			touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					dx + first + step * (cells[i] % 3), dy + first + step * (cells[i] / 3));
		// The UP ends the gesture, and the idle lets the screen's delayed work run.
		touch(v, MotionEvent.ACTION_UP, 0, 0);
		AppTestUtil.idle(1000);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String nextScreen(Activity from) {
		Intent next = AppTestUtil.nextIntent(from);
		// Returns null when no screen was started, otherwise the class name without its package.
		return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** Setup choosing a password: draw twice (mismatch → error and retry), then Home; next start asks for it. */
	@Test
	public void setDuringSetupThenCheckedAtNextStart() throws Exception {
		Activity launcher = AppTestUtil.start(LauncherActivity.class, null);
		AppTestUtil.idle(1000);
		click(launcher, R.id.btnLauncherStart);
		Activity setup = AppTestUtil.startNext(launcher);
		click(setup, R.id.rbtnWoman);
		StartSetupTest.pageOk(setup, R.id.edtAppsetupName);
		click(setup, R.id.rbLovers);
		StartSetupTest.pageOk(setup, R.id.cbAssets);
		click(setup, R.id.rbtnsetupPasswordYes);
		Activity pwd = AppTestUtil.startNext(setup);
		assertTrue(pwd instanceof PasswordSetActivity);
		// No user rows exist until the pattern is done.
		assertEquals(0, AppTestUtil.value("select count(*) from TUser"), 0);

		// Two cells are too few, and the toast asks for at least three.
		draw(pwd, 0, 1);
		assertEquals("请至少连接3个点", ShadowToast.getTextOfLatestToast());
		// The first valid pattern is accepted, and the screen asks to draw it again.
		draw(pwd, 0, 1, 2, 5);
		assertEquals("请再绘制一次", ShadowToast.getTextOfLatestToast());
		// A mismatched second drawing shows an error and the clear button, and does not move on.
		draw(pwd, 0, 3, 6);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("两次输入的密码不一致"));
		assertEquals(View.VISIBLE, pwd.findViewById(R.id.btnPasswordClear).getVisibility());
		assertNull(nextScreen(pwd));
		click(pwd, R.id.btnPasswordClear);
		draw(pwd, 0, 4, 8);
		draw(pwd, 0, 4, 8);
		assertEquals("HomeActivity", nextScreen(pwd));
		// The pattern is stored as the cell indices in order: 0, 4, 8 gives "048".
		assertEquals("048", new GSharePreferenceService(AppTestUtil.app()).loadAppconfig().getPassword());
		assertEquals(UserUsedStep.UUSSETUPDONE, new GSharePreferenceService(AppTestUtil.app()).loadAppconfig().getUsedStep());
		// The lovers status creates users 10 and 20.
		assertEquals(2, AppTestUtil.value("select count(*) from TUser where id in (10,20)"), 0);

		Activity again = AppTestUtil.start(LauncherActivity.class, null);
		AppTestUtil.idle(1000);
		Activity check = AppTestUtil.startNext(again);
		assertTrue(check instanceof PasswordSetActivity);
		// The first wrong try leaves the forget button hidden; the second shows it.
		draw(check, 0, 4, 7);
		assertNull(nextScreen(check));
		assertEquals(View.GONE, check.findViewById(R.id.btnPasswordForget).getVisibility());
		draw(check, 2, 4, 6);
		assertNull(nextScreen(check));
		assertEquals(View.VISIBLE, check.findViewById(R.id.btnPasswordForget).getVisibility());
		click(check, R.id.btnPasswordForget);
		assertEquals("GetPassActivity", nextScreen(check));
		// The right pattern still opens Home after the forget screen was launched.
		draw(check, 0, 4, 8);
		assertEquals("HomeActivity", nextScreen(check));
	}

	/** Settings' password switch: drawing twice turns it on; the old pattern turns it off, a wrong one is refused. */
	@Test
	public void settingsTurnsPasswordOnAndOff() throws Exception {
		AppTestUtil.setupDone(Sex.SMAN, MaritalStatus.MSSingle, "帅哥");
		// The first pass turns the password on with cells 6, 7, 8 ("678"); the second turns it
		// off, leaving "".
		for (String pattern : new String[] { "678", "" }) {
			SettingActivity settings = AppTestUtil.start(SettingActivity.class, null);
			PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
			CheckBoxPreference cbp = (CheckBoxPreference) fragment.findPreference("cbpPassword");
			assertEquals(pattern.isEmpty(), cbp.isChecked());
			// Calls the preference's click listener directly, as a tap would.
			cbp.getOnPreferenceClickListener().onPreferenceClick(cbp);
			ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
			assertEquals("PasswordSetActivity", nextScreen(settings));
			// Opens the password screen with the intent Settings asked for, so it knows whether to
			// set or clear.
			Activity pwd = AppTestUtil.start(PasswordSetActivity.class, asked.intent);
			if (pattern.isEmpty()) {
				// Turning off with a wrong pattern is refused, and the toast gives the remaining
				// tries.
				draw(pwd, 0, 1, 2);
				draw(pwd, 0, 1, 2);
				assertFalse(pwd.isFinishing());
				assertEquals("您还剩最后3次机会", ShadowToast.getTextOfLatestToast());
			}
			// Turning on needs the pattern twice; turning off needs the old pattern once.
			draw(pwd, 6, 7, 8);
			if (!pattern.isEmpty())
				draw(pwd, 6, 7, 8);
			assertTrue(pwd.isFinishing());
			assertNull(nextScreen(pwd));
			assertEquals(pattern, new GSharePreferenceService(AppTestUtil.app()).loadAppconfig().getPassword());
			// Feeding the result back to Settings updates the checkbox to match.
			shadowOf(settings).receiveResult(asked.intent, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
			assertEquals(!pattern.isEmpty(), cbp.isChecked());
		}
	}
}
