/*
 * Drives the photo vault through its screens under Robolectric and checks the disk after each
 * step. A photo placed in shared storage is hidden into VaultMediaFiles.picDir as a numbered .dat
 * file whose bytes differ from the photo. It is shown through a .cache copy and restored to its
 * first path. The tests watch the media rows in MediaProvider.ROWS and count .dat files, so setUp
 * gives each test mounted storage and an empty vault folder. Other tests cover folders that cannot
 * be made, a scan row without a path, a file deleted under the viewer, and repeated loads of one
 * large photo.
 */
package com.bradarix.applock;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarix.applock.box.BaseFolderActivity;
import com.bradarix.applock.box.PhotoEncryptActivity;
import com.bradarix.applock.box.PhotoScanActivity;
import com.bradarix.applock.box.ShowPhotoActivity;
import com.bradarix.applock.box.loader.CacheLoader;
import com.bradarix.applock.box.model.ImageItem;
import com.bradarix.applock.box.vault.VaultMediaFiles;

import app.fileguard.FileManager;
import app.fileguard.WatermarkWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bradarix.applock.UserSteps.clickMenu;
import static com.bradarix.applock.VaultSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VaultSupport.AnsweringScanner.class)
public class PhotoVaultTest {

    /**
     * Written into a photo with WatermarkWriter.embed before that photo is copied straight into
     * the vault, so the vault gets an entry that never went through encryptPic.
     */
    private static final String LEGACY = "com.bradarix.pic";
    /**
     * A distinct colour for the test JPEG, so assertShows can tell that the viewer decoded this
     * very photo.
     */
    private static final int COLOR = Color.rgb(200, 60, 30);

    /**
     * Storage is mounted before the vault folder is cleared; every later count of .dat files, and
     * each get(0), assumes the vault starts empty.
     */
    @Before
    public void setUp() {
        mountStorage();
        clear(VaultMediaFiles.picDir);
    }

