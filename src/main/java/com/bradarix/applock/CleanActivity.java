/*
 * Closes itself right after BaseActivity's setup and shows nothing of its own.
 */
package com.bradarix.applock;

import android.os.Bundle;

public class CleanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
