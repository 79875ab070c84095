/*
 * Builds one reflection-driven helper for each of nine entity classes and keeps them in a map
 * keyed by class. Each helper reads the `@ColumnInfo` fields of its class and its direct
 * superclass into `FieldInfo` records, together with their getter and setter methods. It uses them
 * to emit CREATE TABLE and ALTER TABLE ADD COLUMN statements, to copy a `Cursor` row into an
 * entity, and to turn an entity into `ContentValues`. `SqliteCondition` collects where-clause
 * pieces with their bound arguments and an optional ordering. Each helper reuses one condition
 * instance for primary-key lookups, so a returned condition is overwritten by that helper's next
 * lookup.
 */
package com.nordenia.igrasp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordenia.igrasp.main.module.Account;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.BillTag;
import com.nordenia.igrasp.main.module.Budget;
import com.nordenia.igrasp.main.module.Famly;
import com.nordenia.igrasp.main.module.Plan;
import com.nordenia.igrasp.main.module.Subject;
import com.nordenia.igrasp.main.module.TUser;
import com.nordenia.igrasp.main.module.UseCountRecord;
import com.nordenia.igrasp.util.ArrayUtil;
import com.nordenia.igrasp.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TableFactory {
	
	
	/**
	 * Filled once in the constructor; lookups are by exact entity class, so a subclass gets no
	 * helper.
	 */
	private HashMap<Class<?>,BaseTableObjectHelper> tableHelpers;
	
	/**
	 * Each entity class needs an accessible no-argument constructor for `newInstance`. If one
	 * throws, the remaining classes in this sequence are never registered, and `getTableHelper`
	 * returns null for them.
	 */
	public TableFactory(Context context){
		tableHelpers=new HashMap<Class<?>, BaseTableObjectHelper>();
		try {
			tableHelpers.put(Famly.class, new BaseTableObjectHelper(Famly.class.newInstance(),context));
			tableHelpers.put(TUser.class, new BaseTableObjectHelper(TUser.class.newInstance(),context));
			tableHelpers.put(Subject.class, new BaseTableObjectHelper(Subject.class.newInstance(),context));
			tableHelpers.put(Account.class, new BaseTableObjectHelper(Account.class.newInstance(),context));
			tableHelpers.put(BillRecord.class, new BaseTableObjectHelper(BillRecord.class.newInstance(),context));
			tableHelpers.put(UseCountRecord.class, new BaseTableObjectHelper(UseCountRecord.class.newInstance(),context));
			tableHelpers.put(BillTag.class, new BaseTableObjectHelper(BillTag.class.newInstance(),context));
			tableHelpers.put(Plan.class, new BaseTableObjectHelper(Plan.class.newInstance(),context));
			tableHelpers.put(Budget.class, new BaseTableObjectHelper(Budget.class.newInstance(),context));
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public HashMap<Class<?>,BaseTableObjectHelper> getTableHelpers(){
		return tableHelpers;
	}
	
	public BaseTableObjectHelper getTableHelper(Class<?> entityclass){
		return tableHelpers.get(entityclass);
	}

	/**
	 * Column description derived from one annotated field, or built directly from name, SQL type
	 * and length.
	 */
	public class FieldInfo {
		
		public Method getMethod;
		public Method setMethod;
		public String name;
		public int length;
		public String type;
		/**
		 * Schema version in which the column first appears; `handleDatabaseUpgrade` compares it
		 * against the old database version.
		 */
		public int version;
		/**
		 * Java type of the field, which picks the `Cursor` getter in `fillData` and the conversion
		 * in `getContentValues`.
		 */
		private Class<?> fieldType;
		private boolean notNull;
		private boolean primaryKey;
		private String foreignTable;
		private boolean autoIncrement;
		private boolean totalField;
		private String defaultVar;
		

		private static final String SPACE = " ";
		private static final String LEFT_BRACKET="(";
		private static final String RIGHT_BRACKET=")";
		private static final String PRIMARYKEY = "PRIMARY KEY";
		private static final String AUTOINC = "AUTOINCREMENT";
		private static final String NOTNULL = "NOT NULL";
		private static final String DEFAULT = "DEFAULT";

		private static final String Foreign_Key = " FOREIGN KEY ";
		private static final String References = " REFERENCES ";
		
		
		private static final String SQLITE_COLUMNTYPE_STRING="VARCHAR";
		private static final String SQLITE_COLUMNTYPE_FLOAT="FLOAT";
		private static final String SQLITE_COLUMNTYPE_DOUBLE="DOUBLE";
		private static final String SQLITE_COLUMNTYPE_INT="INTEGER";
		private static final String SQLITE_COLUMNTYPE_SMALLINT="SMALLINT";
		private static final String SQLITE_COLUMNTYPE_DATE="DATE";
		private static final String SQLITE_COLUMNTYPE_TIME="TIME";
		private static final String SQLITE_COLUMNTYPE_TIMESTAMP="TIMESTAMP";
		
		public FieldInfo(){};

		public FieldInfo(String name,String type,int fieldLength){
			this.name=name;
			this.type =type;
			length=fieldLength;
			defaultVar="";
		}
		public FieldInfo(Field field) {
			ColumnInfo colInfo = field.getAnnotation(ColumnInfo.class);
			name = field.getName();
			notNull = colInfo.notNull();
			primaryKey = colInfo.primaryKey();
			foreignTable = colInfo.foreignTable();
			autoIncrement = colInfo.autoIncrement();
			totalField = colInfo.totalField();
			defaultVar = colInfo.defaultValue();
			length=colInfo.length();
			version = colInfo.version();
			this.fieldType = field.getType();
			switch (colInfo.type()) {
			case STRING:
				this.type=SQLITE_COLUMNTYPE_STRING;
				break;
			case SMALLINT:
				this.type=SQLITE_COLUMNTYPE_SMALLINT;
				break;
			case INT:
				this.type=SQLITE_COLUMNTYPE_INT;
				break;
			case FLOAT:
				this.type=SQLITE_COLUMNTYPE_FLOAT;
				break;
			case DOUBLE:
				this.type=SQLITE_COLUMNTYPE_DOUBLE;
				break;
			case DATE:
				this.type=SQLITE_COLUMNTYPE_DATE;
				break;
			case TIME:
				this.type=SQLITE_COLUMNTYPE_TIME;
				break;
			case TIMESTAMP:
				this.type=SQLITE_COLUMNTYPE_TIMESTAMP;
				break;
			default:
				break;
			}
		}
		
		/**
		 * Builds the column definition; for example `ID`, STRING of length 32, not null and
		 * primary key yields "ID VARCHAR(32) NOT NULL PRIMARY KEY  ". The spaces are appended
		 * whether or not each clause applies, which SQLite tolerates.
		 */
		public String getCreateColumnStr(){
			StringBuilder builder = new StringBuilder();
			builder.append(name);
			builder.append(SPACE);
			builder.append(type);
			// The length suffix is added only for string columns with a nonzero length. The
			// reference comparison matches when `type` was set from the constant, as the
			// annotation constructor does.
			if(type==SQLITE_COLUMNTYPE_STRING&&length!=0){
				builder.append(LEFT_BRACKET);
				builder.append(length);
				builder.append(RIGHT_BRACKET);
			}
			builder.append(SPACE);
			if (notNull) {
				builder.append(NOTNULL );
			}
			builder.append(SPACE);

			if (primaryKey) {
				builder.append(PRIMARYKEY);
			}
			builder.append(SPACE);
			if (autoIncrement) {
				builder.append(AUTOINC);
			}
			builder.append(SPACE);
			// The default value is inserted verbatim, so a string default must already carry its
			// own SQL quotes.
			if (!StringUtil.isEmpty(defaultVar)) {
				builder.append(DEFAULT);
				builder.append(SPACE);
				builder.append(defaultVar);
				builder.append(SPACE);
			}
			return builder.toString();
		}
		
		/**
		 * Returns "" when no foreign table is named. For `userId` referencing `TUser` it returns "
		 * FOREIGN KEY (userId) REFERENCES TUser(ID) ON DELETE RESTRICT ON UPDATE CASCADE ", which
		 * assumes the referenced table's key column is `ID`.
		 */
		public String getForeignStr(){
			StringBuilder builder=new StringBuilder();
			if (!foreignTable.equals("")) {
				builder.append(Foreign_Key);
				builder.append(LEFT_BRACKET);
				builder.append(name);
				builder.append(RIGHT_BRACKET);
				builder.append(References);
				builder.append(foreignTable);
				builder.append(LEFT_BRACKET);
				builder.append("ID");
				builder.append(RIGHT_BRACKET);
				builder.append(SPACE);
				builder.append("ON DELETE RESTRICT ON UPDATE CASCADE ");
			}
			
			return builder.toString();
		}
		

	}

	/**
	 * Per-entity mapper between one annotated class and its SQLite table; instances are created
	 * only by the enclosing factory.
	 */
	public class BaseTableObjectHelper {

		private  ArrayList<FieldInfo> mFields;
		/**
		 * Index in `mFields` of the last primary-key field added; it stays 0, the first column,
		 * when no field is marked primary.
		 */
		private int primaryColumnIndex;
		private Class<?> tableClass;
		private Method initMethod = null;
		private String mTableName;
		private Boolean synchron;
		/**
		 * Single condition reused by `getPrimarySelectionAndArgs`, which resets it on every call.
		 */
		private SqliteCondition condition;
		private Context context;

		private static final int DB_TRUE = 1;
		private static final int DB_FALSE = 0;
		private static final String SPLITE = ",";
		private static final String CRATETABLE="CREATE TABLE IF NOT EXISTS";
		private static final String ALTERTABLE="ALTER TABLE";
		private static final String ADDCOLUMN="ADD COLUMN";
		private static final String SEMICOLON = ";";

		/**
		 * `mTableName` and `synchron` are still null here, so their getters read the `Table`
		 * annotation and the results are cached. The class must therefore carry `Table`.
		 */
		private BaseTableObjectHelper(Object entity,Context context) {
			mFields = new ArrayList<FieldInfo>();
			tableClass = entity.getClass() ;
			mTableName = getTableName();
			synchron = IsSynchron();
			condition = new SqliteCondition();
			this.context=context;
			getColumnsCache();
		}
		public boolean isPrimaryKey(Field field){
			ColumnInfo colInfo = field.getAnnotation(ColumnInfo.class);
			return colInfo != null ? colInfo.primaryKey() : false;
		}
		
		private void getColumnsCache() {
			try {
				Field[] parentFields = tableClass.getSuperclass()
						.getDeclaredFields();
				Field[] thisFields = tableClass.getDeclaredFields();
				// Parent fields come from the direct superclass only, so annotated fields further
				// up the hierarchy are not mapped.
				Field[] totalFields=ArrayUtil.CompFields(parentFields, thisFields);
				for (Field field : totalFields) {
					if (field.isAnnotationPresent(ColumnInfo.class)) {
						AddField(field);
					}
				}

				Method[] methodArray=tableClass.getDeclaredMethods();
				for(Method method:methodArray){
					if(method.isAnnotationPresent(TableInit.class)){
						initMethod=method;
						break;
					}
				}
				
			} catch (Exception e) {
			}
		}
		
		public void initTableData(){
			//初始化表
			if(initMethod!=null){
				try {
					initMethod.invoke(tableClass.getDeclaredConstructor(Context.class).newInstance(context));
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
			}
		}
		
		/**
		 * For example, two columns with one foreign key give "CREATE TABLE IF NOT EXISTS T (a ...
		 * ,b ... , FOREIGN KEY ...);".
		 */
		public String getCreateTableSql(){
			StringBuilder builder = new StringBuilder();
			builder.append(CRATETABLE);
			builder.append(FieldInfo.SPACE);
			builder.append(mTableName);
			builder.append(FieldInfo.SPACE);
			builder.append(FieldInfo.LEFT_BRACKET);
			int i = 0;
			for (i = 0; i < mFields.size(); i++) {
				FieldInfo fieldInfo = mFields.get(i);
				builder.append(fieldInfo.getCreateColumnStr());
				// A comma is placed between column definitions but not after the last one.
				if (i < this.mFields.size() - 1) {
					builder.append(SPLITE);
				}
			}
			// Foreign-key clauses come after every column definition because SQLite requires table
			// constraints to follow the columns; each gets its own leading comma.
			for (i = 0; i < mFields.size(); i++) {
				String foreignStr = mFields.get(i).getForeignStr();
				if(!foreignStr.equals("")){
					builder.append(SPLITE);
					builder.append(foreignStr);
				}
				
			}
			builder.append(FieldInfo.RIGHT_BRACKET);
			builder.append(SEMICOLON);
			return builder.toString();
		}
		/**
		 * Produces, for table `Bill`, "INSERT INTO TMaxTableRecord(maxId,tableName)
		 * values(0,'Bill')", seeding a zero counter row for this table.
		 */
		public String getInsertMaxTableRecord(){
			StringBuilder builder = new StringBuilder();
			builder.append("'");
			builder.append(mTableName);
			builder.append("')");
			String values=builder.toString();
			builder.setLength(0);
			builder.append("INSERT INTO TMaxTableRecord(maxId,tableName) values(0,");
			builder.append(values);
			return builder.toString();
		}
		
		/**
		 * Returns one ADD COLUMN statement per column whose version exceeds `oldVersion`; with
		 * `oldVersion` 2, a column of version 3 is added and one of version 2 is not. Foreign-key
		 * clauses are not part of these statements.
		 */
		public List<String> handleDatabaseUpgrade(int oldVersion, int newVersion) {
			List<String> addColumnSqls = new ArrayList<String>();
			StringBuilder builder=new StringBuilder();
			for(FieldInfo fieldInfo:mFields){
				if (fieldInfo.version > oldVersion) {
					builder.setLength(0);
					builder.append(ALTERTABLE);
					builder.append(FieldInfo.SPACE);
					builder.append(mTableName);
					builder.append(FieldInfo.SPACE);
					builder.append(ADDCOLUMN);
					builder.append(FieldInfo.SPACE);
					builder.append(fieldInfo.getCreateColumnStr());
					builder.append(FieldInfo.SPACE);
					addColumnSqls.add(builder.toString());
				}
			}
			return addColumnSqls;
		}


		/**
		 * Accessors are resolved now so the per-row reads and writes avoid name lookups; a missing
		 * accessor is stored as null.
		 */
		public void AddField(Field field) {
			FieldInfo fieldInfo = new FieldInfo(field);
			fieldInfo.getMethod = getGetMethod(field);
			fieldInfo.setMethod=getSetMethod(field);
			mFields.add(fieldInfo);
			if(fieldInfo.primaryKey){
				primaryColumnIndex=mFields.size()-1;
			}
		}

		/**
		 * For field `amount` it looks up `getAmount()` on the class, then on its direct
		 * superclass, and returns null if neither declares it.
		 */
		private Method getGetMethod(Field field) {
			Method getmethod = null;
			String fieldname = field.getName();
			String methodName="get"
			+ fieldname.substring(0, 1).toUpperCase(Locale.getDefault())
			+ fieldname.substring(1);
			try {
				getmethod = tableClass.getDeclaredMethod(methodName);
			} catch (NoSuchMethodException e) {
				try {
					getmethod = tableClass.getSuperclass().getDeclaredMethod(
							methodName);
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			}
			return getmethod;
		}

		/**
		 * Looks up `setAmount(T)` with the field's exact declared type as parameter, trying the
		 * class and then its direct superclass.
		 */
		private Method getSetMethod(Field field) {
			Method setmethod = null;
			String fieldname = field.getName();
			String methodName="set"
			+ fieldname.substring(0, 1).toUpperCase(Locale.getDefault())
			+ fieldname.substring(1);
			try {
				setmethod = tableClass.getDeclaredMethod(methodName, field.getType());
			} catch (NoSuchMethodException e) {
				try {
					setmethod = tableClass.getSuperclass().getDeclaredMethod(
							methodName, field.getType());
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			}
			return setmethod;
		}
		
		public String getTableName() {
			if (StringUtil.isEmpty(mTableName)) {
				Table table = tableClass
						.getAnnotation(Table.class);
				return table.name();
			} else {
				return mTableName;
			}
		}
		
		public Boolean IsSynchron() {
			if (synchron == null) {
				Table table = tableClass.getAnnotation(Table.class);
				return table.synchron();
			} else {
				return this.synchron;
			}
		}
		
		/**
		 * Returns null when the object's class is not exactly this table's class or when its key
		 * value is null. Otherwise it returns the shared condition holding only "key =?" with the
		 * key's `toString()` as the argument.
		 */
		public SqliteCondition getPrimarySelectionAndArgs(Object baseObjectEntity){
			if(baseObjectEntity.getClass()!=tableClass){
				return null;
			}
			condition.reSet();
			FieldInfo fieldInfo = mFields.get(primaryColumnIndex);
			Object field = null;
			try {
				field = fieldInfo.getMethod.invoke(baseObjectEntity);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			if(field!=null){
				condition.addCondition(fieldInfo.name, field.toString());
				return condition;
			}
			return null;
		}
		
		/**
		 * Each mapped field is set from the column of the same name, with the `Cursor` getter
		 * chosen by the field's Java type. A failure on one field is printed and the loop
		 * continues with the next.
		 */
		public <T> void fillData(Cursor cursor, T entity ) {
			Object value;
			for (FieldInfo fieldInfo :mFields) {
				int columnindex = cursor.getColumnIndex(fieldInfo.name);
				try {
					Class<?> type=fieldInfo.fieldType;
					if (type == String.class) {
						 fieldInfo.setMethod.invoke(entity, cursor.getString(columnindex));
					} else if (type == int.class||type == Integer.class) {
						 fieldInfo.setMethod.invoke(entity, cursor.getInt(columnindex));
					} else if (type == float.class ||type == Float.class) {
						 fieldInfo.setMethod.invoke(entity, cursor.getFloat(columnindex));
					} else if (type == long.class || type == Long.class) {
						fieldInfo.setMethod.invoke(entity, cursor.getLong(columnindex));
					} else if (type == Double.class || type == double.class) {
						fieldInfo.setMethod.invoke(entity, cursor.getDouble(columnindex));
					} else if (type == Date.class) {
						try {
							value=StringUtil.ConverStrToDate(cursor.getString(columnindex));
							 fieldInfo.setMethod.invoke(entity, value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (type== Boolean.class) {
						// Only the boxed `Boolean` type is recognised; a stored 1 gives true and
						// any other integer gives false.
						value=cursor.getInt(columnindex) == DB_TRUE? true:false;
						 fieldInfo.setMethod.invoke(entity, value);
					}
					else{
						 fieldInfo.setMethod.invoke(entity, cursor.getString(columnindex));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
				
		/**
		 * `isSynchron` is unboxed, so it must not be null.
		 */
		public ContentValues getContentValues(Object baseObjectEntity,
				Boolean isSynchron) {
			if (baseObjectEntity.getClass() != tableClass) {
				return null;
			}
			ContentValues values = new ContentValues();
			for (FieldInfo fieldInfo : mFields) {
				// Auto-increment columns are never written, leaving SQLite to assign them.
				if (fieldInfo.autoIncrement) {
					continue;
				}
				Object field = null;
				try {
					field = fieldInfo.getMethod.invoke(baseObjectEntity);
					// A null primary key is left out so the database can supply it rather than
					// receiving an empty value.
					if ((fieldInfo.primaryKey && field == null)) {
						continue;
					}
					if (isSynchron && fieldInfo.totalField) {
						continue;
					}
					
					// Timestamp columns are left out when syncing or when unset, so the stored
					// value or the column default remains.
					if (fieldInfo.type.equals(FieldInfo.SQLITE_COLUMNTYPE_TIMESTAMP) && (isSynchron || field == null)) {
						continue;
					}
					Class<?> type=fieldInfo.fieldType;
					if ( type == String.class) {
						String value=field == null ? "" : (String) field;
						values.put(fieldInfo.name, value);
					} else if (type == int.class|| type == Integer.class) {
						int value=field == null ? 0: (Integer) field;
						values.put(fieldInfo.name, value);
					} else if (type == float.class|| type == Float.class) {
						// Float and long values are stored as doubles; for example, `Long` 123 is
						// put as 123.0.
						double value=field == null ? 0d: (Float) field;
						values.put(fieldInfo.name,value);
					} else if (type == long.class|| type == Long.class) {
						double value=field == null ? 0d: (Long) field;
						values.put(fieldInfo.name,value);
					}else if (type == Date.class) {
						String value="";
						if(fieldInfo.type.equals(FieldInfo.SQLITE_COLUMNTYPE_TIMESTAMP)){
							// A null date is replaced by the current time; timestamp columns use
							// the date-time format and other columns use the date-only format.
							value=StringUtil.ConverDatetimetoStr(field == null ? new Date(): (Date) field);
						}else{
							value=StringUtil.ConverDatetoStr(field == null ? new Date(): (Date) field);
						}
						values.put(fieldInfo.name, value);
					}
					else if (type == Boolean.class) {
						values.put(fieldInfo.name, field == null ? DB_FALSE:((Boolean) field ? DB_TRUE : DB_FALSE));
					}
					else if( type == Double.class || type == double.class){
						values.put(fieldInfo.name,field == null ? 0d: (Double) field);
					}else {
						values.put(fieldInfo.name, (String)field);
					} 
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			return values;
		}
	}
	
	/**
	 * The where-clause pieces, bound arguments and operators are kept in three parallel lists that
	 * share one index per condition.
	 */
	public static class SqliteCondition {

		private static final String QUSTIONMARK = "=?";
		private static final String AND = "AND";
		private static final String DESC="DESC";
		private static final String ASC="ASC";

		public static final String LIKE="LIKE";
		public static final String  NOTEEQULEMARK="!=";

		private String orderColumn;
		private List<String> whereArgs;
		private List<String> whereClause;
		private List<String> qustionMarks;
		private  StringBuilder mwhereClauseBuilder;
		private  boolean orderAsc=true;
		
		public SqliteCondition(){
			whereArgs=new ArrayList<String>();
			whereClause=new ArrayList<String>();
			qustionMarks=new ArrayList<String>();
			mwhereClauseBuilder=new StringBuilder();
			orderAsc=true;
		}
		
		/**
		 * Restores the empty state, including ascending order, so a reused instance carries
		 * nothing over from an earlier query.
		 */
		public void reSet(){
			whereArgs.clear();
			whereClause.clear();
			qustionMarks.clear();
			setOrderColumn("");
			mwhereClauseBuilder.setLength(0);
			orderAsc=true;
		}
		
		/**
		 * `qustionMark` is the comparison operator, such as `LIKE` or `!=`; "" means equality.
		 */
		public void addCondition(String clause, String arg, String qustionMark) {
			whereClause.add(clause);
			whereArgs.add(arg);
			qustionMarks.add(qustionMark);
		}
		
		public void addCondition(String clause, String arg) {
			addCondition(clause,arg,"");
		}

		/**
		 * For example, ("ID","5","") then ("name","a%",LIKE) give "ID =?  AND name LIKE? ". The
		 * placeholders follow the order of `getWhereArgs`.
		 */
		public String getWhereClause() {
			mwhereClauseBuilder.setLength(0);
			for (int i = 0; i < whereClause.size(); i++) {
				if(i!=0){
					mwhereClauseBuilder.append(FieldInfo.SPACE);
					mwhereClauseBuilder.append(AND);
					mwhereClauseBuilder.append(FieldInfo.SPACE);
				}
				mwhereClauseBuilder.append(whereClause.get(i));
				mwhereClauseBuilder.append(FieldInfo.SPACE);
				String qustionMark= qustionMarks.get(i);
				if(qustionMark.equals("")){
					mwhereClauseBuilder.append(QUSTIONMARK);
				}else{
					mwhereClauseBuilder.append(qustionMark+"?");
				}
				mwhereClauseBuilder.append(FieldInfo.SPACE);
			}
			return mwhereClauseBuilder.toString();
		}

		public String[] getWhereArgs() {
			return  whereArgs.toArray(new String[whereArgs.size()]);
		}

		public boolean isOrderAsc() {
			return orderAsc;
		}
		public void setOrderAsc(boolean orderAsc) {
			this.orderAsc = orderAsc;
		}
		
		/**
		 * Returns "" when no order column is set; otherwise something like "date DESC" when
		 * `orderAsc` is false.
		 */
		public String getOrder() {
			if (!StringUtil.isEmpty(orderColumn)) {
				StringBuilder builder=new StringBuilder();
				builder.append(orderColumn);
				builder.append(FieldInfo.SPACE);
				builder.append(orderAsc? ASC:DESC);
				return builder.toString();
			}
			return "";
		}

		public void setOrderColumn(String orderColumn) {
			this.orderColumn = orderColumn;
		}
	}
}
