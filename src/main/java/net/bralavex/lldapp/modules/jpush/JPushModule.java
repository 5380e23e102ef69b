/*
 * Gives the page the push registration id that JPushReceiver saved in shared preferences, or null
 * if none has arrived yet.
 */
package net.bralavex.lldapp.modules.jpush;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import net.bralavex.lldapp.utils.SharedPrefenceHelper;

public class JPushModule {

    public JPushModule(Activity activity) {
    }

    @JavascriptInterface
    public String getRegistrationId() {
        return SharedPrefenceHelper.get(JPushReceiver.REGISTRATION_ID);
    }
}
