/*
 * Keeps a static reference to itself, set in onCreate; until then getInstance returns null, so
 * code that runs earlier in startup, such as a ContentProvider's onCreate, cannot use it.
 */
package net.mivorio.dev710226.app829095;

import android.app.Application;

/**
 * The app's Application. Code without a context of its own, such as FileAssetProvider's error
 * text and BuildFlags, reaches the app through getInstance.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
