package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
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
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_sub_toolbar);
        setTitleBar(toolbar);
        toolbar.setTitle(R.string.main_nav_set_txt);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SwitchCompat pushSwitch = (SwitchCompat) findViewById(R.id.set_push_switch);
        pushSwitch.setChecked(PushSwitch.getInstance().isEnabled());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PushSwitch.getInstance().setEnabled(SetActivity.this, isChecked);
            }
        });
    }
}
