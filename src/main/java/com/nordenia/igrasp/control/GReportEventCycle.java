/*
 * A home-screen card that lists up to three recurring plans from the database, or shows an
 * empty-state prompt when there are none. The constructor inflates the layout and sets the card's
 * margins. initView then binds the child views and wires the fixed listeners, and refreshData
 * loads the list into mList and fills the rows. So the order must be constructor, initView,
 * refreshData, and only then can taps arrive. A short tap on a row opens RunningAccountList for
 * that plan's id, and a long press opens CreateCyclePlanAcitvity with the id. The hosting context
 * must be a FragmentActivity, because several handlers cast it to one.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.CreateCyclePlanAcitvity;
import com.nordenia.igrasp.main.activity.EventList;
import com.nordenia.igrasp.main.activity.HomeActivity;
import com.nordenia.igrasp.main.activity.RunningAccountList;
import com.nordenia.igrasp.main.module.Plan;

import java.util.List;

/**
 * The card is its own click and long-click listener for the twelve row views, three rows of four
 * views each, and the id switches map each view back to a row index.
 */
public class GReportEventCycle extends CardView implements IGraspReportView,View.OnClickListener,View.OnLongClickListener
{
//region 变量

    public static final String Title = "周期事件";
    /**
     * Intent extra key under which openEventDetail passes the plan id.
     */
    public static final String INTENT_DETAIL_CYCLEPLAN = "DetailCYCLEPlan";
    /**
     * Stays 0 until the constructor reads the display density; it is used to turn 16dp into
     * pixels.
     */
    private float density = 0;
    private GDBProxy db;
    private RelativeLayout rlEventFutureData;
    private RelativeLayout llEventFutureNoData;
    private TextView tvEventFutureTitle;
    private TextView tvEventFutureName;
    private TextView tvEventFutureName2;
    private TextView tvEventFutureName3;
    private TextView tvEventFutureMore;
    private TextView tvEventFutureNote;
    private TextView tvEventFutureNote2;
    private TextView tvEventFutureNote3;
    private TextView tvEventFutureCountDown;
    private TextView tvEventFutureCountDown2;
    private TextView tvEventFutureCountDown3;
    private ImageView ivEventFutureNodataAdd;
    private GMoneyTextView tvEventFutureBudgetTotal;
    private GMoneyTextView tvEventFutureBudgetTotal2;
    private GMoneyTextView tvEventFutureBudgetTotal3;
    private TextView tvEventFutureNodataDes;
    private LinearLayout llEventFutureItem1;
    private LinearLayout llEventFutureItem2;
    private LinearLayout llEventFutureItem3;
    /**
     * The list from the last refreshData call; the click handlers index into it, so it must be
     * loaded before any row can be tapped.
     */
    private List<CycleEvnentItem> mList;
//endregion

