/*
 * Collects household details and writes them out. The constructor loads the family record with
 * primary key 1. SaveInfo fills one or two cached TUser objects and the family type, then the
 * private Save inserts each user with its own cash account and finally the family row. Me must be
 * set through SetSex before Save runs.
 */
package com.nordenia.igrasp.main.module;

import android.content.Context;

import com.nordenia.igrasp.common.GApplicationConfig;

public class FamlyInfo
{
	private Context context;
	public static String OneType = "One";
	public static String TwoType = "Two";
	public static String HomeType = "Home";
	public static String SexMan = "男";
	public static String SexWoMan = "女";
	public FamlyInfo(Context context){
		this.context = context;
		myFamly = new Famly(context);
		myFamly.loadByPKey(1, myFamly);
	}
	
	public Famly myFamly;
	
	public void SetType(String type)
	{
		myFamly.setFamlyType(type);
	}
	public TUser Me;
	
	public void SetSex(String sex)
	{
		Me = getUser(sex);
	}
	
	public TUser Man = null;
	public TUser WoMan = null;
	public TUser getUser(String sex)
	{
		// Compares references, so only the SexMan constant itself selects the man (id 10); any
		// other value returns the woman (id 20).
		if(sex == SexMan)
		{
			if(Man == null)
			{
				Man = new TUser(context);
				Man.setSex(GApplicationConfig.Sex.SMAN.ordinal());
				Man.setId(10);
			}
			return Man;
		}
		else
		{
			if(WoMan == null)
			{
				WoMan = new TUser(context);
				WoMan.setSex(GApplicationConfig.Sex.SWOMAN.ordinal());
				WoMan.setId(20);
			}
			return WoMan;
		}
		
	}
	private void Save()
	{
		if(Man != null)
		{
			Man.insert();
			Account account = new Account(context);
			account.setId(1);
			account.setUserId(Man.getId());
			account.setType("1");
			account.setName("现金");
			account.setIsSys(true);
			account.setBmp("account_cash");
			account.setCurrTotal(0d);
			account.insert(Me.getSex());
		}
		if(WoMan != null)
		{
			WoMan.insert();
			Account account = new Account(context);
			account.setId(2);
			account.setUserId(WoMan.getId());
			account.setType("1");
			account.setIsSys(true);
			account.setName("现金");		
			account.setBmp("account_cash");
			account.setCurrTotal(0d);
			account.insert(Me.getSex());
		}

		// Points the family at the main user's id, 10 for the man or 20 for the woman, and inserts
		// it after both users.
		myFamly.setUseId(Me.getId());
		myFamly.insert();
	}

	public void SaveInfo(Boolean isMan,String name,String sType,String otherName,String childName)
	{
		TUser mainUser = null;
		if(isMan)
		{
			mainUser = getUser(FamlyInfo.SexMan);
			SetSex(FamlyInfo.SexMan);
		}
		else
		{
			mainUser = getUser(FamlyInfo.SexWoMan);
			SetSex(FamlyInfo.SexWoMan);
		}
		mainUser.setUname("我");
		mainUser.setName(name);
		// Example: isMan true with TwoType fills Man as the main user and WoMan with a blank
		// uname. Save then inserts both, with cash accounts 1 and 2, and sets the family UseId to
		// 10. OneType creates only the main user.
		if(!sType.equals(FamlyInfo.OneType))
		{
			TUser anotherUser = null;
			if(isMan)
			{
				anotherUser = getUser(FamlyInfo.SexWoMan);
			}
			else
			{
				anotherUser = getUser(FamlyInfo.SexMan);
			}
			anotherUser.setUname("");
			anotherUser.setName(otherName);
		}
		if(HomeType.equals(sType))
		{
			this.myFamly.setBabyName(childName);
		}
		SetType(sType);
		Save();
	}
}
