/*
 * Maps rows of the TBillTag table on top of BaseObject's persistence, each holding a name of up to
 * 50 characters and a use count. loadByName fills an instance from the row whose name column
 * matches. initTableData seeds two system tags with the fixed ids 1 and 2 and zero use counts.
 */
package com.nordenia.igrasp.main.module;

import android.content.Context;

import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.Table;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.db.TableInit;

import java.io.Serializable;

@Table(name = "TBillTag")
public class BillTag extends BaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 50, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
    private String name;

    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private Integer useCount;

    public BillTag(){}
    public BillTag(Context context){
        super(context);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUseCount() {
        return useCount;
    }

    public void setUseCount(Integer useCount) {
        this.useCount = useCount;
    }

    /**
     * Stores the name on this instance before the lookup, builds a one-clause condition on the
     * name column, lets the DAO fill this object and returns this so calls can be chained.
     */
    public BillTag loadByName(String name){
        setName(name);
        TableFactory.SqliteCondition sc = new TableFactory.SqliteCondition();
        sc.addCondition("name",name);
        getDao().loadEntityByName(this, sc);
        return this;
    }

    @TableInit
    public void initTableData(){
        StringBuilder strSql = new StringBuilder();
        strSql.append(" insert into TBillTag(deleted,id,isSys,name,useCount)");
        strSql.append(" values(0,1,1,'冲动消费',0);");
        dao.execSQL(strSql.toString());
        // Empties the builder so the second insert is sent as its own statement instead of being
        // appended to the first.
        strSql.setLength(0);
        strSql.append(" insert into TBillTag(deleted,id,isSys,name,useCount)");
        strSql.append(" values(0,2,1,'报销',0)");
        dao.execSQL(strSql.toString());
    }

}
