/*
 * Tests the network utility's GET, POST, PUT and DELETE calls against a local HttpServer, checking
 * both what the server received and what the callback was given. Each request call hands an Intent
 * to the overridden startService of the options' context, which only queues it.
 * runStartedServiceAndAwaitAnswer then runs KNYHttpService with that Intent through Robolectric
 * and waits for the callback to queue its response map and exception. The server's answer method
 * records every request and, when an X-Integrity header arrives, stores it and replies with a
 * checksum built from its nonce, a salt and the response body. Global request params and the
 * integrity check are static, so stopServer resets both after each test.
 */
package com.wellato.sdkcommons.Network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHTTPMessageIntegrityManager;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KNYNetworkUtilityTest {

    private HttpServer server;
    private String baseUrl;
    /** What the server received: method, query, the request's Content-Type and X-Test headers, body. */
    private final BlockingQueue<String[]> received = new ArrayBlockingQueue<>(10);
    /**
     * Each entry is {response map, exception} exactly as the callback got them; add throws
     * IllegalStateException once ten entries wait unread.
     */
    private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(10);
    /**
     * X-Integrity values the server received, in arrival order; only requests sent while an
     * integrity check is set add to it.
     */
    private final BlockingQueue<String> signatures = new ArrayBlockingQueue<>(10);
    /**
     * Intents the code asked to start; no service runs until a test polls one and runs it.
     */
    private final BlockingQueue<Intent> startedServices = new ArrayBlockingQueue<>(10);
    private Map<String, Object> options;
    /**
     * Incremented before each startCommand so every run of the service gets a distinct start id.
     */
    private int startId;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        // The URL is built from the bound address because the port is only known once the server
        // is bound.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // The context that starts the service; the test then runs the started service as Android would
        ContextWrapper context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ComponentName startService(Intent service) {
                // Recording the intent instead of starting anything; returning its component
                // reports the start as successful.
                startedServices.add(service);
                return service.getComponent();
            }
        };
        options = new HashMap<>();
        // Every request in these tests passes this map, so every service start goes through the
        // wrapper above.
        options.put("context", context);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Without these resets, the global X-Test header, the g param and the integrity settings
        // would reach the next test's requests.
        KNYGlobalRequestParams.resetGlobalRequestParams();
        KNYHTTPMessageIntegrityManager.removeIntegrityCheck();
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        // The body is read whole before replying; a GET gives "", which the first test checks.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Array order is method, raw query (null when there is none), Content-Type, X-Test, body.
        received.add(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestHeaders().getFirst("X-Test"), body});
        // The reply body names the method, so a GET gets "echo GET".
        byte[] response = ("echo " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        // Only /items answers with the log level header, which the first test uses to see the
        // logger level change.
        if (exchange.getRequestURI().getPath().equals("/items")) {
            exchange.getResponseHeaders().add("X-KONY-DEVICE-LOG-LEVEL", "OFF");
        }
        String integrity = exchange.getRequestHeaders().getFirst("X-Integrity");
        if (integrity != null) {
            signatures.add(integrity);
            // The nonce is the part of the request's signature before the first ';'.
            String nonce = integrity.split(";")[0];
            // /tampered gets "0", which cannot match, so its check fails; other paths get the hex
            // SHA-256 of "Response:s4lt:" + nonce + ":" + hex SHA-256 of the body, using the salt
            // the integrity test sets.
            String checksum = exchange.getRequestURI().getPath().equals("/tampered") ? "0"
                    : sha256("Response:s4lt:" + nonce + ":" + sha256(response));
            exchange.getResponseHeaders().add("X-Integrity", checksum);
        }
        // /missing answers 404 and any other path 200; the length is the byte count of the UTF-8
        // reply.
        exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, response.length);
        exchange.getResponseBody().write(response);
        exchange.close();
    }

    private static String sha256(String text) {
        return sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256(byte[] data) {
        try {
            // Signum 1 keeps the digest non-negative, and %064X zero-pads to 64 uppercase hex
            // digits, so a digest starting with a zero byte still gives 64 characters.
            return String.format("%064X", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
        } catch (Exception e) {
            // Every Java platform must provide SHA-256, so reaching this fails the test instead of
            // being handled.
            throw new AssertionError(e);
        }
    }

    private final INetworkCallback callback = new INetworkCallback() {
        @Override
        public void onNetworkResponseReceived(HashMap response, NetworkException exception) {
            // The queue lets the test wait with a timeout for the answer, whichever thread calls
            // back.
            answers.add(new Object[]{response, exception});
        }
    };

    /** Runs the service the request started, and returns the callback's {response map, exception}. */
    private Object[] runStartedServiceAndAwaitAnswer() throws Exception {
        // Fails with "service started" if no intent arrives within ten seconds.
        Intent intent = startedServices.poll(10, TimeUnit.SECONDS);
        assertTrue("service started", intent != null);
        // create then startCommand runs onCreate and onStartCommand with flags 0, as Android would
        // for a started service.
        Robolectric.buildService(KNYHttpService.class, intent).create().startCommand(0, ++startId);
        // A null from the ten-second poll means the callback never came, and the assert below
        // fails.
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("callback called", answer != null);
        return answer;
    }

    private static HashMap<String, String> headers(String... namesAndValues) {
        HashMap<String, String> headers = new HashMap<>();
        // Arguments must come as name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            headers.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return headers;
    }

    @Test
    public void requestsOfEachMethodAndContentTypeReachTheServerAndAnswerTheCallback() throws Exception {
        // These apply to every request below; the POST with its own X-Test shows that a request's
        // header wins over the global one.
        KNYGlobalRequestParams.setGlobalRequestParam("X-Test", "global", "headers");
        KNYGlobalRequestParams.setGlobalRequestParam("g", "1", "queryparams");

        // Starting at ERROR lets the later check see the response header change the level.
        KonyNativeFacade.setLogLevel(LogLevel.ERROR);
        // The space in "a b" reaches the server as '+', giving q=a+b.
        KNYNetworkUtility.GET(baseUrl + "/items", Collections.singletonMap("q", "a b"), headers(), callback, options);
        Object[] answer = runStartedServiceAndAwaitAnswer();
        assertNull(answer[1]);
        KNYHttpResponse response = (KNYHttpResponse) ((HashMap) answer[0]).get("httpResponse");
        assertEquals(200, response.getStatusCode());
        // The header is looked up in lower case although the server sent "Content-Type".
        assertEquals("text/plain", response.getHeaders().get("content-type").get(0));
        assertEquals("echo GET", new String(response.getBody(), StandardCharsets.UTF_8));
        assertEquals(KNYIntegrityCheckStatus.notChecked, ((HashMap) answer[0]).get("IntegrityStatus"));
        // The server sends OFF on /items, and that maps to the NONE level.
        assertEquals("the response's X-KONY-DEVICE-LOG-LEVEL sets the level", LogLevel.NONE.getLogLevelValue(), KonyNativeFacade.getLogLevel());
        String[] request = received.take();
        // A GET carries the global X-Test and an empty body.
        assertEquals(Arrays.asList("GET", "global", ""), Arrays.asList(request[0], request[3], request[4]));
        // The order of the two params is not fixed, so only their presence is checked.
        assertTrue(request[1], request[1].contains("q=a+b") && request[1].contains("g=1"));

        HashMap<String, Object> json = new HashMap<>();
        json.put("k", "v");
        KNYNetworkUtility.POST(baseUrl, null, headers("X-Test", "own", "Content-Type", "application/json"),
                KNYRequestContentType.KNYRequestContentTypeJSON, json, callback, options);
        assertNull(runStartedServiceAndAwaitAnswer()[1]);
        // The JSON map is sent as {"k":"v"}, and the global g=1 still goes in the query of a POST.
        assertArrayEquals(new String[]{"POST", "g=1", "application/json", "own", "{\"k\":\"v\"}"}, received.take());

        HashMap<String, Object> form = new HashMap<>();
        form.put("name", "a&b c");
        KNYNetworkUtility.POST(baseUrl, null, headers("Content-Type", "application/x-www-form-urlencoded"),
                KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, form, callback, options);
        assertNull(runStartedServiceAndAwaitAnswer()[1]);
        // Form encoding turns '&' into %26 and the space into '+'.
        assertEquals("name=a%26b+c", received.take()[4]);

        HashMap<String, Object> multipart = new HashMap<>();
        List<Object> part = Arrays.asList(Collections.singletonMap("Content-Disposition", "form-data; name=\"f\""),
                Collections.singletonMap("partContent", "hello"));
        multipart.put("parts", Collections.singletonList(part));
        KNYNetworkUtility.POST(baseUrl, null, headers(), KNYRequestContentType.KNYRequestContentTypeMultipart, multipart, callback, options);
        assertNull(runStartedServiceAndAwaitAnswer()[1]);
        request = received.take();
        // The boundary is chosen by the code, so it is read back from the Content-Type the code
        // set.
        String boundary = request[2].substring("multipart/form-data; boundary=".length());
        // The body starts with CRLF before the first boundary and ends at the closing boundary
        // with no trailing CRLF.
        assertEquals("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\nhello\r\n--" + boundary + "--", request[4]);

        KNYNetworkUtility.PUT(baseUrl, null, headers("Content-Type", "text/plain"), KNYRequestContentType.KNYRequestContentTypePlain,
                "plain text", callback, options);
        assertNull(runStartedServiceAndAwaitAnswer()[1]);
        // No X-Test of its own, so the global value is sent.
        assertArrayEquals(new String[]{"PUT", "g=1", "text/plain", "global", "plain text"}, received.take());

        KNYNetworkUtility.DELETE(baseUrl + "/missing", null, headers(), callback, options);
        answer = runStartedServiceAndAwaitAnswer();
        assertEquals("DELETE", received.take()[0]);
        assertEquals(404, ((KNYHttpResponse) ((HashMap) answer[0]).get("httpResponse")).getStatusCode());
        // A 404 still delivers the response map, together with a NetworkException of code 2030.
        assertEquals(2030, ((NetworkException) answer[1]).getErrorCode());
    }

    @Test
    public void anUnreachableHostAnswersWithANetworkException() throws Exception {
        int closedPort;
        // The socket is closed on leaving the block, so the port is most likely left with no
        // listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        KNYNetworkUtility.GET("http://127.0.0.1:" + closedPort, null, headers(), callback, options);
        Object[] answer = runStartedServiceAndAwaitAnswer();
        // With no connection there is no response map, only error 2032.
        assertNull(answer[0]);
        assertEquals(2032, ((NetworkException) answer[1]).getErrorCode());

        options.put("skipMessageIntegrity", "yes");
        KNYNetworkUtility.POST(baseUrl, null, headers(), KNYRequestContentType.KNYRequestContentTypePlain, "x", callback, options);
        // No started service is run here: the callback is expected to arrive directly, with error
        // 2030, for the option given as the string "yes".
        answer = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(2030, ((NetworkException) answer[1]).getErrorCode());
    }

    @Test
    public void requestsAreSignedAndResponsesChecked() throws Exception {
        HashMap<String, Object> integrity = new HashMap<>();
        integrity.put("algo", "SHA256");
        integrity.put("salt", "s4lt");
        integrity.put("headerName", "X-Integrity");
        integrity.put("validateResp", true);
        // Static setting, removed in stopServer; validateResp true makes the code check the
        // response's X-Integrity.
        KNYHTTPMessageIntegrityManager.setIntegrityCheck(integrity);

        // The server answers /signed with a matching checksum and /tampered with "0", giving
        // successful and failed.
        for (String path : new String[]{"/signed", "/tampered"}) {
            KNYNetworkUtility.POST(baseUrl + path, null, headers("Content-Type", "application/json"),
                    KNYRequestContentType.KNYRequestContentTypeJSON, "{\"a\":1}", callback, options);
            Object[] answer = runStartedServiceAndAwaitAnswer();
            assertEquals(path.equals("/signed") ? KNYIntegrityCheckStatus.successful : KNYIntegrityCheckStatus.failed,
                    ((HashMap) answer[0]).get("IntegrityStatus"));
        }
        // the signature header the server received: nonce;HEX(SHA256("Request:salt:nonce:" + HEX(SHA256(body))))
        String[] sent = {signatures.poll(), signatures.poll()};
        // The nonce comes from the code, so each signature is checked against the nonce it
        // carries.
        for (String signature : sent) {
            String nonce = signature.split(";")[0];
            assertEquals(nonce + ";" + sha256("Request:s4lt:" + nonce + ":" + sha256("{\"a\":1}")), signature);
        }

        // Boolean true here, unlike the string "yes" used in the unreachable-host test.
        options.put("skipMessageIntegrity", true);
        KNYNetworkUtility.POST(baseUrl + "/tampered", null, headers(), KNYRequestContentType.KNYRequestContentTypePlain, "x", callback, options);
        assertEquals(KNYIntegrityCheckStatus.notChecked, ((HashMap) runStartedServiceAndAwaitAnswer()[0]).get("IntegrityStatus"));
        // No signature was sent, so poll returns null at once.
        assertNull(signatures.poll());

        // Same settings but MD5, which must be refused with error 2042.
        integrity.put("algo", "MD5");
        try {
            KNYHTTPMessageIntegrityManager.setIntegrityCheck(integrity);
            // Reached only if setIntegrityCheck accepted MD5.
            fail();
        } catch (NetworkException e) {
            assertEquals(2042, e.getErrorCode());
        }
    }
}
