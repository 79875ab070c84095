/*
 * Maps entity objects to SQLite rows and keeps a text log of their writes. Each data call asks
 * TableFactory for the helper of the object's class. The helper supplies the table name,
 * ContentValues and primary-key condition, and fills objects from cursors. After a successful
 * insert or primary-key update, a literal SQL copy of the change is appended to a log file on
 * external storage. The copy is prefixed "S|" when the helper reports IsSynchron and "D|"
 * otherwise. iniDatabase must run before any data call. As the DBHelper listener, onDBCreate and
 * onDBUpgrade build or migrate the schema, including TMaxTableRecord, which stores a maximum id
 * per table.
 */
package com.nordenia.igrasp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.nordenia.igrasp.db.TableFactory.BaseTableObjectHelper;
import com.nordenia.igrasp.db.TableFactory.SqliteCondition;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlliteDAO implements DBHelper.IonSqliteDBListener {
    final static String tag = "DAO";
    private SQLiteDatabase db;
    private Context context;
    private DBHelper helper;
    private TableFactory mTableFactory;
    /**
     * Set only after a successful update on a table whose helper reports IsSynchron, to the SQLite
     * time written into opStamp.
     */
    private String currStamp;
    /**
     * Name of the log file inside SqlLogDirector, set through SetLogFilename and read by InsertLog
     * on every write.
     */
    private String logFile;

    /**
     * Relative to the external storage root; InsertLog and makeFilePath prepend that root's path.
     */
    public static final String SqlLogDirector = "/com.nordenia.igrasp/sqlLog/";

    /**
     * Transaction markers in the same pipe-separated, CRLF-terminated line format as the S| and D|
     * log entries.
     */
    public static final String TRANSTART = "T|start\r\n";
    public static final String TRANEND = "T|end\r\n";
    private int conflictType = 2;

    public SQLiteDatabase getDb() {
        return db;
    }

    public String getCurrStamp() {
        return currStamp;
    }

    public SqlliteDAO(Context context) {
        this.context = context;
    }

    /**
     * The factory is created before the database is opened because getWritableDatabase can call
     * onDBCreate or onDBUpgrade, and both read mTableFactory.
     */
    public void iniDatabase() {
        mTableFactory = new TableFactory(context);
        helper = new DBHelper(context, this);
        db = helper.getWritableDatabase();
    }

    /**
     * The connection and helper are dropped, but mTableFactory is kept, so reCreateDb can reopen
     * without running iniDatabase again.
     */
    public void closeDatabase() {
        if (db != null && db.isOpen()) {
            db.close();
            db = null;
            helper=null;
        }
    }

    /**
     * Reuses the existing mTableFactory, so it relies on iniDatabase having run once.
     */
    public void reCreateDb() {
        helper = new DBHelper(context, this);
        db = helper.getWritableDatabase();
    }

    public <T> T insert(T obj) {
        return insert(obj, false);
    }

    public <T> T insertSelective(T obj) {
        return insert(obj, true);
    }

    /**
     * Reads SQLite's last_insert_rowid for this connection, narrowed to int by getInt; stays 0 if
     * the query returns no row.
     */
    public int GetLastPrimaryKey() {
        Cursor cur = getDb().rawQuery("select last_insert_rowid()", null);

        int idValue = 0;
        while (cur.moveToNext()) {
            idValue = cur.getInt(0);
        }
        return idValue;
    }

    /**
     * The time comes from SQLite's 'now', which is UTC; '%f' adds seconds with three decimal
     * places.
     */
    public String GetCurrtimestamp() {
        String sql="select strftime('%Y-%m-%d %H:%M:%f','now') currstamp";
        Cursor cur = getDb().rawQuery(sql, null);

        String stamp = "";
        while (cur.moveToNext()) {
            stamp = cur.getString(0);
        }
        return stamp;
    }

    /**
     * The log text is built from the same ContentValues, but the real insert binds them. Only a
     * row id of 0 or more writes the log line; otherwise null is returned to the caller.
     */
    private <T> T insert(T obj, boolean filterEmpty) {
        BaseTableObjectHelper helper = mTableFactory.getTableHelper(obj.getClass());

        ContentValues cv = helper.getContentValues(obj, false);
        //处理sql语句到日志文件
        String sqlStr = CreateInsertSql(helper.getTableName(), null, cv);
        sqlStr=sqlStr+"\r\n";
        // SQLiteDatabase.insert reports errors by returning -1 rather than throwing.
        if (getDb().insert(helper.getTableName(), null, cv) >= 0) {
            if (helper.IsSynchron()) {

                InsertLog("S|" + sqlStr);
            } else {
                InsertLog("D|" + sqlStr);
            }

        } else {
            obj = null;
        }
        return obj;
    }

    public void SetLogFilename(String logFilename)
    {
        logFile=logFilename;
    }

    /**
     * Appends the text only when external storage is mounted; otherwise the entry is dropped. I/O
     * errors are caught and ignored, so a write failure never reaches the caller.
     */
    public void InsertLog(String log)
    {
        //创建或追加sql语句到日志文件
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if(sdCardExist) {
            // Creates the directory chain and an empty file before the append below.
            makeFilePath(SqlLogDirector,logFile);
            File sdDir = null;

            sdDir = Environment.getExternalStorageDirectory();//获取根目录
            // The extra "/" gives a double slash, which the file system treats as one.
            String filePathSQL=sdDir.getPath()+SqlLogDirector;
            String strFilePathSQL = filePathSQL+"/"+logFile;
            try {
                // 如果文件不存在, 创建新的文件
                File fileSQL = new File(strFilePathSQL);
                if (!fileSQL.exists()) {
                    Log.d("InertLog", "Create file:" + strFilePathSQL);
                    // mkdir creates only the last directory level; the mkdirs call inside
                    // makeFilePath has already built the rest of the chain.
                    fileSQL.getParentFile().mkdir();
                    fileSQL.createNewFile();
                }
                // 打开一个随机访问文件流, 按读写方式
                RandomAccessFile randomFileSQL = new RandomAccessFile(
                        fileSQL, "rwd");
                // 文件长度, 字节数
                long fileLengthSQL = fileSQL.length();
                // 将写文件指针移到文件尾。
                randomFileSQL.seek(fileLengthSQL);
                // Writing after seeking to the old length makes each call an append. Mode "rwd"
                // makes content updates reach storage synchronously, and getBytes uses the
                // platform default charset.
                randomFileSQL.write((log).getBytes());
                randomFileSQL.close();
            } catch (Exception e) {

            }

        }
    }

    /**
     * SqlLogDirector ends in "/", so dirPath plus fileName names the same file that InsertLog
     * opens. Exceptions are printed, not thrown.
     */
    private File makeFilePath(String filePath, String fileName)//创建文件
    {
        File file = null;
        try {
            //建立文件夹
            File sdDir = null;
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
            String dirPath=sdDir.getPath()+filePath;
            makeRootDirectory(dirPath);
            file =new File(dirPath+fileName);
            if(!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return file;
    }

    /**
     * mkdirs also creates missing parents; any failure is logged rather than thrown.
     */
    private void makeRootDirectory(String filePath)//创建文件夹
    {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            Log.i("error:", e+"");
        }
    }

    /**
     * Renders a value as an SQL literal for the log text. Date and String are passed through
     * sqlEscapeString, which wraps the text in single quotes and doubles inner quotes, e.g. O'Neil
     * becomes 'O''Neil'. Other values use toString, e.g. 42 stays 42.
     */
    private String GetObjectSqlValue(Object ob)
    {
        String sqlVal="";
        if(ob instanceof java.util.Date) {
            sqlVal = DatabaseUtils.sqlEscapeString(ob.toString());
        }
        else if(ob instanceof String)
        {
            sqlVal=DatabaseUtils.sqlEscapeString(ob.toString());
        }
        else
        {
            sqlVal=ob.toString();
        }
        return sqlVal;
    }

    /**
     * Builds INSERT text with the values written inline. Columns and values come from one keySet
     * pass, so they line up; e.g. {name="a", n=1} gives INSERT INTO T(name,n) VALUES ('a',1), with
     * the column order set by ContentValues.
     */
    private String CreateInsertSql(String table, String nullColumnHack,
                                   ContentValues initialValues)
    {
        final StringBuilder sql = new StringBuilder();
        sql.append("INSERT");
        sql.append(" INTO ");
        sql.append(table);
        sql.append('(');
        int size=0;
        if (initialValues != null && initialValues.size() > 0)
        {
            size = initialValues.size();
        }
        final Object[] bindArgs;
        if (size > 0)
        {
            // The values are collected in the same order as the column names, so the second loop
            // emits them in matching positions.
            bindArgs = new Object[size];
            int i = 0;
            for (String colName : initialValues.keySet())
            {
                sql.append((i > 0) ? "," : "");
                sql.append(colName);
                bindArgs[i++] = initialValues.get(colName);
            }
            sql.append(')');
            sql.append(" VALUES (");
            for (int ii=0;ii<size;ii++)
            {

                sql.append((ii > 0) ? ","+ GetObjectSqlValue(bindArgs[ii]): GetObjectSqlValue(bindArgs[ii]));
            }
        }
        else
        {
            // With no values this yields e.g. INSERT INTO T(col) VALUES (NULL), using
            // nullColumnHack as the single column.
            sql.append(nullColumnHack + ") VALUES (NULL");
        }
        sql.append(')');


        return sql.toString();
    }

    public <T> int delete(T obj) {
        // The primary-key condition comes from the object's own key fields; the returned count is
        // the number of rows removed.
        SqliteCondition sqlcon = mTableFactory.getTableHelper(obj.getClass()).getPrimarySelectionAndArgs(obj);
        return getDb().delete(mTableFactory.getTableHelper(obj.getClass()).getTableName(),
                sqlcon.getWhereClause(), sqlcon.getWhereArgs());

    }

    public <T> int deleteAll(T obj) {
        // The where clause "1" matches every row and makes SQLiteDatabase return the deleted
        // count; obj only selects the table.
        return getDb().delete(mTableFactory.getTableHelper(obj.getClass()).getTableName(),"1",null);
    }

    /**
     * Uses the key values already set in rets as the condition, then fills rets from the first
     * matching row. Returns false when the helper gives no condition or no row matches.
     */
    public <T> boolean loadByPrimaryKey(T rets) {
        SqliteCondition selectionAndArgs = mTableFactory.getTableHelper(rets.getClass()).getPrimarySelectionAndArgs(rets);
        if (selectionAndArgs == null) {
            return false;
        }
        Cursor cursor = getDb().query(mTableFactory.getTableHelper(rets.getClass()).getTableName(), null, selectionAndArgs.getWhereClause(), selectionAndArgs.getWhereArgs(), null, null, null);
        try {
            if (cursor.moveToNext()) {
                mTableFactory.getTableHelper(rets.getClass()).fillData(cursor, rets);
                return true;
            }
        }
        finally {
            cursor.close();
        }
        return false;
    }




    /**
     * Same as loadByPrimaryKey, but with a caller-supplied condition; extra matching rows are
     * ignored.
     */
    public <T> boolean loadEntityByName(T rets, SqliteCondition selectionAndArgs) {
        if (selectionAndArgs == null) {
            return false;
        }
        Cursor cursor = getDb().query(mTableFactory.getTableHelper(rets.getClass()).getTableName(), null, selectionAndArgs.getWhereClause(), selectionAndArgs.getWhereArgs(), null, null, null);
        try {
            if (cursor.moveToNext()) {
                mTableFactory.getTableHelper(rets.getClass()).fillData(cursor, rets);
                return true;
            }
        }
        finally {
            cursor.close();
        }
        return false;
    }



    /**
     * rets serves only as a template for class and context and is not filled itself. Each row gets
     * a new instance from createTableInstance. An exception while reading is logged, and the rows
     * gathered so far are returned.
     */
    public <T> List<T> loadByWhereAll(T rets, SqliteCondition selectionAndArgs) {
        List<T> entities = new ArrayList<T>();
        Cursor cursor = getDb().query(mTableFactory.getTableHelper(rets.getClass()).getTableName(), null, selectionAndArgs.getWhereClause(), selectionAndArgs.getWhereArgs(), null, null, selectionAndArgs.getOrder());
        try{
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        T entity = createTableInstance(rets);
                          mTableFactory.getTableHelper(rets.getClass()).fillData(cursor, entity);
                        entities.add(entity);
                    } while (cursor.moveToNext());
                }
            }

        }catch(Exception e){
            Log.e(tag, e+"", e);
        }finally{

            cursor.close();
        }

        return entities;
    }

    /**
     * Requires the class to declare a constructor taking a Context, and rets to be a BaseObject
     * supplying that context. The listed reflection errors are printed and give null.
     */
    private <T> T createTableInstance(T rets)
    {
        T newinstance=null;
        try {
            Constructor<?> constructor = rets.getClass().getDeclaredConstructor(Context.class);
            newinstance=(T)constructor.newInstance(((BaseObject)rets).getContext());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return newinstance;
    }

    public boolean updateByPrimaryKey(Object obj, Date time) {
        return updateByPrimaryKey(obj, false, time);
    }

    public boolean updateByPrimaryKeySelective(Object obj, Date time) {
        return updateByPrimaryKey(obj, true, time);
    }

    /**
     * Synchronized tables also get opStamp set to the current SQLite time. The database update
     * itself binds only the primary-key clause. On success the log is written and, for
     * synchronized tables, currStamp is recorded. Returns true if any row changed.
     */
    private boolean updateByPrimaryKey(Object obj, boolean filterEmpty, Date time) {
        BaseTableObjectHelper helper = mTableFactory.getTableHelper(obj.getClass());

        ContentValues cv = helper.getContentValues(obj, true);
        SqliteCondition sqlcon = helper.getPrimarySelectionAndArgs(obj);
        String whereCause = sqlcon.getWhereClause();
        String[] whereArgs = sqlcon.getWhereArgs();
        String updateStamp="";
        //记录sql语句
        String sqlStr=null;

        if (helper.IsSynchron()) {
            updateStamp=GetCurrtimestamp();
            // Synchronized tables need an opStamp column, or the update fails.
            cv.put("opStamp", updateStamp);
            sqlStr=CreateUpdateSql(helper.getTableName(),cv, whereCause, whereArgs,updateStamp);
        }else
        {
            sqlStr=CreateUpdateSql(helper.getTableName(),cv, whereCause, whereArgs,"");
        }
        //处理sql语句到日志文件
        sqlStr=sqlStr+"\r\n";
        if (getDb().update(helper.getTableName(), cv, whereCause, whereArgs) > 0) {
            if (helper.IsSynchron()) {
                InsertLog("S|" + sqlStr);
                currStamp=updateStamp;
            }
            else
            {
                InsertLog("D|" + sqlStr);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds UPDATE text with values inlined and where placeholders replaced by the arguments,
     * unquoted. Example: whereClause "id=?", args {"5"}, stamp s gives UPDATE T SET
     * a='x',opStamp='s' WHERE id=5 AND opStamp<='s'.
     */
    private String CreateUpdateSql(String table, ContentValues values,
                                   String whereClause, String[] whereArgs,String opStamp) {
        if (values == null || values.size() == 0) {
            // Thrown before updateByPrimaryKey reaches the database call, so nothing is written.
            throw new IllegalArgumentException("Empty values");
        }
        StringBuilder sql = new StringBuilder(120);
        sql.append("UPDATE ");
        sql.append(table);
        sql.append(" SET ");
        // move all bind args to one array 把所有的更新值放到一起
        int setValuesSize = values.size();
        // Room is reserved for where arguments, but this loop fills only the first setValuesSize
        // slots.
        int bindArgsSize = (whereArgs == null) ? setValuesSize : (setValuesSize + whereArgs.length);
        Object[] bindArgs=    new Object[bindArgsSize];
        int i=0;
        for (String colName : values.keySet()) {
            sql.append((i > 0) ? "," : "");
            sql.append(colName);
            bindArgs[i++] = values.get(colName);
            sql.append("="+GetObjectSqlValue(bindArgs[i-1]));
        }

        // Each ? becomes %s and whereArgs is passed as the format's varargs, so a literal % in the
        // clause would be read as a format specifier.
        String sqlwhere=String.format(whereClause.replace("?","%s"),whereArgs);
        if(!opStamp.equals("")){
            sqlwhere=sqlwhere+" AND opStamp<='"+opStamp+"'";
        }

        if (!TextUtils.isEmpty(sqlwhere)) {
            sql.append(" WHERE ");
            sql.append(sqlwhere);
        }

        return  sql.toString();
    }

    public int getConflictType() {
        return conflictType;
    }

    public void setConflictType(int conflictType) {
        this.conflictType = conflictType;
    }

    @Override
    public void onDBCreate(SQLiteDatabase database) {
        db = database;
        getDb().execSQL("PRAGMA foreign_keys = ON");
        //创建更新记录表
        CreateRecordTableMaxCount();

        HashMap<Class<?>, BaseTableObjectHelper> all = mTableFactory.getTableHelpers();
        // One failing table stops the loop and fails the open, so no partly created schema is kept.
        try {
            for (Map.Entry<Class<?>, BaseTableObjectHelper> entry:all.entrySet())
            {
                BaseTableObjectHelper helper=entry.getValue();
                String sql=helper.getCreateTableSql();
                database.execSQL(sql);
                sql=helper.getInsertMaxTableRecord();
                // Each helper adds its own row to TMaxTableRecord, which is why that table is
                // created before this loop.
                database.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Seeding starts only after every table exists, so seed rows may refer to other tables. A
        // failure here is just printed: the schema stays, and the helpers not yet reached get no
        // seed data.
        try {
            for (Map.Entry<Class<?>, BaseTableObjectHelper> entry:all.entrySet())
            {
                BaseTableObjectHelper helper=entry.getValue();
                helper.initTableData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HashMap<Class<?>, BaseTableObjectHelper> all = mTableFactory.getTableHelpers();

        // All upgrade statements run in one transaction: any exception rolls every table back
        // and fails the open, so the version is not advanced.
        db.beginTransaction();
        try {
            for (Map.Entry<Class<?>, BaseTableObjectHelper> entry:all.entrySet())
            {
                BaseTableObjectHelper helper=entry.getValue();

                // Each helper picks its statements for the version range; an empty list leaves its
                // table unchanged.
                List<String> sqlarr= helper.handleDatabaseUpgrade(oldVersion, newVersion);
                for(String sql:sqlarr)
                {
                    db.execSQL(sql);
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 执行SQL语句
     * @param sql
     */
    public void execSQL(String sql) {
        getDb().execSQL(sql);
    }

    /**
     * 事务开始
     */
    public void beginTransaction(){
        getDb().beginTransaction();
    }

    /**
     * 事务结束
     */
    public void endTransaction(){
        // Rolls back unless CommitTransaction was called after beginTransaction.
        getDb().endTransaction();
    }

    /**
     * 提交事务
     */
    public void CommitTransaction(){
        getDb().setTransactionSuccessful();
    }
    /**
     * 获取表最大的id加一
     * @param obj
     * @return
     */
    public Integer GetRecordTableMaxCount(Object obj)
    {
        String tname=mTableFactory.getTableHelper(obj.getClass()).getTableName();

        String sSQL=" select maxId from TMaxTableRecord where tableName= '"+tname+"'";
        Cursor cur=SqlQuery(sSQL);

        // With no matching row the result is 1; if several rows match, the last one read wins.
        Integer maxid=0;
        try
        {
            while(cur.moveToNext())
            {
                maxid=cur.getInt(cur.getColumnIndex("maxId"));
            }
        }
        finally {
            cur.close();
        }

        return  maxid+1;
    }

    /**
     * 更新表的最大Id
     * @param obj
     */
    public void UpdateRecordTableMaxCount(Object obj)
    {
        String tname=mTableFactory.getTableHelper(obj.getClass()).getTableName();
        UpdateRecordTableMaxCountByName(tname);
    }

    /**
     * 更新所有的表最大id
     */
    public void UpdateAllTableMaxCountByName()
    {
        // These names are fixed here, not taken from mTableFactory. Each table must exist with an
        // id column, or execSQL throws.
        UpdateRecordTableMaxCountByName("TAccount");
        UpdateRecordTableMaxCountByName("TBillRecord");
        UpdateRecordTableMaxCountByName("TBillTag");
        UpdateRecordTableMaxCountByName("TBudget");
        UpdateRecordTableMaxCountByName("TFamly");
        UpdateRecordTableMaxCountByName("TPlan");
        UpdateRecordTableMaxCountByName("TSubject");
        UpdateRecordTableMaxCountByName("TUseCountRecord");
        UpdateRecordTableMaxCountByName("TUser");
    }


    /**
     * Raises maxid only when the table's max(id) is larger, so the stored value never drops.
     * Stored 10 with max(id) 7 stays 10; max(id) 12 makes it 12. An empty table gives NULL, so the
     * row is left as is.
     */
    private void UpdateRecordTableMaxCountByName(String tname) {
        String maxselect=" (select max(id) from "+tname+")";
        String tnameSelect="'"+tname+"'";
        String sql="update TMaxTableRecord set maxid ="+maxselect+" where  tablename ="+tnameSelect+" and maxid< " +maxselect;

        db.execSQL(sql);
    }



    /**
     * 创建最大记录表
     */
    public void CreateRecordTableMaxCount() {
        // Plain CREATE TABLE without IF NOT EXISTS, so a second call on the same database throws.
        final StringBuilder sql = new StringBuilder();
        sql.append("Create table TMaxTableRecord(");
        sql.append(" id integer Primary key,");
        sql.append(" maxId integer ,");
        sql.append(" maxtamp timestamp DEFAULT CURRENT_TIMESTAMP,");
        sql.append("  tableName varchar(50)");
        sql.append("  )");

        db.execSQL(sql.toString());
    }

    public Cursor SqlQuery(String sql)
    {
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(sql,null);
    }
}
