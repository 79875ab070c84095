/*
 * Maps one row of TBudget, flagged synchron in its @Table, holding a subject id, a total as a
 * double and a user id, each declared not null; the class adds only accessors to BaseObject.
 */
package com.nordenia.igrasp.main.module;

import android.content.Context;

import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.Table;

@Table(name = "TBudget",synchron = true)
public class Budget extends BaseObject {
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private Integer subjectId;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.DOUBLE, version = 1)
    private Double total;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private Integer userId;

    /**
     * Calls BaseObject's no-argument constructor, so no Context is handed over; the Context form
     * below passes it to the superclass.
     */
    public Budget(){}

    public Budget(final Context context){
        super(context);
    }

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
