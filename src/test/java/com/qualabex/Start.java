/*
 * Also runs outside an IDE runner: main hands this class to JUnitCore, prints each failure's
 * trace, and exits 0 on success or 1 otherwise. The single test polls the main looper while
 * MyLeads shows its progress bar. It then prints the toolbar, the drawer header, each list row's
 * texts and the last toast before taking the screenshot and stopping the server.
 */
package com.qualabex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualabex.myLeads.MyLeads;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its host does. It starts the stub server with the shipped data,
 * points the base-URL setting at it, launches MainActivity for a guest under Robolectric and prints
 * what the screen shows; where native graphics works it also saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 is passed in, and the real port is read back through port() for the proxy setting
        // below.
        StubServer server = StubServer.start(0, Paths.get("stubs/server-data.json"));
        System.setProperty("qualabex.base_url", server.baseUrl());
        System.setProperty("qualabex.invoice_url", server.baseUrl());
        // https.proxyHost and https.proxyPort are the standard JVM proxy settings, so HTTPS
        // connections made through the JDK's URL handling go to the stub as well, not only those
        // built from the two base URLs.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.listviewMyLeads);
        View progress = ((MyLeads) activity.getSupportFragmentManager().findFragmentById(R.id.main_container))
                .getView().findViewById(R.id.progressBar);
        // Runs at most 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds
        // of sleep, before printing whatever is shown.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer header: " + ((TextView) activity.findViewById(R.id.txtNavHeader)).getText());
        // Each row view is created from the adapter with no recycled view, so rows off screen are
        // printed too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            System.out.println("Row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
        }
        System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
        // Any failure here, such as native graphics being unavailable, is printed, and the run
        // goes on to stop the server.
        try {
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } catch (Throwable t) {
            System.out.println("No screenshot: " + t);
        }
        server.stop();
    }

    /**
     * Flattens a view into its texts. A TextView, including subclasses such as buttons, gives its
     * text followed by " | ". A ViewGroup gives its children's texts in order, and any other view
     * gives nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " | ";
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }
}
