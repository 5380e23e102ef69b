/*
 * Covers an activity with a full-screen dialog showing the app name until hide is called. A single
 * static field tracks the dialog.
 */
package net.bralavex.lldapp.modules;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

import net.bralavex.lldapp.R;

public class SplashScreen {

    private static Dialog splashDialog;

    public static void show(Activity activity) {
        TextView view = new TextView(activity);
        view.setText(R.string.app_name);
        view.setGravity(Gravity.CENTER);
        splashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        splashDialog.setContentView(view);
        // The back key cannot dismiss it, so it stays until hide runs, which WVWebViewClient2 does
        // when a page finishes.
        splashDialog.setCancelable(false);
        splashDialog.show();
    }

    public static void hide() {
        // Clearing the field after dismiss makes a second hide do nothing.
        if (splashDialog != null) {
            splashDialog.dismiss();
            splashDialog = null;
        }
    }
}
