/*
 * Renders any drawable into a new bitmap and wraps a bitmap back into a drawable that uses the
 * context's resources, so drawables and bitmaps can be passed back and forth.
 */
package app.fileguard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /** Side used for a drawable that has no intrinsic size. */
    private static final int DEFAULT_SIZE = 100;

    /** Draws the drawable into a new software ARGB_8888 bitmap. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A drawable with no intrinsic size reports a value of 0 or less, such as -1, and is drawn
        // at 100 pixels on that side instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The caller's bounds are copied before they are replaced and restored after drawing, so
        // the drawable still draws as before anywhere else it is used.
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
