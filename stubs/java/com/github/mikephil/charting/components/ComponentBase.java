/*
 * Stand-in for MPAndroidChart's chart components (legend, axes, description): no drawing engine,
 * only the switches the app sets.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
