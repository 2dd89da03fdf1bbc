/*
 * Stand-in for the survey web service (Constants.WEB_URL), which can't be had here: a small server
 * on 127.0.0.1 that answers what WebRequestHandler sends. Each request's Authentication (service_name,
 * username, password) is checked against users.json; get_masters answers the lists in masters.json;
 * sync stores the family it gets as synced/<family id>.json. Start it with `mvn test-compile exec:java`.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStub {
    public static final String PATH = "/admin/web_services";
    private static final String REQUEST_KEY = "request_data=";

    private final File mDataDir;
    private final File mSyncDir;

    private WebServiceStub(File dataDir, File syncDir) {
        mDataDir = dataDir;
        mSyncDir = syncDir;
    }

    /** Serves on 127.0.0.1:port (0 takes a free port) until the server is stopped. */
    public static HttpServer start(int port, File dataDir, File syncDir) throws IOException {
        final WebServiceStub stub = new WebServiceStub(dataDir, syncDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> stub.handle(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new File("stubs"), new File("stubs", "synced"));
        System.out.println("Web-service stand-in on http://127.0.0.1:" + port + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String requestData = "";
        for (String field : body.split("&")) {
            if (field.startsWith(REQUEST_KEY)) {
                requestData = URLDecoder.decode(field.substring(REQUEST_KEY.length()), "UTF-8");
            }
        }
        byte[] answer = answer(requestData).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    String answer(String requestData) throws IOException {
        String service = "";
        try {
            JSONObject request = new JSONObject(requestData);
            JSONObject auth = request.getJSONObject("Authentication");
            service = auth.optString("service_name");

            JSONObject users = new JSONObject(read(new File(mDataDir, "users.json")));
            String password = users.optString(auth.optString("username"), null);
            if (password == null || !password.equals(auth.optString("password"))) {
                return reply(service, "0", "User id or password is wrong.", null, null);
            }

            switch (service) {
                case "user_login":
                    return reply(service, "1", "", null, null);
                case "get_masters":
                    JSONObject masters = new JSONObject(read(new File(mDataDir, "masters.json")));
                    return reply(service, "1", "", "response_data", masters);
                case "sync":
                    JSONObject family = request.getJSONObject("RequestData");
                    String id = family.getString("id");
                    mSyncDir.mkdirs();
                    Files.write(new File(mSyncDir, id + ".json").toPath(),
                            family.toString().getBytes(StandardCharsets.UTF_8));
                    return reply(service, "1", "", "success_msg", "Family " + id + " synced.");
                default:
                    return reply(service, "0", "Unknown service: " + service, null, null);
            }
        } catch (JSONException e) {
            return reply(service, "0", "Invalid request data: " + e.getMessage(), null, null);
        }
    }

    private static String reply(String service, String status, String error, String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("service_name", service);
        reply.put("response_status", status);
        reply.put("error_msg", error);
        if (key != null) {
            reply.put(key, value);
        }
        return new JSONObject(reply).toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
