/*
 * Lets the user edit per-subject budget amounts and the monthly budget total with an on-screen
 * number keyboard. onCreate loads the budget rows and the month total through the database proxy
 * and shows the rows through BudgetSetAdapter. There are two ways into the keyboard: tapping a row
 * stores its index in doPosition, and tapping the total sets doSetTotal. One finish listener reads
 * those two fields to decide whether the entered value is a row amount, saved by
 * BudgetItem.update, or a new total. In both cases the total is kept at or above the sum of all
 * rows and is written back only when it changes.
 */
package com.nordenia.igrasp.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenia.igrasp.common.GParentAdapter;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.control.GFloatingMenu;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.control.KeyboardUtil;
import com.nordenia.igrasp.control.KeyboardUtilView;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.Budget;
import com.nordenia.igrasp.main.module.TUser;
import com.nordenia.igrasp.util.BitmapUtil;

import java.util.List;

/**
 * 预算设置页面
 */
@SuppressLint("ClickableViewAccessibility")
public class BudgetSetActivity extends GParentFragmentActivity implements
         View.OnTouchListener {

    //数据库
    private GDBProxy db;

    //设置展示列表
    private ListView lvBudgetSetting;
    //设置项
    private List<BudgetItem> lists;
    //设置适配器
    private BudgetSetAdapter adapter;
    //浮动菜单
    private GFloatingMenu menu;
    //菜单项监听
    private GFloatingMenu.OnItemClickListener mListener;
    //设置键盘
    private KeyboardUtilView kuv;
    //设置操作标记
    private boolean doSetTotal;
    //操作用户
    private TUser opuser;

    //遮罩视图
    private RelativeLayout rlBudgetSetting;
    //预算总值
    private double totalBudget;

    //总预算显示控件
    private GMoneyTextView gtvBudgetTotal;
    //当前操作项
    private Integer doPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget_setting);

        db = ((IGraspApplication) this.getApplicationContext()).getDbProxy();

        lvBudgetSetting = (ListView) findViewById(R.id.lvBudgetSetting);

        menu = (GFloatingMenu) findViewById(R.id.flmenu);

        // lists is shared by the adapter, the row click handler and the keyboard listener, and
        // edits change these same objects, so the adapter shows them after notifyDataSetChanged.
        lists = db.getBudgetList();
        adapter = new BudgetSetAdapter(this, lists);

        lvBudgetSetting.setAdapter(adapter);

        kuv = (KeyboardUtilView) findViewById(R.id.keyboard_view);
        kuv.Init(this);

        doSetTotal = false;

        opuser = this.getApp().getAppConfig().getUser();
        rlBudgetSetting = (RelativeLayout) findViewById(R.id.rlBudgetSetting);
        gtvBudgetTotal = (GMoneyTextView) findViewById(R.id.gtvBudgetTotal);
        // setTotalBudget is called rather than setting the field, so the total view shows the
        // stored month budget from the start.
        setTotalBudget(db.getMonthBudget());

        lvBudgetSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Preloads the keyboard with the row's current amount and remembers which row the
                // coming entry belongs to.
                kuv.SetEditNumber(lists.get(position).getTotal());
                doPosition = position;
                // onTouch ignores its arguments and only calls changeKeyboard, so passing null
                // reuses it to bring up the keyboard.
                onTouch(null, null);
            }

        });

        mListener = new GFloatingMenu.OnItemClickListener() {
            @Override
            public void onItemClick(GFloatingMenu.GFloatingMenuItem view) {
                menu.closeMenu();
                // Items are told apart by their label text, which must match the strings given to
                // AddMenuItem at the end of onCreate.
                if (view.getItemInfo().text.equals("返回主页")) {
                    finish();
                }
                if (view.getItemInfo().text.equals("退出程序")) {
                    finish();
                    // After finishing, System.exit(0) ends the whole process, not just this
                    // screen.
                    System.exit(0);
                }
            }
        };

        kuv.SetListener(new KeyboardUtil.KeyboardListener() {
            @Override
            public boolean onFinshed(Double value) {
                // Row edit: writes the value into the selected item, stamps the current user id
                // and saves it through BudgetItem.update.
                if (!doSetTotal) {
                    BudgetItem item = lists.get(doPosition);
                    item.setTotal(Double.parseDouble(String.valueOf(value)));
                    item.setUserId(opuser.getId());
                    item.update(BudgetSetActivity.this);
                    adapter.notifyDataSetChanged();
                    // Setting the adapter again after notifyDataSetChanged redraws the list with
                    // the new amount.
                    lvBudgetSetting.setAdapter(adapter);
                    kuv.changeKeyboard();
                }
                //设置总预算金额不得小于子项累积之和（重置）
                double childTotal = 0;
                // The sum covers every row, including the one just edited, so the new amount is
                // counted.
                for (BudgetItem item : lists)
                    childTotal += item.getTotal();
                // When a row was edited, value is that row's amount, not a total, so the current
                // total is kept unless the rows' sum is now larger.
                double total = doSetTotal ? value : getTotalBudget();
                // Example: rows of 300 and 500 give childTotal 800. Editing a row while the total
                // is 1000 keeps 1000, and while it is 600 raises it to 800. Entering 700 as the
                // total also gives 800.
                total = Math.max(childTotal, total);

                // The total is saved only when it changes. A row entry closed the keyboard above;
                // a total entry closes it here.
                if (getTotalBudget() != total) {
                    setTotalBudget(total);
                    db.updateBudgetTotal(BudgetSetActivity.this, total);
                }
                if (doSetTotal)
                    kuv.changeKeyboard();
                // Clearing the flag makes the next entry a row edit unless the total view is
                // tapped again.
                doSetTotal = false;
                return false;
            }
        });

        gtvBudgetTotal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSetTotal = true;
                onTouch(null, null);
            }
        });

        menu.setParentBlurView(rlBudgetSetting);
        menu.AddMenuItem(
                ((BitmapDrawable) getResources().getDrawable(R.drawable.exit))
                        .getBitmap(), "退出程序", mListener);
        menu.AddMenuItem(
                ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.detail_back)).getBitmap(), "返回主页", mListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Used by row clicks, the total click and the finish listener. Each call goes through
        // changeKeyboard, which brings the keyboard up before an entry and closes it after one.
        kuv.changeKeyboard();
        return false;
    }

    public double getTotalBudget() {
        return totalBudget;
    }

    /**
     * Updates the view and the field together. It does not save to the database, which the
     * keyboard listener does separately.
     */
    public void setTotalBudget(double totalBudget) {
        gtvBudgetTotal.setValue(totalBudget);
        this.totalBudget = totalBudget;
    }

    /**
     * Static adapter showing each budget row's subject name, amount and picture; it holds no
     * reference to the activity.
     */
    public static class BudgetSetAdapter extends GParentAdapter<BudgetItem> {
        public BudgetSetAdapter(Context context, List<BudgetItem> list) {
            super(context, list);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.adapter_budget_setting, parent, false);
            }
            TextView tvName = (TextView) convertView
                    .findViewById(R.id.tvAssetsSettingItemTitle);
            TextView tvTotal = (TextView) convertView
                    .findViewById(R.id.tvAssetsSettingItemTotal);
            tvName.setText(getList().get(position).getSubjectName());
            // String.valueOf on the Double prints Java's default form, such as 500.0.
            tvTotal.setText(String.valueOf(getList().get(position).getTotal()));

            ImageView tvAssetsSettingItemImage = (ImageView) convertView.findViewById(R.id.tvAssetsSettingItemImage);
            String drawable = getList().get(position).getBmp();
            // The stored picture name is turned into a drawable resource id by BitmapUtil before
            // it is set on the image.
            int res = BitmapUtil.getDrawableByPicname(drawable, context);
            tvAssetsSettingItemImage.setImageResource(res);
            return convertView;
        }

    }

    /**
     * One editable budget row: a subject, its amount, its user and the id of its saved budget
     * record, if it has one.
     */
    public static class BudgetItem {
        //科目ID
        private Integer subjectId;
        //科目名称
        private String subjectName;
        //预算Id
        private Integer budgetId;
        //预算数值
        private Double total;
        //用户id
        private Integer userId;
        //科目贴图
        private String bmp;

        public Integer getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(Integer subjectId) {
            this.subjectId = subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public Integer getBudgetId() {
            return budgetId;
        }

        public void setBudgetId(Integer budgetId) {
            this.budgetId = budgetId;
        }

        public Double getTotal() {
            return total;
        }

        public void setTotal(Double total) {
            this.total = total;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public String getBmp() {
            return bmp;
        }

        public void setBmp(String bmp) {
            this.bmp = bmp;
        }

        /**
         * Saves this row as a Budget record. A row whose subject id is null or 0 is skipped. A
         * non-zero budgetId updates that record. Otherwise a new record is inserted and its id is
         * kept, so the next save of the same row updates it instead of inserting again.
         */
        public void update(Context con) {
            if (subjectId == null || subjectId.equals(0))
                return;
            Budget bud = new Budget(con);
            bud.setSubjectId(subjectId);
            bud.setTotal(total);
            bud.setUserId(userId);
            if (budgetId != null && !budgetId.equals(0)) {
                bud.setId(budgetId);
                bud.update();
            } else {
                bud.insert();
                budgetId = bud.getId();
            }
        }

    }

}
