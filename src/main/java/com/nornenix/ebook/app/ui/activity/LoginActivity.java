/*
 * Signs in with the typed name through LoginManager and closes the page when login reports
 * success. On failure the page stays open with the name still typed.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.manager.LoginManager;
import com.nornenix.ebook.app.ui.BaseActivity;

/**
 * Sign-in: the name typed is signed in through LoginManager; success closes the page.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = setBackToolbar(R.id.main_sub_toolbar);
        toolbar.setTitle(R.string.main_nav_login_txt);

        final EditText nameEdit = (EditText) findViewById(R.id.login_name_edit);
        findViewById(R.id.login_submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any feedback on a failed login is left to LoginManager.login, which receives
                // this activity as its context.
                if (LoginManager.getInstance().login(LoginActivity.this, nameEdit.getText().toString())) {
                    finish();
                }
            }
        });
    }
}
