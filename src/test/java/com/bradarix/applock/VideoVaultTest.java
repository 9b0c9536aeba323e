package com.bradarix.applock;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarix.applock.box.BaseFolderActivity;
import com.bradarix.applock.box.ShowVideoActivity;
import com.bradarix.applock.box.VideoEncryptActivity;
import com.bradarix.applock.box.VideoScanActivity;
import com.bradarix.applock.box.model.ThumbItem;
import com.bradarix.applock.box.vault.VaultMediaFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import static com.bradarix.applock.UserSteps.clickMenu;
import static com.bradarix.applock.VaultSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics let bitmaps be compressed and drawn with real pixels. AnsweringScanner makes
 * scan requests report back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VaultSupport.AnsweringScanner.class)
public class VideoVaultTest {

    /**
     * Its channels 30, 90 and 200 are what assertShows checks.
     */
    private static final int COLOR = Color.rgb(30, 90, 200);

    @Before
    public void setUp() {
        mountStorage();
        // Removes plain files in the directory, so .dat files left by an earlier test cannot
        // change the counts.
        clear(VaultMediaFiles.videoDir);
    }

    @Test
    public void videoIsHiddenWithThumbnailShownAndRestoredThroughTheScreens() throws Exception {
        File video = media("video", "Movies/clip.mp4", bytes("video-clip"));
        byte[] original = read(video);
        String path = video.getAbsolutePath();
        // Registers the video's width, height and duration, and a frame at time 0 in COLOR, so a
        // thumbnail taken from this path shows that colour.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(COLOR);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);

        ActivityController<VideoEncryptActivity> vaultCtl = Robolectric.buildActivity(VideoEncryptActivity.class).setup();
        VideoEncryptActivity vault = vaultCtl.get();
        TextView empty = vault.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(vault.getString(R.string.valut_no_video), empty.getText().toString());

        // Passing true takes the denied-then-granted-in-settings route through the scan screen.
        BaseFolderActivity folder = openFolder(vault, VideoScanActivity.class, true);
        tap((GridView) folder.findViewById(R.id.base_gridview), 0);
        confirm();
        // The folder screen finishes once the hiding work is done.
        await(folder::isFinishing);

        assertFalse(video.exists());
        assertTrue(MediaProvider.ROWS.isEmpty());
        assertEquals(1, datFiles(VaultMediaFiles.videoDir).size());
        File hidden = new File(VaultMediaFiles.videoDir, datFiles(VaultMediaFiles.videoDir).get(0));
        // The hidden name is digits followed by .dat.
        assertTrue(hidden.getName().matches("\\d+\\.dat"));
        // The thumbnail sits beside the hidden video, at the same path plus ".idat".
        File thumb = new File(hidden.getPath() + ".idat");
        assertTrue("thumbnail beside the hidden video", thumb.length() > 0);

        // Pausing and resuming the vault makes it reload its list.
        vaultCtl.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = vault.findViewById(R.id.base_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(thumb.getPath(), ((ThumbItem) grid.getAdapter().getItem(0)).getThumbPath());
        assertEquals(View.GONE, empty.getVisibility());

        tap(grid, 0);
        ShowVideoActivity show = Robolectric.buildActivity(ShowVideoActivity.class, next(ShowVideoActivity.class)).setup().get();
        // The shown picture must be the registered frame's colour.
        assertShows(COLOR, (ImageView) show.findViewById(R.id.show_photo_img));
        show.findViewById(R.id.photo_remove_img).performClick();
        confirm();
        await(show::isFinishing);
        // Restoring writes back the exact original bytes at the original path and removes both the
        // .dat and the .idat files.
        assertArrayEquals(original, read(video));
        assertFalse(hidden.exists());
        assertFalse(thumb.exists());

        vaultCtl.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void severalVideosAreAddedAndDeletedInBatch() throws Exception {
        // Different seeds give the two files different contents.
        File one = media("video", "Movies/1.mp4", bytes("one")), two = media("video", "Movies/2.mp4", bytes("two"));
        ActivityController<VideoEncryptActivity> vaultCtl = Robolectric.buildActivity(VideoEncryptActivity.class).setup();
        BaseFolderActivity folder = openFolder(vaultCtl.get(), VideoScanActivity.class, false);
        // Editing mode first, then select all, then the add action.
        clickMenu(folder, R.id.item_editor);
        clickMenu(folder, R.id.item_all);
        clickMenu(folder, R.id.item_remove_or_add);
        confirm();
        await(folder::isFinishing);
        assertFalse(one.exists() || two.exists());
        assertTrue(MediaProvider.ROWS.isEmpty());
        assertEquals(2, datFiles(VaultMediaFiles.videoDir).size());

        vaultCtl.pause().resume();
        GridView grid = vaultCtl.get().findViewById(R.id.base_gridview);
        // Awaited, as the reload after resume may post its result later.
        await(() -> grid.getAdapter().getCount() == 2);
        clickMenu(vaultCtl.get(), R.id.item_editor);
        clickMenu(vaultCtl.get(), R.id.item_all);
        // Delete in the vault removes the hidden files, and the originals stay gone.
        clickMenu(vaultCtl.get(), R.id.item_delete);
        confirm();
        await(() -> grid.getAdapter().getCount() == 0);
        assertTrue(datFiles(VaultMediaFiles.videoDir).isEmpty());
        assertFalse(one.exists() || two.exists());
    }

    @Test
    public void videoWithoutExtensionInAFolderWithADotIsHidden() throws Exception {
        // A dot in a folder name and no extension on the file. encryptVideo is called directly,
        // without the screens.
        File video = media("video", "Movies/my.trip/clip", bytes("clip"));
        VaultMediaFiles.encryptVideo(video.getPath(), RuntimeEnvironment.getApplication());
        assertFalse(video.exists());
        assertEquals(1, datFiles(VaultMediaFiles.videoDir).size());
    }
}
