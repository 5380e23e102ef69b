/*
 * A JavaScript interface that lets the page open the contact picker. Bridge calls arrive on a
 * WebView background thread, so the request is posted to the activity's UI thread.
 */
package net.bralavex.lldapp.modules;

import android.webkit.JavascriptInterface;

import net.bralavex.lldapp.activity.SecondMainAcitivity;

public class DeviceModule {

    private final SecondMainAcitivity activity;

    public DeviceModule(SecondMainAcitivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void openContact() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.openContact();
            }
        });
    }
}
