/*
 * Runs the app's launch path against a local IGraspServer that is started once for the whole
 * class, with its base URL handed over through the igrasp.server system property. The test starts
 * whichever activity the launch intent names. It checks that the database holds both built-in
 * subjects and that the start and login views are visible once the main looper has been idled.
 */
package com.nordenia.igrasp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.main.R;

import com.nordenia.igrasp.server.IGraspServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
	private static IGraspServer server;

	/** The start: the stand-in server on loopback, and the app pointed at it. */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server take any free port, which getBaseUrl then reports.
		server = IGraspServer.start(0);
		// Set before any test builds an activity, and cleared again in stopServer so the URL does
		// not carry over to later test classes in the same JVM.
		System.setProperty("igrasp.server", server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("igrasp.server");
	}

	/** Fresh install: the application builds the database with the subjects, the launcher shows start and login. */
	@Test
	public void freshInstallShowsStartAndLogin() throws Exception {
		IGraspApplication app = (IGraspApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is resolved from the launch intent rather than named, which is why
		// the test checks its type at the end.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// The query counts only the two named subjects, so 2 means both exist; delta 0 makes the
		// double comparison exact.
		assertEquals(2, AppTestUtil.value("select count(*) from TSubject where name in ('收入','支出')"), 0);
		View start = activity.findViewById(R.id.btnLauncherStart);
		// Runs one second of queued main-looper work so that visibility set by posted or delayed
		// tasks is in place before it is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, start.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvLauncherLogin).getVisibility());
		assertTrue(activity instanceof LauncherActivity);
	}
}
