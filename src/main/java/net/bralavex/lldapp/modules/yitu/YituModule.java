package net.bralavex.lldapp.modules.yitu;

import android.app.Activity;

public class YituModule {

    /** The ID card front that the face check compares with. */
    public static String firstImageData;

    public YituModule(Activity activity) {
    }
}
