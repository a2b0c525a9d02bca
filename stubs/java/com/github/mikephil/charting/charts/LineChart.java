/*
 * Stand-in for MPAndroidChart's LineChart, which no registry here serves: a plain View holding the
 * data it is given and its axis, legend and description switches. There is no drawing engine.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {
    private LineData data;
    private Description description = new Description();
    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();
    private final AxisBase xAxis = new AxisBase();
    private final ComponentBase legend = new ComponentBase();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    public AxisBase getXAxis() {
        return xAxis;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    /**
     * Disables the whole View, unlike MPAndroidChart, which only toggles chart touch handling.
     */
    public void setTouchEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * Does nothing, as does notifyDataSetChanged below; MPAndroidChart zooms on pinch and
     * recomputes the chart.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void notifyDataSetChanged() {
    }
}
