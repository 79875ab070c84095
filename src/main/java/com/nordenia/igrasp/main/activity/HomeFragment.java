/*
 * Builds the home screen: a vertical RecyclerView of report cards fed by HomeFragmentAdapter from
 * the activity's menu lists, plus a floating menu, a pull gesture and a bobbing up-arrow. The
 * floating menu and the pull gesture open entry screens for a result. Any result with the home
 * request code rebuilds the card list and resets the arrow. When scrolling comes to rest, the
 * activity is retitled after the first visible card. onCreateView must run first, because it sets
 * the config, adapter and API helper that onStart and the other methods use.
 */
package com.nordenia.igrasp.main.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GReportFactory;
import com.nordenia.igrasp.control.GFloatingMenu;
import com.nordenia.igrasp.control.SwipeRefreshLayout;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.net.HomeAPIHelper;

public class HomeFragment extends Fragment {

    private View self;

    private GFloatingMenu menu;

    /**
     * One listener is shared by all five floating-menu items, and it tells them apart by their
     * label text.
     */
    private GFloatingMenu.OnItemClickListener mListener;

    private HomeFragmentAdapter adapter;

    private RecyclerView rvMain;

    private RecyclerView.LayoutManager layoutManager;

    private GApplicationConfig config;
    private HomeActivity activity;
    private ImageView ivUp;
    private SwipeRefreshLayout swipeAdd;

    public HomeAPIHelper apihelper;
    /**
     * Holds the running arrow animation so it can be cancelled before it is replaced and when the
     * view is destroyed.
     */
    private ObjectAnimator transx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        self = inflater.inflate(R.layout.activity_home_main, container, false);

        // The cast throws if the host is not a HomeActivity, and the app config comes from that
        // host.
        activity = (HomeActivity) getActivity();
        config = (activity.getApp()).getAppConfig();

        rvMain = (RecyclerView) self.findViewById(R.id.rvMain);
        swipeAdd = (SwipeRefreshLayout) self.findViewById(R.id.swipeAdd);
        rvMain.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        rvMain.setLayoutManager(layoutManager);

        // The adapter constructor reads the config through getActivity(), so the fragment must
        // already be attached here.
        adapter = new HomeFragmentAdapter(activity, this, activity.getMenuLists());
        rvMain.setAdapter(adapter);

        menu = (GFloatingMenu) self.findViewById(R.id.flmenu);
        ivUp = (ImageView) self.findViewById(R.id.ivUp);
        menu.setParentBlurView(activity.getViewPager());
        mListener = new GFloatingMenu.OnItemClickListener() {
            @Override
            public void onItemClick(GFloatingMenu.GFloatingMenuItem view) {
                menu.closeMenu();
                // Each label must match exactly one of the strings passed to AddMenuItem below; an
                // item with any other label only closes the menu.
                if (view.getItemInfo().text.equals("记录支出")) {
                    openExpense();
                } else if (view.getItemInfo().text.equals("记录收入")) {
                    openIncome();
                } else if (view.getItemInfo().text.equals("数据同步")) {
                    DataTB();
                } else if (view.getItemInfo().text.equals("收支详情")) {
                    ShowDetail();
                } else if (view.getItemInfo().text.equals("退出程序")) {
                    activity.finish();
                    System.exit(0);
                }
            }
        };

        // The R.drawable resources must be bitmaps, or the BitmapDrawable cast throws.
        menu.AddMenuItem(((BitmapDrawable) getResources().getDrawable(R.drawable.exit)).getBitmap(), "退出程序", mListener);
        menu.AddMenuItem(((BitmapDrawable) getResources().getDrawable(R.drawable.menuasyn)).getBitmap(), "数据同步", mListener);
        menu.AddMenuItem(((BitmapDrawable) getResources().getDrawable(R.drawable.openmenu)).getBitmap(), "收支详情", mListener);
        menu.AddMenuItem(((BitmapDrawable) getResources().getDrawable(R.drawable.income)).getBitmap(), "记录收入", mListener);
        menu.AddMenuItem(((BitmapDrawable) getResources().getDrawable(R.drawable.expense)).getBitmap(), "记录支出", mListener);


