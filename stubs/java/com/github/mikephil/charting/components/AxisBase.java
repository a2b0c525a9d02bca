/*
 * Stand-in for MPAndroidChart's chart axes: holds the switches the app sets, draws nothing.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    protected boolean drawLabels = true;
    protected boolean drawGridLines = true;

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }
}
