/*
 * Stand-in for the chart library (2.x API), which no package registry reached here serves.
 * It holds only the members this app calls; it keeps the data it is given and draws it plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

/** A view that keeps its data; description, touch and animation settings change nothing here. */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    protected T data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    protected float density() {
        return getResources().getDisplayMetrics().density;
    }
}
