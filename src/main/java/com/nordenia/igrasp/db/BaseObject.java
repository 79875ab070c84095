/*
 * Base for persisted records, holding the shared id, isSys, deleted and opStamp columns described
 * by ColumnInfo and a DAO taken from the application. Loads, inserts and updates go through that
 * DAO. Deletion is soft: the deleted flag is set and saved with update. opStamp is refreshed from
 * the database after each successful insert(uponFlag) and update, and is passed with every update
 * by primary key.
 */
package com.nordenia.igrasp.db;

import android.content.Context;
import android.util.Log;

import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.util.StringUtil;

import java.util.Date;
import java.util.List;

public class BaseObject {
	/**
	 * Exception message checked in delete.
	 */
	private static String ErrorCode = "error code 19: constraint failed";
	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = true, type = ColumnInfo.dbType.INT, version = 1)
	protected Integer id;

	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = false, primaryKey = false, type = ColumnInfo.dbType.SMALLINT, version = 1)
	private Boolean isSys;

	@ColumnInfo(autoIncrement = false, defaultValue = "0", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.SMALLINT, version = 1)
	private Boolean deleted;

	@ColumnInfo(autoIncrement = false, defaultValue = " (strftime('%Y-%m-%d %H:%M:%f','now'))", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.TIMESTAMP, version = 1)
	private Date opStamp;

	protected Context context;
	protected SqlliteDAO dao;

	public BaseObject() {

	}

	public BaseObject(Context context) {
		// With a null context neither context nor dao is set, so database methods cannot be used
		// on that instance.
		if (context != null) {
			this.setContext(context);
			this.dao = ((IGraspApplication) context.getApplicationContext())
					.getSqlDAO();
		}
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public Boolean getIsSys() {
		return isSys;
	}

	public void setIsSys(Boolean isSys) {
		this.isSys = isSys;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SqlliteDAO getDao() {
		return dao;
	}

	public void loadByPKey(int Id, BaseObject data) {
		// Fills the given object rather than this one; only its id is set before the DAO loads it.
		data.setId(Id);
		this.dao.loadByPrimaryKey(data);
	}

	public void loadByPKey(int Id) {
		this.setId(Id);
		this.dao.loadByPrimaryKey(this);
	}
	public List<BaseObject> loadList(TableFactory.SqliteCondition condition) {
		// Appends to the caller's condition, so reusing one condition object adds these clauses
		// again on each call. Only live rows with a positive id are returned.
		condition.addCondition("id", "0",">");
		condition.addCondition("deleted", "0");
		return this.dao.loadByWhereAll(this, condition);
	}
	
	public boolean insert() {
		boolean result = false;
		Object obj;
		obj = dao.insert(this);
		if (obj != null) {
			result = true;
			// The id is replaced by the DAO's last primary key only when the insert returned a
			// non-null result.
			this.setId(dao.GetLastPrimaryKey());
		}
		return result;
	}
	//uponFlag：新ID的奇偶标识
	public boolean insert(Integer uponFlag) {
		//如果id为空，则去查找下id
		if(id == null || id.equals(0))
		{//先取当前最大id
			// Chooses an id whose parity matches uponFlag: a max of 7 with flag 0 becomes 8, while
			// a max of 8 stays 8. A preset nonzero id is kept as is.
			Integer newId = dao.GetRecordTableMaxCount(this);
			if(newId %2 != uponFlag)
			{
				newId =newId+1;
			}  
			this.setId(newId);
		}

		changeStamp(dao.GetCurrtimestamp());
		Boolean inserted =insert();
		if(inserted)
			dao.UpdateRecordTableMaxCount(this);
		return inserted;
		
	}

	public Boolean delete() {
		Boolean result = false;
		try
		{
			this.setDeleted(true);
			// Any exception leaves result false, so delete reports failure; the constraint message
			// check returns the same value.
			result = update();
		}
		catch(Exception ex)
		{
			Log.d("delete",String.valueOf(ex.getMessage()));
			if(ErrorCode.equals(ex.getMessage()))
				return false;
			
		}
		if(result)
			this.setId(null);
		return result;
	}
	public boolean update() {
		boolean result = false;
		result = (this.dao.updateByPrimaryKey(this,this.opStamp));
		if (result) {
			// The stamp is refreshed only on success, so after a failed update it keeps the value
			// that was sent.
			changeStamp(this.dao.getCurrStamp());
		}
		return result;
	}
	private void changeStamp(String timeStamp)
	{
		if (timeStamp == null) {
			this.opStamp = null;
		}
		else {
			// A null timestamp string clears the stamp instead of being parsed.
			opStamp = StringUtil.ConverDatetimeStrToDate(timeStamp);
		}
	}

	public void UpdateMaxTable()
	{
		dao.UpdateRecordTableMaxCount(this);
	}
	public Date getOpStamp() {
		return opStamp;
	}

	public void setOpStamp(Date opStamp) {
		this.opStamp = opStamp;
	}
	public void Clone(BaseObject data)
	{
		// Copies only the four base columns; context and dao are left unchanged.
		this.id = data.getId();
		this.isSys = data.getIsSys();
		this.deleted = data.getDeleted();
		this.opStamp = data.getOpStamp();
	}


}
