package com.qualabex;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server on a free port, points the app at it and waits for Volley's replies. */
public abstract class AppTestBase {

    protected StubServer server;

    private HttpServer refusing;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server-data.json"));
        ServiceURLS.BASE_URL = server.baseUrl();
        System.setProperty("qualabex.invoice_url", server.baseUrl());
        // https hosts the code names (the Facebook SDK's) are sent to the stub: nothing leaves this machine.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        Globals.sharedpreferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Globals.USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
        if (refusing != null) refusing.stop(0);
    }

    /** Points the app at a server that answers every request 403, which Volley hands to the request's retry policy. */
    protected void refuseAll() throws IOException {
        refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            byte[] body = "Forbidden".getBytes();
            ex.sendResponseHeaders(403, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        ServiceURLS.BASE_URL = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
    }

    /** Launches the app as its user does and waits until My Leads has loaded. */
    protected static MainActivity launchMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> shown(main) != null
                && shown(main).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        settle();
        return main;
    }

    /** Stores a logged-in user as LoginScreen does. */
    protected void storeUser(String id, String firstName, boolean verified) {
        Globals.sharedpreferences.edit().putString("userId", id).putString("userFirstname", firstName)
                .putBoolean("isLoggedIn", true).putBoolean("isVerifiedUser", verified).commit();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles a while longer: RadioGroup.check fires twice, so MyLeads sends its first request twice. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static ListView waitForRows(View root, int id, int rows) {
        ListView list = root.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        settle();
        return list;
    }

    /** The drawer's menu. */
    protected static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nvView)).getMenu();
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(AppCompatActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
