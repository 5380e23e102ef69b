/*
 * A WebView whose initialze call lets loaded pages run scripts and keep DOM storage data.
 */
package net.bralavex.lldapp.commons;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LldWebView extends WebView {

    public LldWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The activity argument plays no part in the setup shown.
     */
    public void initialze(Activity activity) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
