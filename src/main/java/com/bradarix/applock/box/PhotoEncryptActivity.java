/*
 * Photo vault screen built on VaultActivity. It sets up the base with type 1 and the photo title,
 * and opens the photo scan screen from the floating add button. The select-all, delete and remove
 * menu items map onto the inherited selection helpers and VaultDialogs batch confirmations. Cache
 * files are cleared on a background thread when the screen is destroyed.
 */
package com.bradarix.applock.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.fileguard.ToastThrottle;

import com.bradarix.applock.R;
import com.bradarix.applock.box.vault.VaultDialogs;
import com.bradarix.applock.util.LockHelper;

public class PhotoEncryptActivity extends VaultActivity
{
    private void setupScreen()
    {
        // Passes type 1 and the title to the base setup; onCreate calls it once, after
        // super.onCreate.
        super.setup(1, R.string.photo_encrypt);
    }
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if(v.getId()==R.id.float_add_photo)
        {// 导入照片
            Intent intent = new Intent(context, PhotoScanActivity.class);
            startActivity(intent);
            // The inherited flag is set at the moment the scan screen is started.
            pendingRefresh = true;
            overridePendingTransition(R.anim.transition_left_in,R.anim.transition_left_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupScreen();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs on a new thread so file deletion does not block the main thread during teardown.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                LockHelper.clearCacheFiles();
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.item_all:
                // The checked state chooses between deselectAll and selectAll; either way
                // a toast follows when the list is empty.
                if(item.isChecked())
                {
                    deselectAll();
                }
                else
                {
                    selectAll();
                }

                if(items.size()==0)
                {
                    ToastThrottle.showToast(context, R.string.valut_have_not_add_photo);
                }
                break;
            case R.id.item_delete:
                if(selectedItems.size()>0)
                {
                    // Delete and remove both need a selection and differ only in the action code
                    // passed with the selected paths: 3 here, 1 below.
                    VaultDialogs.confirmBatchAction(context, 3, getSelectedPaths(), handler);
                }
                break;
            case R.id.item_remove_or_add:
                if(selectedItems.size()>0)
                {
                    VaultDialogs.confirmBatchAction(context, 1, getSelectedPaths(), handler);
                }
                break;
        }
        // The base class still receives every menu item after this switch.
        return super.onOptionsItemSelected(item);
    }
}
