/*
 * Packs a recognition result's status, message, image and decoded data into one JSON object and
 * gives it back as a string.
 */
package net.bralavex.lldapp.modules.yitu;

import com.alibaba.fastjson.JSONObject;

public class yituCallbackData {

    private final JSONObject json;

    public yituCallbackData(String status, String message, String imageData, String decodeData) {
        json = new JSONObject().fluentPut("status", status).fluentPut("message", message)
                .fluentPut("imageData", imageData).fluentPut("decodeData", decodeData);
    }

    public String toJson() {
        return json.toJSONString();
    }
}
