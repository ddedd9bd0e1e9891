/*
 * Converts density-independent pixels to physical pixels for the current display.
 */
package nl.quarera.teamwapp.util;

import android.content.Context;

public class UIUtils {
    public static int getActualPixels(Context context, int densityIndependentPixels) {
        float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 then truncating rounds: 3dp at density 1.5 gives 5px, not 4.
        return (int)(densityIndependentPixels * scale + 0.5f);
    }
}