    @Test
    public void photoIsHiddenShownAndRestoredThroughTheScreens() throws Exception {
        // The original bytes are kept so the restore at the end can be checked byte for byte.
        File photo = media("images", "DCIM/Camera/a.jpg", jpeg(COLOR));
        byte[] original = read(photo);

        ActivityController<PhotoEncryptActivity> vaultCtl = Robolectric.buildActivity(PhotoEncryptActivity.class).setup();
        PhotoEncryptActivity vault = vaultCtl.get();
        TextView empty = vault.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(vault.getString(R.string.valut_no_photo), empty.getText().toString());

        // The folder screen opens from the vault; tapping the first cell and confirming hides that
        // photo, and the screen finishes once the work is done.
        BaseFolderActivity folder = openFolder(vault, PhotoScanActivity.class, false);
        tap((GridView) folder.findViewById(R.id.base_gridview), 0);
        confirm();
        await(folder::isFinishing);

        // Hiding moves the photo: the source file and its media row are gone, and exactly one .dat
        // file with a numeric name holds content that is not the plain original.
        assertFalse(photo.exists());
        assertTrue(MediaProvider.ROWS.isEmpty());
        assertEquals(1, datFiles(VaultMediaFiles.picDir).size());
        File hidden = new File(VaultMediaFiles.picDir, datFiles(VaultMediaFiles.picDir).get(0));
        assertTrue(hidden.getName().matches("\\d+\\.dat"));
        assertFalse(Arrays.equals(original, read(hidden)));

        // Pausing and resuming makes the vault list again; idling the main looper runs the posted
        // updates before the grid is read.
        vaultCtl.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = vault.findViewById(R.id.base_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());

        // The loader writes a readable copy beside the .dat file, at the same path plus .cache,
        // and only then points the item at it.
        final File shown = new File(hidden.getPath() + ".cache");
        ImageItem item = (ImageItem) grid.getAdapter().getItem(0);
        await(() -> shown.getPath().equals(item.getFilePath())); // the loader has written the copy and answered
        assertArrayEquals(original, read(shown));
        tap(grid, 0);
        // The tap only records the start request; next() takes that intent, and the viewer is
        // built from it.
        ShowPhotoActivity show = Robolectric.buildActivity(ShowPhotoActivity.class, next(ShowPhotoActivity.class)).setup().get();
        assertShows(COLOR, (ImageView) show.findViewById(R.id.show_photo_img));
        // Removing from the viewer restores the photo to its first path with its original bytes
        // and leaves the vault folder empty.
        show.findViewById(R.id.photo_remove_img).performClick();
        confirm();
        await(show::isFinishing);
        assertArrayEquals(original, read(photo));
        assertTrue(datFiles(VaultMediaFiles.picDir).isEmpty());

        // After another reload the grid is empty and the empty label shows again.
        vaultCtl.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void legacyPhotoIsListedAndRestoredAndFailedMovesKeepTheFile() throws Exception {
        File photo = media("images", "DCIM/Old/l.jpg", bytes("legacy"));
        byte[] original = read(photo);
        // The entry is made by hand: a marked copy named 1000.dat, after which the photo and its
        // Old folder are deleted so the restore must create the folder again.
        WatermarkWriter.embed(photo.getPath(), LEGACY);
        File hidden = new File(VaultMediaFiles.picDir, "1000.dat");
        assertTrue(FileManager.getInstance().copy(photo.getPath(), VaultMediaFiles.picDir, hidden.getName()));
        assertTrue(photo.delete() && photo.getParentFile().delete());

        PhotoEncryptActivity vault = Robolectric.buildActivity(PhotoEncryptActivity.class).setup().get();
        GridView grid = vault.findViewById(R.id.base_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // Edit mode, select all, then the restore item, confirmed, move every listed photo back
        // out of the vault.
        clickMenu(vault, R.id.item_editor);
        clickMenu(vault, R.id.item_all);
        clickMenu(vault, R.id.item_remove_or_add);
        confirm();
        await(() -> grid.getAdapter().getCount() == 0);
        assertArrayEquals(original, read(photo));
        assertFalse(hidden.exists());

        // a restore whose folder cannot be made keeps the file in the vault, marked, with its original path
        File blocked = media("images", "Blocked/b.jpg", bytes("blocked"));
        // The vault is empty again here, so the one .dat file after this add belongs to the
        // blocked photo.
        VaultMediaFiles.encryptPic(blocked.getPath(), vault);
        File again = new File(VaultMediaFiles.picDir, datFiles(VaultMediaFiles.picDir).get(0));
        // A plain file now sits where the photo's folder was, so the folder cannot be made;
        // restorePic still returns the original path, and the .dat file stays.
        assertTrue(blocked.getParentFile().delete() && blocked.getParentFile().createNewFile());
        assertEquals(blocked.getPath(), VaultMediaFiles.restorePic(again.getPath()));
        // Once the blocker is gone, the same .dat file restores fully, which shows the failed
        // attempt kept it.
        assertTrue(blocked.getParentFile().delete());
        assertEquals(blocked.getPath(), VaultMediaFiles.restorePic(again.getPath()));
        assertArrayEquals(bytes("blocked"), read(blocked));

        // an add whose vault folder cannot be made leaves the photo as it was
        File kept = media("images", "DCIM/Camera/k.jpg", bytes("kept"));
        // The vault folder is swapped for a plain file of the same name, so the add has nowhere to
        // write.
        File dir = new File(VaultMediaFiles.picDir);
        clear(dir.getPath());
        assertTrue(dir.delete() && dir.createNewFile());
        try {
            VaultMediaFiles.encryptPic(kept.getPath(), vault);
        } finally {
            // The plain file is removed even if the add throws, so later tests can make the vault
            // folder again.
            dir.delete();
        }
        // The kept photo's bytes are untouched, and two media rows remain, kept's among them.
        assertArrayEquals(bytes("kept"), read(kept));
        assertEquals(2, MediaProvider.ROWS.size());
    }

    @Test
    public void severalPhotosAreAddedThenDeletedAndRestoredInBatch() throws Exception {
        File[] photos = {media("images", "DCIM/Camera/1.jpg", bytes("one")),
                media("images", "DCIM/Camera/2.jpg", bytes("two")), media("images", "DCIM/Camera/3.jpg", bytes("three"))};
        ActivityController<PhotoEncryptActivity> vaultCtl = Robolectric.buildActivity(PhotoEncryptActivity.class).setup();
        PhotoEncryptActivity vault = vaultCtl.get();
        // Select all on the folder screen hides all three photos in one batch, which leaves three
        // .dat files and no media rows.
        BaseFolderActivity folder = openFolder(vault, PhotoScanActivity.class, false);
        clickMenu(folder, R.id.item_editor);
        clickMenu(folder, R.id.item_all);
        clickMenu(folder, R.id.item_remove_or_add);
        confirm();
        await(folder::isFinishing);
        for (File f : photos) assertFalse(f.exists());
        assertTrue(MediaProvider.ROWS.isEmpty());
        assertEquals(3, datFiles(VaultMediaFiles.picDir).size());

        // No idle here; await polls until the reloaded grid lists all three.
        vaultCtl.pause().resume();
        GridView grid = vault.findViewById(R.id.base_gridview);
        await(() -> grid.getAdapter().getCount() == 3);
        // Deleting one selected item drops it from the vault without a restore, so two .dat files
        // remain.
        clickMenu(vault, R.id.item_editor);
        tap(grid, 0);
        clickMenu(vault, R.id.item_delete);
        confirm();
        await(() -> grid.getAdapter().getCount() == 2);
        assertEquals(2, datFiles(VaultMediaFiles.picDir).size());
        // Restoring the rest empties the vault; of the three originals only the two not deleted
        // come back.
        clickMenu(vault, R.id.item_editor);
        clickMenu(vault, R.id.item_all);
        clickMenu(vault, R.id.item_remove_or_add);
        confirm();
        await(() -> grid.getAdapter().getCount() == 0);
        assertTrue(datFiles(VaultMediaFiles.picDir).isEmpty());
        int restored = 0;
        for (File f : photos) if (f.exists()) restored++;
        assertEquals(2, restored);
    }

    @Test
    public void addingOnePhotoOfTwoKeepsTheFolderNameAndCountInTheTitle() throws Exception {
        media("images", "DCIM/Camera/1.jpg", bytes("one"));
        media("images", "DCIM/Camera/2.jpg", bytes("two"));
        BaseFolderActivity folder = openFolder(Robolectric.buildActivity(PhotoEncryptActivity.class).setup().get(), PhotoScanActivity.class, false);
        GridView grid = folder.findViewById(R.id.base_gridview);
        tap(grid, 0);
        confirm();
        await(() -> grid.getAdapter().getCount() == 1);
        // With two photos in Camera and one hidden, the title keeps the folder name followed by
        // the remaining count in brackets: Camera(1).
        assertEquals("Camera(1)", ((Toolbar) folder.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void scanScreenEntersAndLeavesEditModeBeforeItsFoldersArrive() {
        // Edit mode and select all run before any folder is loaded; the back key must be consumed,
        // returning true, and the title returns to the plain photo label.
        PhotoScanActivity scan = Robolectric.buildActivity(PhotoScanActivity.class).setup().get();
        clickMenu(scan, R.id.item_editor);
        clickMenu(scan, R.id.item_all);
        assertTrue(scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(scan.getString(R.string.photo), ((Toolbar) scan.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void scanThatMeetsARowWithoutPathClosesItsLoadingDialog() throws Exception {
        // A media row with a null path, and read permission granted so the scan runs and reaches
        // that row; the loading dialog must still close.
        MediaProvider.ROWS.add(new String[]{"images", "1", null});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(PhotoScanActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
    }

    /** The vault's item for the photo, hidden as the vault hides it. */
    private static ImageItem hide(File photo) {
        // The application context is passed in place of a screen.
        VaultMediaFiles.encryptPic(photo.getPath(), RuntimeEnvironment.getApplication());
        ImageItem item = new ImageItem();
        // The item points at the only .dat file, which relies on the empty vault from setUp.
        item.setPath(new File(VaultMediaFiles.picDir, datFiles(VaultMediaFiles.picDir).get(0)).getPath());
        return item;
    }

    @Test
    public void removingAPhotoGoneFromTheVaultClosesTheProgressDialog() throws Exception {
        File photo = media("images", "DCIM/Camera/g.jpg", bytes("gone"));
        ImageItem item = hide(photo);
        ShowPhotoActivity show = Robolectric.buildActivity(ShowPhotoActivity.class,
                new Intent().putExtra("path", item)).setup().get();
        // The .dat file is deleted under the open viewer, so the remove has nothing to restore,
        // yet its progress dialog must close.
        assertTrue(new File(item.getPath()).delete());
        show.findViewById(R.id.photo_remove_img).performClick();
        confirm();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }

    @Test
    public void loadsOfOneHiddenPhotoAllAnswerWithTheWholeCopy() throws Exception {
        // 32 << 20 is 33,554,432 zero bytes, enough that loads can arrive while the copy is still
        // being written.
        File photo = media("images", "DCIM/Camera/big.jpg", new byte[32 << 20]);
        ImageItem item = hide(photo);
        List<Long> lengths = new ArrayList<>();
        for (int i = 0; i < 3; i++) { // as the grid does when it redraws before the copy is ready
            // Each answer records the length of the file it points at.
            CacheLoader.getInstance().loadImage(item, loaded -> lengths.add(new File(loaded.getFilePath()).length()), 1);
        }
        await(() -> lengths.size() == 3);
        // All three answers give the full 33,554,432 bytes, so none is handed a half-written copy.
        assertEquals(Arrays.asList(32L << 20, 32L << 20, 32L << 20), lengths);
    }
}
