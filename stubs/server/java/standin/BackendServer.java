// The backend stand-in: a small working replacement for the app's server (HTTP on 127.0.0.1, data in in-memory H2).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP server answering "/API/Xxx.aspx" from a registry of handlers. Every answer is the
 * envelope {"success":…,"msg":…,"data":…}. A request that carries a "token" parameter is refused
 * with success "-1" unless that token was issued at login.
 */
public class BackendServer {

    /** An endpoint: reads the parsed request, returns the reply, or null when nothing is stored there (404). */
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    /** The envelope of an answer. */
    public static class Reply {
        final String success;
        final String msg;
        final Object data;

        Reply(String success, String msg, Object data) {
            this.success = success;
            this.msg = msg;
            this.data = data;
        }

        public static Reply ok(Object data) {
            return new Reply("1", "操作成功", data);
        }

        public static Reply ok(String msg, Object data) {
            return new Reply("1", msg, data);
        }

        public static Reply fail(String msg) {
            return new Reply("0", msg, null);
        }

        public static Reply of(String success, String msg, Object data) {
            return new Reply(success, msg, data);
        }
    }

    /** A reply sent as it is, without the envelope: a page or a file, or a redirect (303) to location. */
    public static class Raw extends Reply {
        final String type;
        final byte[] body;
        final String location;

        public Raw(String type, byte[] body, String location) {
            super(null, null, null);
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;
    public final Db db;

    private BackendServer(int port) throws Exception {
        db = new Db();
        Account.register(this);
        Home.register(this);
        Notices.register(this);
        CheckIn.register(this);
        UserInfo.register(this);
        Schedules.register(this);
        Records.register(this);
        Leave.register(this);
        Events.register(this);
        Regional.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a handler under its path, e.g. "/API/Login.aspx". */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** e.g. "http://127.0.0.1:8080/API", the value for UrlPath.SERVER_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/API";
    }

    public void stop() {
        http.stop(0);
        db.close();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Handler handler = handlers.get(path);
        int status = 200;
        String body;
        try {
            if (handler == null) {
                status = 404;
                body = "no endpoint " + path;
            } else {
                Request req = Request.parse(ex);
                Reply reply;
                String token = req.get("token");
                if (token != null && (req.tokenUserNo = db.value("SELECT user_no FROM tokens WHERE token = ?", token)) == null) {
                    reply = Reply.of("-1", "登录已失效，请重新登录！", null);
                } else {
                    reply = handler.handle(req);
                }
                if (reply == null) { // nothing stored at this address: as for an unknown path
                    status = 404;
                    body = "nothing at " + ex.getRequestURI();
                } else if (reply instanceof Raw) {
                    Raw raw = (Raw) reply;
                    if (raw.location != null) {
                        ex.getResponseHeaders().set("Location", raw.location);
                    }
                    ex.getResponseHeaders().set("Content-Type", raw.type);
                    ex.sendResponseHeaders(raw.location != null ? 303 : 200, raw.body.length == 0 ? -1 : raw.body.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(raw.body);
                    }
                    return;
                } else {
                    Map<String, Object> envelope = new LinkedHashMap<>();
                    envelope.put("success", reply.success);
                    envelope.put("msg", reply.msg);
                    envelope.put("data", reply.data);
                    body = GSON.toJson(envelope);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in alone: java standin.BackendServer [port], default 8080. */
    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + server.baseUrl());
    }
}
