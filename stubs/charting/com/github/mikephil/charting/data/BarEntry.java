/*
 * Stand-in for the chart library (2.x API), which no package registry reached here serves.
 * It holds only the members this app calls; it keeps the data it is given and draws it plainly.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
