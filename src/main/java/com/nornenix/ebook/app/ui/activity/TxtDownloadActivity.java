/*
 * Puts a TxtDownloadFragment in as the whole content. On recreation the fragment manager restores
 * the existing fragment, so a new one is added only on first creation.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nornenix.ebook.app.ui.fragment.TxtDownloadFragment;

/** Hosts TxtDownloadFragment alone, so the TXT download screen can be opened by name */
public class TxtDownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new TxtDownloadFragment())
                    .commit();
        }
    }
}
