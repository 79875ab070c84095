/*
 * Shows the plan home screen: a RecyclerView of report views built from the host HomeActivity's
 * menu lists, plus a floating menu whose items open the plan, cycle-plan, income and expense
 * screens or close the app. Every screen it opens is started for result with
 * HomeActivity.RequestCode_PlanFragment. onActivityResult answers that code by rebuilding the
 * adapter's rows, so the list reflects whatever those screens changed. The host must be a
 * HomeActivity, because getActivity() is cast to it.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordenia.igrasp.control.GFloatingMenu;
import com.nordenia.igrasp.main.R;

public class HomePlanFragment extends Fragment {
	private View self;
	/**
	 * Cast from getActivity() in onCreateView; it supplies the menu lists for the adapter and is
	 * finished by the exit item.
	 */
	private HomeActivity activity;

	/**预定义变量**/
	private RecyclerView rvMain;
	private RecyclerView.LayoutManager layoutManager;
	private GFloatingMenu menu;//浮动菜单
	private GFloatingMenu.OnItemClickListener mListener;
	private HomePlanFragmentAdapter adapter;


	public HomePlanFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		self =  inflater.inflate(R.layout.activity_home_plan, container, false);
		/**========================基本操作 begin==========================**/
		/**Activity**/
		activity = (HomeActivity) getActivity();
		/**基本操作 end**/

		/**绑定布局 begin**/
		rvMain = (RecyclerView) self.findViewById(R.id.rvMain);
		/**绑定布局 end**/

		/**=====================基本控件属性 begin========================**/
		rvMain.setHasFixedSize(true);// 提高性能的设定
		layoutManager = new LinearLayoutManager(getActivity());
		rvMain.setLayoutManager(layoutManager);
		/**基本控件属性 end**/

		/**=====================浮动菜单 begin=========================**/
		menu =  (GFloatingMenu)self.findViewById(R.id.flmenu);
		// Dispatches on the item's label text, so each branch string must match the label passed
		// to AddMenuItem below exactly; an unmatched label only toggles the menu.
		mListener = new GFloatingMenu.OnItemClickListener() {
			// 菜单选项点击事件的实现
			@Override
			public void onItemClick(GFloatingMenu.GFloatingMenuItem view) {
				if (view.getItemInfo().text.equals("创建计划")){
					Intent intent = new Intent();
					intent.setClass(getActivity(), CreatePlanAcitvity.class);
					startActivityForResult(intent, HomeActivity.RequestCode_PlanFragment);
				}else if (view.getItemInfo().text.equals("周期计划")){
					Intent intent = new Intent();
					intent.setClass(getActivity(), CreateCyclePlanAcitvity.class);
					startActivityForResult(intent, HomeActivity.RequestCode_PlanFragment);
				}else if (view.getItemInfo().text.equals("退出程序")){
					// Finishes the host and then ends the whole process.
					activity.finish();
					System.exit(0);
				}else if (view.getItemInfo().text.equals("记录支出")){
					openExpense();
				}else if (view.getItemInfo().text.equals("记录收入")){
					openIncome();
				}
				// Runs after every branch, so the menu collapses once a choice is made.
				menu.toggleState();

			}
		};

		// 向菜单中添加菜单项
		menu.AddMenuItem(
				((BitmapDrawable) getResources().getDrawable(
						R.drawable.exit)).getBitmap(), "退出程序",
				mListener);
		menu.AddMenuItem(
				((BitmapDrawable) getResources().getDrawable(
						R.drawable.restart)).getBitmap(), "创建计划",
				mListener);
		menu.AddMenuItem(
				((BitmapDrawable) getResources().getDrawable(
						R.drawable.rate)).getBitmap(), "周期计划",
				mListener);
		menu.AddMenuItem(
				((BitmapDrawable) getResources().getDrawable(
						R.drawable.income)).getBitmap(), "记录收入",
				mListener);
		menu.AddMenuItem(
				((BitmapDrawable) getResources().getDrawable(
						R.drawable.expense)).getBitmap(), "记录支出",
				mListener);


		menu.setParentBlurView(self);
		/**浮动菜单 end**/

		adapter = new HomePlanFragmentAdapter(activity, activity.getMenuLists());
		rvMain.setAdapter(adapter);

		return self;
	}

	/**
	 * adapter is assigned only in onCreateView, so this must not be called before the view has
	 * been created.
	 */
	public void refreshData(){
		adapter.refreshData();
	}

	public void openExpense(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), AccountBillOutActivity.class);
		startActivityForResult(intent, HomeActivity.RequestCode_PlanFragment);
	}

	public void openIncome(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), AccountBillInActivity.class);
		startActivityForResult(intent, HomeActivity.RequestCode_PlanFragment);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes for this request code whatever resultCode is, so a cancelled child screen also
		// triggers a rebuild.
		switch (requestCode) {
			case HomeActivity.RequestCode_PlanFragment:
				refreshData();
				break;
			default:
				break;
		}
	}

}