        swipeAdd.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down opens the expense screen, and the indicator is cleared at once
                // because nothing is loaded here.
                openExpense();
                swipeAdd.setRefreshing(false);

            }
        });
        // The helper is taken from the activity, so both hold the same reference; it must be set
        // before the DoHomeAPI call below and before onStart uses it.
        apihelper = activity.apihelper;

        rvMain.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    // With no items this gives NO_POSITION, findViewByPosition then gives null,
                    // the instanceof test fails and the title is left as it is.
                    int pos = linearLayoutManager.findFirstVisibleItemPosition();
                    View view = linearLayoutManager.findViewByPosition(pos);
                    if (view instanceof IGraspReportView) {
                        GConst.GGraspViewType type = (((IGraspReportView) view).getViewType());
                        activity.changeTitle(GReportFactory.getHomeTitle(type));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll movement hides the arrow.
                ivUp.setVisibility(View.GONE);
            }
        });
        apihelper.DoHomeAPI(HomeAPIHelper.OP_REG, true);
        // This runs after the adapter is set, because the arrow depends on the adapter's card
        // count.
        updateUpDrawable();
        return self;
    }

    /**
     * Uses plain startActivity, so returning from the detail screen does not reach
     * onActivityResult and the cards are not rebuilt.
     */
    private void ShowDetail() {
        Intent it = new Intent();
        it.setClass(activity, StructureDetail.class);
        activity.startActivity(it);
    }

    public void openExpense() {
        Intent it = new Intent();
        it.setClass(getActivity(), AccountBillOutActivity.class);
        // Started from the fragment so that the result comes back to this fragment's
        // onActivityResult with the home request code.
        startActivityForResult(it, HomeActivity.RequestCode_HomeFragment);
    }


    public void openIncome() {
        Intent it = new Intent();
        it.setClass(getActivity(), AccountBillInActivity.class);
        startActivityForResult(it, HomeActivity.RequestCode_HomeFragment);
    }

    @Override
    public void onStart() {
        // Runs on every start; while the config reports the family as not set up, the login call
        // is made and the usage step is recorded as done.
        if (!config.isSetupFaimly()) {
            apihelper.DoHomeAPI(HomeAPIHelper.OP_LOGIN, false);
            //第一步结束进入第二步
            config.setUsedStep(GApplicationConfig.UserUsedStep.UUSFAMILYDONE);
        }
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // The animator repeats forever on ivUp, so it is stopped once the view is gone.
        if (transx != null)
            transx.cancel();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored, so even a cancelled entry screen triggers a rebuild.
        if (requestCode == HomeActivity.RequestCode_HomeFragment) {
            refreshData();
        }
    }

    public void refreshData() {
        // The adapter rebuilds its card list from the current selections, and then the arrow is
        // rechecked against the new count.
        adapter.refreshData();
        updateUpDrawable();
    }

    public void refreshData(int reportCode) {
    }

    public void refreshMenu() {
        // Tells the activity's menu adapter to rebind, so its switches show selection changes made
        // by closing a card.
        activity.getMenuAdapter().notifyDataSetChanged();
    }

    /**
     * With more than one card the arrow bobs 100 px up and back every second until the next call
     * or the view's end; with one or none it is hidden.
     */
    public void updateUpDrawable() {
        if (transx != null)
            transx.cancel();
        // The count includes the lightning and close-all cards; with nothing selected the list
        // holds one close-all card, so the arrow is hidden.
        if (adapter.getItemCount() > 1) {
            transx = ObjectAnimator.ofFloat(ivUp, "translationY", 100, 0);
            transx.setRepeatCount(ValueAnimator.INFINITE);
            transx.setRepeatMode(ValueAnimator.REVERSE);
            transx.setDuration(1000);
            transx.start();
        } else {
            ivUp.setVisibility(View.GONE);
        }
    }

    public void DataTB() {
        // Both flags are set before the sync call so that they are already in place when it runs.
        config.setRandom("");
        apihelper.setRefreshLogin(true);
        apihelper.DoHomeAPI(HomeAPIHelper.OP_S_C_FIlE, true);
    }

    /**
     * Returns the action-bar height plus the status-bar height in pixels; either part is 0 if it
     * cannot be resolved, e.g. 168 + 72 = 240.
     */
    public int getHomeViewPaddingTop() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        int satusBar = 0;
        // getIdentifier returns 0 when the resource is missing, which is why the value is checked
        // to be greater than 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            satusBar = getResources().getDimensionPixelSize(resourceId);
        }
        return actionBarHeight + satusBar;
    }
}
