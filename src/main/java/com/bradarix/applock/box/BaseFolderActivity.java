/*
 * Shows a folder's items, passed in through the intent, in a grid and lets the user select them
 * for batch actions. A tap toggles an item's selection in edit mode, or otherwise opens a
 * confirmation for that one item. A long press enters edit mode and selects the pressed item.
 * Selection is held in two places that are kept in step: the selected flag on each item and the
 * selectedItems map keyed by path. View updates go through the handler, whose message codes
 * refresh the adapter, update the title and menu, or drop removed items, and the activity closes
 * itself once the list is empty.
 */
package com.bradarix.applock.box;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import app.fileguard.Log;

import com.bradarix.applock.BaseActivity;
import com.bradarix.applock.R;
import com.bradarix.applock.box.adapter.BaseFileAdapter;
import com.bradarix.applock.box.adapter.PhotoGridAdapter;
import com.bradarix.applock.box.adapter.ThumbnailAdapter;
import com.bradarix.applock.box.model.ImageItem;
import com.bradarix.applock.box.model.MediaItem;
import com.bradarix.applock.box.model.ThumbItem;
import com.bradarix.applock.box.vault.VaultDialogs;
import com.bradarix.applock.box.vault.VideoVaultHelper;
import com.bradarix.applock.view.TGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseFolderActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Changed only by enterEditMode and exitEditMode; the adapter receives its copy later,
     * through handler message 0.
     */
    private boolean inEditMode = false;
    private List<Object> items;
    private BaseFileAdapter adapter;
    private TGridView gridView;
    private Toolbar toolbar;
    /**
     * Keyed by item path, so items sharing a path occupy one entry; the select-all test in
     * onPrepareOptionsMenu can then never equal items.size().
     */
    private Map<String,Object> selectedItems;
    private String parentPath;
    private String folderName;
    /**
     * Read from the intent, with 1 as the default. With 1, ImageItem entries are shown by
     * ThumbnailAdapter and opened through openFileItem. Any other value means ThumbItem entries,
     * PhotoGridAdapter and openFolderItem, and the elements of items must match or the casts fail.
     */
    private int type;
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Cases 3, 4 and 10 are never sent by this class itself; the handler is handed to
            // VaultDialogs and VideoVaultHelper.
            switch (msg.what)
            {
                case 0://同步编辑状态并刷新
                    adapter.selectMode = inEditMode;
                    adapter.notifyDataSetChanged();
                    break;
                // A plain refresh with no change to the list.
                case 10:
                    adapter.notifyDataSetChanged();
                    break;
                case 4://删除单项
                    //刷新界面
                    items.remove(msg.obj);
                    adapter.notifyDataSetChanged();
                    setupNormalToolbar();

                    // Closes the screen once the last item is gone; otherwise the handler stops
                    // here, and the title shows the folder name with the remaining count.
                    if(items.size()!=0)return;
                    finish();

                    break;
                case 3://删除多项
                    //刷新界面
                    Iterator iterator = selectedItems.entrySet().iterator();
                    // Removes each selected item from the list by value; the map is cleared only
                    // after this loop because the loop iterates over it.
                    while (iterator.hasNext())
                    {
                        Map.Entry entry = (Map.Entry)iterator.next();
                        Object object = entry.getValue();
                        items.remove(object);
                    }
                    // 清空选中列表
                    selectedItems.clear();
                    adapter.notifyDataSetChanged();
                    // 退出编辑模式，更新工具栏
                    exitEditMode();
                    // As in case 4, the activity finishes only if no items remain after the batch
                    // removal.
                    if(items.size()!=0)return;
                    finish();

                    break;

                case 1:
                    // Sent after each selection toggle: the title becomes the selected count, and
                    // the menu is rebuilt so the select-all icon matches.
                    updateTitle();
                    supportInvalidateOptionsMenu();
                    break;
            }
        }
    };

    /**
     * For type 1 grids. In edit mode it flips the item's flag and adds or removes its path in
     * selectedItems, keeping both in step; outside edit mode it opens a single-item confirmation
     * with action code 2 and this handler.
     */
    private void openFileItem(int position)
    {
        ImageItem item = (ImageItem) items.get(position);
        if(inEditMode)
        {
            if(item.isSelected())
            {// 取消选中
                item.setSelected(false);
                selectedItems.remove(item.getPath());
            }
            else
            {// 选中
                item.setSelected(true);
                selectedItems.put(item.getPath(),item);
            }

            // The title and menu update is queued, while the grid refresh below runs at once.
            handler.sendEmptyMessage(1);
            adapter.notifyDataSetChanged();
        }
        else
        {
            VaultDialogs.confirmSingleAction(context, 2, item, handler);
        }
    }

    /**
     * Same toggle as openFileItem, but for ThumbItem grids; outside edit mode the item goes to
     * VideoVaultHelper.confirmSingleAction instead.
     */
    private void openFolderItem(int position)
    {
        ThumbItem item = (ThumbItem) items.get(position);
        if(inEditMode)
        {
            if(item.isSelected())
            {// 取消选中
                item.setSelected(false);
                selectedItems.remove(item.getPath());
            }
            else
            {// 选中
                item.setSelected(true);
                selectedItems.put(item.getPath(),item);
            }

            handler.sendEmptyMessage(1);
            adapter.notifyDataSetChanged();
        }
        else
        {
            VideoVaultHelper.confirmSingleAction(context, 2, item, handler);
        }
    }

    /**
     * Marks every item and maps it by path. For example, with 5 distinct paths selectedItems ends
     * with 5 entries, so onPrepareOptionsMenu sees a full selection and shows the checked icon.
     */
    private void selectAll()
    {
        for (int i = 0; i<items.size(); i++)
        {
            MediaItem item = (MediaItem)items.get(i);
            item.setSelected(true);
            selectedItems.put(item.getPath(),item);
        }
        adapter.setItems(items);
        // Message 0 also copies the current inEditMode into the adapter before the refresh.
        handler.sendEmptyMessage(0);

        updateTitle();
        supportInvalidateOptionsMenu();
    }
    /**
     * Clears both the per-item flags and the map but, unlike exitEditMode, leaves edit mode on.
     */
    private void deselectAll()
    {
        for (int i = 0; i < items.size(); i++)
        {
            ((MediaItem)items.get(i)).setSelected(false);
        }

        selectedItems.clear();
        adapter.setItems(items);
        handler.sendEmptyMessage(0);
        updateTitle();
        supportInvalidateOptionsMenu();
    }
    private int getSelectedCount()
    {
        return selectedItems.size();
    }
    /**
     * The order follows HashMap iteration, not the order of the grid.
     */
    private List<String> getSelectedPaths()
    {
        List<String> paths = new ArrayList<>();
        Set<Map.Entry<String, Object>> set = selectedItems.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = set.iterator();
        while(iterator.hasNext())
        {
            Map.Entry<String,Object> entry = iterator.next();
            paths.add(((MediaItem)entry.getValue()).getPath());
        }
        return paths;
    }

    /**
     * Must run before setupGridView, because the adapter is built from items; selectedItems is
     * created here, before any click can reach it.
     */
    private void readIntentExtras()
    {
        type = getIntent().getIntExtra("type", 1);
        folderName = getIntent().getStringExtra("folderName");
        parentPath = getIntent().getStringExtra("parentPath");
        items = (List<Object>)getIntent().getSerializableExtra("data");

        Log.print("parentPath",parentPath);

        selectedItems = new HashMap<>();
        // Called last because setupNormalToolbar reads folderName and items.size().
        setupToolbar();
    }
    private void setupToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setupNormalToolbar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // In edit mode the navigation button only leaves edit mode; otherwise it leaves the screen
        // through exitWithAnimation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(inEditMode)
                {
                    exitEditMode();
                }
                else
                {
                    exitWithAnimation();
                }
            }
        });
    }
    private void setupGridView()
    {
        gridView = (TGridView) findViewById(R.id.base_gridview);


        // The adapter choice matches the click routing below: both branch on type == 1.
        if(type==1)
        {
            adapter = new ThumbnailAdapter(context, items, gridView, inEditMode, 0);
        }
        else
        {
            adapter = new PhotoGridAdapter(context, items, gridView, inEditMode, 0);
        }

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                if(type==1)
                {
                    openFileItem(position);
                }
                else
                {
                    openFolderItem(position);
                }

            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // A long press acts only outside edit mode. It enters edit mode first, so the open
                // method sees inEditMode true and selects the item instead of opening a dialog.
                if(!inEditMode)
                {
                    enterEditMode();
                    if(type==1)
                    {
                        openFileItem(position);
                    }
                    else
                    {
                        openFolderItem(position);
                    }
                }
                // Returning true consumes the event, so no ordinary click follows the long press.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_folder);
        readIntentExtras();
        setupGridView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.item_editor)
        {
            if(inEditMode)
            {
                exitEditMode();
            }
            else
            {
                enterEditMode();
            }
        }
        else if(item.getItemId()==R.id.item_all)
        {
            // isChecked reflects the state set in onPrepareOptionsMenu: a fully selected grid is
            // deselected, and any smaller selection becomes full.
            if(item.isChecked())
            {
                deselectAll();
            }
            else
            {
                selectAll();
            }

        }
        else if(item.getItemId()==R.id.item_remove_or_add)
        {
            // Does nothing when nothing is selected. Otherwise the selected paths go to a batch
            // confirmation with action code 2, through VaultDialogs for type 1 and
            // VideoVaultHelper for other types.
            if(selectedItems.size()>0)
            {
                if(type==1)
                {
                    VaultDialogs.confirmBatchAction(context, 2, getSelectedPaths(), handler);
                }
                else
                {
                    VideoVaultHelper.confirmBatchAction(context, 2, getSelectedPaths(), handler);
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt from scratch on every invalidate, so it always matches the current
        // mode.
        menu.clear();
        if(inEditMode)
        {
            getMenuInflater().inflate(R.menu.menu_edit_state, menu);
            MenuItem selectItem = menu.findItem(R.id.item_all);
            MenuItem addItem = menu.findItem(R.id.item_remove_or_add);
            // On this screen the edit menu's remove-or-add item appears as add, and the delete
            // item is hidden.
            addItem.setIcon(R.drawable.ic_add);
            addItem.setTitle(R.string.valut_add);

            menu.findItem(R.id.item_delete).setVisible(false);
            // Checked only when every item is selected and the list is not empty: 0 of 0 stays
            // unchecked, 4 of 4 is checked.
            if(selectedItems.size()==items.size()&&selectedItems.size()!=0)
            {
                selectItem.setIcon(R.drawable.ic_all_select);
                selectItem.setChecked(true);
            }
            else
            {
                selectItem.setIcon(R.drawable.ic_all_cancel);
                selectItem.setChecked(false);
            }
        }
        else
        {
            getMenuInflater().inflate(R.menu.menu_edit_nor, menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Enters edit mode. The edit toolbar shows the current count, and message 1 refreshes it after
     * each toggle.
     */
    public void enterEditMode()
    {
        // 进入编辑模式
        inEditMode = true;
        handler.sendEmptyMessage(0);
        setupEditToolbar();
    }

    /**
     * Leaves edit mode, drops all selection, then restores the normal toolbar; handler case 3 also
     * calls it after a batch removal.
     */
    public void exitEditMode()
    {
        // 退出编辑模式
        inEditMode = false;

        // 清除选中项
        for (int i = 0; i < items.size(); i++)
        {
            ((MediaItem)items.get(i)).setSelected(false);
        }
        selectedItems.clear();
        adapter.setItems(items);
        handler.sendEmptyMessage(0);
        setupNormalToolbar();

    }

    /**
     * The edit title is just the number of selected items, for example "3".
     */
    private void setupEditToolbar()
    {
        toolbar.setTitle(String.valueOf(getSelectedCount()));
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setBackgroundColor(resources.getColor(R.color.scan_editor_bg));

        setStatusBarColor(R.color.scan_editor_bg);
        supportInvalidateOptionsMenu();
    }
    private void setupNormalToolbar()
    {
        // A folder named "A" with 3 items shows "A(3)".
        toolbar.setTitle(folderName+"("+items.size()+")");
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setBackgroundColor(resources.getColor(R.color.applock_main_color));
        setStatusBarColor(R.color.first_set_status_bar);
        supportInvalidateOptionsMenu();
    }
    private void updateTitle()
    {
        toolbar.setTitle(String.valueOf(getSelectedCount()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only the initial menu; onPrepareOptionsMenu clears and re-inflates it before each
        // display.
        getMenuInflater().inflate(R.menu.menu_edit_nor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View view)
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While edit mode is on, any key, not only back, leaves it and is consumed.
        if(inEditMode)
        {
            exitEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
