/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach it.
 */
package net.bralavex.lldapp.main;

import android.app.Application;

public class LldApplication extends Application {

    private static LldApplication instance;

    public static LldApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
