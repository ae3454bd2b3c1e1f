package kr.co.dalrotec.pdfviewer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.activity.SplashActivity;
import kr.co.dalrotec.pdfviewer.utils.Constant;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as a user would: the content server stand-in answers on this machine, SplashActivity
 * starts, and MainActivity is launched with the intent that SplashActivity sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static ContentServer server;
    private static String serverMode;
    private static int port;

    /** The content server stand-in in this mode, on one port for the whole run (the app reads its address once). */
    protected static ContentServer server(String mode) throws Exception {
        if (server != null && !mode.equals(serverMode)) {
            server.stop();
            server = null;
        }
        if (server == null) {
            server = ContentServer.start(mode, port);
            port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
            serverMode = mode;
            System.setProperty("pdfviewer.server", server.baseUrl());
        }
        return server;
    }

    /** Constant reads the server's address once, so the server runs before any test touches the app. */
    @BeforeClass
    public static void startServer() throws Exception {
        server("FILE");
    }

    /** A download that a test started ends within it, so that its thread posts nothing into the next test. */
    @After
    public void waitForDownloads() {
        waitFor("the download to end", () -> !Constant.isDownloading);
    }

    /** Lets the main looper run, with the clock moving, until done holds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper run while its clock moves on by this long. */
    protected static void idle(long millis) {
        int[] steps = {0};
        waitFor("time to pass", () -> steps[0]++ * 100 >= millis);
    }

    /** Starts SplashActivity and returns the MainActivity that it opens. */
    protected static MainActivity startApp(String mode) throws Exception {
        server(mode);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("SplashActivity to open MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        idle(700);
        return main.get();
    }

    /** The texts of the views with this id in the rows that the list shows. */
    protected static List<String> texts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(id);
            if (row instanceof TextView) {
                texts.add(((TextView) row).getText().toString());
            }
        }
        return texts;
    }
}
