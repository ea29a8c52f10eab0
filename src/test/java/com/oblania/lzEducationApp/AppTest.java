package com.oblania.lzEducationApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.internal.InternalRequestOperation;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.oblania.lzEducationApp.activity.MainActivity;
import com.google.gson.JsonParser;
import com.oblania.lzEducationApp.server.ApiError;
import com.oblania.lzEducationApp.server.ReplacementServer;
import com.oblania.lzEducationApp.util.CallServer;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.zxy.tiny.Tiny;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

/**
 * Base of the tests that reach the server: starts the replacement server once, on 127.0.0.1 and a free port, and
 * points the app's one setting at it before the app reads it. Helpers call the server's own API to make state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ReplacementServer server;
    private static final AtomicInteger PHONES = new AtomicInteger();

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            server = ReplacementServer.start(0);
            System.setProperty("lzEducationApp.server", server.baseUrl());
        }
    }

    /** Screens earlier tests left open would be destroyed by now on a phone, and no longer hear notices. */
    @Before
    public void forgetEarlierScreens() throws Exception {
        Field observers = NoticeObserver.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((List<?>) observers.get(NoticeObserver.getInstance())).clear();
    }

    /**
     * A test ends only once the work it started off the main thread is done and handled here, as a later answer would
     * run in the next test, even in its set-up: the request and download queues', Tiny's compression, the OSS
     * uploads (whose callbacks send requests), Glide's image loads and the image selector's scan. RongIMClient and
     * QbSdk post from the thread that calls them: the main one, or an upload's.
     */
    @After
    public void finishWorkOffTheMainThread() {
        assertTrue("work off the main thread outlived the test", Screens.idleUntil(() ->
                offMainThreadDone() && shadowOf(Looper.getMainLooper()).isIdle(), 10000));
    }

    private static boolean offMainThreadDone() {
        Object requests = Screens.field(CallServer.getInstance(), "requestQueue");
        Object glide = Screens.field(Glide.class, "glide");
        return ((Set<?>) Screens.field(requests, "running")).isEmpty() && idle(Screens.field(requests, "executor"))
                && idle(Screens.field(CallServer.getDownloadInstance(), "executor"))
                && idle(Screens.field(Tiny.getInstance(), "executor"))
                && idle(Screens.field(InternalRequestOperation.class, "executorServiceDefault"))
                && (glide == null || ((Map<?, ?>) Screens.field(Screens.field(glide, "engine"), "jobs")).isEmpty())
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("image-selector"));
    }

    private static boolean idle(Object pool) {
        ThreadPoolExecutor threads = (ThreadPoolExecutor) pool;
        return threads.getActiveCount() == 0 && threads.getQueue().isEmpty();
    }

    /**
     * Until the test ends, the upload credentials the server hands out are what change makes of its own; change may
     * throw an ApiError instead, the server's failure answer.
     */
    @SuppressWarnings("unchecked")
    protected static void changeOssConfig(UnaryOperator<Map<String, Object>> change) {
        if (ossConfig == null) ossConfig = routes().get(OSS_CONFIG);
        ReplacementServer.Route real = ossConfig;
        routes().put(OSS_CONFIG, c -> change.apply((Map<String, Object>) real.handle(c)));
    }

    /** Credentials whose secret is wrong: the server refuses every upload signed with them. */
    protected static void refuseUploads() {
        changeOssConfig(config -> {
            config.put("AccessKeySecret", "wrong");
            return config;
        });
    }

    protected static void failOssConfig() {
        changeOssConfig(config -> {
            throw ApiError.fail("上传服务暂不可用");
        });
    }

    protected interface Step {
        void run() throws Exception;
    }

    /**
     * Sends a picture once with the credentials' request failing and once with its upload refused: each time the
     * wait ends with a toast that says why. Then the server hands out real credentials again.
     */
    protected void failedUploadsEndTheWait(Step send) throws Exception {
        failOssConfig();
        send.run();
        waitEndsWith("上传服务暂不可用");
        refuseUploads();
        send.run();
        waitEndsWith(RuntimeEnvironment.getApplication().getString(R.string.data_error));
        handOutRealOssConfig();
    }

    private static final String OSS_CONFIG = "User/getOssConfig";
    private static ReplacementServer.Route ossConfig;

    @SuppressWarnings("unchecked")
    private static Map<String, ReplacementServer.Route> routes() {
        return (Map<String, ReplacementServer.Route>) Screens.field(server, "routes");
    }

    @After
    public void handOutRealOssConfig() {
        if (ossConfig != null) routes().put(OSS_CONFIG, ossConfig);
        ossConfig = null;
    }

    /** Whether a loading dialog is up. */
    protected static boolean waiting() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** Waits for the loading dialog to go with that toast, which says why, and for the work that led there to end. */
    protected static void waitEndsWith(String toast) {
        assertTrue(toast, Screens.idleUntil(() -> !waiting() && toast.equals(ShadowToast.getTextOfLatestToast())
                && offMainThreadDone(), 10000));
    }

    /** A phone number no test used yet. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() + (System.nanoTime() / 1000 % 1000) * 100000);
    }

    /** Calls the server's API with form fields (name, value, name, value ...) and returns its envelope. */
    protected static JsonObject api(String path, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/Api/" + path).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a user through the server's own calls; returns the reg answer's data (token, uid ...). */
    protected static JsonObject register(String phone, String password) {
        api("Index/sendPhoneCode", "phone", phone, "type", "register");
        JsonObject r = api("Index/reg", "phone", phone, "code", server.smsCode(phone, "register"), "password", password, "device_id", "test");
        return r.getAsJsonObject("data");
    }

    /** Fills the registration screen for phone as its user would (the code from the SMS, password secret1) and submits it. */
    protected static void registerOn(Activity regist, String phone) {
        Screens.type(regist, R.id.regist_activity_phone, phone);
        Screens.click(regist, R.id.regist_activity_get_code);
        assertTrue(Screens.idleUntil(() -> server.smsCode(phone, "register") != null, 5000));
        Screens.type(regist, R.id.regist_activity_yzm, server.smsCode(phone, "register"));
        Screens.type(regist, R.id.regist_activity_pwd, "secret1");
        Screens.click(regist, R.id.regist_activity_submit);
    }

    /**
     * On the main screen, opens the contacts and taps the class's row, as a user reaches a class's chat; returns what
     * the row started. Without a main screen, the saved user's is opened.
     */
    protected static Intent classChatFromContacts(Activity main, String className) {
        if (main == null) main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Screens.click(main, R.id.main_activity_contacts_tab);
        Activity shown = main;
        TextView[] name = new TextView[1];
        assertTrue(className, Screens.idleUntil(() -> shown.findViewById(R.id.group_list_fragment_listView) != null
                && (name[0] = Screens.shown(shown.findViewById(R.id.group_list_fragment_listView), className)) != null, 5000));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((View) name[0].getParent()).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
