/*
 * Stand-in for MPAndroidChart's ILineDataSet (the chart library is not served by any registry
 * here): a line's points.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);
}
