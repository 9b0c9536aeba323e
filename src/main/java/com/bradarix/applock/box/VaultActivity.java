/*
 * Lists the files already stored in a vault folder as a grid, photos for fileType 1 and videos for
 * fileType 2, and lets the user open one or enter a multi-select mode. setup must follow onCreate:
 * it creates the lists, builds the toolbar, scans the folder through loadItems and scanFiles, and
 * then initViews builds the adapter and listeners over items. scanFiles keeps only ".dat" files
 * that carry one of two watermarks for the type, and it deletes ".cache" files. Selection is held
 * as each MediaItem's flag plus selectedItems keyed by path. After a viewer is opened, onResume
 * rescans the folder and leaves edit mode.
 */
package com.bradarix.applock.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.fileguard.WatermarkReader;

import com.bradarix.applock.BaseActivity;
import com.bradarix.applock.R;
import com.bradarix.applock.box.adapter.BaseFileAdapter;
import com.bradarix.applock.box.adapter.PhotoGridAdapter;
import com.bradarix.applock.box.adapter.ThumbnailAdapter;
import com.bradarix.applock.box.model.ImageItem;
import com.bradarix.applock.box.model.MediaItem;
import com.bradarix.applock.box.model.ThumbItem;
import com.bradarix.applock.box.vault.VaultMediaFiles;
import com.bradarix.applock.view.TGridView;
import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VaultActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * 1 loads photos, 2 loads videos and any other value loads nothing; initViews uses
     * ThumbnailAdapter for 1 and PhotoGridAdapter for every other value.
     */
    private int fileType;
    private String title;
    protected TextView emptyView;

    private Toolbar toolbar;
    protected TGridView gridView;
    /**
     * One list reused by every scanFiles call and cleared at its start, so a returned list is
     * overwritten by the next scan.
     */
    protected List<File> scannedFiles;
    /**
     * ImageItem objects for photos, ThumbItem objects for videos; loadItems clears and refills
     * this same list, which initViews passes to the adapter.
     */
    protected List<Object> items;
    protected BaseFileAdapter adapter;
    /**
     * Keyed by absolute file path, so each file appears at most once.
     */
    protected Map<String, Object> selectedItems;
    protected boolean editMode = false;
    /**
     * Set after a viewer is opened; onResume rescans once and resets it.
     */
    protected boolean pendingRefresh = false;

    protected FloatingActionButton addButton;

    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Message 0 also toggles the empty view, so the empty text appears again after
                    // the last item goes.
                    adapter.selectMode = editMode;
                    adapter.notifyDataSetChanged();
                    if (items.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    setTitleCount(selectedItems.size());
                    supportInvalidateOptionsMenu();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // Removes each selected object from items, then clears the selection and
                    // leaves edit mode; the empty view reflects whatever remains.
                    for (Map.Entry<String, Object> entry : selectedItems.entrySet()) {
                        MediaItem item = (MediaItem) entry.getValue();
                        items.remove(item);
                    }
                    selectedItems.clear();
                    adapter.notifyDataSetChanged();
                    exitEditMode();

                    if (items.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    };

    private void initToolbar(int title_id) {
        title = resources.getString(title_id);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        showNormalToolbar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {//currently in the selection mode
                    exitEditMode();
                } else {

                    exitWithAnimation();
                }
            }
        });
    }

    private void openPhoto(int position) {
        // The cast to ImageItem holds only for fileType 1; the video path uses openVideo.
        final MediaItem item = (ImageItem) items.get(position);
        if (editMode) {

            if (item.isSelected()) {
                item.setSelected(false);
                selectedItems.remove(item.getPath());
            } else {
                item.setSelected(true);
                selectedItems.put(item.getPath(), item);
            }
            handler.sendEmptyMessage(1);
            adapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(context, ShowPhotoActivity.class);
            // The whole item is passed under the "path" key, and pendingRefresh makes the folder
            // rescan when this screen resumes.
            intent.putExtra("path", item);
            context.startActivity(intent);
            pendingRefresh = true;
        }


    }

    private void openVideo(int position) {

        // Same toggle-or-open logic as openPhoto, but for ThumbItem entries and ShowVideoActivity.
        ThumbItem item = (ThumbItem) items.get(position);
        if (editMode) {

            if (item.isSelected()) {
                item.setSelected(false);
                selectedItems.remove(item.getPath());
            } else {
                item.setSelected(true);
                selectedItems.put(item.getPath(), item);
            }
            handler.sendEmptyMessage(1);
            adapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(context, ShowVideoActivity.class);
            intent.putExtra("path", item);
            context.startActivity(intent);
            pendingRefresh = true;
        }

    }

    private void setTitleCount(int count) {
        toolbar.setTitle(String.valueOf(count));
    }

    private void toggleEditMode() {
        if (editMode) {
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    private void enterEditMode() {
        editMode = true;
        // The add button stays hidden for the whole of edit mode; exitEditMode shows it again.
        addButton.setVisibility(View.GONE);
        handler.sendEmptyMessage(0);
        showEditToolbar();
    }

    private void loadItems() {
        // Cleared before scanning, so a rescan replaces the list rather than appending to it.
        items.clear();
        if (fileType == 1) {
            loadPhotos();
        } else if (fileType == 2) {
            loadVideos();
        }
    }

    public void loadVideos() {
        File videoLockFolder = new File(VaultMediaFiles.videoDir);
        if (videoLockFolder.exists() && videoLockFolder.isDirectory()) {
            List<File> files = scanFiles(videoLockFolder);
            for (int j = 0; j < files.size(); j++) {
                File file = files.get(j);
                ThumbItem item = new ThumbItem();
                // The thumbnail sits beside the file with ".idat" appended: "/x/a.dat" gives
                // "/x/a.dat.idat".
                item.setThumbPath(file.getAbsolutePath() + ".idat");
                item.setPath(file.getAbsolutePath());
                item.setSelected(false);
                items.add(item);
            }
        } else {
            // A missing folder is created instead of scanned, leaving items empty.
            videoLockFolder.mkdirs();
        }

    }

    private void loadPhotos() {
        File photoLockFolder = new File(VaultMediaFiles.picDir);
        if (photoLockFolder.exists() && photoLockFolder.isDirectory()) {
            List<File> files = scanFiles(photoLockFolder);
            for (int j = 0; j < files.size(); j++) {
                File file = files.get(j);
                ImageItem item = new ImageItem();
                item.setPath(file.getAbsolutePath());
                item.setSelected(false);
                items.add(item);
            }

        } else {
            // Same as the video case: no folder means it is created and no photos are listed.
            photoLockFolder.mkdirs();
        }

    }

    private void initViews() {
        emptyView = (TextView) findViewById(R.id.empty);

        addButton = (FloatingActionButton) findViewById(R.id.float_add_photo);
        addButton.setOnClickListener(this);

        gridView = (TGridView) findViewById(R.id.base_gridview);
        if (fileType == 1) {
            // The adapter is built after loadItems has filled items, so the first draw already has
            // data.
            adapter = new ThumbnailAdapter(context, items, gridView, editMode, 1);
        } else {
            adapter = new PhotoGridAdapter(context, items, gridView, editMode, 1);
        }
        gridView.setAdapter(adapter);
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // The empty text is chosen only here; later handler messages change only its
            // visibility.
            if (fileType == 1) {
                emptyView.setText(R.string.valut_no_photo);
            } else {
                emptyView.setText(R.string.valut_no_video);
            }

        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same listener serves both types; fileType decides which item class is cast
                // and which viewer opens.
                if (fileType == 1) {
                    openPhoto(position);
                } else {
                    openVideo(position);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press in normal mode enters edit mode and selects the pressed item;
                // returning true consumes the press, so no normal click follows.
                if (!editMode) {
                    enterEditMode();
                    if (fileType == 1) {
                        openPhoto(position);
                    } else {
                        openVideo(position);
                    }
                }
                return true;
            }
        });

    }

    private void exitEditMode() {
        editMode = false;
        addButton.setVisibility(View.VISIBLE);
        // Every item's flag is cleared as well as the map, so the adapter shows no checks after
        // message 0.
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = (MediaItem) items.get(i);
            item.setSelected(false);
        }
        selectedItems.clear();

        handler.sendEmptyMessage(0);
        showNormalToolbar();
    }

    private void showEditToolbar() {
        toolbar.setTitle(String.valueOf(selectedItems.size()));
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setBackgroundColor(resources.getColor(R.color.scan_editor_bg));
        setStatusBarColor(R.color.scan_editor_bg);
        supportInvalidateOptionsMenu();
    }

    private void showNormalToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setBackgroundColor(resources.getColor(R.color.applock_main_color));
        toolbar.setTitle(title);
        setStatusBarColor(R.color.first_set_status_bar);
        supportInvalidateOptionsMenu();
    }

    public List<File> scanFiles(File folder) {
        // listFiles returns null for a missing or unreadable folder, which yields an empty result
        // here.
        scannedFiles.clear();
        File[] files = folder.listFiles();
        if (files != null && files.length != 0) {
            for (File f : files) {
                // A folder holding a marked a.dat, an unmarked b.dat, c.cache and a subfolder
                // returns only a.dat, deletes c.cache and skips the subfolder.
                if (!f.isDirectory() && f.getName().endsWith(".dat")) {
                    if (fileType == 1) {
                        if (WatermarkReader.hasMark(f.getAbsolutePath(), "com.bradarix.pic.new") ||
                                (WatermarkReader.hasMark(f.getAbsolutePath(), "com.bradarix.pic"))) {
                            scannedFiles.add(f);
                        }
                    } else {

                        if (WatermarkReader.hasMark(f.getAbsolutePath(), VaultMediaFiles.videoMarkerNew) ||
                                (WatermarkReader.hasMark(f.getAbsolutePath(), VaultMediaFiles.videoMarker))) {
                            scannedFiles.add(f);
                        }
                    }
                } else if (!f.isDirectory() && f.getName().endsWith(".cache")) {
                    f.delete();
                }
            }
        }
        return scannedFiles;
    }

    /**
     * Order matters: the toolbar needs the title, items must be loaded before initViews builds the
     * adapter, and all of it needs the layout from onCreate.
     */
    public void setup(int fileType, int title_id) {
        scannedFiles = new ArrayList<>();
        items = new ArrayList<>();
        selectedItems = new HashMap<>();

        this.fileType = fileType;
        initToolbar(title_id);
        loadItems();
        initViews();
    }

    // select all
    protected void selectAll() {
        // Afterwards selectedItems.size() equals items.size(), so onPrepareOptionsMenu shows
        // select-all checked whenever there is at least one item.
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = (MediaItem) items.get(i);
            item.setSelected(true);
            selectedItems.put(item.getPath(), item);
        }
        adapter.setItems(items);
        handler.sendEmptyMessage(0);

        setTitleCount(selectedItems.size());
        supportInvalidateOptionsMenu();
    }

    //deselect all
    protected void deselectAll() {
        // Clears both the flags and the map, so the title falls to "0".
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = (MediaItem) items.get(i);
            item.setSelected(false);
        }
        selectedItems.clear();
        adapter.setItems(items);
        handler.sendEmptyMessage(0);

        setTitleCount(selectedItems.size());
        supportInvalidateOptionsMenu();
    }

    // getpath
    protected List<String> getSelectedPaths() {
        // One path per selected item, in HashMap order rather than grid order.
        List<String> paths = new ArrayList<>();
        for (Map.Entry<String, Object> entry : selectedItems.entrySet()) {
            MediaItem item = (MediaItem) entry.getValue();
            paths.add(item.getPath());
        }
        return paths;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_nor, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each invalidate so it matches editMode and the current selection
        // count.
        menu.clear();
        if (editMode) {
            getMenuInflater().inflate(R.menu.menu_edit_state, menu);
            MenuItem selectBtn = menu.findItem(R.id.item_all);
            if ((selectedItems.size() == items.size()) && (selectedItems.size() != 0)) {
                selectBtn.setIcon(R.drawable.ic_all_select);
                selectBtn.setChecked(true);
            } else {
                selectBtn.setIcon(R.drawable.ic_all_cancel);
                selectBtn.setChecked(false);
            }
        } else {
            getMenuInflater().inflate(R.menu.menu_edit_nor, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the editor item is handled here; other items go to the superclass.
        if (item.getItemId() == R.id.item_editor) {
            toggleEditMode();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_encrypt);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves edit mode first and closes the screen only from normal mode; both cases
        // consume the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                exitEditMode();
            } else {
                exitWithAnimation();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rescan makes fresh, unselected items, so exitEditMode then clears stale selections
        // and notifies the adapter through message 0.
        if (pendingRefresh) {
            loadItems();
            exitEditMode();
            pendingRefresh = false;
        }
    }
}
