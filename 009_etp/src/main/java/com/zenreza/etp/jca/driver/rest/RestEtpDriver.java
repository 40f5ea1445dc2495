package com.zenreza.etp.jca.driver.rest;

import com.zenreza.etp.jca.driver.ConnectionException;
import com.zenreza.etp.jca.driver.IConnectionDriver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.IdleConnectionEvictor;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;

/**
 * HTTP REST driver for the ETP backend, implementing the
 * {@link IConnectionDriver} contract over HTTP.
 *
 * Maps the IConnectionDriver methods onto the HTTP contract:
 *   execute(...)  -> POST /servlet
 *   xa*           -> /xa/start|end|prepare|commit|rollback|forget|recover
 *
 * The XA association token sent across the calls is the
 * "formatId.gtrid64.bqual64" form (passed as X-ETP-Xid).
 *
 * Uses one pooled CloseableHttpClient and a health check on connect.
 * Transport settings come from system properties.
 */
public class RestEtpDriver implements IConnectionDriver {

    private static final Logger log = Logger.getLogger(RestEtpDriver.class.getName());

    private String hostname = "localhost";
    private int port = 8443;
    private String username = null;
    private String password = null;
    private String realmName = null;
    private String sysID = null;
    private String prompt = null;
    private String timeout = null;
    private boolean syncOnReturn = false;

    // --- Transport configuration from system properties. https is the
    //     default; http:// is an explicit opt-in ---
    private final String scheme = System.getProperty("etp.rest.scheme", "https");
    /**
     * Integer.getInteger returns the default when the property is absent or not a valid integer.
     */
    private final int connectTimeoutMs = Integer.getInteger("etp.rest.connectTimeoutMs", 5000);
    private final int readTimeoutMs = Integer.getInteger("etp.rest.readTimeoutMs", 30000);
    // Pooled connection manager caps.
    private final int maxConnections = Integer.getInteger("etp.rest.maxConnections", 200);
    /**
     * A single host and port make one route, so this cap usually limits concurrent calls before
     * maxConnections does.
     */
    private final int maxPerRoute = Integer.getInteger("etp.rest.maxPerRoute", 50);

    private String baseUrl;
    private CloseableHttpClient httpClient;
    private PoolingHttpClientConnectionManager connMgr;
    private IdleConnectionEvictor evictor;

    // The XA xid token (formatId.gtrid64.bqual64) for the current
    // transaction, if any. null = no XA association on /servlet calls.
    private String xid = null;

