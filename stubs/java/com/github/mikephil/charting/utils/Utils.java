/*
 * Stand-in for MPAndroidChart's Utils (the chart library is not served by any registry here).
 */
package com.github.mikephil.charting.utils;

import android.os.Build;

public class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
