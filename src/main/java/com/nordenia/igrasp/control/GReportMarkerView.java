/*
 * A chart marker that shows the highlighted entry's value as money in the TextView with id
 * tvContent. That view must exist in the given layout, or refreshContent fails on null.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.util.StringUtil;

/**
 * 报表气泡：点中柱形或折线上的点时，在其上方显示该点的金额
 */
public class GReportMarkerView extends MarkerView {

	private TextView tvContent;

	public GReportMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// The chart calls this for each highlight; it formats the entry's value with the shared
		// money format.
		tvContent.setText(StringUtil.getMoneyFormat().format(e.getVal()));
	}
}