    @Override
    public void connect() throws Exception {
        // Hostname and port are read only here, so setters called after connect do not affect the
        // URL.
        baseUrl = scheme + "://" + hostname + ":" + port;

        // HTTPS with the default hostname verifier and TLSv1.2/1.3 only.
        // Guarded on https so plain http never builds an SSLContext.
        SSLConnectionSocketFactory tls;
        if ("https".equalsIgnoreCase(scheme)) {
            SSLContextBuilder ctxBuilder = SSLContexts.custom();
            // Optional truststore for server certificates and optional keystore
            // holding the client key/cert presented at the handshake. Without a
            // keystore the connection is one-way TLS.
            String tsPath = System.getProperty("etp.rest.truststore");
            String tsPass = System.getProperty("etp.rest.truststorePassword", "");
            String ksPath = System.getProperty("etp.rest.keystore");
            String ksPass = System.getProperty("etp.rest.keystorePassword", "");
            // The key password defaults to the keystore password when it is not set.
            String keyPass = System.getProperty("etp.rest.keyPassword", ksPass);
            if (tsPath != null) {
                // Without a truststore, the builder's default trust material is used.
                ctxBuilder.loadTrustMaterial(new File(tsPath), tsPass.toCharArray());
            }
            if (ksPath != null) {
                ctxBuilder.loadKeyMaterial(new File(ksPath), ksPass.toCharArray(), keyPass.toCharArray());
            }
            SSLContext ctx = ctxBuilder.build();
            tls = new SSLConnectionSocketFactory(ctx,
                    new String[] {"TLSv1.2", "TLSv1.3"}, null,
                    SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        } else {
            // With http, the https entry is still registered with the library default factory, so
            // an https URL remains usable.
            tls = SSLConnectionSocketFactory.getSocketFactory();
        }
        org.apache.http.config.Registry<org.apache.http.conn.socket.ConnectionSocketFactory> reg =
            RegistryBuilder.<org.apache.http.conn.socket.ConnectionSocketFactory>create()
                .register("https", tls)
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .build();
        // One pooled HTTP client shared by all calls on this driver.
        connMgr = new PoolingHttpClientConnectionManager(reg);
        connMgr.setMaxTotal(maxConnections);
        connMgr.setDefaultMaxPerRoute(maxPerRoute);
        // Re-validate pooled (idle) connections before lease if quiet past 5s, so a
        // connection the server dropped while parked is detected and replaced.
        connMgr.setValidateAfterInactivity(5000);
        httpClient = HttpClients.custom()
            .setConnectionManager(connMgr)
            .setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(connectTimeoutMs)
                .setSocketTimeout(readTimeoutMs)
                .build())
            .build();
        // Close and remove pooled connections idle for more than 30s.
        evictor = new IdleConnectionEvictor(connMgr, 30, TimeUnit.SECONDS);
        evictor.start();

        // Health gate: /health must answer 200 and, if it reports a status, "UP".
        org.apache.http.client.methods.HttpGet hg = new org.apache.http.client.methods.HttpGet(baseUrl + "/health");
        hg.setHeader("Accept", "application/json");
        // The health call runs after the pool and evictor are started, so a failure here leaves
        // them running until disconnect.
        try (CloseableHttpResponse hr = httpClient.execute(hg)) {
            int code = hr.getStatusLine().getStatusCode();
            String body = hr.getEntity() == null ? "" :
                org.apache.http.util.EntityUtils.toString(hr.getEntity(),
                    java.nio.charset.StandardCharsets.UTF_8);
            String status = jsonString(body, "status");
            // A 200 with no "status" field, or a non-JSON body, passes. Only an explicit status
            // other than UP fails.
            if (code != 200 || (status != null && !"UP".equalsIgnoreCase(status))) {
                throw new Exception("ETP health check failed: HTTP " + code
                    + (status != null ? " status=" + status : "")
                    + " at " + baseUrl + "/health");
            }
        }
        log.info("RestEtpDriver connected to " + baseUrl);
    }

    // The dispatch call: sends the base64 commarea and the charset name as
    // caCodePg; returns the raw reply commarea bytes. progId is optional and
    // is sent as "progId" only when set.
    private byte[] doServlet(String transId, String progId, byte[] commarea, String caCodePg)
            throws ConnectionException {
        // A null commarea is sent as an empty base64 string.
        String b64 = Base64.getEncoder().encodeToString(commarea == null ? new byte[0] : commarea);
        StringBuilder bodyJson = new StringBuilder(64 + b64.length())
            .append("{\"transid\":").append(jstr(transId));
        if (progId != null) {
            bodyJson.append(",\"progId\":").append(jstr(progId));
        }
        if (caCodePg != null) {
            bodyJson.append(",\"caCodePg\":").append(jstr(caCodePg));
        }
        bodyJson.append(",\"commarea\":\"").append(b64).append("\"}");
        String body = bodyJson.toString();
        HttpPost post = new HttpPost(baseUrl + "/servlet");
        StringEntity ent = new StringEntity(body, java.nio.charset.StandardCharsets.UTF_8);
        ent.setContentType("application/json");
        post.setEntity(ent);
        post.setHeader("Accept", "application/json");
        // XA association of the current transaction; omitted when there is none.
        if (xid != null) {
            post.setHeader("X-ETP-Xid", xid);
        }
        // Optional bearer token
        String token = System.getProperty("etp.rest.bearerToken");
        if (token != null) {
            post.setHeader("Authorization", "Bearer " + token);
        }
        CloseableHttpResponse resp = null;
        try {
            resp = httpClient.execute(post);
            int sc = resp.getStatusLine().getStatusCode();
            String respBody = resp.getEntity() == null ? "" :
                org.apache.http.util.EntityUtils.toString(resp.getEntity(), java.nio.charset.StandardCharsets.UTF_8);
            if (sc != 200) {
                throw new ConnectionException(formatError(sc, respBody));
            }
            String rc = jsonString(respBody, "commarea");
            // A missing, null or empty reply commarea yields an empty array, never null. Invalid
            // base64 throws IllegalArgumentException, which the catch below turns into a
            // ConnectionException.
            return rc == null || rc.isEmpty() ? new byte[0] : Base64.getDecoder().decode(rc);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            String m = "RestEtpDriver: /servlet call failed: " + e;
            log.log(Level.SEVERE, m, e);
            throw new ConnectionException(m);
        } finally {
            if (resp != null) {
                // The entity was already consumed by EntityUtils.toString, so closing returns the
                // connection to the pool. A close failure is ignored because the reply has already
                // been read.
                try { resp.close(); } catch (IOException ignore) { }
            }
        }
    }

