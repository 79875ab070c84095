/*
 * Runtime annotation on entity classes giving the table name and a synchron flag, false by
 * default.
 */
package com.nordenia.igrasp.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

	String name();
	boolean synchron() default false;

}
