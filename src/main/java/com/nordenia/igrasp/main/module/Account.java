/*
 * Maps one row of TAccount through the annotated columns and keeps its running balance in
 * currTotal. UpdateTotal adds a change to the field and to the stored row with one SQL statement,
 * which is also written to the dao log; BillRecord calls it when bills are inserted or edited.
 * getTUser loads the owning user by key, and getAdapterAccountName uses that user to prefix the
 * account name when the family is not single. initTableData inserts a seed row with id 0.
 */
package com.nordenia.igrasp.main.module;

import android.content.Context;

import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.Table;
import com.nordenia.igrasp.db.TableInit;
import com.nordenia.igrasp.util.BitmapUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@Table(name = "TAccount", synchron = true)
public class Account extends BaseObject {

	@ColumnInfo(type = ColumnInfo.dbType.STRING, length = 50, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private String name;

	@ColumnInfo(type = ColumnInfo.dbType.STRING, length = 50, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private String bmp;

	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private String type;

	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", foreignTable = "TUser", autoIncrement = false, primaryKey = false, version = 1)
	private Integer userId;

	@ColumnInfo(type = ColumnInfo.dbType.DOUBLE, length = 0, notNull = true, defaultValue = "", totalField = true, autoIncrement = false, primaryKey = false, version = 1)
	private Double currTotal;

	@ColumnInfo(type = ColumnInfo.dbType.STRING, length = 50, notNull = false, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private String note;

	private TUser user;

	/**
	 * When userId is null, returns the cached user as it is, which may be null. Otherwise it
	 * creates a TUser once and reloads it from the database on every call while userId is above 0;
	 * a userId of 0 yields an empty TUser.
	 */
	public TUser getTUser() {
		if (userId == null)
			return user;
		else {
			if (user == null)
				user = new TUser(this.getContext());
			if (userId > 0) {
				loadByPKey(userId, user);
			}
			return user;
		}

	}

	public Account() {

	}

	public Account(Context context) {
		super(context);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Double getCurrTotal() {
		return currTotal;
	}

	public void setCurrTotal(Double currTotal) {
		this.currTotal = currTotal;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getBmp() {
		return bmp;
	}

	public void setBmp(String bmp) {
		this.bmp = bmp;
	}

	@TableInit
	public void initTableData() {
		StringBuilder builder = new StringBuilder();
		builder.append(" insert into TAccount")
				.append("(deleted,id,issys,bmp,currtotal,name,note,type,userid)")
				.append(" values")
				.append("(0,0,1,'',0,'','',0,0) ");
		this.dao.execSQL(builder.toString());

	}

	/**
	 * Requires currTotal to be non-null, since the sum unboxes it. The change is formatted with at
	 * most two decimals and US symbols, so the SQL always uses a dot. A negative number already
	 * carries its minus sign, so only positive ones get a plus. For example, change -12.5 on id 3
	 * gives "update TAccount set currtotal=currtotal -12.5 where id =3", and a change of 3.456 is
	 * written as +3.46. Always returns true.
	 */
	public Boolean UpdateTotal(Double change) {
		this.currTotal = this.currTotal + change;
		StringBuilder builder = new StringBuilder();
		DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
		String num = df.format(change);
		if (change < 0)
			builder.append(" update TAccount set currtotal=currtotal " + num);
		else
			builder.append(" update TAccount set currtotal=currtotal +" + num);
		builder.append(" where id =" + this.getId().toString());
		this.dao.execSQL(builder.toString() + "\r\n");
		// The same statement, prefixed with "S|", goes to the dao log.
		dao.InsertLog("S|" + builder.toString() + "\r\n");
		return true;
	}

	/**
	 * Lovers and family both give the owner's show name, the connector 的, then the account name.
	 * Single, any other status or a null context gives the bare name.
	 */
	public String getAdapterAccountName() {
		if (this.context != null) {
			IGraspApplication app = (IGraspApplication) this.context
					.getApplicationContext();
			switch (app.getFamily().getMaritalStatus()) {
			case MSSingle:
				return this.getName();
			case MSLovers:
				return this.getTUser().getShowName() + "的" + this.getName();
			case MSFamily:
				return this.getTUser().getShowName() + "的" + this.getName();
			default:
				break;
			}
		}
		return this.getName();
	}

	public int getBmpRes() {
		return BitmapUtil.getDrawableByPicname(this.getBmp(), this.context);
	}

}
