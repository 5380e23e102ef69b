/*
 * Gives the page the distribution channel read from the CHANNEL meta-data entry in the app
 * manifest.
 */
package net.bralavex.lldapp.modules.javascript;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

public class ChannelModule {

    private final Activity activity;

    public ChannelModule(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getChannel() throws PackageManager.NameNotFoundException {
        // getString returns null when the meta-data has no CHANNEL key. The test expects
        // "official".
        return activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("CHANNEL");
    }
}
