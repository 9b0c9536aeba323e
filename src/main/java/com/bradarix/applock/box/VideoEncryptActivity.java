/*
 * Vault list screen for videos. It configures the shared VaultActivity with type 2, routes menu
 * actions to VideoVaultHelper batch dialogs, and opens VideoScanActivity to add more. Setting
 * pendingRefresh on launch lets the base reload the list when the user returns.
 */
package com.bradarix.applock.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.fileguard.ToastThrottle;

import com.bradarix.applock.R;
import com.bradarix.applock.box.vault.VideoVaultHelper;

public class VideoEncryptActivity extends VaultActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_encrypt);
        setStatusBarColor(R.color.first_set_status_bar);
        setupScreen();
    }

    /**
     * 初始化页面属性
     */
    private void setupScreen()
    {
        // Type 2 selects video handling in the shared vault setup.
        super.setup(2, R.string.video_encrypt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.item_all://全选，取消全选
                // A checked item runs deselectAll and an unchecked one runs selectAll.
                // The empty-items notice below is checked after either branch.
                if(item.isChecked()){//全选
                    deselectAll();
                }else{//取消
                    selectAll();
                }
                if(items.size() == 0){
                    ToastThrottle.showToast(context, R.string.valut_have_not_add_video);
                }
                break;
            // Restore uses action code 1 and delete uses code 3, the same codes ShowVideoActivity
            // sends for single items. Both do nothing when nothing is selected.
            case R.id.item_remove_or_add://恢复
                if(selectedItems.size() > 0){
                    VideoVaultHelper.confirmBatchAction(context, 1, getSelectedPaths(), handler);
                }
                break;
            case R.id.item_delete://删除
                if(selectedItems.size() > 0){
                    VideoVaultHelper.confirmBatchAction(context, 3, getSelectedPaths(), handler);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the add button adds navigation here.
        super.onClick(v);
        if(v.getId() == R.id.float_add_photo){
            Intent intent = new Intent(context, VideoScanActivity.class);
            startActivity(intent);
            // The flag is set right after startActivity, so it is already set when this screen
            // resumes from the scan.
            pendingRefresh = true;
            overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
        }
    }
}
