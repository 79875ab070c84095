/*
 * Joins two Field arrays into a new array, with the parent's fields first.
 */
package com.nordenia.igrasp.util;

import java.lang.reflect.Field;

/**
 * 数组工具。
 */
public class ArrayUtil {

	/**
	 * 合并父类与子类的字段：父类的在前，子类的在后，顺序不变。
	 * TableFactory 按这个顺序建表的列，所以 id 等 BaseObject 的列排在前面
	 */
	public static Field[] CompFields(Field[] parentFields, Field[] thisFields) {
		// Example: arrays of 2 and 3 fields give 5. A null array throws NullPointerException.
		Field[] fields = new Field[parentFields.length + thisFields.length];
		System.arraycopy(parentFields, 0, fields, 0, parentFields.length);
		System.arraycopy(thisFields, 0, fields, parentFields.length, thisFields.length);
		return fields;
	}
}
