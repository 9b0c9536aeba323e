package app.fileguard;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads and undoes the vault mark that WatermarkWriter puts on a file.
 *
 * Layout of a marked file of original length L:
 * <pre>
 * [0, k)            cover bytes (MAGIC, zero padded) in place of the original head, k = min(L, HEAD_SIZE)
 * [k, L)            the original bytes after the head, unchanged
 * trailer           original head (k bytes), marker (UTF-8), original path (UTF-8),
 *                   int k, int markerLength, int pathLength, long L, MAGIC (8 bytes)
 * </pre>
 */
public class WatermarkReader {

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final byte[] MAGIC = {'F', 'G', 'V', 'A', 'U', 'L', 'T', '1'};
    static final int HEAD_SIZE = 16;
    static final int FOOTER_SIZE = 4 + 4 + 4 + 8 + MAGIC.length;

    /** True when the file carries exactly this marker. */
    public static boolean hasMark(String path, String marker) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            Trailer t = Trailer.read(raf);
            return t != null && t.marker.equals(marker);
        } catch (IOException e) {
            return false;
        } finally {
            close(raf);
        }
    }

    /**
     * Undoes the mark in place, so the original bytes come back, and returns the recorded original path;
     * null when the file does not carry this marker or cannot be rewritten.
     */
    public static String extract(String path, String marker) {
        if (!new File(path).isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "rw");
            Trailer t = Trailer.read(raf);
            if (t == null || !t.marker.equals(marker)) {
                return null;
            }
            raf.seek(0);
            raf.write(t.head);
            raf.setLength(t.originalLength);
            return t.originalPath;
        } catch (IOException e) {
            Log.e("WatermarkReader", "extract " + path + ": " + e.getMessage());
            return null;
        } finally {
            close(raf);
        }
    }

    static void close(RandomAccessFile raf) {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException ignored) {
            }
        }
    }

    static final class Trailer {
        long originalLength;
        byte[] head;
        String marker;
        String originalPath;

        /** The trailer of a marked file, or null when the file is not marked. */
        static Trailer read(RandomAccessFile raf) throws IOException {
            long len = raf.length();
            if (len < FOOTER_SIZE) {
                return null;
            }
            raf.seek(len - FOOTER_SIZE);
            int headLength = raf.readInt();
            int markerLength = raf.readInt();
            int pathLength = raf.readInt();
            long originalLength = raf.readLong();
            byte[] magic = new byte[MAGIC.length];
            raf.readFully(magic);
            if (!Arrays.equals(magic, MAGIC)
                    || headLength < 0 || headLength > HEAD_SIZE
                    || markerLength < 0 || pathLength < 0 || originalLength < headLength
                    || originalLength + headLength + markerLength + pathLength + FOOTER_SIZE != len) {
                return null;
            }
            Trailer t = new Trailer();
            t.originalLength = originalLength;
            t.head = new byte[headLength];
            byte[] markerBytes = new byte[markerLength];
            byte[] pathBytes = new byte[pathLength];
            raf.seek(originalLength);
            raf.readFully(t.head);
            raf.readFully(markerBytes);
            raf.readFully(pathBytes);
            t.marker = new String(markerBytes, UTF8);
            t.originalPath = new String(pathBytes, UTF8);
            return t;
        }
    }
}
