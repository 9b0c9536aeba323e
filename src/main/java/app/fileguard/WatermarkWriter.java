package app.fileguard;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Marks a file in place so it no longer reads as plain media, recording a marker and the original
 * path; the layout is described in WatermarkReader.
 */
public class WatermarkWriter {

    /** Marks the file, recording its own path as the original path. */
    public static boolean embed(String path, String marker) {
        return write(path, path, marker);
    }

    /** Re-marks a file after a failed restore, recording the given original path. */
    public static void embedBoth(String path, String originalPath, String marker) {
        write(path, originalPath, marker);
    }

    public static String extract(String path, String marker) {
        return WatermarkReader.extract(path, marker);
    }

    private static boolean write(String path, String originalPath, String marker) {
        if (!new File(path).isFile()) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "rw");
            long len = raf.length();
            int headLength = (int) Math.min(len, WatermarkReader.HEAD_SIZE);
            byte[] head = new byte[headLength];
            raf.seek(0);
            raf.readFully(head);
            byte[] markerBytes = marker.getBytes(WatermarkReader.UTF8);
            byte[] pathBytes = originalPath.getBytes(WatermarkReader.UTF8);

            raf.seek(len);
            raf.write(head);
            raf.write(markerBytes);
            raf.write(pathBytes);
            raf.writeInt(headLength);
            raf.writeInt(markerBytes.length);
            raf.writeInt(pathBytes.length);
            raf.writeLong(len);
            raf.write(WatermarkReader.MAGIC);

            byte[] cover = new byte[headLength];
            System.arraycopy(WatermarkReader.MAGIC, 0, cover, 0,
                    Math.min(headLength, WatermarkReader.MAGIC.length));
            raf.seek(0);
            raf.write(cover);
            return true;
        } catch (IOException e) {
            Log.e("WatermarkWriter", "embed " + path + ": " + e.getMessage());
            return false;
        } finally {
            WatermarkReader.close(raf);
        }
    }
}
