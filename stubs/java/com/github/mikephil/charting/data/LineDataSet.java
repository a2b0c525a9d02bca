/*
 * Stand-in for MPAndroidChart's LineDataSet (the chart library is not served by any registry
 * here): holds the points and the styling the app sets; no drawing engine.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /**
     * These styling setters store nothing here, unlike MPAndroidChart, which keeps each one for
     * drawing.
     */
    public void setColor(int color) {
    }

    public void setFillDrawable(Drawable fillDrawable) {
    }

    public void setFillColor(int color) {
    }

    public void setCircleColor(int color) {
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setValueTextSize(float size) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setLineWidth(float width) {
    }

    public void setFormLineWidth(float width) {
    }

    public void setFormSize(float size) {
    }
}
