/*
 * Holds the views of the activity_main_second layout: the back button, the web view, the
 * swipe-refresh wrapper and the network-error panel.
 */
package net.bralavex.lldapp.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.bralavex.lldapp.R;
import net.bralavex.lldapp.commons.CustomSwipeRefreshLayout;
import net.bralavex.lldapp.commons.LldWebView;

/** The data binding compiler's class for layout activity_main_second. */
public class ActivityMainSecondBinding {

    public final Button back;
    public final LldWebView mainWebview;
    public final CustomSwipeRefreshLayout idSwipeLy;
    public final LinearLayout llNetworkError;

    /**
     * Each field is looked up by id under the given root, so root must be the inflated layout; an
     * id missing from it leaves that field null.
     */
    public ActivityMainSecondBinding(View root) {
        back = root.findViewById(R.id.back);
        mainWebview = root.findViewById(R.id.main_webview);
        idSwipeLy = root.findViewById(R.id.id_swipe_ly);
        llNetworkError = root.findViewById(R.id.ll_network_error);
    }
}
