/*
 * Maps each GGraspViewType to what the report screens need: a new view, a display name, an icon
 * resource, a section title, its child types, and an on/off flag read from or written to
 * GApplicationConfig. Every method is static and is a switch over the enum, keeping no state of
 * its own. getChildrenViewType groups the four top-level types (structure, assets, budgets, plan)
 * with their child report types, and the other methods supply names, icons and flags for those
 * children. setViewTypeEnable is the only method with a side effect: it changes the config and
 * persists it through IGraspApplication.
 */
package com.nordenia.igrasp.common;

import android.content.Context;

import com.nordenia.igrasp.common.GConst.GGraspViewType;
import com.nordenia.igrasp.control.GHomeAssets;
import com.nordenia.igrasp.control.GHomeBudgets;
import com.nordenia.igrasp.control.GHomeEvents;
import com.nordenia.igrasp.control.GHomeLightning;
import com.nordenia.igrasp.control.GHomeNoData;
import com.nordenia.igrasp.control.GHomeStructureView;
import com.nordenia.igrasp.control.GReportAccount;
import com.nordenia.igrasp.control.GReportBudgetsTag;
import com.nordenia.igrasp.control.GReportDay;
import com.nordenia.igrasp.control.GReportEventCycle;
import com.nordenia.igrasp.control.GReportEventFuture;
import com.nordenia.igrasp.control.GReportEventPast;
import com.nordenia.igrasp.control.GReportMonthIncomVsOut;
import com.nordenia.igrasp.control.GReportMonthRemain;
import com.nordenia.igrasp.control.GReportMonthTotal;
import com.nordenia.igrasp.control.GReportTrend;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;

import java.util.ArrayList;
import java.util.List;

public class GReportFactory {
	/**
	 * Builds a new view on each call, passing null as the second constructor argument to the
	 * report classes. Types without a case, such as TEMP and AVTASSETSTOTALTREND, leave view null,
	 * so callers must check the result. A null type makes the enum switch throw
	 * NullPointerException.
	 */
	public static IGraspReportView getReportView(Context context,
			GGraspViewType type) {
		IGraspReportView view = null;
		switch (type) {
		case VTStructureViewType:
			view = new GHomeStructureView(context);
			break;
		case SVTDAY:
			view = new GReportDay(context, null);
			break;
		case SVTTREND:
			view = new GReportTrend(context, null);
			break;
		case SVTMONTHTOTAL:
			view = new GReportMonthTotal(context, null);
			break;
		case AssetsViewType:
			view = new GHomeAssets(context);
			break;
		case AVTRESTTREND:
			view = new GReportMonthRemain(context, null);
			break;
		case AVTDISTRIBUTE:
			view = new GReportAccount(context, null);
			break;
		case BudgetsViewType:
			view = new GHomeBudgets(context);
			break;
		case BVTMONTHVERSUS:
			view = new GReportMonthIncomVsOut(context, null);
			break;
		case BVTTAG:
			view = new GReportBudgetsTag(context, null);
			break;
		case PlanViewTypeGoing:
			view = new GHomeEvents(context);
			break;
		case PVTFuture:
			view = new GReportEventFuture(context, null);
			break;
		case PVTCycle:
			view = new GReportEventCycle(context, null);
			break;
		case PVTPast:
			view = new GReportEventPast(context, null);
			break;
		case VTLightning:
			view = new GHomeLightning(context, null);
			break;
		case VTCLOSEAll:
			view = new GHomeNoData(context, null);
			break;
		}
		return view;
	}

