/*
 * Maps TSubject rows, each with a name, short name, type, parent id, level, status, image name and
 * params string, where parId can point at another row. GetParSubject loads the row one step up.
 * getBmpRes resolves the image name to a drawable id. initTableData fills the table by running SQL
 * read from a bundled raw resource.
 */
package com.nordenia.igrasp.main.module;

import android.content.Context;

import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.ColumnInfo;
import com.nordenia.igrasp.db.Table;
import com.nordenia.igrasp.db.TableInit;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.util.BitmapUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@Table(name = "TSubject", synchron = true)
public class Subject extends BaseObject {

    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 50, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
    private String name;

    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 10, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
    private String ShortName;

    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private String type;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private Integer parId;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private Integer level;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 0, notNull = true, primaryKey = false, type = ColumnInfo.dbType.INT, version = 1)
    private Integer status;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 50, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
    private String bmp;
    @ColumnInfo(autoIncrement = false, defaultValue = "", length = 200, notNull = true, primaryKey = false, type = ColumnInfo.dbType.STRING, version = 1)
    private String params;

    public Subject() {
    }

    public Subject(Context context) {
        super(context);
    }

    /**
     * Cache for GetParSubject; it holds whichever parent was loaded last.
     */
    private Subject parSubject;

    public Subject GetParSubject() {
        // A parId of null or 0 means no parent and clears the cache. Otherwise the cached Subject
        // is reused and reloaded from parId on every call, so a changed parId is picked up.
        if (parId == null || parId == 0) {
            parSubject = null;
        } else {
            if (parSubject == null) {
                parSubject = new Subject(getContext());
            }
            loadByPKey(parId, parSubject);
        }
        return parSubject;
    }

    public Integer getParId() {
        return parId;
    }

    public void setParId(Integer parId) {
        this.parId = parId;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public String getBmp() {
        return bmp;
    }

    public void setBmp(String bmp) {
        this.bmp = bmp;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getShortName() {
        return ShortName;
    }

    public void setShortName(String shortName) {
        ShortName = shortName;
    }

    @TableInit
    public void initTableData() {
        // Reads the subjects raw resource one line at a time and hands each line to execSQL. Every
        // statement must therefore fit on a single line; a statement broken across lines would be
        // sent as separate fragments.
        InputStream myInput = context.getResources().openRawResource(R.raw.subjects);
        InputStreamReader reader = new InputStreamReader(myInput);
        BufferedReader breader = new BufferedReader(reader);
        try {
            for (String str; (str = breader.readLine()) != null; ) {
                dao.execSQL(str);
            }
            // Closes the stream only after every line has been read. On an IOException the stack
            // trace is printed and the method still goes on to UpdateMaxTable.
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        UpdateMaxTable();

    }

    /**
     * Looks up the drawable resource id for the bmp name through BitmapUtil, using this object's
     * Context.
     */
    public int getBmpRes() {
        return BitmapUtil.getDrawableByPicname(getBmp(), context);
    }

}
