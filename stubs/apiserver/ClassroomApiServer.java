/*
 * Stand-in for the classroom API server (not the real server): HTTP on 127.0.0.1 at a free port,
 * started in-process. It keeps each room's users with their mic status (0 none, 1 applied,
 * 2 approved, 3 on the mic, 4 invited, 5 accepted) and the room's settings, prints each request
 * and its reply, and answers {"result":"OK"} for an allowed move, {"result":"FAIL","reason":..} else.
 * Point the library at it with CCAtlasClient.getInstance().setDomainUrl(server.url()).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassroomApiServer {

    /** One user's place in a room: mic status and published stream. */
    private static class Speaker {
        int status;
        String streamId = "";
    }

    private final HttpServer server;
    private final Map<String, Map<String, Speaker>> rooms = new HashMap<>();
    private final Map<String, Map<String, String>> settings = new HashMap<>();
    /** Each request received, as "path {params}", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private ClassroomApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ClassroomApiServer start() throws IOException {
        return new ClassroomApiServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int status(String roomId, String userId) {
        return speaker(roomId, userId).status;
    }

    public synchronized String setting(String roomId, String key) {
        Map<String, String> room = settings.get(roomId);
        return room == null ? null : room.get(key);
    }

    private Speaker speaker(String roomId, String userId) {
        Map<String, Speaker> room = rooms.get(roomId);
        if (room == null) rooms.put(roomId, room = new LinkedHashMap<>());
        Speaker speaker = room.get(userId);
        if (speaker == null) room.put(userId, speaker = new Speaker());
        return speaker;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = readForm(exchange.getRequestBody());
        String reply;
        try {
            reply = answer(path, params);
        } catch (JSONException e) {
            reply = fail(e.getMessage());
        }
        requests.add(path + " " + params);
        System.out.println("[api server] " + path + " " + params + " -> " + reply);
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "api/user/speak/request":
                return move(p.get("roomid"), p.get("userid"), "0", 1);
            case "api/user/speak/cancel":
                return move(p.get("roomid"), p.get("userid"), "124", 0);
            case "api/user/speak/certain":
                return move(p.get("roomid"), p.get("talker"), "1", 2);
            case "api/user/speak/invite":
                return move(p.get("roomid"), p.get("talker"), "0", 4);
            case "api/user/speak/accept":
                return move(p.get("roomid"), p.get("userid"), "4", 5);
            case "api/user/speak/down":
                return move(p.get("roomid"), p.get("userid"), "012345", 0);
            case "api/user/speak/result":
                if (!"1".equals(p.get("published"))) return fail("stream not published");
                String reply = move(p.get("roomid"), p.get("userid"), "25", 3);
                if (reply.equals(ok())) speaker(p.get("roomid"), p.get("userid")).streamId = p.get("streamid");
                return reply;
            case "api/room/speakcontext":
                return new JSONObject().put("result", "OK").put("data", userList(p.get("roomid"))).toString();
            case "own/api/room/update":
                Map<String, String> room = settings.get(p.get("live_roomid"));
                if (room == null) settings.put(p.get("live_roomid"), room = new HashMap<>());
                for (String key : new String[]{"classtype", "is_follow"}) {
                    if (p.containsKey(key)) room.put(key, p.get(key));
                }
                return ok();
            default:
                return fail("unknown path " + path);
        }
    }

    /** Moves the user to status to when his status is one of the digits in from. */
    private String move(String roomId, String userId, String from, int to) {
        if (roomId == null || userId == null) return fail("roomid and user are required");
        Speaker speaker = speaker(roomId, userId);
        if (from.indexOf(Character.forDigit(speaker.status, 10)) < 0) {
            return fail("user " + userId + " is in status " + speaker.status + ", cannot move to " + to);
        }
        speaker.status = to;
        if (to == 0) speaker.streamId = "";
        return ok();
    }

    private JSONObject userList(String roomId) throws JSONException {
        JSONArray users = new JSONArray();
        Map<String, Speaker> room = rooms.get(roomId);
        if (room != null) {
            for (Map.Entry<String, Speaker> user : room.entrySet()) {
                users.put(new JSONObject().put("id", user.getKey()).put("status", user.getValue().status)
                        .put("streamId", user.getValue().streamId));
            }
        }
        return new JSONObject().put("time", System.currentTimeMillis()).put("onlineUsers", users);
    }

    private static String ok() {
        return "{\"result\":\"OK\"}";
    }

    private static String fail(String reason) {
        return "{\"result\":\"FAIL\",\"reason\":" + JSONObject.quote(reason) + "}";
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
