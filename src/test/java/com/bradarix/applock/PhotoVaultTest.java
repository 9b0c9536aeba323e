package com.bradarix.applock;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bradarix.applock.box.BaseFolderActivity;
import com.bradarix.applock.box.PhotoEncryptActivity;
import com.bradarix.applock.box.PhotoScanActivity;
import com.bradarix.applock.box.ShowPhotoActivity;
import com.bradarix.applock.box.vault.VaultMediaFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import static com.bradarix.applock.Issue6Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Issue6Support.AnsweringScanner.class)
public class PhotoVaultTest {

    @Before
    public void setUp() {
        mountStorage();
        clear(VaultMediaFiles.picDir);
    }

    @Test
    public void photoIsHiddenShownAndRestoredThroughTheScreens() throws Exception {
        File photo = media("images", "DCIM/Camera/a.jpg", bytes("photo-a"));
        byte[] original = read(photo);

        ActivityController<PhotoEncryptActivity> vaultCtl = Robolectric.buildActivity(PhotoEncryptActivity.class).setup();
        PhotoEncryptActivity vault = vaultCtl.get();
        TextView empty = vault.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(vault.getString(R.string.valut_no_photo), empty.getText().toString());

        BaseFolderActivity folder = openFolder(vault, PhotoScanActivity.class);
        tap((GridView) folder.findViewById(R.id.base_gridview), 0);
        confirm();
        await(folder::isFinishing);

        assertFalse(photo.exists());
        assertTrue(MediaProvider.ROWS.isEmpty());
        assertEquals(1, datFiles(VaultMediaFiles.picDir).size());
        File hidden = new File(VaultMediaFiles.picDir, datFiles(VaultMediaFiles.picDir).get(0));
        assertTrue(hidden.getName().matches("\\d+\\.dat"));
        assertFalse(Arrays.equals(original, read(hidden)));

        vaultCtl.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = vault.findViewById(R.id.base_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());

        final File shown = new File(hidden.getPath() + ".cache");
        await(shown::exists);
        assertArrayEquals(original, read(shown));
        tap(grid, 0);
        ShowPhotoActivity show = Robolectric.buildActivity(ShowPhotoActivity.class, next(ShowPhotoActivity.class)).setup().get();
        show.findViewById(R.id.photo_remove_img).performClick();
        confirm();
        await(show::isFinishing);
        assertArrayEquals(original, read(photo));
        assertTrue(datFiles(VaultMediaFiles.picDir).isEmpty());

        vaultCtl.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
