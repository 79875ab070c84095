/*
 * Binds the function-centre list: one row per top-level menu item, with a title, a switch for the
 * whole group and a three-column grid of its children as toggles. The switch and the checkboxes
 * write selection straight into the MenuItemClass objects they are given. They then call the
 * optional IonFunctionChanged listener and show a toast. The group switch sets the parent and all
 * its children and rebinds the row. A child checkbox sets that child and, when turning it on, its
 * parent too.
 */
package com.nordenia.igrasp.main.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GReportFactory;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.HomeActivity.MenuItemClass;

import java.util.List;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.ViewHolder> {

    private List<MenuItemClass> menuLists;
    /**
     * Cached so that dp values can be turned into pixels for the grid margins.
     */
    private float density;
    /**
     * Optional; when it is null, selection changes still apply but nobody is notified.
     */
    private IonFunctionChanged onFunctionChanged;
    private Context context;
    private final LayoutInflater mLayoutInflater;

    HomeMenuAdapter(Context context, List<MenuItemClass> lists) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        menuLists = lists;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return menuLists.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        MenuItemClass item = menuLists.get(position);
        vh.getTvMenuItemTitle().setText(item.getName());
        // The position is stored as a tag because the listener outlives this bind and reads it
        // back when the switch changes; it is set before setChecked so a reused row's listener
        // compares against this row's item.
        vh.getSwitchMenuItemEnable().setTag(position);
        vh.getSwitchMenuItemEnable().setChecked(item.isSelected());
        List<MenuItemClass> children = item.getmList();

        // Rows are reused, so the previous item's children are cleared before the grid is rebuilt.
        vh.getGrdHomeMenu().removeAllViews();

        GridLayout.LayoutParams lp = null;
        vh.getGrdHomeMenu().setColumnCount(3);
        for (int i = 0; i < children.size(); i++) {
            // Child i goes to row i/3 and column i%3; e.g. i = 4 lands in row 1, column 1, and the
            // 1f weights share the width evenly.
            int row = i / 3;
            GridLayout.Spec colS = GridLayout.spec(i%3, 1f);
            GridLayout.Spec rowS = GridLayout.spec(row, 1f);
            MenuItemClass child = children.get(i);
            // A TEMP child fills its grid slot with blank text and an icon; it has no listener, so
            // it cannot be toggled.
            if (child.getViewType() == GConst.GGraspViewType.TEMP) {
                TextView s = new TextView(context);
                s.setText("       ");
                int resDrawable = GReportFactory.getChildDrawAble(child.getViewType());//依据不同类型获取图标
                s.setCompoundDrawablesWithIntrinsicBounds(0, resDrawable, 0, 0);
                lp = new GridLayout.LayoutParams(rowS, colS);
                vh.getGrdHomeMenu().addView(s, lp);
            } else {

                AppCompatCheckBox checkBox = new AppCompatCheckBox(vh.itemView.getContext(), null);
                // The checkbox is checked before its listener is attached, so setting the starting
                // state does not fire a change.
                checkBox.setChecked(child.isSelected());
                checkBox.setText(child.getName());
                // The transparent button drawable hides the check mark so only the icon and text show.
                checkBox.setGravity(Gravity.CENTER);
                checkBox.setButtonDrawable(context.getResources().getDrawable(android.R.color.transparent));

                int resDrawable = GReportFactory.getChildDrawAble(child.getViewType());//依据不同类型获取图标
                checkBox.setCompoundDrawablesWithIntrinsicBounds(0, resDrawable, 0, 0);
                lp = new GridLayout.LayoutParams(rowS, colS);
                // This is a bottom margin of 16 dp, e.g. 32 px at density 2.0.
                lp.setMargins(0, 0, 0, (int) (16 * density));
                vh.getGrdHomeMenu().addView(checkBox, lp);
                // The tag carries the child so that the listener reads the item from the view it
                // was fired on.
                checkBox.setTag(child);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MenuItemClass item = (MenuItemClass) buttonView.getTag();
                        // When the state already matches, nothing happens, so there is no repeat
                        // toast or callback.
                        if (isChecked != item.isSelected()) {
                            item.setSelected(isChecked);
                            // The parent is marked selected before the switch is checked, so the
                            // switch listener finds no difference and does not select the other
                            // children; unchecking a child never clears the parent.
                            if (isChecked && item.getParent() != null) {
                                item.getParent().setSelected(isChecked);
                                vh.getSwitchMenuItemEnable().setChecked(isChecked);
                            }
                            if (onFunctionChanged != null) {
                                onFunctionChanged.onAdapterHome();
                            }
                            if (isChecked) {
                                GToast.showMessage((Activity) context, item.getName() + "已经打开\n关闭功能中心即可看到", 4500);
                            } else {
                                GToast.showMessage((Activity) context, item.getName() + "已经关闭");
                            }
                        }
                    }
                });
            }
        }
        // Attached after the grid is built, and it replaces the listener left on a reused row's
        // switch.
        vh.getSwitchMenuItemEnable().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = (Integer) buttonView.getTag();
                MenuItemClass item = menuLists.get(position);
                if (isChecked != item.isSelected()) {
                    item.setSelected(isChecked);
                    List<MenuItemClass> children = item.getmList();
                    // All children follow the group state, TEMP placeholders included.
                    for (int i = 0; i < children.size(); i++) {
                        children.get(i).setSelected(isChecked);
                    }
                    // The row is rebound so its checkboxes show the new child states.
                    notifyItemChanged(position);
                    if (onFunctionChanged != null) {
                        onFunctionChanged.onAdapterHome();
                    }
                    if (isChecked) {
                        GToast.showMessage((Activity) context, item.getName() + "模块功能已经全部打开\n关闭功能中心即可看到", 4500);
                    } else {
                        GToast.showMessage((Activity) context, item.getName() + "模块功能已经全部关闭");
                    }
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here, because RecyclerView adds the row itself.
        View view = mLayoutInflater.inflate(R.layout.adapter_home_menu, parent, false);
        ViewHolder vh = new ViewHolder(view);
        vh.setGrdHomeMenu((GridLayout) view.findViewById(R.id.grdHomeMenu));
        vh.setTvMenuItemTitle((TextView) view.findViewById(R.id.tvMenuItemTitle));
        vh.setSwitchMenuItemEnable((SwitchCompat) view.findViewById(R.id.switchMenuItemEnable));
        return vh;
    }

    /**
     * Looks up the row's views once in onCreateViewHolder, so binds reuse them without
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvMenuItemTitle;
        private SwitchCompat switchMenuItemEnable;
        private GridLayout grdHomeMenu;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public TextView getTvMenuItemTitle() {
            return tvMenuItemTitle;
        }

        public void setTvMenuItemTitle(TextView tvMenuItemTitle) {
            this.tvMenuItemTitle = tvMenuItemTitle;
        }

        public SwitchCompat getSwitchMenuItemEnable() {
            return switchMenuItemEnable;
        }

        public void setSwitchMenuItemEnable(SwitchCompat switchMenuItemEnable) {
            this.switchMenuItemEnable = switchMenuItemEnable;
        }

        public GridLayout getGrdHomeMenu() {
            return grdHomeMenu;
        }

        public void setGrdHomeMenu(GridLayout grdHomeMenu) {
            this.grdHomeMenu = grdHomeMenu;
        }
    }

    public IonFunctionChanged getOnFunctionChanged() {
        return onFunctionChanged;
    }

    public void setOnFunctionChanged(IonFunctionChanged onFunctionChanged) {
        this.onFunctionChanged = onFunctionChanged;
    }

    /**
     * Called after any group or child selection changes.
     */
    public interface IonFunctionChanged {
        void onAdapterHome();
    }

}
