/*
 * Shared UI constants: font sizes, animation durations, the app palette as packed colour ints
 * built with android.graphics.Color, and enums naming the chart view types and the new-user setup
 * steps.
 */
package com.nordenia.igrasp.common;

import android.graphics.Color;

public class GConst {
	public static final int CHAR_ANIMATION_TIME = 1500;
	public static final int fontSizeNormal = 14;
	public static final int fontSizeLarge = 18;
	public static final int fontSizeXLarge = 22;
	public static final int fontSizeSmall = 10;
	public static final int fontSizeHuge = 36;
	/**
	 * Color.rgb yields fully opaque colours; only the grid line below uses argb with partial
	 * alpha.
	 */
	public static final int Grasp_MoneyColors = Color.rgb(0, 85, 6);
	public static final int Grasp_Accent_Color = Color.rgb(253, 215, 23); // 警示色
	public static final int Grasp_Accent_Color_Light = Color.rgb(250, 239, 179);
	public static final int Grasp_Primary_Color = Color.rgb(0, 176, 8);
	/**
	 * This is white at alpha 20 out of 255, so grid lines drawn with it are nearly transparent.
	 */
	public static final int Grasp_Grid_Line = Color.argb(20, 255, 255, 255);
	/**
	 * Filled once in the static block below with exactly ten colours, so valid indexes run from 0
	 * to 9.
	 */
	public static final int PieChart_Colors[];
	public static final int GANIMATE_TIME = 400; // 动画时间
	public static final int SizeNormal = 16;
	static {
		PieChart_Colors = new int[10];
		PieChart_Colors[0] = Color.rgb(103, 215, 116);
		PieChart_Colors[1] = Color.rgb(103, 215, 172);
		PieChart_Colors[2] = Color.rgb(103, 201, 215);
		PieChart_Colors[3] = Color.rgb(116, 103, 215);
		PieChart_Colors[4] = Color.rgb(172, 103, 215);
		PieChart_Colors[5] = Color.rgb(215, 103, 201);
		PieChart_Colors[6] = Color.rgb(215, 103, 145);
		PieChart_Colors[7] = Color.rgb(215, 172, 103);
		PieChart_Colors[8] = Color.rgb(201, 215, 103);
		PieChart_Colors[9] = Color.rgb(146, 215, 103);
	};

	public static enum GGraspViewType {
		VTStructureViewType, SVTDAY, SVTTREND, SVTMONTHTOTAL, AssetsViewType, AVTRESTTREND, AVTASSETSTOTALTREND, AVTDISTRIBUTE, BudgetsViewType, BVTMONTHVERSUS, BVTTAG, PlanViewTypeGoing, PVTFuture, PVTCycle, PVTPast, TEMP, VTLightning, VTCLOSEAll, // 关闭所有的activity
	}

	// 新用户初始化步骤
	public static enum GAppSetupuStep {
		AssIntroduce, AssSex, AssName, AssFamily, AssMember, AssPurpose, AssAssets, AssBudgets, AssEvents, AssLazy, AssLightning, AssPassword, AssPasswordSet;
	} 
}
