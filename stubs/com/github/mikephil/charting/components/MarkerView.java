// Stand-in for the MPAndroidChart 2.0 MarkerView (the chart library is not served): a small view,
// inflated from a layout, that a bar or line chart draws at the selected value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before every draw with the selected value; fill the views of the layout here. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Shift from the value's point to the marker's left edge; by default the marker is centred on it. */
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    /** Shift from the value's point to the marker's top edge; by default the marker sits above it. */
    public int getYOffset() {
        return -getHeight();
    }

    /** Draws the marker (already measured and laid out) with its offsets from the point (posx, posy). */
    public void draw(Canvas canvas, float posx, float posy) {
        canvas.save();
        canvas.translate(posx + getXOffset(), posy + getYOffset());
        draw(canvas);
        canvas.restore();
    }
}
