/*
 * Stand-in for the chart library (2.x API), which no package registry reached here serves.
 * It holds only the members this app calls; it keeps the data it is given and draws it plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/** Draws the slices as a ring, each sized by its value, with the centre text in the hole. */
public class PieChart extends Chart<PieData> {

    private String centerText;
    private boolean drawCenterText = true;
    private float centerTextSize = 12;
    private boolean drawHole = true;
    private float holeRadius = 50;
    private float rotationAngle = 270;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public String getCenterText() {
        return centerText;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return drawCenterText;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * The flag is ignored in this stub, unlike the library, which then shows the slice values as
     * percentages of their total.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setHoleColorTransparent(boolean enabled) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    /**
     * Ignored in this stub, unlike the library, which lets the user turn the chart by dragging
     * when this is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /**
     * This stub ignores the duration and the easing and draws at once, unlike the library, which
     * animates the chart in.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    /**
     * Unlike the library, this stub draws no value labels on the slices.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        if (data != null) {
            PieDataSet set = data.getDataSet();
            float total = 0;
            for (Entry entry : set.getYVals()) {
                total += Math.max(0, entry.getVal());
            }
            // a ring whose inner part is the hole: the stroke covers the outer share of the radius
            float ring = drawHole ? radius * (1 - holeRadius / 100) : radius;
            float middle = radius - ring / 2;
            RectF oval = new RectF(cx - middle, cy - middle, cx + middle, cy + middle);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            float angle = rotationAngle;
            for (int i = 0; total > 0 && i < set.getYVals().size(); i++) {
                float sweep = Math.max(0, set.getYVals().get(i).getVal()) / total * 360;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, false, paint);
                angle += sweep;
            }
            paint.setStyle(Paint.Style.FILL);
        }
        if (drawCenterText && centerText != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(centerTextSize * density());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText, cx, cy + paint.getTextSize() / 3, paint);
        }
    }
}
