/*
 * Shows folders of photos (fileType 1) or videos (any other fileType) in a grid, where a tap opens
 * a folder and a long press or the editor menu item starts multi-select of whole folders. setup
 * must run after onCreate has set the layout. It creates the shared collections and the toolbar,
 * then initGridView checks the storage permission and calls loadPhotoFolders or loadVideoFolders
 * with code 2. Those two methods are empty in this class, so results arrive only if an override
 * posts them to the handler. Selection is kept twice, as each PhotoFolder's selected flag and as
 * selectedItems keyed by folder name, and the toolbar title and menu are redrawn from both.
 */
package com.bradarix.applock.box;

import android.Manifest;
import android.app.ProgressDialog;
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

import app.permission.request.PermissionCallback;
import app.permission.request.PermissionHelper;
import app.permission.request.PermissionRequest;
import app.permission.request.RationaleCallback;
import app.permission.request.RationaleRequest;

import com.bradarix.applock.BaseActivity;
import com.bradarix.applock.R;
import com.bradarix.applock.box.adapter.PhotoAdapter;
import com.bradarix.applock.box.adapter.PhotoBitmapAdapter;
import com.bradarix.applock.box.adapter.SelectableListAdapter;
import com.bradarix.applock.box.model.PhotoFolder;
import com.bradarix.applock.view.TGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseScanActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * 1 picks photo folders, PhotoAdapter and folder type 1; every other value picks video
     * folders, PhotoBitmapAdapter and folder type 2.
     */
    private int fileType;
    protected Toolbar toolbar;
    private String title;
    protected TGridView gridView;
    // Empty until the first scan's message 2 replaces it, so edit mode works before that.
    protected SelectableListAdapter adapter = new SelectableListAdapter();
    /**
     * Keyed by folder name, so two folders with the same name share one entry; created in setup.
     */
    protected Map<String, PhotoFolder> selectedItems;
    /**
     * Looked up by folder name when a folder is opened; this class only creates it empty in setup.
     */
    protected HashMap<String, List<Object>> folderContents = null;
    /**
     * PhotoFolder objects in grid order; click positions index straight into it.
     */
    protected List<Object> items = null;

    protected boolean editMode = false;
    protected boolean returnedFromFolder = false;
    /**
     * When false, message 0, selectAll, deselectAll and exitEditMode leave every selection flag
     * and the adapter mode unchanged.
     */
    protected boolean selectable = true;
    protected ProgressDialog loadingDialog;


    /**
     * Built with the no-argument constructor on the activity's thread, so loader results posted
     * here touch views on that thread.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (selectable) {
                        adapter.selectMode = editMode;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 10:
                    updateCountTitle();
                    supportInvalidateOptionsMenu();
                    // falls through to rebuild the adapter
                case 2:
                    // The dialog is dismissed only while the activity is present and not
                    // finishing.
                    if (!(activity == null || activity.isFinishing())) {
                        loadingDialog.dismiss();
                    }
                    // Items are appended, never cleared: a first message 2 with 3 folders then one
                    // with 2 leaves 5. A null obj, as with message 10, adds nothing but still
                    // builds a new adapter from items with the current editMode.
                    List loadedFolders = (List) msg.obj;
                    if (loadedFolders != null) {
                        items.addAll(loadedFolders);
                    }
                    if (fileType == 1) {
                        adapter = new PhotoAdapter(BaseScanActivity.this, items, gridView, editMode);
                    } else {
                        adapter = new PhotoBitmapAdapter(BaseScanActivity.this, items, gridView, editMode);
                    }
                    gridView.setAdapter(adapter);
                    break;
                case 3:
                    refresh();
                    break;
                case 4:
                    // A non-null obj replaces the contents of items in place; a null obj only
                    // copies the current items into the adapter again.
                    List newItems = (List) msg.obj;
                    if (newItems != null) {
                        items.clear();
                        items.addAll(newItems);
                    }
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    if (!(activity == null || activity.isFinishing())) {
                        loadingDialog.dismiss();
                    }
                    // Afterwards items and adapter.items refer to the same list object;
                    // exitEditMode runs even when obj is null.
                    List reloadedFolders = (List) msg.obj;
                    if (reloadedFolders != null) {
                        items.clear();
                        items = reloadedFolders;
                        adapter.items.clear();
                        adapter.items = reloadedFolders;
                        adapter.notifyDataSetChanged();
                    }
                    exitEditMode();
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
        // The navigation button behaves like back: it leaves edit mode first and closes the screen
        // only from normal mode.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    exitEditMode();
                } else {

                    exitWithAnimation();
                }
            }
        });
    }

    /**
     * In edit mode a tap toggles the folder in both the flag and selectedItems; otherwise it opens
     * BaseFolderActivity with the folder's contents, which are null when folderContents has no
     * entry for that name.
     */
    private void handleItemClick(int position) {
        PhotoFolder folder = (PhotoFolder) items.get(position);
        if (editMode) {
            if (folder.isSelected()) {
                folder.setSelected(false);
                selectedItems.remove(folder.getFolderName());
            } else {
                folder.setSelected(true);
                selectedItems.put(folder.getFolderName(), folder);
            }
            // Message 10 redraws the count title and menu, then falls through to case 2 and
            // rebuilds the adapter from items.
            handler.sendEmptyMessage(10);
            adapter.notifyDataSetChanged();
        } else {
            List<Object> folderContent = folderContents.get(folder.getFolderName());
            Intent intent;
            if (fileType == 1) {
                intent = new Intent(context, BaseFolderActivity.class);
                intent.putExtra("data", (Serializable) folderContent);
                intent.putExtra("type", 1);
            } else {
                intent = new Intent(context, BaseFolderActivity.class);
                intent.putExtra("data", (Serializable) folderContent);
                intent.putExtra("type", 2);
            }
            intent.putExtra("folderName", folder.getFolderName());
            intent.putExtra("parentPath", folder.getCoverPath());

            startActivity(intent);
            returnedFromFolder = true;
        }
    }

    /**
     * With three folders, all three are flagged and keyed by name, so onPrepareOptionsMenu then
     * finds the sizes equal and checks the select-all item.
     */
    private void selectAll() {
        if (selectable) {
            for (int i = 0; i < items.size(); i++) {
                PhotoFolder folder = (PhotoFolder) items.get(i);
                folder.setSelected(true);
                selectedItems.put(folder.getFolderName(), folder);
            }

            handler.sendEmptyMessage(0);
            updateCountTitle();
            supportInvalidateOptionsMenu();
        }
    }

    private void deselectAll() {
        if (selectable) {
            for (int i = 0; i < items.size(); i++) {
                PhotoFolder folder = (PhotoFolder) items.get(i);
                folder.setSelected(false);
            }
            selectedItems.clear();
            adapter.items = items;

            handler.sendEmptyMessage(0);
            updateCountTitle();
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Counts paths, not folders: two selected folders holding 4 and 6 paths give a title of "10".
     * An entry counts only while its folder's flag is still set.
     */
    private int countSelected() {
        int count = 0;
        for (Map.Entry<String, PhotoFolder> entry : selectedItems.entrySet()) {
            PhotoFolder item = entry.getValue();
            List<String> paths = item.getPaths();
            if (item.isSelected()) {
                count = count + paths.size();
            }
        }
        return count;

    }

    /**
     * Handles request 100 from requestPermissionAndLoad. On a grant, read access is checked again
     * before loading because read and write were asked for together. On a permanent denial, a
     * settings dialog opens with code 200, which onActivityResult handles.
     */
    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted(int requestCode, List<String> perms) {
            if (requestCode == 100) {
                if (PermissionHelper.hasPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                    // Load video, image Thumbnails from SD card
                    if (fileType == 1) {
                        loadPhotoFolders(2);
                    } else {
                        loadVideoFolders(2);
                    }
                }
            }
        }

        @Override
        public void onDenied(int requestCode, List<String> perms) {
            if (PermissionHelper.hasAlwaysDeniedPermission(activity, perms)) {
                PermissionHelper.settingDialog(activity, 200).show();
            }

        }
    };

    private void requestPermissionAndLoad() {
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            // Load video, image Thumbnails from SD card
            if (fileType == 1) {
                loadPhotoFolders(2);
            } else {
                loadVideoFolders(2);
            }
        } else {
            // Both read and write storage are requested, although only read is checked before
            // loading.
            PermissionRequest builder = PermissionHelper.newRequest(this);
            builder.requestCode(100);
            builder.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            builder.rationale(new RationaleCallback() {
                @Override
                public void onShowRationale(int requestCode, RationaleRequest request) {
                    PermissionHelper
                            .rationaleDialog(activity, request)
                            .show();
                }
            });
            builder.send();
        }
    }

    /**
     * Empty here; every shown caller passes 2, the handler code that appends folders and builds
     * the adapter.
     */
    public void loadPhotoFolders(int what) {

    }

    public void refresh() {

    }

    public void loadVideoFolders(int what) {

    }


    /**
     * The edit title shows the count of selected paths, not of folders.
     */
    private void showEditToolbar() {
        int count = countSelected();
        toolbar.setTitle(String.valueOf(count));
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setBackgroundColor(resources.getColor(R.color.scan_editor_bg));
        setStatusBarColor(R.color.scan_editor_bg);
        supportInvalidateOptionsMenu();
    }

    private void showNormalToolbar() {
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setBackgroundColor(resources.getColor(R.color.applock_main_color));
        setStatusBarColor(R.color.first_set_status_bar);
        supportInvalidateOptionsMenu();
    }

    private void updateCountTitle() {
        int count = countSelected();
        toolbar.setTitle(String.valueOf(count));
    }

    /**
     * The adapter's select mode is updated through message 0 rather than directly, so it changes
     * when the handler processes the message.
     */
    public void enterEditMode() {
        editMode = true;

        handler.sendEmptyMessage(0);
        showEditToolbar();
    }

    /**
     * Needs setup to have created items and selectedItems first, because loading may start at once
     * when permission is already held.
     */
    public void initGridView() {
        gridView = (TGridView) findViewById(R.id.base_gridview);
        requestPermissionAndLoad();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(position);
            }
        });
        // A long press in normal mode enters edit mode and selects the pressed folder; returning
        // true consumes it, so no normal click follows.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editMode) {
                    enterEditMode();
                    handleItemClick(position);
                }
                return true;
            }
        });
    }

    /**
     * Flags are cleared only when selectable is true, but the normal toolbar is restored in both
     * cases.
     */
    public void exitEditMode() {
        editMode = false;
        if (selectable) {
            for (int i = 0; i < items.size(); i++) {
                PhotoFolder item = (PhotoFolder) items.get(i);
                item.setSelected(false);
            }
            selectedItems.clear();
            adapter.items = items;

            handler.sendEmptyMessage(0);
        }
        showNormalToolbar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the code of the settings dialog from onDenied; permission is checked again
        // because the user may return without granting it.
        if (requestCode == 200) {
            if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                if (fileType == 1) {
                    loadPhotoFolders(2);
                } else {
                    loadVideoFolders(2);
                }
            }
        }
    }

    /**
     * The order is required: collections first, then the toolbar (initGridView's callbacks use
     * it), then the grid, which may trigger loading.
     */
    public void setup(int fileType, int title_id) {
        folderContents = new HashMap<>();
        items = new ArrayList<>();
        selectedItems = new HashMap<>();
        this.fileType = fileType;
        initToolbar(title_id);
        initGridView();
    }

    /**
     * Flattens the paths of every entry in selectedItems without checking its flag, in HashMap
     * order rather than grid order.
     */
    public List<String> getSelectedPaths() {
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, PhotoFolder> entry : selectedItems.entrySet()) {
            PhotoFolder item = entry.getValue();

            List<String> paths = item.getPaths();
            for (int i = 0; i < paths.size(); i++) {
                items.add(paths.get(i));
            }
        }
        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_nor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again each time supportInvalidateOptionsMenu is called,
        // so it always matches editMode.
        menu.clear();
        if (editMode) {
            getMenuInflater().inflate(R.menu.menu_edit_state, menu);
            MenuItem selectBtn = menu.findItem(R.id.item_all);
            MenuItem addBtn = menu.findItem(R.id.item_remove_or_add);
            addBtn.setIcon(R.drawable.ic_add);
            addBtn.setTitle(R.string.valut_add);
            MenuItem deleteBtn = menu.findItem(R.id.item_delete);
            deleteBtn.setVisible(false);
            // Select-all shows checked only when every item is selected and there is at least one;
            // an empty grid shows it unchecked.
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
        if (item.getItemId() == R.id.item_editor) {
            if (editMode) {
                exitEditMode();
            } else {
                enterEditMode();
            }
        } else if (item.getItemId() == R.id.item_all) {
            // The checked state set in onPrepareOptionsMenu decides whether this press selects or
            // deselects all.
            if (item.isChecked()) {
                deselectAll();
            } else {
                selectAll();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, so setup must run after this point, because it finds its views
        // in this layout.
        setContentView(R.layout.activity_base_scan);
        setStatusBarColor(R.color.first_set_status_bar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves edit mode first and otherwise closes the screen; both cases consume the key.
        if (editMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitEditMode();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // PermissionHelper turns the raw result into calls on permissionCallback.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }
}
