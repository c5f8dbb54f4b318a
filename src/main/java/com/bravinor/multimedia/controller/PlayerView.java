/*
 * FrameLayout subclass with only a Context constructor and no children or behavior.
 */
package com.bravinor.multimedia.controller;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The player's main view
 */
public class PlayerView extends FrameLayout {
    public PlayerView(Context context) {
        super(context);

    }
}
