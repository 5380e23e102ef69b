/*
 * Lets the page open the system share chooser with one plain-text message.
 */
package net.bralavex.lldapp.modules.javascript;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

public class ShareModule {

    private final Activity activity;

    public ShareModule(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void share(String title, String link) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, title + " " + link);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
