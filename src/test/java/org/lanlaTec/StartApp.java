/*
 * Launches the app once under Robolectric. It starts AppServer on the svr_host port, builds
 * SplashActivity from the package's launch intent, and feeds the intent that SplashActivity
 * started into MainActivity. It then prints the launcher class, the title, the loaded URL, the
 * cookies, the loading view state and the server URL. The server is stopped in finally, even when
 * a step throws.
 */
package org.lanlaTec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanlaTec.activity.MainActivity;
import org.lanlaTec.activity.SplashActivity;
import org.lanlaTec.stub.AppServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: runs the app in its host, Robolectric. It starts the server stand-in,
 * launches SplashActivity as the launcher does, follows it to MainActivity and prints what the
 * screen holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String svrUrl = "https://" + context.getString(R.string.svr_host);
        AppServer server = new AppServer(Uri.parse(svrUrl).getPort());
        try {
            // Uses the package's own launch intent, so the activity that starts is the one the
            // manifest names for the launcher.
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            // Under Robolectric the splash only records the start, so the next activity has to be
            // built by hand from the recorded intent.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

            View loading = main.findViewById(R.id.main_loading);
            System.out.println("launcher:        " + launcher.getComponent().getShortClassName()
                    + (splash.isFinishing() ? " (finished)" : ""));
            System.out.println("activity:        " + main.getClass().getSimpleName() + " titled " + main.getTitle());
            System.out.println("web view loaded: " + shadowOf(AppTestSupport.webView(main)).getLastLoadedUrl());
            // Prints the cookie string stored for the server URL, or null if there are none.
            System.out.println("cookies:         " + CookieManager.getInstance().getCookie(svrUrl));
            System.out.println("loading view:    " + (loading.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            System.out.println("server:          " + svrUrl + " (stand-in)");
        } finally {
            server.stop();
        }
    }
}
