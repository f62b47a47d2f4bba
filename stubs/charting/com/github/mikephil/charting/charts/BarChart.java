/*
 * Stand-in for the chart library (2.x API), which no package registry reached here serves.
 * It holds only the members this app calls; it keeps the data it is given and draws it plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Draws one group per x label, one bar per data set in its colour, scaled to the largest value. */
public class BarChart extends Chart<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float max = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        paint.setTextSize(12 * density());
        float base = getHeight() - paint.getTextSize() * 1.5f;
        float groupWidth = getWidth() / (float) data.getXVals().size();
        float barWidth = groupWidth * 0.8f / Math.max(1, data.getDataSets().size());
        for (int j = 0; j < data.getDataSets().size(); j++) {
            IBarDataSet set = data.getDataSets().get(j);
            paint.setColor(set.getColor(0));
            for (BarEntry entry : set.getYVals()) {
                float left = entry.getXIndex() * groupWidth + groupWidth * 0.1f + j * barWidth;
                float height = max > 0 ? Math.max(0, entry.getVal()) / max * base : 0;
                canvas.drawRect(left, base - height, left + barWidth, base, paint);
            }
        }
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), (i + 0.5f) * groupWidth, getHeight() - paint.getTextSize() / 3, paint);
        }
    }
}
