/*
 * Runs once at process start: it sets up the shared ApiClient with this application before any
 * presenter calls getApi(), then starts a remote configuration fetch.
 */
package com.velroro.dubaidesignweek.ui.base;

import android.app.Application;

import app.remoteconfig.RemoteConfigManager;

import com.velroro.dubaidesignweek.api.ApiClient;

/**
 * main Application
 */
public final class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApiClient.instance.init(this);
        RemoteConfigManager.Companion.getInstance().fetch(null);
    }
}