	/**
	 * Returns a fixed label for the type. Types without a case, such as TEMP and
	 * AVTASSETSTOTALTREND, yield an empty string. VTCLOSEAll gets a label pointing to the menu
	 * rather than a report name.
	 */
	public static String getViewTypeName(GGraspViewType type) {
		String name = "";
		switch (type) {
		case VTStructureViewType:
			name = "钱去哪了";
			break;
		case SVTDAY:
			name = "今日消费";
			break;
		case SVTTREND:
			name = "七天走势";
			break;
		case SVTMONTHTOTAL:
			name = "月度消费";
			break;
		case AssetsViewType:
			name = "资产报表";
			break;
		case AVTRESTTREND:
			name = "每月结余";
			break;
		case AVTDISTRIBUTE:
			name = "资产分布";
			break;
		case BudgetsViewType:
			name = "预算报表";
			break;
		case BVTMONTHVERSUS:
			name = "月度收支";
			break;
		case BVTTAG:
			name = "冲动消费";
			break;
		case PlanViewTypeGoing:
			name = "事件报表";
			break;
		case PVTFuture:
			name = "计划列表";
			break;
		case PVTCycle:
			name = "周期事件";
			break;
		case PVTPast:
			name = "过去事件";
			break;
		case VTLightning:
			name = "闪电记账";
			break;
		case VTCLOSEAll:
			name = "<--打开菜单";
			break;
		}
		return name;
	}

	/**
	 * Top-level types read the isPurposeFor* getters and child types read the isFunction* getters.
	 * VTLightning, VTCLOSEAll, TEMP and any other unlisted type report false.
	 */
	public static boolean getViewTypeEnable(GGraspViewType type,
			GApplicationConfig config) {
		boolean result = false;
		switch (type) {
		case VTStructureViewType:
			result = config.isPurposeForStructure();
			break;
		case SVTDAY:
			result = config.isFunctionSVTDAY();
			break;
		case SVTTREND:
			result = config.isFunctionSVTTREND();
			break;
		case SVTMONTHTOTAL:
			result = config.isFunctionSVTMONTHTOTAL();
			break;
		case AssetsViewType:
			result = config.isPurposeForAssets();
			break;
		case AVTRESTTREND:
			result = config.isFunctionAVTRESTTREND();
			break;
		case AVTDISTRIBUTE:
			result = config.isFunctionAVTDISTRIBUTE();
			break;
		case BudgetsViewType:
			result = config.isPurposeForBudgets();
			break;
		case BVTMONTHVERSUS:
			result = config.isFunctionBVTMONTHVERSUS();
			break;
		case BVTTAG:
			result = config.isFunctionBVTTAG();
			break;
		case PlanViewTypeGoing:
			result = config.isPurposeForPlan();
			break;
		case PVTFuture:
			result = config.isFunctionPVTFuture();
			break;
		case PVTCycle:
			result = config.isFunctionPVTCycle();
			break;
		case PVTPast:
			result = config.isFunctionPVTPast();
			break;
		}
		return result;
	}

	/**
	 * Stores value in the same config field that getViewTypeEnable reads for that type.
	 */
	public static void setViewTypeEnable(GGraspViewType type,
			GApplicationConfig config, boolean value, IGraspApplication mApp) {
		switch (type) {
		case VTStructureViewType:
			config.setPurposeForStructure(value);
			break;
		case SVTDAY:
			config.setFunctionSVTDAY(value);
			break;
		case SVTTREND:
			config.setFunctionSVTTREND(value);
			break;
		case SVTMONTHTOTAL:
			config.setFunctionSVTMONTHTOTAL(value);
			break;
		case AssetsViewType:
			config.setPurposeForAssets(value);
			break;
		case AVTRESTTREND:
			config.setFunctionAVTRESTTREND(value);
			break;
		case AVTDISTRIBUTE:
			config.setFunctionAVTDISTRIBUTE(value);
			break;
		case BudgetsViewType:
			config.setPurposeForBudgets(value);
			break;
		case BVTMONTHVERSUS:
			config.setFunctionBVTMONTHVERSUS(value);
			break;
		case BVTTAG:
			config.setFunctionBVTTAG(value);
			break;
		case PlanViewTypeGoing:
			config.setPurposeForPlan(value);
			break;
		case PVTFuture:
			config.setFunctionPVTFuture(value);
			break;
		case PVTCycle:
			config.setFunctionPVTCycle(value);
			break;
		case PVTPast:
			config.setFunctionPVTPast(value);
			break;
		}
		// Runs for every type, including unlisted ones that changed nothing, so the whole config
		// is written back on each call.
		mApp.saveAppConfig();
	}

