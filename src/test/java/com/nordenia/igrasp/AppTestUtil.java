package com.nordenia.igrasp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.IGraspApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Shared steps of the tests: the app as the manifest starts it, its screens and its database. */
public final class AppTestUtil {

	private AppTestUtil() {
	}

	public static IGraspApplication app() {
		// The application class is the one the manifest names, which Robolectric creates anew for
		// each test.
		return (IGraspApplication) RuntimeEnvironment.getApplication();
	}

	/** Stores the answers of the setup pages in the config and finishes setup as its last page does. */
	public static IGraspApplication setupDone(GApplicationConfig.Sex sex, GApplicationConfig.MaritalStatus status, String name) {
		IGraspApplication app = app();
		GApplicationConfig config = app.getAppConfig();
		config.setSex(sex);
		config.setMaritalStatus(status);
		config.setUserName(name);
		config.setOtherName("老婆");
		config.setBabyName("宝宝");
		app.saveAppSetup();
		return app;
	}

	/** Starts a screen with the given intent (or none) and runs it to resumed. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		Intent i = intent == null ? new Intent() : intent;
		// setClass overwrites any component already in the intent, so the screen started is always
		// cls.
		i.setClass(app(), cls);
		// setup() runs create, start, resume and visible, so the returned screen is laid out and
		// resumed.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The intent the screen started last, or null. */
	public static Intent nextIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the screen that the given screen asked for last, as the system would. */
	public static Activity startNext(Activity from) throws Exception {
		Intent next = nextIntent(from);
		if (next == null)
			throw new AssertionError("no screen was started by " + from.getClass().getSimpleName());
		// Needs an explicit intent; getComponent() is null for an intent that names only an
		// action.
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	public static void idle(long ms) {
		// Runs the main-looper tasks that fall due within ms of fake time, such as delayed posts.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The first column of the first row of a query on the app's database, as a double (0 when no row). */
	public static double value(String sql, String... args) {
		Cursor c = app().getSqlDAO().getDb().rawQuery(sql, args);
		try {
			// getDouble also reads integer columns. No row gives 0, so an empty result and a zero
			// total look the same.
			return c.moveToFirst() ? c.getDouble(0) : 0;
		} finally {
			c.close();
		}
	}
}
