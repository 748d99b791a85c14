package com.webank.mbank.wehttp;

import android.os.Looper;

import com.webank.normal.net.BaseParam;
import com.webank.normal.net.BaseResponse;
import com.webank.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeHttpTest {
    private StandInServer server;

    /**
     * Parses the answer's result object into a string map; the tests read its code and result.
     */
    public static class Answer extends BaseResponse<Map<String, String>> {
    }

    public static class Upload {
        public String orderNo = "o-1";
        public File image;
        public String empty;
    }

    static class Login extends BaseParam {
        @Override
        public String toJson() {
            // A fixed JSON string, so the test can compare the posted body byte for byte.
            return "{\"orderNo\":\"o-2\"}";
        }
    }

    /** Records one request's callbacks, as the SDKs' WeCallbacks get them. */
    static class Recorder<T> implements WeReq.WeCallback<T> {
        /**
         * Callback names in arrival order, so one string comparison checks both which callbacks
         * ran and their order.
         */
        String events = "";
        T value;
        int type;
        int code;
        /**
         * The thread that delivered success or failure, compared with the main looper's thread.
         */
        Thread thread;
        boolean finished;

        @Override
        public void onStart(WeReq req) {
            events += "start ";
        }

        @Override
        public void onSuccess(WeReq req, T t) {
            events += "success ";
            value = t;
            thread = Thread.currentThread();
        }

        @Override
        public void onFailed(WeReq req, int type, int code, String msg, IOException e) {
            events += "failed ";
            this.type = type;
            this.code = code;
            thread = Thread.currentThread();
        }

        @Override
        public void onFinish() {
            events += "finish";
            finished = true;
        }

        Recorder<T> await() throws InterruptedException {
            // Waits up to 500 rounds of 10 ms, about five seconds; each round idles Robolectric's
            // main looper so callbacks posted to it run on the test thread.
            for (int i = 0; i < 500 && !finished; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("request did not finish: " + events, finished);
            return this;
        }
    }

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start();
        // The base URL lets tests pass relative paths such as api/config.
        WeHttp.config().timeout(5, 5, 5).baseUrl("https://api.example/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getParsesTheAnswerOnTheUiThread() throws Exception {
        // The route echoes the raw query string so the test sees that ?x=1 survives joining with
        // the base URL.
        server.route("/api/config", exchange -> StandInServer.answer(exchange, 200,
                "{\"code\":\"0\",\"msg\":\"ok\",\"result\":{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}}"));
        Recorder<Answer> recorder = new Recorder<>();
        WeHttp.get("api/config?x=1").execute(Answer.class, recorder);
        recorder.await();

        assertEquals("start success finish", recorder.events);
        assertEquals("0", recorder.value.code);
        assertEquals("x=1", recorder.value.result.get("query"));
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
    }

    @Test
    public void postBodySendsFieldsAndFilesAsMultipart() throws Exception {
        final StringBuilder received = new StringBuilder();
        server.route("/api/upload", exchange -> {
            Map<String, byte[]> parts = StandInServer.multipart(exchange);
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                received.append(part.getKey()).append('=').append(new String(part.getValue(), StandardCharsets.UTF_8)).append(';');
            }
            StandInServer.answer(exchange, 200, "{\"code\":\"0\"}");
        });
        Upload upload = new Upload();
        upload.image = File.createTempFile("card", ".jpg");
        try (FileOutputStream out = new FileOutputStream(upload.image)) {
            out.write("JPEGDATA".getBytes(StandardCharsets.UTF_8));
        }
        Recorder<Answer> recorder = new Recorder<>();
        WeHttp.post("https://elsewhere.example/api/upload").body(upload).execute(Answer.class, recorder);
        recorder.await();

        assertEquals("start success finish", recorder.events);
        // The expected string also shows that the null field empty sends no part and that the file
        // part carries the temp file's name.
        assertEquals("orderNo=o-1;image=JPEGDATA;image#filename=" + upload.image.getName() + ";", received.toString());
    }

    @Test
    public void bodyJsonPostsTheParamsJson() throws Exception {
        final String[] received = new String[2];
        server.route("/api/login", exchange -> {
            received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            received[1] = new String(StandInServer.body(exchange), StandardCharsets.UTF_8);
            StandInServer.answer(exchange, 200, "{\"code\":\"0\"}");
        });
        Recorder<Answer> recorder = new Recorder<>();
        WeHttp.post("api/login").bodyJson(new Login()).execute(Answer.class, recorder);
        recorder.await();

        // startsWith allows a charset after the media type.
        assertTrue(received[0].startsWith("application/json"));
        assertEquals("{\"orderNo\":\"o-2\"}", received[1]);
    }

    @Test
    public void httpErrorAndBadJsonAndNoServerFail() throws Exception {
        server.route("/api/broken", exchange -> StandInServer.answer(exchange, 500, "oops"));
        server.route("/api/text", exchange -> StandInServer.answer(exchange, 200, "not json"));

        // A separate client, so its connection pool counts only this test's connections.
        WeOkHttp own = new WeOkHttp();
        Recorder<Answer> http = new Recorder<>();
        own.<Answer>get("http://api.example/api/broken").execute(Answer.class, http);
        http.await();
        assertEquals("start failed finish", http.events);
        assertEquals(WeReq.ErrType.HTTP.type(), http.type);
        assertEquals(500, http.code);
        assertSame(Looper.getMainLooper().getThread(), http.thread);
        // the failed answer's connection goes back to the pool, for the synchronous call too
        assertEquals(1, own.client().connectionPool().idleConnectionCount());
        try {
            // The synchronous execute reports the same HTTP 500 by throwing ReqFailException
            // instead of calling back.
            own.<Answer>get("http://api.example/api/broken").execute(Answer.class);
            fail();
        } catch (ReqFailException e) {
            // Still one idle connection: the failed synchronous call also gave its connection
            // back.
            assertEquals(1, own.client().connectionPool().idleConnectionCount());
        }

        Recorder<Answer> local = new Recorder<>();
        WeHttp.get("api/text").execute(Answer.class, local);
        local.await();
        // A 200 whose body is not JSON fails as LOCAL with code -1 and no parsed value.
        assertEquals(WeReq.ErrType.LOCAL.type(), local.type);
        assertEquals(-1, local.code);
        assertNull(local.value);

        server.stop();
        Recorder<Answer> network = new Recorder<>();
        // Nothing listens on port 1 of the loopback address, so the connection cannot be made and
        // the failure is typed NETWORK.
        System.setProperty(WeOkHttp.SERVER_PROPERTY, "http://127.0.0.1:1");
        WeHttp.get("api/config").execute(Answer.class, network);
        network.await();
        assertEquals(WeReq.ErrType.NETWORK.type(), network.type);
    }
}
