/*
 * Base class for the Robolectric tests. Before each test it takes the application context, builds
 * the https URL of svr_host and starts an AppServer on that URL's port, and it stops the server
 * after each test. Its static helpers launch MainActivity, find its web view as the first child of
 * main_framelayout, and poll a condition while draining the main looper.
 */
package org.lanlaTec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.lanlaTec.activity.MainActivity;
import org.lanlaTec.stub.AppServer;
import org.lanlaTec.view.SERIWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-in at svr_host for each test, and waits for the app's requests. */
public abstract class AppTestSupport {
    protected AppServer server;
    protected Context context;
    protected String svrUrl;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        svrUrl = "https://" + context.getString(R.string.svr_host);
        // Uri.getPort returns -1 when svr_host carries no port, and that value goes to AppServer
        // as it is.
        server = new AppServer(Uri.parse(svrUrl).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where network results arrive, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assertion fails with
        // "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static MainActivity launchMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static SERIWebView webView(MainActivity activity) {
        return (SERIWebView) ((FrameLayout) activity.findViewById(R.id.main_framelayout)).getChildAt(0);
    }
}
