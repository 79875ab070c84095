/*
 * Shows the about screen: after the parent activity's setup it only sets the activity_about layout
 * as its content.
 */
package com.nordenia.igrasp.main.activity;

import android.os.Bundle;

import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.main.R;

public class AboutActivity extends GParentFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
