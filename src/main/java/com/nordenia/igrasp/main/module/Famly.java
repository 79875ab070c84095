/*
 * Maps the TFamly row that records the household: its type string, a baby name, an optional family
 * name and the id of the owning user. GetUser turns that id into a loaded TUser, and
 * getMaritalStatus turns the type string into a GApplicationConfig.MaritalStatus.
 */
package com.nordenia.igrasp.main.module;

import android.content.Context;

import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.Table;

@Table(name = "TFamly")
public class Famly extends BaseObject
{
	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 20, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
	private String famlyType;
	public String getFamlyType()
	{
		return famlyType;
	}
	public void setFamlyType(String famlyType)
	{
		this.famlyType = famlyType;
	}
	
	public Famly(Context context){
		super(context);
	}
	public Famly(){}
	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 50, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
	private String babyName;
	public String getBabyName()
	{
		return babyName;
	}
	public void setBabyName(String babyName)
	{
		this.babyName = babyName;
	}
	
	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
	private Integer UseId;
	
	public Integer getUseId() {
		return UseId;
	}
	public void setUseId(Integer useId) {
		UseId = useId;
	}
	private TUser user;	
	/**
	 * Returns null when UseId is 0. Otherwise it reuses the cached TUser, creating it with this
	 * object's Context only the first time, and reloads it by primary key on every call so it
	 * follows the current UseId.
	 */
	public TUser GetUser(){
		if(UseId == 0)
		{
			user = null;
		}
		else 
		{
			if(user == null)
			{
				user = new TUser(getContext());
			}			
			loadByPKey(UseId, user);
		}
		return user;
	}
	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 50, notNull = false, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
	private String famlyName;
	
	public String getFamlyName() {
		return famlyName;
	}
	public void setFamlyName(String famlyName) {
		this.famlyName = famlyName;
	}
	
	/**
	 * Compares with equals against the FamlyInfo constants. Null or OneType gives MSSingle,
	 * TwoType gives MSLovers, and HomeType or any other string gives MSFamily.
	 */
	public GApplicationConfig.MaritalStatus getMaritalStatus()
	{
		if(famlyType == null)
		{
			return GApplicationConfig.MaritalStatus.MSSingle;
		}
		if(famlyType.equals(FamlyInfo.OneType))
		{
			return GApplicationConfig.MaritalStatus.MSSingle;
		}
		else if(famlyType.equals(FamlyInfo.TwoType))
		{
			return GApplicationConfig.MaritalStatus.MSLovers;
		}
		else if(famlyType.equals(FamlyInfo.HomeType))
		{
			return GApplicationConfig.MaritalStatus.MSFamily;
		}
		return GApplicationConfig.MaritalStatus.MSFamily;
	}

}
