/*
 * Posts an image to the backend's /yitu/validate endpoint as a form, without blocking. The
 * callback runs on an OkHttp worker thread.
 */
package net.bralavex.lldapp.modules.yitu;

import net.bralavex.lldapp.utils.CommonsUtils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class YituValidateUtils {

    private final OkHttpClient client = new OkHttpClient();

    public void yituValidate(String type, String imageData, Callback callback) {
        FormBody.Builder body = new FormBody.Builder().add("type", type).add("file", imageData);
        // For a liveness check, the ID card front stored in YituModule is sent as file2 so the
        // faces can be compared. If it is null, the request goes without file2.
        if ("LIVENESS".equals(type) && YituModule.firstImageData != null) {
            body.add("file2", YituModule.firstImageData);
        }
        client.newCall(new Request.Builder().url(CommonsUtils.backendUrl() + "/yitu/validate").post(body.build())
                .build()).enqueue(callback);
    }
}
