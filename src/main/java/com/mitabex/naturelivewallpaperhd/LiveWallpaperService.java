/*
 * When libGDX has the service create its application, the superclass step runs first, then
 * initialize receives a new WallpaperRenderer with a default AndroidApplicationConfiguration.
 */
package com.mitabex.naturelivewallpaperhd;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The wallpaper service that Android starts; libGDX runs a WallpaperRenderer on its surface.
 */
public class LiveWallpaperService extends AndroidLiveWallpaperService {
    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        initialize(new WallpaperRenderer(), new AndroidApplicationConfiguration());
    }
}
