/*
 * Stand-in for the ETP transaction server (the REST peer of RestEtpDriver), which is not available
 * here. Plain HTTP on localhost (JDK HttpServer). It answers GET /health, POST /servlet (runs the
 * program named by progId, or by transid when no progId is sent, on the base64 commarea) and
 * POST /xa/start|end|prepare|commit|rollback|forget|recover, keeping the XA branches in memory.
 * Programs: ECHO returns the commarea, UPPER returns it upper-cased; any other name fails with
 * msg/resp/resp2/abcode. Start: java com.zenreza.etp.stub.EtpStandInServer [port]
 */
package com.zenreza.etp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps its only shared state in the branches map, keyed by the X-ETP-Xid header. An XA call moves
 * a branch from start to ACTIVE, from end to ENDED and from prepare to PREPARED. Commit removes it
 * from ENDED when onePhase is true and from PREPARED otherwise, and rollback or forget removes it
 * from any state. Any other step answers 409 and leaves the map unchanged. Start without TMJOIN or
 * TMRESUME needs an unknown xid, and with either flag it needs a known one. Request fields are
 * found by regular expression, so only quoted string values are read.
 */
public class EtpStandInServer {

    private final HttpServer server;
    /** XA branch token (formatId.gtrid64.bqual64) -> ACTIVE, ENDED or PREPARED. */
    private final Map<String, String> branches = new ConcurrentHashMap<>();

    /** Binds to localhost on the given port (0 = any free port). */
    public EtpStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/health", ex -> reply(ex, 200, "{\"status\":\"UP\"}"));
        server.createContext("/servlet", this::servlet);
        server.createContext("/xa/", this::xa);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        EtpStandInServer s = new EtpStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("ETP stand-in listening on http://localhost:" + s.getPort());
    }

    private void servlet(HttpExchange ex) throws IOException {
        String body = read(ex);
        String program = field(body, "progId") != null ? field(body, "progId") : field(body, "transid");
        String codePage = field(body, "caCodePg");
        Charset cs = codePage != null ? Charset.forName(codePage) : StandardCharsets.ISO_8859_1;
        String commarea = field(body, "commarea");
        byte[] in = Base64.getDecoder().decode(commarea == null ? "" : commarea);
        byte[] out;
        if ("ECHO".equals(program)) {
            out = in;
        } else if ("UPPER".equals(program)) {
            out = new String(in, cs).toUpperCase(Locale.ROOT).getBytes(cs);
        } else {
            reply(ex, 500, "{\"msg\":" + quote("Program " + program + " not found")
                + ",\"resp\":\"PGMIDERR\",\"resp2\":\"1\",\"abcode\":\"AEI0\"}");
            return;
        }
        reply(ex, 200, "{\"commarea\":\"" + Base64.getEncoder().encodeToString(out) + "\"}");
    }

    private void xa(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/xa/".length());
        String body = read(ex);
        String xid = ex.getRequestHeaders().getFirst("X-ETP-Xid");
        String state = xid == null ? null : branches.get(xid);
        String flags = field(body, "flags");
        String next;
        switch (op) {
            case "recover":
                List<String> prepared = new ArrayList<>();
                branches.forEach((k, v) -> { if ("PREPARED".equals(v)) prepared.add(quote(k)); });
                reply(ex, 200, "{\"xids\":[" + String.join(",", prepared) + "]}");
                return;
            case "start":
                boolean join = "TMJOIN".equals(flags) || "TMRESUME".equals(flags);
                next = (state == null) != join ? "ACTIVE" : null;
                break;
            case "end":
                next = "ACTIVE".equals(state) ? "ENDED" : null;
                break;
            case "prepare":
                next = "ENDED".equals(state) ? "PREPARED" : null;
                break;
            case "commit":
                boolean onePhase = body.matches("(?s).*\"onePhase\"\\s*:\\s*true.*");
                next = (onePhase ? "ENDED" : "PREPARED").equals(state) ? "DONE" : null;
                break;
            case "rollback":
            case "forget":
                next = state != null ? "DONE" : null;
                break;
            default:
                reply(ex, 404, "{\"msg\":\"unknown XA call " + op + "\"}");
                return;
        }
        if (next == null) {
            reply(ex, 409, "{\"msg\":" + quote(op + " not allowed for xid " + xid + " in state " + state) + "}");
            return;
        }
        if ("DONE".equals(next)) {
            branches.remove(xid);
        } else {
            branches.put(xid, next);
        }
        reply(ex, 200, "prepare".equals(op) ? "{\"vote\":\"XA_OK\"}" : "{}");
    }

    private static String read(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** The string value of a key in a flat JSON object (with \" and \\ escapes), or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