    public GReportEventCycle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // This cast requires the application object to be an IGraspApplication.
        db=((IGraspApplication)context.getApplicationContext()).getDbProxy();
        density = context.getResources().getDisplayMetrics().density;
        //绑定视图
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) getContext().getSystemService(infService);
        CardView.LayoutParams layoutParams = new CardView.LayoutParams(CardView.LayoutParams.MATCH_PARENT, CardView.LayoutParams.WRAP_CONTENT);
        // Converts 16dp to pixels and truncates, e.g. density 2.75 gives 44.0 and then 44, and
        // density 1.5 gives 24.
        int intViewMargin = (int) (16 * density);
        // Left, right and bottom margins only; the top margin is zero.
        layoutParams.setMargins(intViewMargin,0,intViewMargin,intViewMargin);
        setLayoutParams(layoutParams);
        // Compat padding reserves room so the card's shadow is drawn the same way on every API
        // level.
        setUseCompatPadding(true);
        // attachToRoot is true, so the layout's children are added under this card, which is what
        // lets initView find them with findViewById.
        li.inflate(R.layout.control_event_future, this, true);
    }
    @Override
    public GConst.GGraspViewType getViewType(){return GConst.GGraspViewType.PVTCycle;}

    public void initView()
    {
        rlEventFutureData=(RelativeLayout)findViewById(R.id.rlEventFutureData);
        llEventFutureNoData=(RelativeLayout)findViewById(R.id.llEventFutureNoData);
        tvEventFutureTitle=(TextView)findViewById(R.id.tvEventFutureTitle);
        tvEventFutureName=(TextView)findViewById(R.id.tvEventFutureName);
        tvEventFutureName2=(TextView)findViewById(R.id.tvEventFutureName2);
        tvEventFutureName3=(TextView)findViewById(R.id.tvEventFutureName3);
        tvEventFutureMore=(TextView)findViewById(R.id.tvEventFutureMore);
        tvEventFutureNote=(TextView)findViewById(R.id.tvEventFutureNote);
        tvEventFutureNote2=(TextView)findViewById(R.id.tvEventFutureNote2);
        tvEventFutureNote3=(TextView)findViewById(R.id.tvEventFutureNote3);
        tvEventFutureCountDown=(TextView)findViewById(R.id.tvEventFutureCountDown);
        tvEventFutureCountDown2=(TextView)findViewById(R.id.tvEventFutureCountDown2);
        tvEventFutureCountDown3=(TextView)findViewById(R.id.tvEventFutureCountDown3);
        ivEventFutureNodataAdd=(ImageView)findViewById(R.id.ivEventFutureNodataAdd);
        tvEventFutureBudgetTotal=(GMoneyTextView)findViewById(R.id.tvEventFutureBudgetTotal);
        tvEventFutureBudgetTotal2=(GMoneyTextView)findViewById(R.id.tvEventFutureBudgetTotal2);
        tvEventFutureBudgetTotal3=(GMoneyTextView)findViewById(R.id.tvEventFutureBudgetTotal3);
        // The three budget amount views are hidden here, and refreshData never shows them again.
        tvEventFutureBudgetTotal.setVisibility(GONE);
        tvEventFutureBudgetTotal2.setVisibility(GONE);
        tvEventFutureBudgetTotal3.setVisibility(GONE);
        tvEventFutureNodataDes=(TextView)findViewById(R.id.tvEventFutureNodataDes);
        llEventFutureItem1=(LinearLayout)findViewById(R.id.llEventFutureItem1);
        llEventFutureItem2=(LinearLayout)findViewById(R.id.llEventFutureItem2);
        llEventFutureItem3=(LinearLayout)findViewById(R.id.llEventFutureItem3);

        // Opens EventList in cycle-event mode; startActivityForResult with
        // RequestCode_PlanFragment sends the result back to the hosting activity.
        tvEventFutureMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), EventList.class);
                intent.putExtra("EventType", EventList.EventTypeCycleEvnent);
                ((FragmentActivity)getContext()).startActivityForResult(intent, HomeActivity.RequestCode_PlanFragment);
            }
        });
        // The empty-state add icon opens the plan screen with no plan id extra, unlike
        // openEventDetail, which passes one.
        ivEventFutureNodataAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CreateCyclePlanAcitvity.class);
                ((FragmentActivity)getContext()).startActivityForResult(intent, HomeActivity.RequestCode_PlanFragment);
            }
        });
        // Tapping the title shows a warning-style tip through GToast, with 4500 passed as its
        // duration; the context is cast to Activity here.
        tvEventFutureTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTip="周期事件：诸如工资、房贷、水电气等费用，创建之后就可以自动记账";
                GToast.showMessage((Activity)getContext(), strTip,GToast.GMessageType.WARNING,4500);
            }
        });
    }

    /**
     * Rebuilds the card from db.getCycleEvent(). initView() must have run first, or every view
     * field is still null. The card has three fixed slots, and slot N is filled and shown only
     * when the list has more than N entries. Slots are filled from the third down to the first,
     * but each uses its own index, so the order doesn't change the result.
     */
    @Override
    public void refreshData()
    {
        tvEventFutureTitle.setText(Title);
        // The new list replaces mList, and size() is called on it right away, so getCycleEvent
        // must not return null.
        mList=db.getCycleEvent();

        int count=mList.size();

        // With no events, the whole data layout is hidden, so row 1 needs no visibility change of
        // its own.
        if(count==0)
        {
            llEventFutureNoData.setVisibility(VISIBLE);
            rlEventFutureData.setVisibility(GONE);
            tvEventFutureNodataDes.setText("^.^\n没有周期事件\n工资、房贷、水电气费等这些周期事件\n可以自动记账的哦~");
        }
        else
        {
            llEventFutureNoData.setVisibility(GONE);
            rlEventFutureData.setVisibility(VISIBLE);
        }

        // Only three rows exist, so "more" appears only beyond three; e.g. with 5 events, rows 1
        // to 3 show the first three and "more" is visible.
        if(count>3)
        {tvEventFutureMore.setVisibility(VISIBLE);}
        else
        {tvEventFutureMore.setVisibility(GONE);}

        // Example: count 2 shows row 2 and hides row 3, and row 1 shows because the data layout is
        // visible.
        llEventFutureItem2.setVisibility(count>1?VISIBLE:GONE);
        llEventFutureItem3.setVisibility(count>2?VISIBLE:GONE);
        if (count>2)
        {
            CycleEvnentItem ce=mList.get(2);
            tvEventFutureName3.setText(ce.getName());
            tvEventFutureNote3.setText(ce.getNote());
            // The repeat label is built from the event's day type through Plan.getCycleString.
            String strCycle ="重复:" + Plan.getCycleString(ce.getDayType());
            tvEventFutureCountDown3.setText(strCycle);

            // Listeners are set again on every refresh; each setter replaces the previous
            // listener, so they never stack up.
            llEventFutureItem3.setOnClickListener(this);
            tvEventFutureName3.setOnClickListener(this);
            tvEventFutureCountDown3.setOnClickListener(this);
            tvEventFutureNote3.setOnClickListener(this);

            tvEventFutureCountDown3.setOnLongClickListener(this);
            tvEventFutureNote3.setOnLongClickListener(this);
            tvEventFutureName3.setOnLongClickListener(this);
            llEventFutureItem3.setOnLongClickListener(this);
        }
        if (count>1)
        {
            CycleEvnentItem ce=mList.get(1);
            tvEventFutureName2.setText(ce.getName());
            tvEventFutureNote2.setText(ce.getNote());
            String strCycle ="重复:" + Plan.getCycleString(ce.getDayType());
            tvEventFutureCountDown2.setText(strCycle);

            llEventFutureItem2.setOnClickListener(this);
            tvEventFutureName2.setOnClickListener(this);
            tvEventFutureCountDown2.setOnClickListener(this);
            tvEventFutureNote2.setOnClickListener(this);

            tvEventFutureCountDown2.setOnLongClickListener(this);
            tvEventFutureNote2.setOnLongClickListener(this);
            tvEventFutureName2.setOnLongClickListener(this);
            llEventFutureItem2.setOnLongClickListener(this);
        }
        if (count>0)
        {
            CycleEvnentItem ce=mList.get(0);
            tvEventFutureName.setText(ce.getName());
            tvEventFutureNote.setText(ce.getNote());
            String strCycle ="重复:" + Plan.getCycleString(ce.getDayType());
            tvEventFutureCountDown.setText(strCycle);

            llEventFutureItem1.setOnClickListener(this);
            tvEventFutureName.setOnClickListener(this);
            tvEventFutureNote.setOnClickListener(this);
            tvEventFutureCountDown.setOnClickListener(this);

            tvEventFutureCountDown.setOnLongClickListener(this);
            tvEventFutureNote.setOnLongClickListener(this);
            tvEventFutureName.setOnLongClickListener(this);
            llEventFutureItem1.setOnLongClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each of the four views in a row leads to the same list index, so a tap anywhere on row N
        // acts on mList entry N-1.
        switch (v.getId()) {
            case R.id.llEventFutureItem1:
            case R.id.tvEventFutureName:
            case R.id.tvEventFutureCountDown:
            case R.id.tvEventFutureNote:
                // Row 1 maps to index 0, the first event returned by getCycleEvent.
                openEventList(0);
                break;
            case R.id.llEventFutureItem2:
            case R.id.tvEventFutureName2:
            case R.id.tvEventFutureCountDown2:
            case R.id.tvEventFutureNote2:
                openEventList(1);
                break;
            case R.id.llEventFutureItem3:
            case R.id.tvEventFutureName3:
            case R.id.tvEventFutureCountDown3:
            case R.id.tvEventFutureNote3:
                openEventList(2);
                break;
            default:break;
        }
    }
    @Override
    public boolean onLongClick(View v)
    {
        // Uses the same view-to-row mapping as onClick, but opens the plan detail instead of its
        // account list.
        switch (v.getId()) {
            case R.id.llEventFutureItem1:
            case R.id.tvEventFutureName:
            case R.id.tvEventFutureCountDown:
            case R.id.tvEventFutureNote:
                openEventDetail(0);
                break;
            case R.id.llEventFutureItem2:
            case R.id.tvEventFutureName2:
            case R.id.tvEventFutureCountDown2:
            case R.id.tvEventFutureNote2:
                openEventDetail(1);
                break;
            case R.id.llEventFutureItem3:
            case R.id.tvEventFutureName3:
            case R.id.tvEventFutureCountDown3:
            case R.id.tvEventFutureNote3:
                openEventDetail(2);
                break;
            default:break;
        }
        // The long press is consumed, so the row's click does not also run when the finger lifts.
        return true;
    }
    /**
     * Looks up the plan id of the event at the given index and opens its account list with a plain
     * startActivity, so no result comes back to the host.
     */
    public void openEventList(int index)
    {
        CycleEvnentItem ce = mList.get(index);
        int eventId = ce.getPlanId();

        Intent intent = new Intent();
        // The event view type tells RunningAccountList to read ViewValue as a plan id.
        intent.putExtra("ViewType", RunningAccountList.INTENT_TYPE_EVENT);
        intent.putExtra("ViewValue", eventId);//视图类型的附加信息
        intent.setClass(getContext(), RunningAccountList.class);
        getContext().startActivity(intent);
    }
    /**
     * Opens the plan screen with the event's plan id under INTENT_DETAIL_CYCLEPLAN, using the same
     * request code as the "more" and add paths, so the host handles all three the same way.
     */
    public void openEventDetail(int index)
    {
        CycleEvnentItem ce = mList.get(index);
        int intPlanID = ce.getPlanId();

        Intent intent = new Intent();
        intent.putExtra(INTENT_DETAIL_CYCLEPLAN, intPlanID);
        intent.setClass(getContext(), CreateCyclePlanAcitvity.class);
        ((FragmentActivity)getContext()).startActivityForResult(intent,HomeActivity.RequestCode_PlanFragment);
    }

    /**
     * A plain holder for one cycle event row; fields stay null or 0 until their setters are
     * called.
     */
    public static class CycleEvnentItem
    {
        private String name;
        /**
         * Passed to Plan.getCycleString to build the row's repeat label.
         */
        private int dayType;
        private String note;
        /**
         * The id carried by both the account-list intent and the detail intent.
         */
        private int planId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDayType() {
            return dayType;
        }

        public void setDayType(int dayType) {
            this.dayType = dayType;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public int getPlanId() {
            return planId;
        }

        public void setPlanId(int planId) {
            this.planId = planId;
        }
    }
}