    @Override
    public byte[] execute(String txn, String pgmname, byte[] commarea) throws ConnectionException {
        return execute(txn, pgmname, commarea, Charset.forName(CA_CODE_PG));
    }

    @Override
    public byte[] execute(String txn, byte[] commarea) throws ConnectionException {
        // The cast selects the byte[] overload with pgmname rather than an ambiguous null.
        return execute(txn, (String) null, commarea);
    }

    @Override
    public byte[] execute(String txn, byte[] commarea, Charset charset) throws ConnectionException {
        return execute(txn, (String) null, commarea, charset);
    }

    @Override
    public byte[] execute(String txn, String pgmname, byte[] commarea, Charset charset) throws ConnectionException {
        // A null charset omits caCodePg from the request body.
        return doServlet(txn, pgmname, commarea, name(charset));
    }

    @Override
    public byte[] execute(String txn, String pgmname, String commarea) throws ConnectionException {
        return execute(txn, pgmname, commarea, Charset.forName(CA_CODE_PG));
    }

    @Override
    public byte[] execute(String txn, String pgmname, String commarea, Charset charset) throws ConnectionException {
        // A null charset still encodes with CA_CODE_PG here, while caCodePg is then omitted from
        // the body.
        return execute(txn, pgmname, convertToBytes(commarea, charset), charset);
    }

    @Override
    public byte[] execute(String txn, String commarea, Charset charset) throws ConnectionException {
        return execute(txn, (String) null, commarea, charset);
    }

    @Override
    public byte[] execute(String txn, String commarea) throws ConnectionException {
        return execute(txn, (String) null, commarea);
    }

    @Override
    public byte[] execute(String txn) throws ConnectionException {
        // The transaction runs with no program and an empty commarea.
        return execute(txn, (byte[]) null);
    }

    private static String jstr(String s) {
        if (s == null) return "null";
        // Only backslash and double quote are escaped. For example, a"b becomes "a\"b".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String name(Charset c) {
        return c == null ? null : c.name();
    }

    private byte[] convertToBytes(String commarea, Charset charset) {
        if (commarea == null) return new byte[0];
        // The fallback keeps a null charset from reaching getBytes.
        return commarea.getBytes(charset != null ? charset : Charset.forName(CA_CODE_PG));
    }

    // -----------------------------------------------------------------
    // XA RPCs. All go through the shared pooled client above, carrying
    // X-ETP-Xid; flags are sent by symbolic name.
    // -----------------------------------------------------------------

    /** Encode a JTA Xid as {@code formatId.gtrid64.bqual64} (base64url, no
     *  padding). */
    private static String xidToken(Xid xid) {
        // Base64url without padding keeps the token free of '.', '+', '/' and '='. For example,
        // formatId 33, gtrid {1,2,3} and an empty bqual encode as "33.AQID.".
        java.util.Base64.Encoder e = java.util.Base64.getUrlEncoder().withoutPadding();
        byte[] g = xid.getGlobalTransactionId();
        // A null id is sent as an empty part, which parse reads back as an empty array rather than
        // null.
        if (g == null) g = new byte[0];
        byte[] b = xid.getBranchQualifier();
        if (b == null) b = new byte[0];
        return xid.getFormatId() + "." + e.encodeToString(g) + "." + e.encodeToString(b);
    }

