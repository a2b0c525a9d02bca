/*
 * Stand-in for MPAndroidChart's LineData (the chart library is not served by any registry here):
 * the data sets a line chart holds.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * An index out of range throws here; MPAndroidChart returns null instead.
     */
    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }
}
