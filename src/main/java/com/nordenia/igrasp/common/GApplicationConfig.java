/*
 * Holds the user's app settings and onboarding progress as a mutable bean: profile names, purpose
 * and feature switches, the account and family objects, and the sync state. Most members are plain
 * accessors. The ones with logic are setSex, which rewrites the three display names; the lazy
 * defaults in getSynStatus, getRandom and getLoginPassword; and the progress checks, which compare
 * UserUsedStep ordinals. CheckIsRegister builds on getSynStatus, so registration is judged against
 * the SYN_ numbering.
 */
package com.nordenia.igrasp.common;

import com.nordenia.igrasp.main.module.Famly;
import com.nordenia.igrasp.main.module.TUser;
import com.nordenia.igrasp.util.StringUtil;

import java.util.Date;

public class GApplicationConfig {
	/**
	 * STATUS_ and SYN_ are separate numberings that share some values (both use 3 for a family),
	 * so a value only has meaning against its own set; synStatus holds SYN_ values.
	 */
	public static final int STATUS_AFAMLY = 3;
	public static final int STATUS_CFAMLY = 2;
	public static final int STATUS_INVITE = 4;
	public static final int STATUS_NO = 0;
	public static final int STATUS_REG = 1;
	public static final int SYN_FAMLY = 3;
	public static final int SYN_LOGIN = 2;
	public static final int SYN_NO = 0;
	public static final int SYN_REGIST = 1;
	/**
	 * SYN_SYN sits well above the others, so it also passes the >= SYN_REGIST test in
	 * CheckIsRegister.
	 */
	public static final int SYN_SYN = 10;

	public static int getSynNo() {
		return SYN_NO;
	}

	public static int getSynRegist() {
		return SYN_REGIST;
	}

	public static int getSynLogin() {
		return SYN_LOGIN;
	}

	public static int getSynFamly() {
		return SYN_FAMLY;
	}

	public static int getSynSyn() {
		return SYN_SYN;
	}

	public static int getStatusNo() {
		return STATUS_NO;
	}

	public static int getStatusReg() {
		return STATUS_REG;
	}

	public static int getStatusCfamly() {
		return STATUS_CFAMLY;
	}

	public static int getStatusAfamly() {
		return STATUS_AFAMLY;
	}

	public static int getStatusInvite() {
		return STATUS_INVITE;
	}

	public static enum MaritalStatus {
		MSSingle, MSLovers, MSFamily;
	}

	/**
	 * The declaration order is the order of onboarding progress. The isSetup checks compare
	 * ordinals, so inserting or reordering constants changes what each check returns.
	 */
	public static enum UserUsedStep {

		UUSFIRST, // 第一次使用
		UUSSETUPDONE, // 基本安装完成
		UUSFAMILYDONE, // 家庭
		UUSFunctionAssetDONE, // 资产功能：构成、资产、最近列表
		UUSFunctionBudgetsDONE, // 预算
		UUSFunctionEventDONE, // 目标、事件
		UUSDetailDONE, // 流水
		UUSLightningDONE, // 闪电记账
		UUSALLDONE;// 全部完成
	}

	public static enum Sex {
		SWOMAN, SMAN;
	}

	private Date firstUse;

	public Date getFirstUse() {
		return firstUse;
	}

	public void setFirstUse(Date firstUse) {
		this.firstUse = firstUse;
	}

	private String userName;
	private String otherName; // 另外一半昵称
	private String babyName; // 宝宝
	private String password;
	private Sex sex;// 性别
	private MaritalStatus maritalStatus; // 婚姻状态
	private boolean purposeForPlan;
	private boolean purposeForStructure; // 构成
	private boolean purposeForAssets; // 资产
	private boolean purposeForBudgets; // 预算
	private boolean enableLazy;// 偷懒模式
	private boolean enableLightning; // 闪电记账
	private UserUsedStep usedStep;
	private TUser user;
	private Famly famly;// 一个家庭
	private String loginPassword;// 登录验证密码
	private String phone; // 一个手机号码
	private Integer synStatus;
	private Integer MaxCount;
	private String random;

	public boolean isFunctionSVTDAY() {
		return functionSVTDAY;
	}

