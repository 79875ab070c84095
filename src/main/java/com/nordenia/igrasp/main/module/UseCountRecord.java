package com.nordenia.igrasp.main.module;

import android.content.Context;

import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.Table;
import com.nordenia.igrasp.db.TableFactory;

import java.util.List;

/**
 * How often an object (a subject or an account) has been used in bills, stored in
 * TUseCountRecord. linkId is the id of the object and linkType the table it lives in (for
 * example "TSubject" or "TAccount"), because subject and account ids overlap.
 */
@Table(name = "TUseCountRecord")
public class UseCountRecord extends BaseObject {

	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private Integer linkId;

	@ColumnInfo(type = ColumnInfo.dbType.STRING, length = 50, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private String linkType;

	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "0", autoIncrement = false, primaryKey = false, version = 1)
	private Integer useCount;

	@ColumnInfo(type = ColumnInfo.dbType.INT, length = 0, notNull = true, defaultValue = "", autoIncrement = false, primaryKey = false, version = 1)
	private Integer level;

	public UseCountRecord() {

	}

	public UseCountRecord(Context context) {
		super(context);
	}

	public Integer getLinkId() {
		return linkId;
	}

	public void setLinkId(Integer linkId) {
		this.linkId = linkId;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public Integer getUseCount() {
		return useCount;
	}

	public void setUseCount(Integer useCount) {
		this.useCount = useCount;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	/**
	 * Points this record at obj: its id and the name of its table.
	 */
	public void setObject(BaseObject obj) {
		this.linkId = obj.getId();
		// linkType comes from the @Table annotation of obj's class, so that class must carry one.
		// A TUser, for example, gives "TUser".
		this.linkType = obj.getClass().getAnnotation(Table.class).name();
	}

	/**
	 * Loads the record of obj and counts one more use. When obj has no record yet, this becomes a
	 * new record with a count of 1 and a null id, so the caller inserts it; otherwise the id is set
	 * and the caller updates it.
	 */
	public void FindObject(BaseObject obj) {
		setObject(obj);
		TableFactory.SqliteCondition condition = new TableFactory.SqliteCondition();
		condition.addCondition("linkId", String.valueOf(linkId));
		condition.addCondition("linkType", linkType);
		// Only a live record (deleted = 0) matches. If the only record is deleted, a fresh one is
		// started instead.
		condition.addCondition("deleted", "0");
		if (getDao().loadEntityByName(this, condition)) {
			// A null count in a loaded row is read as 0, so it becomes 1.
			this.useCount = (useCount == null ? 0 : useCount) + 1;
		} else {
			// Clears any id left from an earlier load so the caller inserts a new row instead of
			// updating another record. The flags are reset for the same reason.
			this.setId(null);
			this.useCount = 1;
			this.setIsSys(false);
			this.setDeleted(false);
		}
	}

	/**
	 * All records of the kind of object set by setObject, e.g. every subject's count.
	 */
	public List<BaseObject> loadAll() {
		TableFactory.SqliteCondition condition = new TableFactory.SqliteCondition();
		// Filters on linkType alone, so setObject or FindObject must have set it first.
		condition.addCondition("linkType", linkType);
		return loadList(condition);
	}
}
