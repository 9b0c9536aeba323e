/*
 * Inflates a layout without a parent and converts dp to whole pixels.
 */
package app.fileguard;

import android.content.Context;
import android.view.View;

public class DimensionUtil {

    public static View inflate(Context context, int layoutRes) {
        return View.inflate(context, layoutRes, null);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
