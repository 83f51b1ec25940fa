/*
 * Runs the HTTP commands against a local HttpServer whose single handler answers by path. /echo
 * returns the method and body, /big* returns 1000 zero bytes, /err returns a 404, /block waits on
 * a semaphore and anything else returns "hi". Each call sends one request through the async entry
 * point with a fresh callback id, waits for its single callback and keeps the returned chunk in
 * body. The gate semaphore holds /block handlers until a test or teardown releases permits. seen
 * records request URIs in arrival order so the queueing test can check which tasks reached the
 * server.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.*;

import com.sun.net.httpserver.*;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.*;

public class EjoyHttpTest extends SdkTestBase {
    HttpServer server;
    String base;
    final Semaphore gate = new Semaphore(0);
    final List<String> seen = new CopyOnWriteArrayList<>();
    int cbid;
    byte[] body;

    @Before
    public void serve() throws Exception {
        // Port 0 picks a free port. The cached pool lets many /block handlers wait at once without
        // holding up later requests.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        // base is the start of a lenient JSON parameter string; callers append the path and close
        // it with "'}".
        base = "{url:'http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void end() {
        // Releases enough permits to free any handler still waiting on /block before the server
        // stops.
        gate.release(99);
        server.stop(0);
    }

    void handle(HttpExchange x) throws java.io.IOException {
        String p = x.getRequestURI().getPath();
        seen.add(x.getRequestURI().toString());
        try {
            // Each /block handler waits up to 10 s for a permit and then answers like any other
            // path.
            if (p.equals("/block")) gate.tryAcquire(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) { }
        byte[] b = p.equals("/echo") ? (x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes())).getBytes()
                : p.startsWith("/big") ? new byte[1000] : "hi".getBytes();
        // HEAD gets -1, which tells HttpServer there is no body. /big0 gets 0, which sends the
        // 1000 bytes chunked with no length. Other paths send their exact length.
        long len = x.getRequestMethod().equals("HEAD") ? -1 : p.equals("/big0") ? 0 : b.length;
        x.getResponseHeaders().add("X-A", "1");
        x.sendResponseHeaders(p.equals("/err") ? 404 : 200, len);
        if (len >= 0) x.getResponseBody().write(b);
        x.close();
    }

    JSONObject call(String type, String params, byte[] chunk) throws Exception {
        LuaCall.async_call(type, ++cbid, params, chunk);
        EjoySDK.LuaCallbackAction a = awaitCallbacks(1).get(0);
        body = a.chunk;
        return new JSONObject(a.value);
    }

    @Test
    public void getPostHeadersAndErrors() throws Exception {
        // Opening and closing a socket yields a port with nothing listening, so connecting to it
        // is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Every check runs once with use_okhttp false and once with it true.
        for (String ok : new String[] {"false", "true"}) {
            LuaCall.invoke("HTTP_UPDATE_CONFIG", "{use_okhttp:" + ok + "}", null);
            JSONObject r = call("HTTP_GET", base + "/ok'}", null);
            assertEquals(200, r.getInt("code"));
            assertTrue(r.getString("headers").toLowerCase().contains("\"x-a\":\"1\""));
            assertEquals("hi", new String(body));
            // A 404 still delivers its body.
            assertEquals(404, call("HTTP_GET", base + "/err'}", null).getInt("code"));
            assertEquals("hi", new String(body));
            // The POST body can come from the chunk or from the body parameter.
            call("HTTP_POST", base + "/echo'}", "abc".getBytes());
            assertEquals("POST abc", new String(body));
            call("HTTP_POST", base + "/echo',body:'xyz'}", null);
            assertEquals("POST xyz", new String(body));
            r = call("HTTP_HEADERS", base + "/ok'}", null);
            assertTrue(r.getString("headers").toLowerCase().contains("\"x-a\":\"1\""));
            assertEquals(0, body.length);
            // A refused connection reports code -1, with the exception name in error.
            r = call("HTTP_GET", "{url:'http://127.0.0.1:" + closed.getLocalPort() + "/'}", null);
            assertEquals(-1, r.getInt("code"));
            assertTrue(r.getString("error").contains("ConnectException"));
        }
    }

    @Test
    public void downloadsAndConfig() throws Exception {
        List<String> states = new CopyOnWriteArrayList<>();
        // Each event is recorded as id, state, total size, downloaded size and error code.
        EjoyHttp.registerDownloadStateChangeListener((id, i) -> states.add(id + " " + i.state + " " + i.totalSize + " " + i.downloadingSize + " " + i.errCode));
        File f = new File(activity.getCacheDir(), "d");
        String to = "',path:'" + f + "',taskId:";
        // With a 100-byte read buffer, each downloading event advances by 1 to 100 bytes, so 1000
        // bytes take at least ten events before the final complete one.
        LuaCall.invoke("HTTP_UPDATE_CONFIG", "{read_buffer_size:100}", null);
        assertEquals(200, call("HTTP_GET", base + "/big" + to + "'d1'}", null).getInt("code"));
        assertEquals(1000, f.length());
        long done = 0;
        for (String s : states.subList(0, states.size() - 1)) {
            long now = Long.parseLong(s.split(" ")[3]);
            assertTrue(s, s.startsWith("d1 downloading 1000 ") && now > done && now <= done + 100);
            done = now;
        }
        assertEquals("d1 complete 1000 1000 0", states.get(states.size() - 1));
        states.clear();
        f.delete();
        call("HTTP_GET", base + "/big0" + to + "'d2'}", null);
        // With no length from the server, the total starts as -1 and reads 1000 only once the
        // download completes.
        assertTrue(states.get(0).startsWith("d2 downloading -1 "));
        assertEquals("d2 complete 1000 1000 0", states.get(states.size() - 1));
        assertEquals(1000, f.length());
        states.clear();
        f.delete();
        assertEquals(404, call("HTTP_GET", base + "/err" + to + "'d3'}", null).getInt("code"));
        // The 404 download fails with the 2-byte "hi" body as both sizes and leaves no file at the
        // path.
        assertEquals("d3 failed 2 2 7009001", states.get(states.size() - 1));
        assertFalse(f.exists());
        // A 300 ms read timeout against /block fails with SocketTimeoutException. The timeout is
        // restored before the assertion, so a failure does not leave it short for later calls.
        LuaCall.invoke("HTTP_UPDATE_CONFIG", "{read_timeout:300,read_buffer_size:0}", null);
        JSONObject r = call("HTTP_GET", base + "/block'}", null);
        LuaCall.invoke("HTTP_UPDATE_CONFIG", "{read_timeout:15000}", null);
        assertTrue(r.getString("error").contains("SocketTimeoutException"));
    }

    @Test
    public void stopAndPriority() throws Exception {
        // Twenty blocking requests, the first tagged 'run', fill the pool. The loop waits up to 10
        // s until the server has seen all twenty.
        for (int i = 1; i <= 20; i++) {
            LuaCall.async_call("HTTP_GET", i, base + "/block'" + (i == 1 ? ",taskId:'run'}" : "}"), null);
        }
        for (int t = 0; t < 500 && seen.size() < 20; t++) Thread.sleep(20);
        // all 20 pool threads wait on the server: these three queue
        LuaCall.async_call("HTTP_GET", 31, base + "/order?low'}", null);
        // q is queued with priority 2 and high with priority 0, both after low, which has none.
        LuaCall.async_call("HTTP_GET", 32, base + "/order?q',taskId:'q',priority:2}", null);
        LuaCall.async_call("HTTP_GET", 30, base + "/order?high',priority:0}", null);
        LuaCall.async_call("HTTP_STOP", 40, "{taskId:'q'}", null);
        LuaCall.async_call("HTTP_STOP", 41, "{taskId:'run'}", null);
        // One permit frees one worker. Waiting for a 21st arrival before releasing the rest lets
        // that worker take the next queued task alone, which fixes the order seen.
        gate.release();
        for (int t = 0; t < 500 && seen.size() < 21; t++) Thread.sleep(20);
        gate.release(99);
        Map<Integer, JSONObject> got = new HashMap<>();
        // There are 25 callbacks, keyed by callback id: 20 blocked gets, three queued gets and two
        // stop replies.
        for (EjoySDK.LuaCallbackAction a : awaitCallbacks(25)) got.put(a.eventType, new JSONObject(a.value));
        assertEquals(25, got.size());
        // The stopped queued task and the stopped running task both answer 7011001, and the other
        // blocked gets answer 200. The server sees high before low and never sees q.
        assertEquals(7011001, got.get(32).getInt("code"));
        assertEquals(7011001, got.get(1).getInt("code"));
        assertEquals(200, got.get(2).getInt("code"));
        assertTrue(got.get(40).getBoolean("stopped") && got.get(41).getBoolean("stopped"));
        assertEquals("[/order?high, /order?low]", seen.subList(20, seen.size()).toString());
    }

    @Test
    public void addedCertIsTrusted() throws Exception {
        File ks = new File(activity.getCacheDir(), "k.p12");
        String kt = System.getProperty("java.home") + "/bin/keytool", at = ks.getPath();
        keytool(kt, "-genkeypair", "-keyalg", "EC", "-alias", "a", "-dname", "CN=t", "-ext", "SAN=ip:127.0.0.1", "-keystore", at, "-storepass", "secret");
        String pem = keytool(kt, "-exportcert", "-rfc", "-alias", "a", "-keystore", at, "-storepass", "secret");
        KeyStore k = KeyStore.getInstance("PKCS12");
        k.load(new FileInputStream(ks), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, "secret".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.createContext("/", this::handle);
        s.start();
        String url = "{url:'https://127.0.0.1:" + s.getAddress().getPort() + "/ok'}";
        // The self-signed certificate is rejected at first (code -1). After HTTP_ADD_CERT accepts
        // the PEM with code 0, the same request returns 200.
        assertEquals(-1, call("HTTP_GET", url, null).getInt("code"));
        assertEquals(0, call("HTTP_ADD_CERT", new JSONObject().put("cert", pem).toString(), null).getInt("code"));
        assertEquals(200, call("HTTP_GET", url, null).getInt("code"));
        s.stop(0);
    }

    /**
     * Runs the command and returns its standard output read to end of stream, which for
     * -exportcert is the PEM text.
     */
    static String keytool(String... cmd) throws Exception {
        return new String(new ProcessBuilder(cmd).start().getInputStream().readAllBytes());
    }
}