	public void setFunctionSVTDAY(boolean functionSVTDAY) {
		this.functionSVTDAY = functionSVTDAY;
	}

	public boolean isFunctionSVTTREND() {
		return functionSVTTREND;
	}

	public void setFunctionSVTTREND(boolean functionSVTTREND) {
		this.functionSVTTREND = functionSVTTREND;
	}

	public boolean isFunctionSVTMONTHTOTAL() {
		return functionSVTMONTHTOTAL;
	}

	public void setFunctionSVTMONTHTOTAL(boolean SVTMONTHTOTAL) {
		this.functionSVTMONTHTOTAL = SVTMONTHTOTAL;
	}

	public boolean isFunctionBVTTAG() {
		return functionBVTTAG;
	}

	public void setFunctionBVTTAG(boolean functionBVTTAG) {
		this.functionBVTTAG = functionBVTTAG;
	}

	public boolean isFunctionAVTRESTTREND() {
		return functionAVTRESTTREND;
	}

	public void setFunctionAVTRESTTREND(boolean functionAVTRESTTREND) {
		this.functionAVTRESTTREND = functionAVTRESTTREND;
	}

	public boolean isFunctionAVTDISTRIBUTE() {
		return functionAVTDISTRIBUTE;
	}

	public void setFunctionAVTDISTRIBUTE(boolean functionAVTDISTRIBUTE) {
		this.functionAVTDISTRIBUTE = functionAVTDISTRIBUTE;
	}

	public boolean isFunctionBVTMONTHVERSUS() {
		return functionBVTMONTHVERSUS;
	}

	public void setFunctionBVTMONTHVERSUS(boolean bVTMONTHVERSUS) {
		this.functionBVTMONTHVERSUS = bVTMONTHVERSUS;
	}

	/**
	 * These feature switches are named after GConst.GGraspViewType constants; each is a plain flag
	 * with its own getter and setter.
	 */
	private boolean functionSVTDAY;// 每日收支
	private boolean functionSVTTREND;// 每月的收支

	private boolean functionSVTMONTHTOTAL;
	private boolean functionPVTFuture;
	private boolean functionPVTCycle;
	private boolean functionPVTPast;
	private boolean functionBVTTAG;
	private boolean functionAVTRESTTREND;// 闲置资产趋势
	private boolean functionAVTDISTRIBUTE;// 资产分布
	private boolean functionBVTMONTHVERSUS;// 预算与实际的比较
	private boolean sysHaveDB;// 系统是否有数据库