    private static String startFlagName(int f) {
        // Flags are tested in this order, so TMRESUME wins when several bits are set. Anything
        // without these bits is sent as TMNOFLAGS.
        if ((f & javax.transaction.xa.XAResource.TMRESUME) != 0) return "TMRESUME";
        if ((f & javax.transaction.xa.XAResource.TMJOIN) != 0) return "TMJOIN";
        return "TMNOFLAGS";
    }

    private static String endFlagName(int f) {
        // TMSUSPEND is checked before TMFAIL. Any value carrying neither bit, including 0, is
        // reported as TMSUCCESS.
        if ((f & javax.transaction.xa.XAResource.TMSUSPEND) != 0) return "TMSUSPEND";
        if ((f & javax.transaction.xa.XAResource.TMFAIL) != 0) return "TMFAIL";
        return "TMSUCCESS";
    }

    private static String recoverFlagName(int f) {
        // TMSTARTRSCAN takes precedence when combined with TMENDRSCAN.
        if ((f & javax.transaction.xa.XAResource.TMSTARTRSCAN) != 0) return "TMSTARTRSCAN";
        if ((f & javax.transaction.xa.XAResource.TMENDRSCAN) != 0) return "TMENDRSCAN";
        return "TMNOFLAGS";
    }

    /** POST an XA RPC and return the JSON body, translating any non-200 into an
     *  XAException. {@code xid} is the X-ETP-Xid token (null for recover).
     *  Uses the shared pooled client so XA rides the same pooled connections. */
    private String xaCall(String path, String xid, String json) throws XAException {
        HttpPost post = new HttpPost(baseUrl + path);
        StringEntity ent = new StringEntity(json, java.nio.charset.StandardCharsets.UTF_8);
        ent.setContentType("application/json");
        post.setEntity(ent);
        post.setHeader("Accept", "application/json");
        if (xid != null) post.setHeader("X-ETP-Xid", xid);
        String token = System.getProperty("etp.rest.bearerToken");
        if (token != null) post.setHeader("Authorization", "Bearer " + token);
        CloseableHttpResponse resp = null;
        try {
            resp = httpClient.execute(post);
            int sc = resp.getStatusLine().getStatusCode();
            String b = resp.getEntity() == null ? "" :
                org.apache.http.util.EntityUtils.toString(resp.getEntity(), java.nio.charset.StandardCharsets.UTF_8);
            if (sc != 200) {
                XAException xe = new XAException("ETP " + path + " returned HTTP " + sc
                    + (b != null && !b.isEmpty() ? ": " + b : ""));
                // The server answered but refused, so this is reported as a resource-manager
                // error. Transport or parse failures below become XAER_RMFAIL instead.
                xe.errorCode = XAException.XAER_RMERR;
                throw xe;
            }
            return b;
        } catch (XAException e) {
            throw e;
        } catch (Exception e) {
            log.log(Level.SEVERE, "RestEtpDriver: " + path + " call failed", e);
            XAException xe = new XAException("RestEtpDriver: " + path + " failed: " + e);
            xe.errorCode = XAException.XAER_RMFAIL;
            throw xe;
        } finally {
            if (resp != null) {
                try { resp.close(); } catch (IOException ignore) { }
            }
        }
    }

    @Override
    public void xaStart(Xid xid, int flags) throws XAException {
        String token = xidToken(xid);
        xaCall("/xa/start", token, "{\"flags\":\"" + startFlagName(flags) + "\"}");
        // The token becomes current only after /xa/start returned 200. If the call throws, any
        // earlier association is left unchanged.
        this.xid = token; // subsequent /servlet calls carry this token
    }

    @Override
    public void xaEnd(Xid xid, int flags) throws XAException {
        xaCall("/xa/end", xidToken(xid), "{\"flags\":\"" + endFlagName(flags) + "\"}");
        // This is cleared only when /xa/end succeeded. On failure the token stays current and is
        // still sent on later /servlet calls.
        this.xid = null; // enlistment ended; no longer current
    }

    @Override
    public int xaPrepare(Xid xid) throws XAException {
        String body = xaCall("/xa/prepare", xidToken(xid), "{}");
        // Any vote other than XA_RDONLY, including a missing or null one, is treated as XA_OK.
        return "XA_RDONLY".equalsIgnoreCase(jsonString(body, "vote"))
            ? javax.transaction.xa.XAResource.XA_RDONLY : javax.transaction.xa.XAResource.XA_OK;
    }

