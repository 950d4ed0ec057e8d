/*
 * Shows the push-message switch in PushSwitch's current state and passes each change to
 * PushSwitch, with this activity as context.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.PushSwitch;

/**
 * Settings: push messages on/off through PushSwitch, which starts or stops the push service.
 */
public class SetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        Toolbar toolbar = setBackToolbar(R.id.main_sub_toolbar);
        toolbar.setTitle(R.string.main_nav_set_txt);

        SwitchCompat pushSwitch = (SwitchCompat) findViewById(R.id.set_push_switch);
        // Set before the listener is attached, so showing the saved state does not call setEnabled
        // again.
        pushSwitch.setChecked(PushSwitch.getInstance().isEnabled());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushSwitch.getInstance().setEnabled(SetActivity.this, isChecked);
            }
        });
    }
}