	/**
	 * Password protection counts as enabled whenever getPassword is non-empty by
	 * StringUtil.isEmpty; there is no separate flag.
	 */
	public boolean isPasswordEnalbe() {
		return !StringUtil.isEmpty(getPassword());
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		// Assigning a sex also overwrites userName, otherName and babyName with default nicknames,
		// so custom names must be set after setSex or they are lost. Any value other than SMAN,
		// null included, takes the second branch.
		this.sex = sex;
		if (sex == Sex.SMAN) {
			setUserName("帅哥");
			setOtherName("老婆");
			setBabyName("宝宝");
		} else {
			setUserName("美女");
			setOtherName("老公");
			setBabyName("宝宝");
		}
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isEnableLazy() {
		return enableLazy;
	}

	public void setEnableLazy(boolean enableLazy) {
		this.enableLazy = enableLazy;
	}

	public boolean isEnableLightning() {
		return enableLightning;
	}

	public void setEnableLightning(boolean enableLightning) {
		this.enableLightning = enableLightning;
	}

	public MaritalStatus getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(MaritalStatus maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public boolean isPurposeForStructure() {
		return purposeForStructure;
	}

	public void setPurposeForStructure(boolean purposeForStructure) {
		this.purposeForStructure = purposeForStructure;
	}

	public boolean isPurposeForAssets() {
		return purposeForAssets;
	}

	public void setPurposeForAssets(boolean purposeForAssets) {
		this.purposeForAssets = purposeForAssets;
	}  

	public TUser getUser() {
		return user;
	}

	public void setUser(TUser user) {
		this.user = user;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public boolean isPurposeForBudgets() {
		return purposeForBudgets;
	}

	public void setPurposeForBudgets(boolean purposeForBudgets) {
		this.purposeForBudgets = purposeForBudgets;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public Integer getSynStatus() {
		// A null status is replaced by SYN_NO and stored, so callers never see null and
		// CheckIsRegister treats an unset status as unregistered.
		if (synStatus == null)
			synStatus = SYN_NO;
		return synStatus;
	}

	public void setSynStatus(Integer synStatus) {
		this.synStatus = synStatus;
	}

	public String getRandom() {
		// Like getSynStatus, this stores the empty-string default on first read, so later reads
		// return the same non-null value.
		if (random == null)
			random = "";
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public String getLoginPassword() {
		// Uses the same lazy default as getRandom: null becomes an empty string and is kept.
		if (loginPassword == null)
			loginPassword = "";
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Famly getFamly() {
		return famly;
	}

	public void setFamly(Famly famly) {
		this.famly = famly;
	}

	public boolean isPurposeForPlan() {
		return purposeForPlan;
	}

	public void setPurposeForPlan(boolean purposeForPlan) {
		this.purposeForPlan = purposeForPlan;
	}

	public UserUsedStep getUsedStep() {
		return usedStep;
	}

	public void setUsedStep(UserUsedStep usedStep) {
		this.usedStep = usedStep;
	}

	public boolean isSetupFirst() {
		// Compares with ==, so an unset usedStep simply gives false here, unlike the ordinal
		// checks below.
		return getUsedStep() == UserUsedStep.UUSFIRST;
	}

	public boolean isSetUpAssets() {
		// The progress checks are cumulative: each is true once usedStep has reached or passed its
		// step. With usedStep at UUSFunctionBudgetsDONE (ordinal 4), this check (ordinal 3) and
		// isSetupBudgets are true, while isSetupEvent (5) is false. usedStep must be set first,
		// since a null step makes ordinal() throw NullPointerException.
		return this.usedStep.ordinal() >= UserUsedStep.UUSFunctionAssetDONE
				.ordinal();
	}

	public boolean isSetupBudgets() {
		return this.usedStep.ordinal() >= UserUsedStep.UUSFunctionBudgetsDONE
				.ordinal();
	}

	public boolean isSetupEvent() {
		return this.usedStep.ordinal() >= UserUsedStep.UUSFunctionEventDONE
				.ordinal();
	}

	public boolean isSetupDetail() {
		return this.usedStep.ordinal() >= UserUsedStep.UUSDetailDONE.ordinal();
	}

	public boolean isSetupLightning() {
		return this.usedStep.ordinal() >= UserUsedStep.UUSLightningDONE
				.ordinal();
	}

	public boolean isSetupFaimly() {
		// Family setup is ordinal 2, so this holds for every step from UUSFAMILYDONE onward,
		// including UUSALLDONE.
		return this.usedStep.ordinal() >= UserUsedStep.UUSFAMILYDONE.ordinal();
	}

	public Integer getMaxCount() {
		// Returns the stored value as is. Unlike getSynStatus, no default is applied, so this may
		// be null.
		return MaxCount;
	}

	public void setMaxCount(Integer maxCount) {
		MaxCount = maxCount;
	}

	public boolean isSysHaveDB() {
		return sysHaveDB;
	}

	public void setSysHaveDB(boolean sysHaveDB) {
		this.sysHaveDB = sysHaveDB;
	}
 
	public boolean isFunctionPVTFuture() {
		return functionPVTFuture;
	}

	public void setFunctionPVTFuture(boolean pVTFuture) {
		this.functionPVTFuture = pVTFuture;
	}

	public boolean isFunctionPVTCycle() {
		return functionPVTCycle;
	}

	public void setFunctionPVTCycle(boolean pVTCycle) {
		this.functionPVTCycle = pVTCycle;
	}

	public boolean isFunctionPVTPast() {
		return functionPVTPast;
	}

	public void setFunctionPVTPast(boolean pVTPast) {
		this.functionPVTPast = pVTPast;
	}

	public Boolean CheckIsRegister() {
		// Registered means synStatus is SYN_REGIST or higher. SYN_LOGIN (2) gives true; SYN_NO (0)
		// or a never-set status gives false. The result is boxed into a Boolean.
		return getSynStatus().intValue() >= SYN_REGIST ? true : false;
	}
}
