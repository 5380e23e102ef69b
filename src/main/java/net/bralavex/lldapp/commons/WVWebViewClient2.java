/*
 * A WebView client for the main screen that drives the binding's views. A finished page hides the
 * splash and stops the refresh spinner. A load error swaps the WebView for the network-error
 * layout. Navigation to another host reveals the back button. callHandler sends messages into the
 * page through the WebViewJavascriptBridge object it calls. Entity holds the URL of the H5 page
 * that was left, plus a goBack flag, and getEntity shares it with the screen that handles the back
 * button.
 */
package net.bralavex.lldapp.commons;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;

import net.bralavex.lldapp.databinding.ActivityMainSecondBinding;
import net.bralavex.lldapp.modules.SplashScreen;

public class WVWebViewClient2 extends WebViewClient {

    /**
     * This host is compared with each requested URL's host to decide whether navigation has left
     * the H5 site.
     */
    private static final String H5_HOST = "loan.example";

    private final LldWebView webView;
    private final ActivityMainSecondBinding binding;
    private final Entity entity = new Entity();
    private boolean logging;

    public WVWebViewClient2(LldWebView webView, ActivityMainSecondBinding binding) {
        this.webView = webView;
        this.binding = binding;
    }

    public void enableLogging() {
        logging = true;
    }

    public Entity getEntity() {
        return entity;
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null);
    }

    public void callHandler(String handlerName, String data) {
        // fastjson escapes data as a JSON string value, so quotes in it cannot break out of the
        // generated script call.
        String json = new JSONObject().fluentPut("handlerName", handlerName).fluentPut("data", data).toJSONString();
        if (logging) {
            Log.d("WVWebViewClient2", "send " + handlerName);
        }
        // WebView methods must be called on the WebView's own thread, so callers must already be
        // on the UI thread.
        webView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + json + ");", null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!entity.isGoBack() && !H5_HOST.equals(Uri.parse(url).getHost())) {
            entity.baseUrl = view.getUrl();
            entity.setGoBack(true);
            binding.back.setVisibility(View.VISIBLE);
        }
        // Returning false lets the WebView load the URL itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Calls after the first do nothing, because hide clears the dialog.
        SplashScreen.hide();
        binding.idSwipeLy.setRefreshing(false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Nothing here restores the WebView. The screen's reload button does that.
        view.setVisibility(View.INVISIBLE);
        binding.llNetworkError.setVisibility(View.VISIBLE);
    }

    /**
     * baseUrl is only ever written by the client. goBack stays true until setGoBack(false) is
     * called.
     */
    public static class Entity {

        private String baseUrl;
        private boolean goBack;

        public String getBaseUrl() {
            return baseUrl;
        }

        public boolean isGoBack() {
            return goBack;
        }

        public void setGoBack(boolean goBack) {
            this.goBack = goBack;
        }
    }
}
