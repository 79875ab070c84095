/*
 * Reads and writes a GApplicationConfig as flat key/value entries in a private SharedPreferences
 * file named by APPCONFIG. loadAppconfig builds a fresh config, using a default for each missing
 * key, and saveAppConfig writes every field back. The two methods must therefore keep matching key
 * strings and value types.
 */
package com.nordenia.igrasp.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordenia.igrasp.common.GApplicationConfig.MaritalStatus;
import com.nordenia.igrasp.common.GApplicationConfig.Sex;
import com.nordenia.igrasp.common.GApplicationConfig.UserUsedStep;
import com.nordenia.igrasp.util.StringUtil;

import java.util.Date;

public class GSharePreferenceService {
	/**
	 * Used only to open the preferences file; IGraspApplication passes itself here.
	 */
	private Context context;
	public static final String APPCONFIG = "igraspAppConfig";

	public GSharePreferenceService(Context context) {
		this.context = context;
	}

	public GApplicationConfig loadAppconfig() {
		SharedPreferences sp = context.getSharedPreferences(APPCONFIG,
				Context.MODE_PRIVATE);
		GApplicationConfig appCon = new GApplicationConfig();
		// When no date was saved yet, the current time is formatted and parsed back, so a first
		// load reports now as the first-use date.
		String date = sp.getString("FistUseDate",
				StringUtil.ConverDatetoStr(new Date()));
		// A parse failure is only printed, and firstUse keeps whatever a new config holds.
		try {
			appCon.setFirstUse(StringUtil.ConverStrToDate(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String pass = sp.getString("Password", "");
		appCon.setPassword(pass);

		// Enums are stored by ordinal, so reordering or removing constants in Sex, MaritalStatus
		// or UserUsedStep changes what saved values mean. A saved index past the end of the array
		// throws ArrayIndexOutOfBoundsException.
		appCon.setSex(Sex.values()[sp.getInt("Sex", 0)]);
		appCon.setUserName(sp.getString("UserName", ""));
		appCon.setEnableLazy(sp.getBoolean("EnableLazy", true));
		appCon.setEnableLightning(sp.getBoolean("EnableLightning", false));
		appCon.setMaritalStatus(MaritalStatus.values()[sp
				.getInt("MaritalStatus", 0)]);
		// Only the structure section and its three reports default to on; every other section and
		// report defaults to off.
		appCon.setPurposeForStructure(sp.getBoolean("Structure", true));
		appCon.setPurposeForBudgets(sp.getBoolean("Budgets", false));
		appCon.setPurposeForAssets(sp.getBoolean("Assets", false));
		appCon.setPurposeForPlan(sp.getBoolean("Plan", false));
		appCon.setFunctionSVTDAY(sp.getBoolean("StructureDay", true));
		appCon.setFunctionSVTTREND(sp.getBoolean("StructureTREND", true));
		appCon.setFunctionSVTMONTHTOTAL(sp.getBoolean("StructureMONTH", true));
		appCon.setFunctionAVTRESTTREND(sp.getBoolean("AssetsTREND", false));
		appCon.setFunctionAVTDISTRIBUTE(sp.getBoolean(
				"AssetsStructureDISTRIBUTE", false));
		appCon.setFunctionBVTTAG(sp.getBoolean("BudgetsTAG", false));
		appCon.setFunctionBVTMONTHVERSUS(sp.getBoolean("BudgetsMonthVS", false));
		appCon.setUsedStep(UserUsedStep.values()[sp.getInt("usedStep", 0)]);
		// The plan flag is read from both "Plan" and "PlanViewTypeGoing", and this later read
		// wins. saveAppConfig writes the same value to both keys, so they agree after any save.
		appCon.setPurposeForPlan(sp.getBoolean("PlanViewTypeGoing", false));
		appCon.setFunctionPVTFuture(sp.getBoolean("PVTFuture", false));
		appCon.setFunctionPVTPast(sp.getBoolean("PVTPast", false));
		appCon.setFunctionPVTCycle(sp.getBoolean("PVTCycle", false));
		appCon.setSysHaveDB(sp.getBoolean("SysHaveDB", false));

		appCon.setPhone(sp.getString("Phone", ""));
		appCon.setLoginPassword(sp.getString("LoginPassword", ""));
		appCon.setSynStatus(sp.getInt("SynStatus", GApplicationConfig.SYN_NO));

		return appCon;
	}

	/**
	 * getSex, getMaritalStatus and getUsedStep must not return null, or ordinal() throws before
	 * anything is written. commit() writes synchronously, its boolean result is ignored, and the
	 * same config object is returned.
	 */
	public GApplicationConfig saveAppConfig(GApplicationConfig appCon) {

		SharedPreferences sp = context.getSharedPreferences(APPCONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("FistUseDate",
				StringUtil.ConverDatetoStr(appCon.getFirstUse()));
		edit.putString("Password", appCon.getPassword());
		edit.putInt("Sex", appCon.getSex().ordinal());
		edit.putString("UserName", appCon.getUserName());
		edit.putBoolean("EnableLazy", appCon.isEnableLazy());
		edit.putBoolean("EnableLightning", appCon.isEnableLightning());
		edit.putInt("MaritalStatus", appCon.getMaritalStatus().ordinal());
		edit.putBoolean("Structure", appCon.isPurposeForStructure());
		edit.putBoolean("Budgets", appCon.isPurposeForBudgets());
		edit.putBoolean("Assets", appCon.isPurposeForAssets());
		edit.putBoolean("Plan", appCon.isPurposeForPlan());
		edit.putBoolean("StructureDay", appCon.isFunctionSVTDAY());
		edit.putBoolean("StructureTREND", appCon.isFunctionSVTTREND());
		edit.putBoolean("StructureMONTH", appCon.isFunctionSVTMONTHTOTAL());
		edit.putBoolean("AssetsTREND", appCon.isFunctionAVTRESTTREND());
		edit.putBoolean("AssetsStructureDISTRIBUTE",
				appCon.isFunctionAVTDISTRIBUTE());
		edit.putBoolean("BudgetsTAG", appCon.isFunctionBVTTAG());
		edit.putBoolean("BudgetsMonthVS", appCon.isFunctionBVTMONTHVERSUS());
		edit.putInt("usedStep", appCon.getUsedStep().ordinal());
		edit.putBoolean("PlanViewTypeGoing", appCon.isPurposeForPlan());
		edit.putBoolean("PVTFuture", appCon.isFunctionPVTFuture());
		edit.putBoolean("PVTPast", appCon.isFunctionPVTPast());
		edit.putBoolean("PVTCycle", appCon.isFunctionPVTCycle());
		edit.putString("Phone", appCon.getPhone());
		edit.putString("LoginPassword", appCon.getLoginPassword());
		edit.putInt("SynStatus", appCon.getSynStatus());
		edit.putBoolean("SysHaveDB", appCon.isSysHaveDB());
		edit.commit();

		return appCon;
	}

}
