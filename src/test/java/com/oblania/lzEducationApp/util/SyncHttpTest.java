/*
 * These tests run SyncHttp against a real HTTP server bound to loopback. Before each test the
 * server starts; it records each request body in lastForm and replies with whatever string the
 * test has put in answer. Each test sets answer, triggers a request, then runs the paused main
 * looper until a result shows up: a handler message, an error callback or a toast. The server is
 * stopped after each test, and some tests stop it early to force a connection failure.
 */
package com.oblania.lzEducationApp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.BaseBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** SyncHttp.httpPost against a small loopback server: success, failure and the "302" branch; a failed download. */
@RunWith(RobolectricTestRunner.class)
public class SyncHttpTest {

    private HttpServer server;
    /**
     * These fields are volatile because the server thread reads answer and writes lastForm while
     * the test thread does the reverse.
     */
    private volatile String answer;
    private volatile String lastForm;
    private Message received;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles msg once handleMessage returns, so a copy is kept for the
            // assertions that follow.
            received = Message.obtain(msg);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the OS for a free port, so url() has to read back the port the server
        // actually got.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so the API path in url() only matters to SyncHttp.
        server.createContext("/", ex -> {
            lastForm = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Api/Index/x";
    }

    private void post(Map<String, String> form) throws InterruptedException {
        SyncHttp.httpPost(context, url(), form, BaseBean.class, 11, handler);
        // The loop polls up to 1000 times at 5 ms each, about five seconds, and stops as soon as a
        // message arrives. If it times out, received stays null and the test then fails when it
        // reads received.
        for (int i = 0; i < 1000 && received == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void successHandsTheParsedEnvelopeToTheHandler() throws Exception {
        answer = "{\"code\":\"200\",\"data\":{\"id\":\"3\"},\"msg\":\"ok\"}";
        Map<String, String> form = new HashMap<>();
        form.put("name", "一班 & 二班");
        post(form);
        assertEquals(11, received.what);
        // The handler's obj is an array: index 0 holds the parsed data list and index 1 holds the
        // code string.
        Object[] objs = (Object[]) received.obj;
        assertEquals("3", ((List<BaseBean>) objs[0]).get(0).id);
        assertEquals("200", objs[1]);
        // This checks that the form was sent URL-encoded as UTF-8, with the space as "+" and "&"
        // as "%26".
        assertEquals("name=%E4%B8%80%E7%8F%AD+%26+%E4%BA%8C%E7%8F%AD", lastForm);
    }

    @Test
    public void unreadableBodyAndUnreachableServerAreMinusOne() throws Exception {
        answer = "not json";
        post(null);
        assertEquals("-1", ((Object[]) received.obj)[1]);
        // received is cleared so the second post waits for a new message instead of returning at
        // once on the old one.
        received = null;
        server.stop(0);
        post(null);
        Object[] objs = (Object[]) received.obj;
        assertNull(objs[0]);
        assertEquals("-1", objs[1]);
    }

    @Test
    public void aFailedDownloadIsReportedToTheCaller() throws Exception {
        server.stop(0);
        Exception[] error = new Exception[1];
        SyncHttp.downFile(context, url(), context.getCacheDir().getPath(), 12, new SyncHttp.IProgressCallback() {
            @Override
            public void onILoading(int progress, long fileCount, long speed) {
            }

            @Override
            public void onIError(Exception exception) {
                error[0] = exception;
            }
        });
        // The assertion passes only if the wait ends with onIError having stored an exception.
        assertTrue(Screens.idleUntil(() -> error[0] != null, 5000));
    }

    @Test
    public void loggedInElsewhereClearsTheUserAndSkipsTheHandler() throws Exception {
        UserBean user = new UserBean();
        user.token = "t1";
        UserInfoUtil.saveUserBean(context, user);
        answer = "{\"code\":\"302\",\"reCode\":\"302\",\"data\":\"\",\"msg\":\"\"}";
        SyncHttp.httpPost(context, url(), null, BaseBean.class, 11, handler);
        // This loop polls for a toast rather than a message, because the handler is expected never
        // to run here.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(context.getString(R.string.remote_login), ShadowToast.getTextOfLatestToast());
        assertNull(received);
        assertEquals("", UserInfoUtil.getUserBean(context).token);
    }
}
