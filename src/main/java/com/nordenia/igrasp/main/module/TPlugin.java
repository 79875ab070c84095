/*
 * Describes a plugin stored in TPlugin: file name, display name, version and type strings, plus
 * the plugin path and launcher activity name, all declared not null. Name, version, type and
 * fileName are reached through accessors, while pluginPath, launcherActivityName and packageInfo
 * are public fields.
 */
package com.nordenia.igrasp.main.module;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.Table;

@Table(name = "TPlugin")
public class TPlugin extends BaseObject {

	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 200, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
	private String fileName;
	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 100, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
	private String name;
	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 50, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
	private String version;
	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 50, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
	private String type;
	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 200, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
	public String pluginPath;
	@ColumnInfo(autoIncrement = false, defaultValue = "", length = 50, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
	public String launcherActivityName;
	public PackageInfo packageInfo;

	public TPlugin(Context context) {
		super(context);
	}

	/**
	 * Builds an instance without a Context; the constructor above hands the Context to BaseObject.
	 */
	public TPlugin() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
