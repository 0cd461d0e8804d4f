/*
 * Stand-in for com.mikepenz:crossfader's UIUtils (no registry serves that library): the one
 * conversion the app calls.
 */
package com.mikepenz.crossfader.util;

import android.content.Context;

public class UIUtils {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
