/*
 * A RecyclerView subclass that adds no behavior of its own, only the constructor that takes XML
 * attributes.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class GLinearRecyclerView extends RecyclerView {

	public GLinearRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
