/*
 * Stand-in for MPAndroidChart's chart description: holds the switch the app sets, draws nothing.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
