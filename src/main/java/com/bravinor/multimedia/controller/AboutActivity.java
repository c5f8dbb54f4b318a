/*
 * Builds the About screen. It inflates the about layout into the activity's content frame, sets a
 * fixed version label and the disclaimer string, and shows an up arrow in the action bar. Tapping
 * any action-bar item closes the screen.
 */
package com.bravinor.multimedia.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.musicvideotube.R;

import unnamed.MiscUtils;

/**
 * The About screen
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // Inflated with no parent and then added by hand, so the version label has to be found
        // through vAbout.
        View vAbout = getLayoutInflater().inflate(R.layout.about, null);
        contentFrame.addView(vAbout);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) vAbout.findViewById(R.id.text_view_version)).setText("1.9.8");
        ((TextView) findViewById(R.id.text_view_disclaimer)).setText(MiscUtils
                .getStringResource(R.string.app_disclaimer));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, and returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, including the up arrow, ends the activity.
        finish();
        return true;
    }
}
