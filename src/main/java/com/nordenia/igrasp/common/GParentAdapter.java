package com.nordenia.igrasp.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the app's list adapters: holds the context and the list shown. A null list shows as
 * empty. Subclasses only write getView.
 */
public abstract class GParentAdapter<T> extends BaseAdapter {

	protected Context context;
	private List<T> list;

	public GParentAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public List<T> getList() {
		return list;
	}

	/**
	 * Replaces the list shown and redraws the list view.
	 */
	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view stays empty until setList gives it
		// one.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes whenever rows are added or removed.
		return position;
	}
}