    @Override
    public void xaCommit(Xid xid, boolean onePhase) throws XAException {
        xaCall("/xa/commit", xidToken(xid), "{\"onePhase\":" + onePhase + "}");
        // The current token is cleared even if it belonged to a different xid than the one
        // committed.
        this.xid = null; // enlistment committed; clear the current client xid
    }

    @Override
    public void xaRollback(Xid xid) throws XAException {
        xaCall("/xa/rollback", xidToken(xid), "{}");
        this.xid = null; // enlistment rolled back; clear the current client xid
    }

    @Override
    public void xaForget(Xid xid) throws XAException {
        xaCall("/xa/forget", xidToken(xid), "{}");
    }

    @Override
    public Xid[] xaRecover(int flags) throws XAException {
        // Recover carries no X-ETP-Xid header. The server's list is read from the "xids" array.
        String body = xaCall("/xa/recover", null, "{\"flags\":\"" + recoverFlagName(flags) + "\"}");
        java.util.List<String> toks = jsonStringArray(body, "xids");
        Xid[] out = new Xid[toks.size()];
        for (int i = 0; i < toks.size(); i++) {
            out[i] = EtpXid.parse(toks.get(i));
        }
        return out;
    }

    /** Minimal JTA {@link Xid} over the {@code formatId.gtrid64.bqual64} wire
     *  encoding. gtrid/branch-qualifier are arbitrary bytes. */
    static final class EtpXid implements Xid {
        private final int formatId;
        private final byte[] gtrid;
        private final byte[] bqual;

        EtpXid(int formatId, byte[] gtrid, byte[] bqual) {
            this.formatId = formatId;
            this.gtrid = gtrid;
            this.bqual = bqual;
        }

        @Override public int getFormatId() { return formatId; }
        @Override public byte[] getGlobalTransactionId() { return gtrid; }
        @Override public byte[] getBranchQualifier() { return bqual; }

        static EtpXid parse(String token) {
            // The limit of 3 keeps any further dots inside the third part. Base64url output never
            // contains '.', so a well-formed token always splits into exactly formatId, gtrid and
            // bqual.
            String[] parts = token.split("\\.", 3);
            java.util.Base64.Decoder d = java.util.Base64.getUrlDecoder();
            // A non-numeric format part throws NumberFormatException, which is unchecked, so it
            // leaves xaRecover as-is rather than as an XAException.
            int format = Integer.parseInt(parts[0]);
            // An empty part decodes to an empty array. For example, "33.AQID." splits into
            // ["33","AQID",""] because a split limit keeps trailing empties, giving gtrid {1,2,3}
            // and an empty bqual.
            byte[] g = parts.length > 1 && !parts[1].isEmpty() ? d.decode(parts[1]) : new byte[0];
            byte[] b = parts.length > 2 && !parts[2].isEmpty() ? d.decode(parts[2]) : new byte[0];
            return new EtpXid(format, g, b);
        }
    }

    @Override
    public void disconnect() {
        // Stop the idle evictor first, then close the pooled client (which closes
        // all pooled connections) and the connection manager.
        if (evictor != null) {
            // The evictor is stopped first so it cannot touch the connection manager while it is
            // being closed.
            try { evictor.shutdown(); } catch (RuntimeException ignore) { }
            // Nulling each field makes a second disconnect a no-op.
            evictor = null;
        }
        if (httpClient != null) {
            try { httpClient.close(); } catch (IOException e) {
                log.log(Level.WARNING, "Error closing HTTP client", e);
            }
            httpClient = null;
        }
        if (connMgr != null) {
            // The manager is closed explicitly even though closing the client normally closes it
            // too, which covers a client that failed to close.
            connMgr.close();
            connMgr = null;
        }
    }

    // ------------------------------------------------------------------
    // Minimal dependency-free JSON helpers — enough to read the
    // {commarea,msg,resp,...} reply without pulling in a JSON library.
    // ------------------------------------------------------------------

