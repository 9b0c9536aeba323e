/*
 * A single shared instance copies files by streaming them in 64 KB chunks and reports the
 * external-storage root. A failed copy returns false instead of throwing. Its message reaches
 * logcat only when Log's debug switch is on.
 */
package app.fileguard;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {

    private static final FileManager instance = new FileManager();

    private FileManager() {
    }

    public static FileManager getInstance() {
        return instance;
    }

    /** The external-storage root. */
    public String getBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public boolean copy(String src, String dstDir, String dstName) {
        // The destination path is the folder and file name joined.
        return copy(src, new File(dstDir, dstName).getPath());
    }

    /** Copies src to dstPath, creating a missing destination folder; false on failure. */
    public boolean copy(String src, String dstPath) {
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        // The copy goes on only if the parent folder already exists or mkdirs creates it, so no
        // stream is opened toward a folder that could not be made.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The output is closed inside the try so that an error while closing counts as a
            // failed copy; setting it to null keeps the finally block from closing it a second
            // time.
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            Log.e("FileManager", "copy " + src + " -> " + dstPath + ": " + e.getMessage());
            return false;
        } finally {
            // Both streams are released on success and on failure, and errors while closing are
            // ignored.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