	/**
	 * Lists the child types shown under a top-level type, in display order. Each of the four
	 * top-level types yields three entries. Assets and budgets fill the third slot with TEMP,
	 * which getChildDrawAble gives its own icon and getReportView turns into null. Any other type,
	 * including a child type, returns an empty list, never null.
	 */
	public static List<GGraspViewType> getChildrenViewType(GGraspViewType type) {
		List<GGraspViewType> resultView = new ArrayList<GGraspViewType>();
		switch (type) {
		case VTStructureViewType:
			resultView.add(GGraspViewType.SVTDAY);
			resultView.add(GGraspViewType.SVTTREND);
			resultView.add(GGraspViewType.SVTMONTHTOTAL);
			break;
		case AssetsViewType:
			resultView.add(GGraspViewType.AVTDISTRIBUTE);
			resultView.add(GGraspViewType.AVTRESTTREND);
			resultView.add(GGraspViewType.TEMP);
			break;
		case BudgetsViewType:
			resultView.add(GGraspViewType.BVTTAG);
			resultView.add(GGraspViewType.BVTMONTHVERSUS);
			resultView.add(GGraspViewType.TEMP);
			break;
		case PlanViewTypeGoing:
			resultView.add(GGraspViewType.PVTCycle);
			resultView.add(GGraspViewType.PVTFuture);
			resultView.add(GGraspViewType.PVTPast);
			break;
		}
		return resultView;
	}

	public static int getChildDrawAble(GGraspViewType type) {
		// This default covers every type without a case, including the top-level types, so they
		// get the day icon. The SVTDAY case sets the same id again.
		int resultId = R.drawable.report_day_selector;
		switch (type) {
		case SVTDAY:
			resultId = R.drawable.report_day_selector;
			break;
		case SVTTREND:
			resultId = R.drawable.report_trend_selector;
			break;
		case SVTMONTHTOTAL:
			resultId = R.drawable.report_month_selector;
			break;
		case AVTRESTTREND:
			resultId = R.drawable.report_monthremain_selector;
			break;
		case AVTDISTRIBUTE:
			resultId = R.drawable.report_distribution_selector;
			break;
		case BVTMONTHVERSUS:
			resultId = R.drawable.report_monthvs_selector;
			break;
		case BVTTAG:
			resultId = R.drawable.report_tag_selector;
			break;
		case PVTFuture:
			resultId = R.drawable.report_event_future;
			break;
		case PVTCycle:
			resultId = R.drawable.report_event_recycle;
			break;
		case PVTPast:
			resultId = R.drawable.report_event_past;
			break;
		case TEMP:
			resultId = R.drawable.report_temp;
			break;
		}

		return resultId;
	}

	/**
	 * Gives the title of the section a type belongs to, so a child shares its parent's title:
	 * AVTDISTRIBUTE and AssetsViewType both return the assets title. Plan types, VTLightning,
	 * VTCLOSEAll and TEMP fall to the default title.
	 */
	public static String getHomeTitle(GGraspViewType type) {
		String name = "";
		switch (type) {

		case SVTDAY:
		case SVTTREND:
		case SVTMONTHTOTAL:
		case VTStructureViewType:
			name = "钱去哪了";
			break;
		case AssetsViewType:
		case AVTRESTTREND:
		case AVTASSETSTOTALTREND:
		case AVTDISTRIBUTE:
			name = "资产报表";
			break;
		case BudgetsViewType:
		case BVTMONTHVERSUS:
		case BVTTAG:
			name = "预算报表";
			break;
		default:
			name = "消费报表";
			break;
		}
		return name;
	}
}
