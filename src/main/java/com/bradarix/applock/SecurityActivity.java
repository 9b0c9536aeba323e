/*
 * Collects a password-recovery question and answer and stores them in preferences. It runs in one
 * of two modes, chosen by a boolean intent extra keyed by this class's simple name. In setting
 * mode it prefills the saved pair and returns to the caller after saving or on back. In first-run
 * mode it shows a skip item and moves on to LockMainActivity after saving or skipping. initState
 * must run before initViews, because the views read fromSetting and the saved strings.
 */
package com.bradarix.applock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.fileguard.ToastThrottle;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.applock.util.PrefKeys;

public class SecurityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Saved question and answer, read once in initState; empty string when nothing was stored.
     */
    private String savedQuestion;
    private String savedAnswer;

    private EditText questionEdit;
    private EditText answerEdit;

    /**
     * True only when the launching intent carried a true extra under tag; SettingActivity sets it,
     * and without the extra it defaults to false.
     */
    private boolean fromSetting;

    private Button saveButton;

    private final String tag = SecurityActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        setStatusBarColor(R.color.first_set_status_bar);
        initState();
        initViews();
    }

    /**
     * Hides the keyboard for the focused view. Any exception is caught and printed, including the
     * NullPointerException thrown when no view has focus.
     */
    private void hideSoftKeyboard() {
        try {
            InputMethodManager manager = ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initState() {
        fromSetting  = getIntent().getBooleanExtra(tag, false);
        savedQuestion = preferences.get(PrefKeys.protectPwdQuesKey(), "");
        savedAnswer = preferences.get(PrefKeys.protectPwdContentKey(), "");
    }

    private void initViews() {
        saveButton = (Button) findViewById(R.id.security_btn_svae);
        saveButton.setOnClickListener(this);
        questionEdit = (EditText) findViewById(R.id.securit_question_edit);
        answerEdit = (EditText) findViewById(R.id.securit_answer_edit);

        // Prefilling happens only in setting mode. The cursor goes to the end of the question so
        // that typing appends to it.
        if (fromSetting) {
            if (!TextUtils.isEmpty(savedQuestion)) {
                questionEdit.setText(savedQuestion);
                questionEdit.setSelection(savedQuestion.length());
            }
            if (!TextUtils.isEmpty(savedAnswer)) {
                answerEdit.setText(savedAnswer);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // First-run mode shows no title and no back arrow; setting mode gets a titled toolbar
        // whose arrow exits the same way as the back key.
        if (!fromSetting) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        } else {
            toolbar.setTitle(R.string.security_setting_text);
            toolbar.setNavigationIcon(R.drawable.ic_arrow);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitWithAnimation();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only in setting mode; in first-run mode it falls through to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (fromSetting) {
                exitWithAnimation();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.security_btn_svae) {
            // The question is checked first, then the answer. For example, "   " trims to empty
            // but has length 3, so it gets the must-content toast, while "" gets the
            // must-set-answer toast. Both values are stored untrimmed.
            if (TextUtils.isEmpty(questionEdit.getEditableText().toString())) {
                ToastThrottle.showToast(context, R.string.securit_must_set_question);
            } else {
                String content = answerEdit.getEditableText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    if (content != null && content.length() > 0) {
                        ToastThrottle.showToast(context, R.string.security_must_content);
                    } else {
                        ToastThrottle.showToast(context, R.string.securit_must_set_answer);
                    }
                } else {
                    preferences.put(PrefKeys.protectPwdQuesKey(), questionEdit.getEditableText().toString());
                    preferences.put(PrefKeys.protectPwdContentKey(), content);
                    ToastThrottle.showToast(context, R.string.securit_set_success);
                    goToLockMain();
                }
            }
        }
    }

    /**
     * Setting mode only returns to the caller. Otherwise LockMainActivity starts, this screen
     * finishes, and the keyboard is hidden last.
     */
    private void goToLockMain() {
        if (fromSetting) {
            exitWithAnimation();
        } else {
            Intent intent = new Intent(context, LockMainActivity.class);
            LockHelper.addFlagsForPermission(intent);
            startActivity(intent);
            overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
            finish();
            hideSoftKeyboard();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The skip item is inflated only in first-run mode, so the id check in
        // onOptionsItemSelected can match only there.
        if (!fromSetting) {
            getMenuInflater().inflate(R.menu.menu_security_no_set, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_security_no_set) {
            goToLockMain();
        }
        return super.onOptionsItemSelected(item);
    }
}
