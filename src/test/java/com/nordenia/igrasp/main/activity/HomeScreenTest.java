/*
 * Checks the parts of Home around its cards: the pager and tab title, the drawer's function
 * centre, the back key, the floating menus and the pull-down. The helpers find a fragment's view,
 * scroll a list row into view, look up a floating menu item by its text, drag a finger vertically
 * and check which screen a click opens. saved reloads the config from shared preferences on each
 * call, so the checks see what was stored rather than the in-memory config.
 */
package com.nordenia.igrasp.main.activity;

import static com.nordenia.igrasp.common.GConst.GGraspViewType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordenia.igrasp.AppTestUtil;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GConst.GGraspViewType;
import com.nordenia.igrasp.common.GReportFactory;
import com.nordenia.igrasp.common.GSharePreferenceService;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.control.GFloatingMenu;
import com.nordenia.igrasp.main.R;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Home as the start reaches it: the pager and tab strip, the drawer's function centre and the floating menus. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private static IGraspApplication setup() {
		return AppTestUtil.setupDone(GApplicationConfig.Sex.SMAN, GApplicationConfig.MaritalStatus.MSLovers, "张三");
	}

	private static View page(HomeActivity home, Class<? extends Fragment> cls) {
		// Returns the view of the first fragment of the given class and fails the test if Home has
		// none.
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f.getView();
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	/** The row of a list at a position, scrolled into view as a user would. */
	private static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		AppTestUtil.idle(100);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static GFloatingMenu.GFloatingMenuItem menuItem(View page, String text) {
		// Child 0 of the GFloatingMenu holds the items; each item is matched by its info text, and
		// an unknown text fails the test.
		ViewGroup items = (ViewGroup) ((GFloatingMenu) page.findViewById(R.id.flmenu)).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			GFloatingMenu.GFloatingMenuItem item = (GFloatingMenu.GFloatingMenuItem) items.getChildAt(i);
			if (item.getItemInfo().text.equals(text))
				return item;
		}
		throw new AssertionError("no menu item " + text);
	}

	/** A finger drawn down (or up) the view from y0 to y1. */
	private static void drag(View view, float y0, float y1) {
		// Ten move events spread the drag in equal steps before the up event at 200 ms; for
		// example 400 to 250 moves 15 px per step. The three-second idle lets the view settle
		// afterwards.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y1, 0));
		AppTestUtil.idle(3000);
	}

	private static void assertOpens(Activity home, View view, Class<?> screen) {
		view.performClick();
		assertEquals(screen.getName(), AppTestUtil.nextIntent(home).getComponent().getClassName());
	}

	private static GApplicationConfig saved() {
		return new GSharePreferenceService(AppTestUtil.app()).loadAppconfig();
	}

	@Test
	@Config(qualifiers = "w360dp-h720dp")
	public void homeFromStartShowsTopReportTitleAndLeavesOnSecondBack() throws Exception {
		setup();
		LauncherActivity launcher = AppTestUtil.start(LauncherActivity.class, null);
		AppTestUtil.idle(1100);
		HomeActivity home = (HomeActivity) AppTestUtil.startNext(launcher);
		assertEquals(1, home.getViewPager().getAdapter().getCount());
		TextView homeTab = (TextView) ((ViewGroup) home.getTabActionBar().getChildAt(0)).getChildAt(0);
		assertEquals("消费报表", homeTab.getText().toString());
		// Dragging the finger up 150 px scrolls the list, and the tab then shows a different title
		// from the one it had at the top.
		drag(page(home, HomeFragment.class).findViewById(R.id.rvMain), 400, 250);
		assertEquals("钱去哪了", homeTab.getText().toString());

		int[] bar = new int[2], menu = new int[2];
		View actionBar = home.findViewById(R.id.action_bar);
		actionBar.getLocationOnScreen(bar);
		home.findViewById(R.id.ivHomeMenu).getLocationOnScreen(menu);
		// The menu icon must lie at or below the bottom edge of the action bar.
		assertTrue(menu[1] >= bar[1] + actionBar.getHeight());
		home.findViewById(R.id.ivHomeMenu).performClick();
		AppTestUtil.idle(1000);
		assertEquals(MenuDrawer.STATE_OPEN, home.mMenuDrawer.getDrawerState());
		// The first back closes the open drawer, the second shows the toast and keeps Home, and
		// the third finishes it.
		home.onBackPressed();
		AppTestUtil.idle(1000);
		assertEquals(MenuDrawer.STATE_CLOSED, home.mMenuDrawer.getDrawerState());
		home.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void functionCentreSavesEachToggleAndRebuildsHome() {
		setup();
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		RecyclerView menu = (RecyclerView) home.findViewById(R.id.menuFunction);
		HomeFragmentAdapter cards = (HomeFragmentAdapter) ((RecyclerView) page(home, HomeFragment.class).findViewById(R.id.rvMain)).getAdapter();

		// The first child of the first row's grid is the toggle for the day card; turning it off
		// removes the card, saves the flag and shows a toast.
		CompoundButton day = (CompoundButton) ((GridLayout) row(menu, 0).findViewById(R.id.grdHomeMenu)).getChildAt(0);
		assertEquals("今日消费", day.getText().toString());
		day.performClick();
		assertEquals(-1, cards.getPosition(SVTDAY));
		assertFalse(saved().isFunctionSVTDAY());
		assertEquals("今日消费已经关闭", ShadowToast.getTextOfLatestToast());

		// Row 1's switch turns on the assets group, and all three of its cards appear with their
		// flags saved.
		row(menu, 1).findViewById(R.id.switchMenuItemEnable).performClick();
		AppTestUtil.idle(100);
		for (GGraspViewType type : new GGraspViewType[]{AssetsViewType, AVTDISTRIBUTE, AVTRESTTREND}) {
			assertTrue(type.name(), cards.getPosition(type) >= 0);
			assertTrue(type.name(), GReportFactory.getViewTypeEnable(type, saved()));
		}

		// The plan group adds the plan tab and takes it away; rows reused while the list scrolls change nothing.
		row(menu, 3).findViewById(R.id.switchMenuItemEnable).performClick();
		AppTestUtil.idle(100);
		assertEquals(2, home.getViewPager().getAdapter().getCount());
		assertTrue(saved().isPurposeForPlan());
		// Scrolling back to row 0 makes the list reuse its rows; the switch in row 3 must still
		// act on the plan group afterwards.
		row(menu, 0);
		row(menu, 3).findViewById(R.id.switchMenuItemEnable).performClick();
		AppTestUtil.idle(100);
		assertEquals(1, home.getViewPager().getAdapter().getCount());
		assertFalse(saved().isPurposeForPlan());
		assertTrue(saved().isPurposeForStructure() && saved().isPurposeForAssets() && !saved().isPurposeForBudgets());

		// With every group off, Home shows the card that points to the drawer.
		row(menu, 0).findViewById(R.id.switchMenuItemEnable).performClick();
		row(menu, 1).findViewById(R.id.switchMenuItemEnable).performClick();
		assertEquals(1, cards.getItemCount());
		assertEquals(0, cards.getPosition(VTCLOSEAll));
		assertFalse(saved().isFunctionSVTTREND() || saved().isFunctionAVTRESTTREND());
	}

	/** Home rotated with its plan tab: a toggle still rebuilds its cards; returns from a bill and the view's end leave no arrow bobbing. */
	@Test
	public void recreatedHomeRefreshesAndArrowDoesNotPileUp() {
		IGraspApplication app = setup();
		GReportFactory.setViewTypeEnable(PlanViewTypeGoing, app.getAppConfig(), true, app);
		// The activity is set up and then recreated; c.get() returns the new instance, whose
		// function centre must still rebuild the cards.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		c.recreate();
		HomeActivity home = c.get();
		RecyclerView menu = (RecyclerView) home.findViewById(R.id.menuFunction);
		((GridLayout) row(menu, 0).findViewById(R.id.grdHomeMenu)).getChildAt(0).performClick();
		View main = page(home, HomeFragment.class);
		assertEquals(-1, ((HomeFragmentAdapter) ((RecyclerView) main.findViewById(R.id.rvMain)).getAdapter()).getPosition(SVTDAY));

		menuItem(main, "记录支出").performClick();
		android.content.Intent bill = AppTestUtil.nextIntent(home);
		// The long idle lets pending animations finish, so the count read next is a steady
		// baseline.
		AppTestUtil.idle(5000);
		int running = AnimationHandler.getAnimationCount();
		// Three results in a row must start exactly one more running animation, not one per
		// result.
		for (int i = 0; i < 3; i++)
			shadowOf(home).receiveResult(bill, Activity.RESULT_OK, null);
		assertEquals(running + 1, AnimationHandler.getAnimationCount());
		// Destroying the activity must end that animation and bring the count back to the
		// baseline.
		c.pause().stop().destroy();
		assertEquals(running, AnimationHandler.getAnimationCount());
	}

	@Test
	public void floatingMenusAndPullDownOpenTheirScreens() {
		IGraspApplication app = setup();
		GReportFactory.setViewTypeEnable(PlanViewTypeGoing, app.getAppConfig(), true, app);
		// Every child of the plan group is enabled, so the plan tab has all of its cards.
		for (GGraspViewType type : GReportFactory.getChildrenViewType(PlanViewTypeGoing))
			GReportFactory.setViewTypeEnable(type, app.getAppConfig(), true, app);
		HomeActivity home = AppTestUtil.start(HomeActivity.class, null);
		View main = page(home, HomeFragment.class);
		// The icons are compared pixel by pixel with sameAs against the drawables loaded from
		// resources.
		Bitmap expense = ((BitmapDrawable) home.getResources().getDrawable(R.drawable.expense)).getBitmap();
		Bitmap income = ((BitmapDrawable) home.getResources().getDrawable(R.drawable.income)).getBitmap();
		assertTrue(menuItem(main, "记录支出").getItemInfo().bitmap.sameAs(expense));
		assertTrue(menuItem(main, "记录收入").getItemInfo().bitmap.sameAs(income));
		assertOpens(home, menuItem(main, "记录支出"), AccountBillOutActivity.class);
		assertOpens(home, menuItem(main, "记录收入"), AccountBillInActivity.class);
		assertOpens(home, menuItem(main, "收支详情"), StructureDetail.class);
		// Dragging the pull-down area from 20 to 700 opens the expense screen.
		drag(main.findViewById(R.id.swipeAdd), 20, 700);
		assertEquals(AccountBillOutActivity.class.getName(), AppTestUtil.nextIntent(home).getComponent().getClassName());

		// Page 1 is the plan tab, which exists because the plan group was enabled above.
		home.getViewPager().setCurrentItem(1);
		AppTestUtil.idle(100);
		View plan = page(home, HomePlanFragment.class);
		// The plan tab lists the going, cyclic, future and past event cards.
		assertEquals(4, ((RecyclerView) plan.findViewById(R.id.rvMain)).getAdapter().getItemCount());
		assertTrue(menuItem(plan, "记录支出").getItemInfo().bitmap.sameAs(expense));
		assertOpens(home, menuItem(plan, "记录支出"), AccountBillOutActivity.class);
		assertOpens(home, menuItem(plan, "记录收入"), AccountBillInActivity.class);
		assertOpens(home, menuItem(plan, "创建计划"), CreatePlanAcitvity.class);
		assertOpens(home, menuItem(plan, "周期计划"), CreateCyclePlanAcitvity.class);
	}
}
