/*
 * A single shared instance reads a whole asset into memory in 4 KB chunks. It returns an empty
 * array instead of throwing when the asset cannot be opened or read.
 */
package app.fileguard;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private static final FileUtils instance = new FileUtils();

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        return instance;
    }

    /** Reads the named asset; an asset that cannot be read gives an empty array. */
    public byte[] readFile(Context context, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e("FileUtils", "readFile " + name + ": " + e.getMessage());
            // Bytes read before the error are dropped, and this result looks the same as the
            // result for an asset that really is empty.
            return new byte[0];
        } finally {
            // The stream is closed whether the read finished or failed, and an error while closing
            // does not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return out.toByteArray();
    }
}
