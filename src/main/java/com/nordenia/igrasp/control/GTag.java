/*
 * Tag value on top of BillTag that exposes the tag name as its text and can be built straight from
 * an id and a name.
 */
package com.nordenia.igrasp.control;

import android.content.Context;

import com.nordenia.igrasp.main.module.BillTag;

/**
 * @category 标签
 */
public class GTag extends BillTag {
	private static final long serialVersionUID = 1L;
	
	public GTag(Context context) {
		super(context);
	}

	public GTag(int tagId, String tagName) {
		setId(tagId);
		setText(tagName);
	}

	public String getText() {
		return getName();
	}

	public void setText(String tagName){
		setName(tagName);
	}
}
