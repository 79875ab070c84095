/*
 * Flattens the host's menu items into a list of report view types for a RecyclerView. initViewType
 * keeps only heads of type PlanViewTypeGoing that are selected, each followed by its selected
 * non-TEMP children. GReportFactory then builds each row's view from its type. The enum ordinal
 * serves as the RecyclerView view type, and onCreateViewHolder maps it back. refreshData must be
 * called after the lists change, because getItemCount reads only the cached viewTypes.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GReportFactory;
import com.nordenia.igrasp.intf.IGraspReportView;

import java.util.ArrayList;
import java.util.List;

public class HomePlanFragmentAdapter extends
		RecyclerView.Adapter<HomePlanFragmentAdapter.ViewHolder> {

	private Context context;
	private List<HomeActivity.MenuItemClass> menuLists;
	private static List<GConst.GGraspViewType> viewTypesHeader;
	private List<GConst.GGraspViewType> viewTypes;

	public HomePlanFragmentAdapter(Context context, List<HomeActivity.MenuItemClass> menuLists) {
		this.context = context;
		this.menuLists = menuLists;
		viewTypesHeader = new ArrayList<>();
		viewTypes = new ArrayList<>();
		initViewType();
	}

	/**
	 * Each selected head goes to index 0 and its children to indexes 1, 2 and so on, so groups
	 * appear in reverse order of menuLists. For example, heads A then B first give [A, a1], then
	 * [B, b1, A, a1].
	 */
	public void initViewType(){
		viewTypes.clear();
		for(int i=0;i<menuLists.size();i++) {
			//过滤头部不是PlanViewTypeGoing的计划项
			if (menuLists.get(i).getViewType() != GConst.GGraspViewType.PlanViewTypeGoing){
				continue;
			}
			else{
				viewTypesHeader.add(menuLists.get(i).getViewType());
			}
			if(menuLists.get(i).isSelected()) {
				//头部插入到最前，其选中的子项依次插在其后
				int headCount = 0;
				viewTypes.add(headCount, menuLists.get(i).getViewType());
				if(menuLists.get(i).getmList().size() == 0){
					continue;
				}
				for(int j=0;j<menuLists.get(i).getmList().size();j++){
					//过滤TEMP项
					if(menuLists.get(i).getmList().get(j).getViewType() == GConst.GGraspViewType.TEMP){
						continue;
					}else if (!menuLists.get(i).getmList().get(j).isSelected()){
						continue;
					}
					headCount++;
					viewTypes.add(headCount, menuLists.get(i).getmList().get(j).getViewType());
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return viewTypes.size();
	}
	//每次如果有数据刷新的话，都重新初始化
	public void refreshData(){
		initViewType();
		this.notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// A recycled holder with the same ordinal is rebound to this row's type, and its report
		// view reloads its own data.
		holder.setViewType(viewTypes.get(position));
		IGraspReportView view = holder.getReportView();
		if (view != null){
			view.refreshData();
		}
	}

	@Override
	public int getItemViewType(int position) {
		GConst.GGraspViewType type = viewTypes.get(position);
		// The ordinal works as a view type only because onCreateViewHolder decodes it with
		// values() of the same enum.
		return type.ordinal();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		GConst.GGraspViewType gviewtype = GConst.GGraspViewType.values()[viewType];
		// The result is cast to View below, so every report the factory returns for these types
		// must also be a View.
		IGraspReportView iReport = GReportFactory.getReportView(context, gviewtype);
		iReport.initView();
		ViewHolder vh = new ViewHolder((View)iReport, gviewtype);
		vh.setReportView(iReport);
		return vh;

	}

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
