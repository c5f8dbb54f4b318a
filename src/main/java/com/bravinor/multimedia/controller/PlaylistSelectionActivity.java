/*
 * Shows one PlaylistView for the playlist type chosen by the launching intent, turns on the up
 * caret, and closes on any menu selection.
 */
package com.bravinor.multimedia.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.musicvideotube.R;

import unnamed.AppConstants;

public class PlaylistSelectionActivity extends Activity {
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with an int under "PlaylistTypeParam". It is an ordinal, so
        // 0 selects the first PlaylistType constant and an out-of-range value throws.
        AppConstants.PlaylistType paramPlaylistType = AppConstants.PlaylistType.values()[extras.getInt("PlaylistTypeParam")];
        setContentView(R.layout.activity_playlist_selection);

        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);

        PlaylistView newView = new PlaylistView(this, paramPlaylistType);
        content.addView(newView);

        setHomeCaretType();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    void setHomeCaretType() {
        // Any Throwable from these calls is caught and dropped, so a missing action bar only
        // leaves the screen without the caret.
        try {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        } catch (Throwable t) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the up caret, ends the activity.
        finish();
        return true;
    }
}
