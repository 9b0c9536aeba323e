/*
 * Fixtures for the vault tests. They provide a ContentProvider under the "media" authority that
 * answers MediaStore queries and deletes from a static row list, and a Robolectric shadow of
 * MediaScannerConnection.scanFile that reports each path as scanned. They also build files and
 * JPEG bytes, and offer a polling await that runs the main looper until a condition holds.
 * mountStorage has to run before media, because it registers the provider and empties the row list
 * that media appends to. openFolder chains the user's path from the vault's add button, through
 * the scan screen and its permission request, into a folder screen.
 */
package com.bradarix.applock;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradarix.applock.box.BaseFolderActivity;
import com.bradarix.applock.box.model.PhotoFolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The vault tests' media: a MediaStore made of the test's rows, a media scanner that answers, pictures and waits. */
public class VaultSupport {

    /** Stands for the system's MediaStore: rows are {uri kind, id, path}; delete by _data removes rows. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so it outlives a single test until mountStorage clears it. Per row: [0] is
         * "video" or "images", [1] is the id as text, [2] is the absolute path.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        static String kind(Uri uri) {
            // Any URI path without "/video/" counts as images.
            return uri.getPath().contains("/video/") ? "video" : "images";
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] r : ROWS) {
                // Selection, arguments and sort order are ignored, so every row of the URI's kind
                // is returned, in insertion order.
                if (!r[0].equals(kind(uri))) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String col = projection[i];
                    // _ID maps to the id and DATA to the path. Any other requested column gets the
                    // file name, so a path ending in Movies/clip.mp4 yields clip.mp4.
                    row[i] = col.equals(MediaStore.MediaColumns._ID) ? r[1]
                            : col.equals(MediaStore.MediaColumns.DATA) ? r[2] : r[2] == null ? null : new File(r[2]).getName();
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            int n = 0;
            for (Iterator<String[]> it = ROWS.iterator(); it.hasNext(); ) {
                String[] r = it.next();
                // A row is removed only when the selection text is exactly "_data=?" and the path
                // equals args[0]. The count removed is returned.
                if (r[0].equals(kind(uri)) && sel.equals(MediaStore.MediaColumns.DATA + "=?") && r[2].equals(args[0])) {
                    it.remove();
                    n++;
                }
            }
            return n;
        }

        /**
         * Type, insert and update do nothing and report nothing done.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The real scanner calls back once for every path it was given; Robolectric's never calls back. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        /**
         * Replaces the platform method. It calls the listener with a null URI for each path,
         * synchronously and in order, ignoring mimeTypes.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String p : paths) {
                callback.onScanCompleted(p, null);
            }
        }
    }

    /** A mounted external storage with an empty MediaStore. */
    static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaStore content URIs use the "media" authority, so the app's queries and deletes
        // reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Cleared after registering, because ROWS is static and may still hold rows from an
        // earlier test.
        MediaProvider.ROWS.clear();
    }

    /** Writes a media file under external storage and registers it in the MediaStore. */
    static File media(String kind, String relPath, byte[] bytes) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), relPath);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        // The id is the row count plus one, so the first file gets "1" and the second "2".
        MediaProvider.ROWS.add(new String[]{kind, String.valueOf(MediaProvider.ROWS.size() + 1), f.getAbsolutePath()});
        return f;
    }

    static byte[] bytes(String seed) {
        StringBuilder b = new StringBuilder();
        while (b.length() < 300) b.append(seed).append(b.length());
        return b.toString().getBytes();
    }

    /** A JPEG of one colour, as a camera writes it. */
    static byte[] jpeg(int color) {
        // 40×30 pixels of the single colour, compressed as JPEG at quality 95. The tolerance in
        // assertShows covers the compression error.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Waits until the view shows a picture, then checks that its centre has the colour (JPEG's error aside). */
    static void assertShows(int color, ImageView view) throws Exception {
        await(() -> view.getDrawable() != null);
        Drawable d = view.getDrawable();
        // For a layered drawable, only the top layer is checked.
        if (d instanceof LayerDrawable) d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1);
        Bitmap shown = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, shown.getWidth(), shown.getHeight());
        d.draw(new Canvas(shown));
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Shifts 0, 8 and 16 pick blue, green and red, and each must be within 6 of the expected
        // value; alpha is not compared. For rgb(30, 90, 200) the expected values are 200, 90 and
        // 30.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(pixel), (color >> shift) & 0xff, (pixel >> shift) & 0xff, 6);
        }
    }

    static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    static void clear(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    static List<String> datFiles(String dir) {
        List<String> names = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) for (File f : files) if (f.getName().endsWith(".dat")) names.add(f.getName());
        return names;
    }

    /** Runs the main looper, waiting for the app's worker threads to post, until the condition holds. */
    static void await(Callable<Boolean> done) throws Exception {
        // The cast holds only under Robolectric's paused looper mode.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Gives up after 30 seconds of real time.
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; ) {
            // idle runs the tasks already due. poll then blocks for up to 100 ms waiting for a
            // message posted by another thread, so worker results get delivered.
            main.idle();
            if (done.call()) return;
            main.poll(100);
        }
        // Checked once more after time runs out, so a condition met at the last moment still
        // passes.
        assertTrue("timed out", done.call());
    }

    /**
     * Unlike UserSteps.nextStartedOf, this takes only the very next intent and fails if it names
     * another class.
     */
    static Intent next(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The vault's add button, the scan screen's storage request (granted, or denied and then granted in settings) and its only folder, opened. */
    static BaseFolderActivity openFolder(Activity vault, Class<? extends Activity> scanType, boolean denyFirst) throws Exception {
        vault.findViewById(R.id.float_add_photo).performClick();
        Activity scan = Robolectric.buildActivity(scanType, next(scanType)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        // The scan screen must ask with request code 100 for read and then write storage, in that
        // order.
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        int answer = denyFirst ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        // The grant is made before the callback, so permission checks in the result handler see
        // it.
        if (!denyFirst) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        scan.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{answer, answer});
        if (denyFirst) { // denied for good: the app's settings screen, then back with the grant
            // After the denial, the app's details settings screen must be started for result with
            // code 200.
            ShadowActivity.IntentForResult settings = shadowOf(scan).getNextStartedActivityForResult();
            assertEquals(200, settings.requestCode);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // Settings hands back RESULT_CANCELED. The grant made just before is what the scan
            // screen finds on its return.
            shadowOf(scan).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        }
        final GridView folders = scan.findViewById(R.id.base_gridview);
        // Waits until the adapter is set and holds exactly one folder.
        await(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        PhotoFolder folder = (PhotoFolder) folders.getAdapter().getItem(0);
        assertEquals(folder.getPaths().size(), folder.getCount());
        tap(folders, 0);
        return Robolectric.buildActivity(BaseFolderActivity.class, next(BaseFolderActivity.class)).setup().get();
    }

    static void tap(AdapterView<?> grid, int position) {
        // getChildAt counts visible children, which matches the adapter position while the grid's
        // first item is its first child.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the confirm dialog shown last. */
    static void confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
