/*
 * Checks the first launch. SplashActivity forwards to MainActivity and finishes. MainActivity
 * loads home_url, sets an appversion cookie and blocks mixed content. The loading view follows the
 * chrome client's progress.
 */
package org.lanlaTec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanlaTec.AppTestSupport;
import org.lanlaTec.R;
import org.lanlaTec.view.SERIWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    @Test
    public void launcherHandsOverToMainWhichLoadsHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The launcher intent carries no extras, so nothing is forwarded and MainActivity loads
        // the home page.
        MainActivity main = launchMain(next);
        SERIWebView webView = webView(main);
        String homeUrl = context.getString(R.string.home_url);
        assertEquals(homeUrl, shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(homeUrl).contains("appversion=1.0"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        View loading = main.findViewById(R.id.main_loading);
        // Progress below 100 keeps the loading view shown; at 100 it is removed with GONE, not
        // INVISIBLE.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());
    }
}
