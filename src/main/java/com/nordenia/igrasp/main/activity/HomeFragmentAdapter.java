/*
 * Turns the home menu's selection state into the ordered list of report cards that HomeFragment
 * shows. initViewType flattens the selected parent items and their selected children into
 * viewTypes. It also records the parent types in viewTypesHeader so those cards get nearly
 * full-screen height. Each card's enum ordinal is its RecyclerView view type, and
 * onCreateViewHolder maps it back and builds the view through GReportFactory. Closing a card
 * through CloseMenuHandler deselects the matching child item, refreshes the activity's menu and
 * removes the card.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GConst.GGraspViewType;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.common.GReportFactory;
import com.nordenia.igrasp.control.GReportContainer;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.activity.HomeActivity.MenuItemClass;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentAdapter extends RecyclerView.Adapter<HomeFragmentAdapter.ViewHolder> {

    private Context context;
    private List<HomeActivity.MenuItemClass> menuLists;
    private GApplicationConfig config;
    private HomeFragment fragment;
    /**
     * The ordered card types; a position in the RecyclerView is an index into this list.
     */
    private List<GConst.GGraspViewType> viewTypes;
    /**
     * Types whose cards are sized to the screen height minus the bars; it holds parent types plus
     * lightning or close-all.
     */
    private static List<GConst.GGraspViewType> viewTypesHeader;

    public HomeFragmentAdapter(Context context, HomeFragment fragment, List<HomeActivity.MenuItemClass> menuLists) {
        this.context = context;
        this.menuLists = menuLists;
        this.fragment = fragment;
        config = ((GParentFragmentActivity) fragment.getActivity()).getApp().getAppConfig();
        viewTypesHeader = new ArrayList<>();
        viewTypes = new ArrayList<>();
        initViewType();
    }

    public void initViewType() {
        viewTypes.clear();
        viewTypesHeader.clear();
        // Example: parents A (a1, a2 selected) then B (b1 selected) give [A,a1,a2], then
        // [B,b1,A,a1,a2]; each group keeps its children's order, but later groups come first.
        for (int i = 0; i < menuLists.size(); i++) {
            // PlanViewTypeGoing parents are skipped entirely, as neither a header nor a card.
            if (menuLists.get(i).getViewType() == GGraspViewType.PlanViewTypeGoing)
                continue;
            // A parent is a header type even when unselected; only selected parents add cards.
            viewTypesHeader.add(menuLists.get(i).getViewType());
            if (menuLists.get(i).isSelected()) {
                // headCount restarts at 0 for each parent, so each new group is inserted at the
                // front, followed by its children.
                int headCount = 0;
                viewTypes.add(headCount, menuLists.get(i).getViewType());
                if (menuLists.get(i).getmList().size() == 0) {
                    continue;
                }
                for (int j = 0; j < menuLists.get(i).getmList().size(); j++) {
                    // TEMP children are grid placeholders and never become cards.
                    if (menuLists.get(i).getmList().get(j).getViewType() == GGraspViewType.TEMP)  //空白
                        continue;
                    if (menuLists.get(i).getmList().get(j).isSelected()) {
                        headCount++;
                        viewTypes.add(headCount, menuLists.get(i).getmList().get(j).getViewType());
                    }
                }
            }
        }
        if (config.isEnableLightning()) {           //【闪电】图标
            viewTypesHeader.add(GConst.GGraspViewType.VTLightning);
            // The lightning card goes ahead of every group.
            viewTypes.add(0, GGraspViewType.VTLightning);
        }
        // This keeps the list from ever being empty: with nothing selected, one close-all card is
        // shown.
        if (viewTypes.size() == 0) {
            viewTypesHeader.add(GGraspViewType.VTCLOSEAll);
            viewTypes.add(GGraspViewType.VTCLOSEAll);
        }
    }

    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    public void removeItem(int index) {
        // Only the list changes here, so the caller must send the matching notify call.
        viewTypes.remove(index);
    }

    public void refreshData() {
        initViewType();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setViewType(viewTypes.get(position));
        IGraspReportView view = holder.getReportView();
        if (view != null) {
            // Report data is refreshed on every bind, not just when the view is created.
            view.refreshData();
            if (view instanceof GReportContainer) {
                GReportContainer container = (GReportContainer) holder.getReportView();
                // An original height of 0 means none was recorded; otherwise a card whose height
                // differs is set back to its original height before reuse.
                if (container.getOrignHeight() != 0 && container.getHeight() != container.getOrignHeight()) {
                    ViewGroup.LayoutParams p = container.getLayoutParams();
                    if (p != null) {
                        p.height = container.getOrignHeight();
                        container.setLayoutParams(p);
                        container.requestLayout();
                    }
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        GConst.GGraspViewType type = viewTypes.get(position);
        // The enum ordinal is the view type, and onCreateViewHolder turns it back with values(),
        // so holders are only recycled between cards of the same type.
        return type.ordinal();
    }

    public int getPosition(GConst.GGraspViewType type) {
        // indexOf gives the first match, or -1 if the type is absent.
        return viewTypes.indexOf(type);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GConst.GGraspViewType gviewtype = GConst.GGraspViewType.values()[viewType];
        IGraspReportView iReport = GReportFactory.getReportView(context, gviewtype);

        // Header cards fill the screen below the bars, e.g. 1920 - 240 = 1680 px high; other cards
        // keep the factory's layout params.
        if (viewTypesHeader.indexOf(gviewtype) >= 0) {
            ((View) iReport).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDisplayMetrics().heightPixels - fragment.getHomeViewPaddingTop()));
        }
        iReport.initView();
        // Only containers can be closed, so only they get a handler bound to this card's type.
        if (iReport instanceof GReportContainer) {
            ((GReportContainer) iReport).setOnCloseReportListener(new CloseMenuHandler(this, gviewtype));
        }
        ViewHolder vh = new ViewHolder((View) iReport, gviewtype);
        vh.setReportView(iReport);
        return vh;
    }

    /**
     * Only child lists are searched, so a parent or lightning type returns null.
     */
    private MenuItemClass findMenuItem(GConst.GGraspViewType viewType) {
        for (int i = 0; i < menuLists.size(); i++) {
            if (menuLists.get(i).getmList().size() == 0) {
                continue;
            }
            for (int j = 0; j < menuLists.get(i).getmList().size(); j++) {
                if (menuLists.get(i).getmList().get(j).getViewType() == viewType) {
                    return menuLists.get(i).getmList().get(j);
                }
            }
        }
        return null;
    }


    private class CloseMenuHandler implements GReportContainer.IcloseReport {

        private GConst.GGraspViewType viewType;
        private HomeFragmentAdapter adapter;

        public CloseMenuHandler(HomeFragmentAdapter adapter, GConst.GGraspViewType viewType) {
            this.viewType = viewType;
            this.adapter = adapter;
        }

        @Override
        public void onCloseReport(GGraspViewType viewType) {
            // The child is deselected first, so a later initViewType leaves its card out.
            MenuItemClass item = findMenuItem(viewType);
            if (item != null) {
                item.setSelected(false);
                fragment.refreshMenu();
            }
            // The position is looked up at close time, because earlier removals shift the indices.
            int index = adapter.getPosition(viewType);
            adapter.removeItem(index);
            adapter.notifyItemRemoved(index);
        }

        @Override
        public GGraspViewType getViewType() {
            return viewType;
        }
    }


    /**
     * Keeps the card type and its report view together, so onBindViewHolder can refresh the view
     * without a cast.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private GConst.GGraspViewType viewType;
        private IGraspReportView reportView;

        public ViewHolder(View itemView, GConst.GGraspViewType viewType) {
            super(itemView);
            setViewType(viewType);
        }

        public GConst.GGraspViewType getViewType() {
            return viewType;
        }

        public void setViewType(GConst.GGraspViewType viewType) {
            this.viewType = viewType;
        }

        public IGraspReportView getReportView() {
            return reportView;
        }

        public void setReportView(IGraspReportView reportView) {
            this.reportView = reportView;
        }
    }

}
