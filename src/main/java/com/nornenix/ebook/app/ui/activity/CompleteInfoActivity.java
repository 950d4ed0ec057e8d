/*
 * Lets the signed-in user set a name and gender: onCreate fills the form from the current user,
 * and save() writes both back to that same object, calls its save and returns RESULT_OK.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.manager.LoginManager;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.ToastUtils;

/**
 * Completes the signed-in user's profile (name and gender) and returns RESULT_OK to the caller.
 */
public class CompleteInfoActivity extends BaseActivity {
    private EditText nameEdit;
    private RadioGroup genderGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final User user = LoginManager.getInstance().getUser();
        // With nobody signed in, the screen closes before any layout is set.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_complete_info);
        Toolbar toolbar = setBackToolbar(R.id.main_sub_toolbar);
        toolbar.setTitle(R.string.complete_info_title_txt);

        nameEdit = (EditText) findViewById(R.id.complete_name_edit);
        genderGroup = (RadioGroup) findViewById(R.id.complete_gender_group);
        nameEdit.setText(user.getName());
        // Only the exact strings "male" and "female" preselect a button; any other value leaves
        // none checked.
        if ("male".equals(user.getGender())) {
            genderGroup.check(R.id.complete_gender_male);
        } else if ("female".equals(user.getGender())) {
            genderGroup.check(R.id.complete_gender_female);
        }
        findViewById(R.id.complete_save_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(user);
            }
        });
    }

    /**
     * Both a name and a gender are needed; otherwise a toast asks for them.
     */
    private void save(User user) {
        String name = nameEdit.getText().toString().trim();
        int checked = genderGroup.getCheckedRadioButtonId();
        // -1 is what RadioGroup returns when no button is checked.
        if (TextUtils.isEmpty(name) || checked == -1) {
            ToastUtils.show(this, R.string.complete_missing_txt);
            return;
        }
        user.setName(name);
        // Any checked button other than male is stored as "female".
        user.setGender(checked == R.id.complete_gender_male ? "male" : "female");
        user.save();
        // The result is set only after the user is saved, so the caller sees RESULT_OK only on
        // this path.
        setResult(RESULT_OK);
        finish();
    }
}
