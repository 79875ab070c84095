/*
 * Lists the events in progress on the home screen as one inflated card per item, stacked
 * vertically. refreshData rebuilds the panel: it clears the old cards, fetches the ongoing events
 * from the database proxy, and inflates and tags one card per item. A second pass reads each
 * event's used amount and fills the card. That pass also wires a popup menu whose finish entry
 * closes the plan, an add-expense button and a detail button. The first time the list is
 * non-empty, the host HomeActivity is asked once to move to this panel. The context must be a
 * HomeActivity, which is also used as a FragmentActivity. initView does nothing.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.AccountBillOutActivity;
import com.nordenia.igrasp.main.activity.HomeActivity;
import com.nordenia.igrasp.main.activity.RunningAccountList;
import com.nordenia.igrasp.main.module.Plan;
import com.nordenia.igrasp.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GHomeEvents extends LinearLayout implements IGraspReportView {

    public static final String TITLE="事件报表";
    /**
     * Row data for one ongoing event; planId keys every database lookup and plan reload, and used
     * is overwritten by refreshData with the proxy's count.
     */
    public static class EventDoingItem{
        private int planId;
        private String title;
        private Date startDate;
        private double used;
        private double budget;
        private String note;

        public int getPlanId() {
            return planId;
        }

        public void setPlanId(int planId) {
            this.planId = planId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public double getUsed() {
            return used;
        }

        public void setUsed(double used) {
            this.used = used;
        }

        public double getBudget() {
            return budget;
        }

        public void setBudget(double budget) {
            this.budget = budget;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
    private GDBProxy db;
    /**
     * Holds the card views added by the current refresh, in list order; it is cleared together
     * with the child views.
     */
    private List<View> mViewList;
    /**
     * Becomes true after the first move to this panel and is never reset, so the move happens at
     * most once per instance.
     */
    private boolean initEvent;
    public GHomeEvents(Context context) {
        this(context, null);
    }

    public GHomeEvents(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GHomeEvents(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        db=((IGraspApplication)context.getApplicationContext()).getDbProxy();
        // li is declared below but set here, so it is ready before any refreshData inflates cards.
        li   = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setOrientation(LinearLayout.VERTICAL);
        mViewList=new ArrayList<View>();
        initEvent=false;
    }

    private List<EventDoingItem> mList;
    private LayoutInflater li;


    @Override
    public GConst.GGraspViewType getViewType() {
        return GConst.GGraspViewType.PlanViewTypeGoing;
    }

    @Override
    public void initView() {
    }

    @Override
    public void refreshData() {
        // Clearing first keeps repeated refreshes from stacking duplicate cards.
        removeAllViews();
        mViewList.clear();
        mList=db.getOnGoningEvent();
        for (EventDoingItem eItem:mList)
        {
            // Inflating with this as parent but not attached gives the card this layout's params;
            // addView then attaches it explicitly.
            View itemView= li.inflate(R.layout.control_home_event, GHomeEvents.this, false);
            // The tag carries the item to the second loop and to the click listeners below.
            itemView.setTag(eItem);
            addView(itemView);
            mViewList.add(itemView);
        }
        for (View view:mViewList) {

            EventDoingItem eItem=(EventDoingItem)view.getTag();

            // One proxy query per event on every refresh.
            double used=db.getEventUsedCount(eItem.planId);
            eItem.setUsed(used);

             TextView tvHomeEventTitle=(TextView)view.findViewById(R.id.tvHomeEventTitle);
            tvHomeEventTitle.setText(eItem.title);

            TextView tvHomeEventTitleDes=(TextView)view.findViewById(R.id.tvHomeEventTitleDes);
            tvHomeEventTitleDes.setText(StringUtil.ConverDatetoStr(eItem.startDate)+" "+eItem.note);

            GMoneyTextView gtvEventBudget=(GMoneyTextView)view.findViewById(R.id.gtvEventBudget);
            gtvEventBudget.setValue(eItem.budget);

            GMoneyTextView gtvEventBudgetUsed=(GMoneyTextView)view.findViewById(R.id.gtvEventBudgetUsed);
            gtvEventBudgetUsed.setValue(eItem.used);


            GMoneyTextView gtvEventBudgetRemain=(GMoneyTextView)view.findViewById(R.id.gtvEventBudgetRemain);
            // Remain can go negative: a budget of 500 with 650 used shows -150.
            gtvEventBudgetRemain.setValue(eItem.budget - eItem.used);

            // Final so the listener can reach it; the item is read back from its tag at click
            // time.
            final TextView tvHomeEventMenu=(TextView)view.findViewById(R.id.tvHomeEventMenu);
            tvHomeEventMenu.setTag(eItem);
            tvHomeEventMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getContext(), tvHomeEventMenu);
                    popup.getMenuInflater().inflate(R.menu.event_popup, popup.getMenu());
                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.event_menu_finish:
                                    // This local shadows the loop's eItem and takes the item from
                                    // the menu button's tag.
                                    EventDoingItem eItem= (EventDoingItem) tvHomeEventMenu.getTag();


                                    Plan plan=new Plan(getContext());
                                    // The plan is reloaded by key before it is changed, so update
                                    // writes the stored record with only these fields altered.
                                    plan.loadByPKey(eItem.getPlanId());
                                    plan.setStatus(Plan.PlanStatusFinished);
                                    // The total is queried again at finish time, not taken from
                                    // the cached used value.
                                    double totalUsed=db.getEventUsedCount(plan.getId());
                                    plan.setFinishedtotal(totalUsed);
                                    plan.setEndDate(new Date());
                                    plan.update();
                                    GToast.showMessage((Activity) getContext(), "已经完成");
                                    ((HomeActivity)getContext()).refreshAll();
                                    break;
                            }
                            // Returns true for every menu item, so the click counts as handled
                            // even for ids other than finish.
                            return true;
                        }
                    });
                    popup.show();//showing popup menu
                }
            });
            final Button btnAddEventExpense=(Button)view.findViewById(R.id.btnAddEventExpense);
            btnAddEventExpense.setTag(eItem);
            btnAddEventExpense.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventDoingItem eItem=(EventDoingItem)btnAddEventExpense.getTag();
                    Intent intent = new Intent();
                    intent.setClass(getContext(),
                            AccountBillOutActivity.class);
                    // The plan id is passed so the new expense is tied to this event. The request
                    // code is shared with the detail button.
                    intent.putExtra("CREATECYCLEPLAN",eItem.getPlanId());
                    ((FragmentActivity) getContext()).
                            startActivityForResult(intent,
                                    HomeActivity.RequestCode_PlanFragment);
                }
            });

            Button btnEventDetail=(Button)view.findViewById(R.id.btnEventDetail);
            btnEventDetail.setTag(eItem);
            btnEventDetail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the detail button itself, so its tag is this card's item.
                    EventDoingItem eItem=(EventDoingItem)v.getTag();
                    Intent intent = new Intent();
                    intent.setClass(getContext(),
                            RunningAccountList.class);
                    // The event view type together with the plan id in ViewValue selects this event's
                    // entries in the list.
                    intent.putExtra("ViewType",RunningAccountList.INTENT_TYPE_EVENT);
                    intent.putExtra("ViewValue", eItem.getPlanId());
                    ((FragmentActivity) getContext()).startActivityForResult(intent,
                            HomeActivity.RequestCode_PlanFragment);
                }
            });
        }

        // Requires at least one event; with an empty list no move happens and the flag stays
        // false.
        if(mList.size()>0&&!initEvent){
            //进行页面的定位
            ((HomeActivity)getContext()).swrapToEvent();
            initEvent=true;
        }
    }


}
