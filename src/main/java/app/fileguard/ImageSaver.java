/*
 * Writes a bitmap as a JPEG file at quality 90 into a folder, and creates the folder first when it
 * is missing.
 */
package app.fileguard;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    /** Writes the bitmap as a JPEG into dir; a null bitmap writes nothing. */
    public static void save(Bitmap bitmap, String fileName, String dir) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.isDirectory()) {
            // The result of mkdirs is not checked; if the folder cannot be made, opening the file
            // fails and is reported in the catch below.
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            // The boolean returned by compress is ignored, so only IOExceptions are logged, and
            // only while debug logging is on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e("ImageSaver", "save " + fileName + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
