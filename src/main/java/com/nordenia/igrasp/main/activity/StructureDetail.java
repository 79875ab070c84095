/*
 * Shows account details in a swipeable pager of day pages. When called with no selectedDay extra,
 * the adapter offers 31 pages, one for each day counted back from today, and the pager opens on
 * the last page. When called with a day, switching is turned off and a single page shows that day.
 * Each page is a StructureDetailFragment built from a day distance and a flag that says whether
 * switching is allowed.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.main.R;

/**
 * 帐目详情
 * 
 */
public class StructureDetail extends GParentFragmentActivity {

	public static String Intent_Day = "selectedDay";
	/** 页面翻页V4包 */
	private ViewPager mViewPager;
	/** 适配器 */
	private StatePagerAdapter mPagerAdapter;
	/** 距今天数 */
	private int distance;
	/**返回按钮控件*/
	private TextView tvAccountback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_account_detail);
		Intent intent = getIntent();
		if (intent != null) {
			// A value of -1 means no day was given and selects the 31-page mode.
			distance = intent.getIntExtra(Intent_Day, -1);
		}
		//获取控件
		mViewPager = (ViewPager) findViewById(R.id.vpDetail);
		tvAccountback = (TextView) findViewById(R.id.tvAccountback);

		// Instantiate a ViewPager and a PagerAdapter.
		mPagerAdapter = new StatePagerAdapter(getSupportFragmentManager());
		if (distance == -1) {
			mViewPager.setAdapter(mPagerAdapter);
			// The last index, 30, maps to distance 0 in getItem, so the pager opens on the most
			// recent day, with older days to the left.
			mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
		} else {
			// Both values are set before setAdapter, so the pager reads a count of 1 and the
			// chosen day when it first attaches.
			mPagerAdapter.setEnAbleSwitch(false);
			mPagerAdapter.setDistance(distance);
			mViewPager.setAdapter(mPagerAdapter);
		}
		
		//返回按钮监听
		tvAccountback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * A simple pager adapter that represents Fragment objects, in sequence.
	 */
	
	public static class StatePagerAdapter extends FragmentStatePagerAdapter {

		public StatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Read by both getCount and getItem, so it must be set before the adapter is attached to a
		 * pager.
		 */
		private boolean enAbleSwitch = true;
		/**
		 * The page count in switching mode. getItem turns position p into distance MAX_ITEM - (p +
		 * 1), so p = 0 gives 30 and p = 30 gives 0.
		 */
		private final static int MAX_ITEM = 31;
		// 不可切换时显示的距今天数
		private int distance = 0;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int position) {
			// 根据前端传进来的距离天数来进行初始化fragment，即开始从哪一天开始
			return this.isEnAbleSwitch() ? 
					StructureDetailFragment.init(
						StatePagerAdapter.MAX_ITEM - (position + 1),
						true
					) : 
					StructureDetailFragment.init(this.distance, false);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// Only one page when switching is off; getItem then ignores the position and uses the
			// stored distance.
			return this.isEnAbleSwitch() ? StatePagerAdapter.MAX_ITEM : 1;
		}

		public boolean isEnAbleSwitch() {
			return enAbleSwitch;
		}

		public void setEnAbleSwitch(boolean enAbleSwitch) {
			this.enAbleSwitch = enAbleSwitch;
		}

		public int getDistance() {
			return distance;
		}

		/**
		 * Used only when switching is off, and set before the adapter is attached.
		 */
		public void setDistance(int distance) {
			this.distance = distance;
		}

	}
}
