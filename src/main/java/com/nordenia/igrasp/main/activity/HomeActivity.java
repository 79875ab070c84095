/*
 * Runs the main screen: a left overlay drawer holds user details, a settings link and a two-level
 * list of report types whose switches are saved through GReportFactory, and a pager shows the
 * consumption report tab plus a plan tab that appears only while the plan menu item is selected.
 * Login and sync results from HomeAPIHelper update the drawer header and refresh the pages, and a
 * queued message back-fills recurring bills for active plans once at startup. The pager listeners
 * store the scroll position that the drawer's drag check reads. config must be set before
 * initMenu, and initMenu must run before the pager lookup and before refreshByAPPConfig reads
 * menuLists.
 */
package com.nordenia.igrasp.main.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.nordenia.igrasp.common.BaseAsyncTask;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.common.GReportFactory;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.control.NoSwipeViewPager;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.Plan;
import com.nordenia.igrasp.net.GetNetUserInfo;
import com.nordenia.igrasp.net.HomeAPIHelper;
import com.nordenia.igrasp.net.IGraspResponseEntity;
import com.nordenia.igrasp.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class HomeActivity extends GParentFragmentActivity {
    /**
     * Two back presses less than this many milliseconds apart close the screen.
     */
    private final int WaitTime = 4000;
    /**
     * Starts at 0, so the first back press after launch is always more than WaitTime from it and
     * only shows the toast.
     */
    private long touchTime;
    private HomeMenuAdapter adapter;
    private RecyclerView.LayoutManager menuLayoutManager;
    private RecyclerView menuFunction;
    private List<MenuItemClass> menuLists;
    private TextView menuSetting;
    private TextView menuUserName;
    private TextView menuUserNameDes;
    private TextView menuUserInvite;
    private TextView menuAsyn;


    private ImageView menuUserHeadIcon;

    private NoSwipeViewPager mViewPager;
    private PagerSlidingTabStrip tabsHome;
    private ImageView ivHomeMenu;
    protected MenuDrawer mMenuDrawer;
    private PagerAdapter mPagerAdapter;
    public HomeAPIHelper apihelper;
    private GApplicationConfig config;
    private View menuView;
    /**
     * Written by both page listeners and read by the drawer's drag check to tell whether the pager
     * is at rest on its first page.
     */
    private int mPagerPosition;
    private int mPagerOffsetPixels;

    private String userName;
    /**
     * Request codes 101 to 104 form the range that onActivityResult hands to apihelper; 110 to 112
     * are outside it.
     */
    public static final int HOMEAPI_REGIST = 101;
    public static final int HOMEAPI_LOGIN = 102;
    public static final int HOMEAPI_CREATEFAMLY = 103;
    public static final int HOMEAPI_ADDFAMLY = 104;
    public static final int HOMEAPI_CHANGEPASS = 110;
    public static final int HOMEAPI_GETPASS = 111;
    public static final int HOMEAPI_USERGM = 112;
    public static final int RequestCode_Setting = 97;
    public static final int RequestCode_PlanFragment = 98;
    public static final int RequestCode_REPORT_ASSETS = 99;
    public static final int RequestCode_HomeFragment = 100;
    public static final String Intent_Setting = "SETTING";
    public static final int START_HANDLER_CYCLEEVENT = 0;
    /**
     * Created on the UI thread without an explicit looper, so its messages are handled on that
     * thread after the current work ends.
     */
    private Handler cycleEventHandler;
    /**
     * Built on the first enable call and then reused, so later enables restart the same animation
     * instead of stacking new ones.
     */
    private ValueAnimator colorAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so SetUserhead shows a blank name if the user-info reply has no UserName
        // key.
        userName = "";
        // Assigned before initMenu because every MenuItemClass constructor reads config to learn
        // its selected state.
        config = getApp().getAppConfig();
        // initMenu installs activity_home as the drawer's content view, so the pager and tab strip
        // below can only be found after it runs; it also fills menuLists, which refreshByAPPConfig
        // reads two steps later.
        initMenu();
        mViewPager = (NoSwipeViewPager) findViewById(R.id.view_pager);
        // Stores the page index and pixel offset on every scroll so isViewDraggable can decide
        // whether a horizontal drag belongs to the pager or to the drawer.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPagerPosition = position;
                mPagerOffsetPixels = positionOffsetPixels;
            }
        });
        // Tabs are added before setAdapter so the pager sees its full page count from the start.
        mPagerAdapter = new PagerAdapter(this);
        mPagerAdapter.addTab(HomeFragment.class, null);//add HomeFragment
        // At this point tabsHome is still null, so refreshByAPPConfig adds the plan tab if needed
        // but skips rebinding the strip; the strip is bound just below.
        mPagerAdapter.refreshByAPPConfig();//logic parse app config and add HomePlanFragment
        mViewPager.setAdapter(mPagerAdapter);
        tabsHome = (PagerSlidingTabStrip) findViewById(R.id.tabsHome);
        // Comes after setAdapter so the strip can read the pager's page count and titles.
        tabsHome.setViewPager(mViewPager);
        // The strip gets the same position-recording listener as the pager, so the drag check
        // keeps the right values whichever of the two reports the scroll.
        tabsHome.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPagerPosition = position;
                mPagerOffsetPixels = positionOffsetPixels;
            }
        });
        ivHomeMenu = (ImageView) findViewById(R.id.ivHomeMenu);
        apihelper = new HomeAPIHelper(this, config);
        // Runs after each HomeAPIHelper operation and reacts only to successful results for
        // operations numbered OP_LOGIN or higher.
        apihelper.setOverListener(new HomeAPIHelper.OnHomeAPIListener() {
            @Override
            public void DoEvent(IGraspResponseEntity e, Integer Optype) {
                if (e == null || e.getFlag() != IGraspResponseEntity.FlagType.Success) {
                    return;
                }
                // Operation codes below OP_LOGIN leave the drawer header and the pages unchanged.
                if (Optype < HomeAPIHelper.OP_LOGIN) {
                    return;
                }
                LoginedSet();
                // For the file sync operation the pages are refreshed only once the sync status
                // reaches 2; below that the early return also skips the table-count update on the
                // last line.
                if (Optype == HomeAPIHelper.OP_S_C_FIlE) {
                    if (config.getSynStatus().intValue() < 2) {
                        return;
                    }
                    refreshAll();
                }
                // Reached after every successful operation at or above OP_LOGIN, except a file
                // sync whose status is below 2.
                getApp().getSqlDAO().UpdateAllTableMaxCountByName();
            }
        });
        ivHomeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuDrawer();
            }
        });
        // Handles the single START_HANDLER_CYCLEEVENT message sent at the end of onCreate. Because
        // the message is queued, the back-fill runs on the UI thread after onCreate has returned.
        cycleEventHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 加载 dayType 不为 -1 且 status 为 0 的计划，补记周期账单
                Plan p = new Plan(HomeActivity.this);
                TableFactory.SqliteCondition sc = new TableFactory.SqliteCondition();
                // Selects plans whose dayType is anything but the disabled value and whose status
                // is the normal one; each match is passed to fillCycleBills in the order loadList
                // returns them.
                sc.addCondition("dayType", String.valueOf(Plan.CyclePlanTypeNotEnable), "!=");
                sc.addCondition("status", String.valueOf(Plan.PlanStatusNormal));
                List<BaseObject> planList = p.loadList(sc);
                for (BaseObject bo : planList) {
                    Plan plan = (Plan) bo;
                    fillCycleBills(plan);
                }

                return true;
            }
        });
        // The back-fill is queued only when the app is set up for plans; otherwise no recurring
        // bills are added.
        if (config.isPurposeForPlan()) {
            cycleEventHandler.sendEmptyMessage(START_HANDLER_CYCLEEVENT);
        }
    }//end of onCreate

    /**
     * Moves to the plan tab only if plans are enabled and the tab exists, so the call is harmless
     * when the pager holds just the Home page.
     */
    public void swrapToEvent() {
        if (config.isPurposeForPlan() && mPagerAdapter.getCount() > 1) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Back-fills recurring bills for one plan by copying its newest bill forward one period at a
     * time; nothing happens when the plan has no previous bill (id 0). dayType 4 steps monthly,
     * 2 weekly, 0 daily.
     */
    public void fillCycleBills(Plan plan) {
        // One record object is shared by all inserts: it is loaded from the newest bill, and each
        // copy changes only the id, date and note, so every other field is copied from that bill.
        BillRecord temp = new BillRecord(HomeActivity.this);
        int lastBillId = getApp().getDbProxy().getLastBillIdInCycleEvent(plan.getId());
        if (lastBillId != 0) {
            // These ids are also filtered by the current user id, so the list can be empty even
            // when lastBillId is not 0; each case checks the size before taking subList(0, 1).
            List<Integer> billIds = getApp().getDbProxy().getBillIdInCycleEvent(plan.getId(), config.getUser().getId());
            switch (plan.getDayType()) {
                case Plan.CyclePlanTypeEveryMonth:
                    if (billIds.size() != 0) {
                        // The list comes newest first; only the newest bill is copied, so bills
                        // copied at an earlier start are not copied again.
                        for (int billId : billIds.subList(0, 1)) {
                            temp.loadByPKey(billId);
                            Date lastDate = temp.getRecordDate();
                            // The value is made positive on the next line, so the loop count does
                            // not depend on the sign that DateUtil returns.
                            int monthCount = DateUtil.getMonthDistance(lastDate);
                            monthCount = Math.abs(monthCount);  // 添加多少月
                            // monthCount is the absolute month distance from the bill date, so the
                            // loop runs at most that many times and also stops once a generated
                            // date passes now.
                            for (int i = 0; i < monthCount; i++) {
                                lastDate = DateUtil.getDateByMonthWithDate(1, lastDate);//下月
                                if (lastDate.getTime() > new Date().getTime()) {
                                    break;
                                }
                                // The id is set back to 0 before each insert, so each copy is
                                // inserted without reusing the id of the bill that was loaded.
                                temp.setId(0);
                                temp.setRecordDate(lastDate);
                                temp.setNote(plan.getName() + "自动记账");
                                temp.insert(config.getSex().ordinal());
                            }
                        }
                    }
                    break;
                case Plan.CyclePlanTypeEveryWeek:
                    if (billIds.size() != 0) {
                        for (int billId : billIds.subList(0, 1)) {
                            temp.loadByPKey(billId);
                            Date lastDate = temp.getRecordDate();
                            // dayCount is the number of whole days from the newest bill to now, as
                            // computed by DateUtil.dayCount.
                            int dayCount = (int) DateUtil.dayCount(lastDate, new Date());
                            // Only whole weeks are added. For example, a bill 20 days old gives
                            // floor(20 / 7.0) = 2, so copies are dated 7 and 14 days after it and
                            // the partial third week is skipped.
                            int weekcount = (int) Math.floor(dayCount / 7.0d);
                            for (int i = 0; i < weekcount; i++) {
                                lastDate = DateUtil.getDateByDayDistanceWithDate(lastDate, 7);
                                temp.setId(0);
                                temp.setRecordDate(lastDate);
                                temp.setNote(plan.getName() + "自动记账");
                                temp.insert(config.getSex().ordinal());
                            }
                        }
                    }
                    break;
                case Plan.CyclePlanTypeEveryDay:
                    if (billIds.size() != 0) {
                        for (int billId : billIds.subList(0, 1)) {
                            temp.loadByPKey(billId);
                            Date lastDate = temp.getRecordDate();
                            int dayCount = (int) DateUtil.dayCount(lastDate, new Date());
                            // A bill dated today or later gives 0 or less, so no copies are made;
                            // a bill 3 days old gets copies dated 1, 2 and 3 days after it.
                            if (dayCount > 0) {
                                for (int i = 0; i < dayCount; i++) {
                                    lastDate = DateUtil.getDateByDayDistanceWithDate(lastDate, 1);
                                    temp.setId(0);
                                    temp.setRecordDate(lastDate);
                                    temp.setNote(plan.getName() + "自动记账");
                                    temp.insert(config.getSex().ordinal());
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }


    /***
     * 超过预算时背景颜色变色
     */
    public void enAbleBudgetOver(boolean enable) {
        if (enable) {
            // ArgbEvaluator makes the animation blend the two colours smoothly instead of stepping
            // through raw integer values.
            if (colorAnim == null) {
                //loop
                colorAnim = ObjectAnimator.ofInt(mViewPager, "backgroundColor", getResources().getColor(R.color.man_warning_color), getResources().getColor(R.color.man_primary_color_light));
                colorAnim.setDuration(3000);
                colorAnim.setEvaluator(new ArgbEvaluator());
                // With 20 repeats in REVERSE mode the animation plays 21 times of 3000 ms each,
                // about 63 seconds from warning colour to light colour and back, and then stops on
                // its own.
                colorAnim.setRepeatCount(20);
                colorAnim.setRepeatMode(ValueAnimator.REVERSE);
            }
            colorAnim.start();
        } else {
            // Disabling before the animation was ever built does nothing, so the background is not
            // reset either.
            if (colorAnim != null) {
                colorAnim.end();
                mViewPager.clearAnimation();
                mViewPager.setBackgroundColor(getResources().getColor(R.color.background_material_light));
            }
        }
    }


    public void changeTitle(String text) {
        tabsHome.updateText(text);
    }


    /**
     * toggleMenu opens a closed drawer and closes an open one, so the header click handlers use
     * this to close the drawer before starting login.
     */
    public void openMenuDrawer() {
        mMenuDrawer.toggleMenu();

    }

    private void initMenu() {
        // OVERLAY on the LEFT with full-screen touch mode lets a drag anywhere on the screen pull
        // the drawer over the content.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY,
                Position.LEFT, 0);
        mMenuDrawer.setMenuView(R.layout.activity_home_control_center);
        mMenuDrawer.setContentView(R.layout.activity_home);
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
            @Override
            public boolean isViewDraggable(View v, int dx, int x, int y) {
                // Returning true gives the drag to the pager. On the first page at rest (position
                // 0, offset 0), only a rightward drag (dx >= 0) returns false and opens the
                // drawer; a leftward drag, or any drag on a later page or mid-scroll, moves the
                // pager.
                return v == mViewPager && (mPagerPosition != 0 || mPagerOffsetPixels != 0 || dx < 0);
            }
        });
        Point p = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(p);
        menuView = mMenuDrawer.getMenuView();
        // The drawer is 85% of the screen width; for example, a 1080 px wide display gives a 918
        // px menu.
        mMenuDrawer.setMenuSize((int) (p.x * 0.85));
        menuLayoutManager = new LinearLayoutManager(this);
        menuFunction = (RecyclerView) menuView.findViewById(R.id.menuFunction);
        menuSetting = (TextView) menuView.findViewById(R.id.menuSetting);
        menuUserName = (TextView) menuView.findViewById(R.id.menuUserName);
        menuUserNameDes = (TextView) menuView.findViewById(R.id.menuUserNameDes);
        menuUserInvite = (TextView) menuView.findViewById(R.id.menuUserInvite);
        menuUserHeadIcon = (ImageView) menuView.findViewById(R.id.menuUserHeadIcon);
        menuAsyn = (TextView) menuView.findViewById(R.id.menuAsyn);

        menuFunction.setLayoutManager(menuLayoutManager);
        setMenuLists(getMenuList());
        adapter = new HomeMenuAdapter(this, getMenuLists());
        menuFunction.setAdapter(adapter);
        // The invite entry is hidden only for single users; every other marital status keeps it
        // visible.
        boolean single = config.getFamly().getMaritalStatus() == GApplicationConfig.MaritalStatus.MSSingle;
        if (single) {
            menuUserInvite.setVisibility(View.GONE);
        }
        // When a menu switch changes in the adapter, the pager re-reads the plan item to add or
        // remove its tab and refreshes the Home page.
        adapter.setOnFunctionChanged(new HomeMenuAdapter.IonFunctionChanged() {
            @Override
            public void onAdapterHome() {
                mPagerAdapter.refreshByAPPConfig();
            }
        });
        menuSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, SettingActivity.class);
                startActivityForResult(intent, RequestCode_Setting);
            }
        });

        menuUserHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuDrawer();
                userLogin();
            }
        });

        // Clears the stored random value and forces a fresh login, so the result comes back
        // through the DoEvent listener set up in onCreate.
        menuUserInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setRandom("");
                apihelper.setRefreshLogin(true);
                apihelper.DoHomeAPI(HomeAPIHelper.OP_LOGIN, true);
            }
        });

        menuUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuDrawer();
                userLogin();
            }
        });
        menuUserNameDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuDrawer();
                userLogin();
            }
        });
        menuAsyn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getHome stays null until the pager builds page 0, so a tap before then does
                // nothing.
                if (mPagerAdapter.getHome() != null) {
                    mPagerAdapter.getHome().DataTB();
                }
            }
        });
    }

    /**
     * Starts the OP_REG flow; its result also reaches the onCreate listener, which returns early
     * for codes below OP_LOGIN.
     */
    public void userLogin() {
        apihelper.DoHomeAPI(HomeAPIHelper.OP_REG, false);
    }

    /**
     * Shows the registered head image right away, then asks the server for user info in the
     * background and fills in the name when the reply arrives.
     */
    public void LoginedSet() {
        if (config.CheckIsRegister()) {
            menuUserHeadIcon.setImageResource(getApp().GetHeadImage(false));
        }
        GetNetUserInfo netUser = new GetNetUserInfo(this, config);
        netUser.setListener(new BaseAsyncTask.ResultEvent() {
            @Override
            public void DoEvent(IGraspResponseEntity e) {
                // A failed or missing reply leaves the name and the description label unchanged.
                if (e == null || e.getFlag() != IGraspResponseEntity.FlagType.Success) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(e.getError());//return using getError method.
                    // The name is replaced only when the key is present; otherwise SetUserhead
                    // still runs and shows the previous name, which starts as an empty string.
                    if (obj.has("UserName")) {
                        userName = obj.getString("UserName");
                    }
                    SetUserhead();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
        netUser.getUserinfo();
    }

    private void SetUserhead() {
        menuUserName.setText(userName);
        menuUserNameDes.setVisibility(View.GONE);
    }

    public HomeMenuAdapter getMenuAdapter() {
        return adapter;
    }

    /**
     * Builds the four top-level items in a fixed order, each with one level of children taken from
     * GReportFactory; the children do not get children of their own.
     */
    private List<MenuItemClass> getMenuList() {
        List<MenuItemClass> menuLists = new ArrayList<>();//所有的一级菜单
        MenuItemClass structureItem = new MenuItemClass(GConst.GGraspViewType.VTStructureViewType);
        structureItem.addChildren();
        menuLists.add(structureItem);

        MenuItemClass assetsItem = new MenuItemClass(GConst.GGraspViewType.AssetsViewType);
        assetsItem.addChildren();
        menuLists.add(assetsItem);

        MenuItemClass budgetsItem = new MenuItemClass(GConst.GGraspViewType.BudgetsViewType);
        budgetsItem.addChildren();
        menuLists.add(budgetsItem);//预算报表

        MenuItemClass planItem = new MenuItemClass(GConst.GGraspViewType.PlanViewTypeGoing);
        planItem.addChildren();
        menuLists.add(planItem);

        return menuLists;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Looks up the platform's status bar height by resource name.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().
                getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so the method returns 0 in that
        // case.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }

    /**
     * Back first closes an open or opening drawer. Otherwise it needs two presses: a press at
     * 10000 ms with touchTime 0 shows the toast and stores 10000; a second press at 12500 ms is
     * 2500 ms later, under WaitTime, and exits; a press at 15000 ms is 5000 ms later and only
     * shows the toast again.
     */
    public void onBackPressed() {
        final int drawerState = mMenuDrawer.getDrawerState();
        if (drawerState == MenuDrawer.STATE_OPEN
                || drawerState == MenuDrawer.STATE_OPENING) {
            mMenuDrawer.closeMenu();
            return;
        }
        long currentPressed = System.currentTimeMillis();
        if (currentPressed - touchTime >= WaitTime) {
            GToast.showMessage(this, "再按一次退出程序", GToast.GMessageType.WARNING);
            touchTime = currentPressed;
        } else {
            super.onBackPressed();
        }
    }

    public PagerSlidingTabStrip getTabActionBar() {
        return tabsHome;
    }

    /**
     * Results are routed by request code; codes not matched here, such as
     * RequestCode_HomeFragment, only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode_REPORT_ASSETS) {
            refreshAll();
        } else if (requestCode == RequestCode_PlanFragment) {
            refreshAll();
        } else if (requestCode >= HOMEAPI_REGIST && requestCode <= HOMEAPI_ADDFAMLY) {
            if (apihelper != null)
                apihelper.onActivityResult(requestCode, resultCode, data);
            //setting code
        } else if (requestCode == RequestCode_Setting && data != null) {
            boolean needRefresh = data.getBooleanExtra(Intent_Setting, false);
            if (needRefresh) {
                // A restore reloads the config into a new object: Home opens again on it.
                if (config != getApp().getAppConfig()) {
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                } else if (mPagerAdapter.getHome() != null) {
                    mPagerAdapter.getHome().refreshData();
                }
            }
        }

    }

    /**
     * Does nothing until the pager has built the plan page, since getEvent is null before that.
     */
    public void refreshEvent() {
        if (mPagerAdapter.getEvent() != null) {
            mPagerAdapter.getEvent().refreshData();
        }
    }

    /**
     * Refreshes both pages when they exist; either one may still be null if the pager has not
     * built it yet.
     */
    public void refreshAll() {
        if (mPagerAdapter.getHome() != null) {
            mPagerAdapter.getHome().refreshData();
        }
        refreshEvent();
    }

    public List<MenuItemClass> getMenuLists() {
        return menuLists;
    }

    public void setMenuLists(List<MenuItemClass> menuLists) {
        this.menuLists = menuLists;
    }

    /**
     * Inner, non-static class, so each item reads and saves its enabled state through the
     * activity's config and getApp().
     */
    public class MenuItemClass {
        private int rsIcon;
        private String name;
        private boolean selected;// do not use it's parent info, use self info preference stored flag .
        private MenuItemClass parent;
        private GConst.GGraspViewType viewType;
        private List<MenuItemClass> mList = new ArrayList<>();

        public List<MenuItemClass> getmList() {
            return mList;
        }

        public void setmList(List<MenuItemClass> mList) {
            this.mList = mList;
        }

        /**
         * The display name and the selected flag are read once, when the item is built; later
         * changes to config are not picked up.
         */
        public MenuItemClass(GConst.GGraspViewType viewType) {
            setViewType(viewType);
            setName(GReportFactory.getViewTypeName(viewType));
            selected = GReportFactory.getViewTypeEnable(viewType, config);
        }

        /**
         * Adds one level of children, each pointing back to this item through setParent.
         */
        public void addChildren() {
            List<GConst.GGraspViewType> lists = GReportFactory.getChildrenViewType(getViewType());
            MenuItemClass item;
            for (GConst.GGraspViewType type : lists) {
                item = new MenuItemClass(type);
                item.setParent(this);
                getmList().add(item);
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Updates the in-memory flag and saves it through GReportFactory, so the plan tab check in
         * refreshByAPPConfig sees the new value.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            GReportFactory.setViewTypeEnable(viewType, config, selected, getApp());
        }

        public int getRsIcon() {
            return rsIcon;
        }

        public void setRsIcon(int rsIcon) {
            this.rsIcon = rsIcon;
        }

        public GConst.GGraspViewType getViewType() {
            return viewType;
        }

        public void setViewType(GConst.GGraspViewType viewType) {
            this.viewType = viewType;
        }

        public MenuItemClass getParent() {
            return parent;
        }

        public void setParent(MenuItemClass parent) {
            this.parent = parent;
        }
    }

    /**
     * Holds the ordered list of tabs and keeps references to the Home and plan fragments once the
     * pager builds them; the icon interface supplies tab images to the strip.
     */
    public class PagerAdapter extends FragmentPagerAdapter implements
            PagerSlidingTabStrip.IconTabProvider {
        public static final String HomeTitle = "消费报表";
        public static final String EventTitle = "事件";
        /**
         * Titles and icons cover positions 0 and 1; through refreshByAPPConfig a tab is added only
         * when the count is at most one.
         */
        private final String[] mTitles = new String[]{HomeTitle, EventTitle};
        private final int[] mIcons = new int[]{R.drawable.transparent,
                R.drawable.event};

        private final Context mContext;
        private final ArrayList<TabInfo> mTabs = new ArrayList<>();
        /**
         * Set in instantiateItem, not in getItem, so these stay null until the pager builds pages
         * 0 and 1.
         */
        private HomeFragment home;
        private HomePlanFragment event;


        public PagerAdapter(final FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
        }

        public int getCount() {
            return mTabs.size();
        }

        /**
         * Creates a new fragment of the stored class each time it is called, passing the stored
         * args, which are null for both tabs added here.
         */
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            return Fragment.instantiate(mContext, info.mClss.getName(),
                    info.mArgs);
        }

        /**
         * Also reached for pages the fragment manager kept after the activity was recreated, which
         * never pass through getItem. Tab 0 must be a HomeFragment and tab 1 a HomePlanFragment,
         * or these casts throw.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                home = (HomeFragment) f;
            }
            if (position == 1) {
                event = (HomePlanFragment) f;
            }
            return f;
        }

        /**
         * Appends the tab, updates the swipe setting for the new count, then tells the pager that
         * its data changed.
         */
        public void addTab(final Class<?> clss, final Bundle args) {
            TabInfo info = new TabInfo(clss, args);
            mTabs.add(info);
            adajustSwipe();
            notifyDataSetChanged();
        }

        public void removeTab(int pos) {
            // An index past the last tab is ignored, so the list and the swipe setting stay as
            // they are.
            if (pos <= mTabs.size() - 1) {
                mTabs.remove(pos);
                adajustSwipe();
                notifyDataSetChanged();
            }
        }

        /**
         * Swiping is allowed only with two or more tabs; with only the Home tab the pager stays
         * fixed.
         */
        private void adajustSwipe() {
            if (mTabs.size() > 1) {
                mViewPager.setSwipeEnabled(true);
            } else {
                mViewPager.setSwipeEnabled(false);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        public int getPageIconResId(int position) {
            return mIcons[position];
        }

        final class TabInfo {
            private final Class<?> mClss;

            private final Bundle mArgs;

            TabInfo(Class<?> aClass, Bundle args) {
                mClss = aClass;
                mArgs = args;
            }
        }

        public HomeFragment getHome() {
            return home;
        }

        public HomePlanFragment getEvent() {
            return event;
        }

        /**
         * config app 改变时候呼叫
         */
        public void refreshByAPPConfig() {
            // Refreshes Home first whether or not the plan tab changes below.
            if (getHome() != null) {
                getHome().refreshData();
            }
            boolean change = false;
            // Only the PlanViewTypeGoing item decides whether the plan tab exists; the other items
            // are skipped.
            for (MenuItemClass item : menuLists) {
                if (item.getViewType() != GConst.GGraspViewType.PlanViewTypeGoing)
                    continue;
                if (item.isSelected()) {
                    // Tab count is the only record of whether the plan tab exists: one tab means
                    // Home only, so the plan tab is appended at index 1; with more than one,
                    // getEvent() is still null until page 1 is built, which loads its own data.
                    if (getCount() <= 1) {
                        addTab(HomePlanFragment.class, null);
                        change = true;
                        break;
                    } else if (getEvent() != null) {
                        getEvent().refreshData();
                    }
                } else {
                    // When the plan item is off and a second tab exists, that tab is removed; with
                    // only Home present nothing happens.
                    if (getCount() > 1) {
                        if (!item.isSelected()) {
                            removeTab(1);
                            change = true;
                        }
                    }
                }

            }
            // The strip is rebound only after a tab was added or removed, and is skipped during
            // the first call from onCreate, when tabsHome is still null.
            if (tabsHome != null && change) {
                tabsHome.setViewPager(mViewPager);
            }
        }
    }

}
