/*
 * Application class that lets MultiDexApplication attach the base context first and then passes
 * itself to AppInitializer.
 */
package com.bravinor.multimedia.controller;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import unnamed.AppInitializer;

/**
 * The application class
 */
public class MyApplication extends MultiDexApplication {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppInitializer.attach(this);
    }
}
