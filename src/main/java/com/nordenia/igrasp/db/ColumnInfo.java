/*
 * Runtime-retained field annotation describing a record's database column: its type, key and null
 * constraints, SQL default, length, version and optional foreign table. Reflection code can read
 * it at runtime.
 */
package com.nordenia.igrasp.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ColumnInfo {
	public abstract int length() default 0;  

	public abstract boolean autoIncrement();

	public abstract boolean notNull();
	
	public abstract boolean primaryKey();
	
	public abstract String defaultValue();
	
	// An empty name means the column has no foreign table.
	public abstract String foreignTable() default "";//外键对应的表
	
	public abstract dbType type();
	
	public abstract int version();
	
	public enum dbType {
		STRING,
		SMALLINT,
		INT,
		FLOAT,
		DOUBLE,
		DATE,
		TIME,
		TIMESTAMP,
	}
	
	// Defaults to false.
	public abstract boolean totalField() default  false;

}
