package com.cyroria.lovejar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyroria.lovejar.backend.Backend;
import com.cyroria.lovejar.net.RetrofitClient;
import com.cyroria.lovejar.net.User;
import com.cyroria.lovejar.util.UserUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The backend stand-in on this machine, and what a test needs to drive the app against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;
    protected File backendFolder;
    protected Application app;
    private HttpServer failing;

    @Before
    public void startBackend() throws IOException {
        backendFolder = Files.createTempDirectory("lovejar").toFile();
        backend = new Backend(0, backendFolder.toPath());
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + backend.port() + "/");
        System.setProperty(RetrofitClient.MEDIA_URL_PROPERTY, "http://127.0.0.1:" + backend.port() + "/");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (failing != null) failing.stop(0);
        System.clearProperty(RetrofitClient.BASE_URL_PROPERTY);
        System.clearProperty(RetrofitClient.MEDIA_URL_PROPERTY);
    }

    /** Points the app at a server that, after a pause, reads each request and answers status and body. */
    protected void failingBackend(int status, String body, long pause) throws IOException {
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        failing.start();
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
    }

    /** Runs the main looper, its clock going on as a phone's would, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        fail("still waiting after 10 s");
    }

    /** A url-encoded request straight to the backend, as another phone would send it; gives the answer. */
    protected String post(String endpoint, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + backend.port() + "/" + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers name (email name@love.jar, password "secret", nickname name + "y"). */
    protected void register(String name) throws IOException {
        post("register.php", "email", name + "@love.jar", "username", name, "password", "secret", "nickname", name + "y");
    }

    /** Registers name, logs in on the backend and stores that login on this phone. */
    protected User loggedIn(String name) throws IOException {
        register(name);
        User user = gson(post("login_validation.php", "username", name, "password", "secret"));
        UserUtil.saveUserInfo(app, user);
        return user;
    }

    protected static User gson(String user) {
        return new Gson().fromJson(user, User.class);
    }

    /** Links the two accounts on the backend, as the linking link would. */
    protected void link(User owner, String partnerEmail) throws Exception {
        String linker = new JSONObject(post("get_linker.php", "token", owner.getToken())).getString("linker");
        post("linking.php?p=" + linker, "partner_email", partnerEmail);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The class name of the next activity that the app started, or null. */
    protected String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
