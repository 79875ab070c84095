package com.nordenia.igrasp.main.module;

import android.content.Context;

import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.Table;
import com.nordenia.igrasp.util.StringUtil;

/**
 * A member of the household, stored in TUser. FamlyInfo gives the man id 10 and the woman id 20;
 * uname is the label the device owner sees for a user ("我" for the owner, empty for the partner)
 * and name is the nickname entered at setup. sex holds the ordinal of GApplicationConfig.Sex.
 */
@Table(name = "TUser")
public class TUser extends BaseObject {

	@ColumnInfo(type = ColumnInfo.dbType.STRING, length = 50, notNull = false, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private String uname;

	/**
	 * The nickname is required (not null), while uname may be null.
	 */
	@ColumnInfo(type = ColumnInfo.dbType.STRING, length = 50, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private String name;

	/**
	 * Required. It holds the ordinal of the Sex enum, so reordering that enum changes the meaning
	 * of stored rows.
	 */
	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private Integer sex;

	public TUser() {

	}

	public TUser(Context context) {
		super(context);
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	/**
	 * The name shown in front of an account: uname when it is set ("我" for the owner), otherwise
	 * the nickname, so the partner's cash account reads "老婆的现金".
	 */
	public String getShowName() {
		// An empty uname, as stored for the partner, falls back to the nickname.
		if (StringUtil.isNotEmpty(uname)) {
			return uname;
		}
		return name;
	}
}
