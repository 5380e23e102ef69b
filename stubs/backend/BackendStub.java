// Stand-in for the backend's ID-card and face recognition and version check, which can't be had here. A test image
// is a base64 text such as "side=1;id=11010519491231002X;face=ann".
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a local HTTP server whose /version path returns the given minimum version and download URL;
 * other paths decode base64 form images into fields and answer a LIVENESS face match (0 when faces
 * equal) or ID-card OCR, else rtn 1.
 */
public class BackendStub {

    public static HttpServer start(int port, int minVersion, String downloadUrl) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = fields(new String(exchange.getRequestBody().readAllBytes()), "&");
            Map<String, String> image = image(form.get("file"));
            String face = image.get("face");
            String frontFace = image(form.get("file2")).get("face");
            String json = "{\"rtn\":1}";
            if (exchange.getRequestURI().getPath().equals("/version")) {
                json = "{\"minVersion\":" + minVersion + ",\"downloadUrl\":\"" + downloadUrl + "\"}";
            } else if ("LIVENESS".equals(form.get("type"))) {
                if (face != null && frontFace != null) {
                    json = "{\"rtn\":0,\"pair_verify_result\":" + (face.equals(frontFace) ? 0 : 1) + "}";
                }
            } else if (image.get("side") != null && image.get("id") != null) {
                json = "{\"rtn\":0,\"idcard_ocr_result\":{\"idcard_type\":" + image.get("side") + ",\"citizen_id\":\""
                        + image.get("id") + "\"}}";
            }
            exchange.sendResponseHeaders(200, json.length());
            exchange.getResponseBody().write(json.getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    private static Map<String, String> image(String base64) throws IOException {
        return fields(base64 == null ? "" : new String(Base64.getMimeDecoder().decode(base64)), ";");
    }

    private static Map<String, String> fields(String text, String separator) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split(separator)) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                fields.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return fields;
    }
}