    /** Extracts a JSON string value for a key (unquoted, escapes reduced to
     *  the escaped character); null if absent, null or not a string. */
    private static String jsonString(String json, String key) {
        if (json == null) return null;
        // This matches the first occurrence of the quoted key anywhere in the text, at any nesting
        // depth.
        int ki = json.indexOf("\"" + key + "\"");
        if (ki < 0) return null;
        int colon = json.indexOf(':', ki);
        if (colon < 0) return null;
        int i = colon + 1;
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) i++;
        // A literal null yields null, the same as an absent key.
        if (json.startsWith("null", i)) return null;
        if (i < json.length() && json.charAt(i) == '"') {
            i++;
            StringBuilder sb = new StringBuilder();
            while (i < json.length()) {
                char c = json.charAt(i);
                if (c == '\\' && i + 1 < json.length()) {
                    sb.append(json.charAt(i + 1));
                    i += 2;
                } else if (c == '"') {
                    break;
                } else {
                    sb.append(c);
                    i++;
                }
            }
            return sb.toString();
        }
        // Numbers, booleans, objects and arrays are all reported as null.
        return null;
    }

    // Collects the quoted string elements of a JSON array
    // (e.g. {@code "xids":["33.abc.def","..."]}); returns an empty list if absent.
    private static List<String> jsonStringArray(String json, String key) {
        List<String> out = new ArrayList<>();
        if (json == null) return out;
        int ki = json.indexOf("\"" + key + "\"");
        if (ki < 0) return out;
        int open = json.indexOf('[', ki);
        if (open < 0) return out;
        // The first ']' after the '[' ends the array. Without one, the rest of the text is
        // scanned.
        int close = json.indexOf(']', open);
        if (close < 0) close = json.length();
        String arr = json.substring(open + 1, close);
        int i = 0;
        while (i < arr.length()) {
            int start = arr.indexOf('"', i);
            if (start < 0) break;
            // An unpaired final quote ends the scan, and that element is dropped.
            int end = arr.indexOf('"', start + 1);
            if (end < 0) break;
            out.add(arr.substring(start + 1, end));
            i = end + 1;
        }
        return out;
    }

    /** Builds the error message for a non-200 reply from {@code /servlet}:
     *  the return codes (resp, resp2, abcode) are shown alongside the
     *  server's message instead of the raw JSON body. */
    private static String formatError(int sc, String body) {
        String msg = jsonString(body, "msg");
        String resp = jsonString(body, "resp");
        String resp2 = jsonString(body, "resp2");
        String abcode = jsonString(body, "abcode");

        StringBuilder sb = new StringBuilder("ETP /servlet returned HTTP ").append(sc);
        if (msg != null) {
            sb.append(": ").append(msg);
        }
        StringBuilder details = new StringBuilder();
        if (resp != null) {
            details.append("resp=").append(resp);
        }
        if (resp2 != null) {
            // The separator is added only when an earlier code was already written. For example,
            // resp=RC resp2=7 abcode=X.
            details.append(details.length() > 0 ? " " : "").append("resp2=").append(resp2);
        }
        if (abcode != null) {
            details.append(details.length() > 0 ? " " : "").append("abcode=").append(abcode);
        }
        if (details.length() > 0) {
            sb.append(" [").append(details).append("]");
        }
        // Fallback: keep the raw body so nothing is hidden if the reply
        // carried neither a "msg" nor any return codes.
        if (msg == null && details.length() == 0 && body != null && !body.isEmpty()) {
            sb.append(": ").append(body);
        }
        return sb.toString();
    }

    // -----------------------------------------------------------------
    // IConnectionDriver getters/setters.
    // -----------------------------------------------------------------

    @Override
    public String getHostname() {
        return hostname;
    }

    @Override
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String pwd) {
        this.password = pwd;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public boolean getSyncOnReturn() {
        return syncOnReturn;
    }

    @Override
    public void setSyncOnReturn(boolean syncOnReturn) {
        this.syncOnReturn = syncOnReturn;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    @Override
    public String getPrompt() {
        return prompt;
    }

    @Override
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getRealmName() {
        return realmName;
    }

    @Override
    public void setRealmName(String realmName) {
        this.realmName = realmName;
    }

    @Override
    public String getSysID() {
        return sysID;
    }

    @Override
    public void setSysID(String sysID) {
        this.sysID = sysID;
    }

    @Override
    public String getTimeout() {
        return timeout;
    }

    @Override
    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }
}
