/*
 * Follows one media scan for a caller. A scan-start broadcast sends message 2 to the handler. The
 * scan-finished broadcast unregisters this receiver, closes the dialog if it is showing, and then
 * sends the caller's done message.
 */
package com.bradarix.applock.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public class MediaScanReceiver extends BroadcastReceiver {

    private Dialog dialog;
    private Handler handler;
    private int doneMessage;

    public MediaScanReceiver(Dialog dialog, Handler handler, int doneMessage) {
        this.dialog = dialog;
        this.handler = handler;
        this.doneMessage = doneMessage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
              handler.sendEmptyMessage(2);
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addDataScheme("file");
            // Unregistering on finish makes this receiver one-shot. It must have been registered
            // on this context beforehand, or the call throws IllegalArgumentException.
            context.unregisterReceiver(this);
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // Sent last, so the handler gets the done message only after the dialog is gone.
            handler.sendEmptyMessage(doneMessage);


        }
    }
}
