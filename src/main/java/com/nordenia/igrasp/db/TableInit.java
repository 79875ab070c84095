/*
 * Marks an entity method that the table helper invokes to populate a newly created table.
 */
package com.nordenia.igrasp.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)   //注解放置的目标位置,METHOD是可注解在方法级别上 
@Retention(RetentionPolicy.RUNTIME)
public @interface TableInit {
}
