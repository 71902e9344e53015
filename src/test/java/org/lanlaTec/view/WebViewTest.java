/*
 * Tests how MainActivity's web view client handles links, downloads, failed loads, offline state,
 * the back key and cookies on a start without autologin. client fetches the WebViewClient from the
 * shadow, and request and failLoad build minimal WebResourceRequest and WebResourceError objects.
 * failLoad then advances the main looper by 300 ms, so retries the client posts with a delay have
 * run before the test checks anything. lastHistory reads the newest entry of the web view's own
 * URL history.
 */
package org.lanlaTec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanlaTec.AppTestSupport;
import org.lanlaTec.R;
import org.lanlaTec.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends AppTestSupport {

    private static WebViewClient client(SERIWebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            // Only the URL and the main-frame flag vary; the rest are fixed values for a GET
            // request without headers.
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static void failLoad(SERIWebView webView, String url, boolean mainFrame) {
        client(webView).onReceivedError(webView, request(url, mainFrame), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String lastHistory(SERIWebView webView) {
        return webView.getWebUrlHistory().get(webView.getWebUrlHistory().size() - 1);
    }

    @Test
    public void linksLeaveTheAppOrLoadInPlace() {
        MainActivity main = launchMain(new Intent());
        SERIWebView webView = webView(main);
        // CALL_PHONE is granted first, so a tel: link is expected to start ACTION_CALL.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE);
        // Each row holds a link, its expected action and its expected data. The intent: link must
        // be turned into its own scheme with the fragment dropped.
        String[][] leaving = {
                {"tel:0212345678", Intent.ACTION_CALL, "tel:0212345678"},
                {"mailto:help@example.com", Intent.ACTION_SENDTO, "mailto:help@example.com"},
                {"market://details?id=com.example.viewer", Intent.ACTION_VIEW, "market://details?id=com.example.viewer"},
                {"intent://scan/#Intent;scheme=zxing;package=com.example.scan;end", Intent.ACTION_VIEW, "zxing://scan/"},
        };
        for (String[] link : leaving) {
            // true means the client handled the link itself, so the web view loads nothing.
            assertTrue(client(webView).shouldOverrideUrlLoading(webView, link[0]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(link[0], link[1], started.getAction());
            assertEquals(link[0], link[2], started.getDataString());
        }

        client(webView).shouldOverrideUrlLoading(webView, svrUrl + "/proSetting.html");
        // proSetting.html gets the app version appended as nowAppVersion; other server pages load
        // unchanged.
        assertEquals(svrUrl + "/proSetting.html?nowAppVersion=1.0", shadowOf(webView).getLastLoadedUrl());
        client(webView).shouldOverrideUrlLoading(webView, svrUrl + "/lecture.html");
        assertEquals(svrUrl + "/lecture.html", shadowOf(webView).getLastLoadedUrl());
        // Three entries means the four links that left the app added none; only the two page loads
        // did.
        assertEquals(3, webView.getWebUrlHistory().size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void intentLinkThatNothingViewsOpensTheInstalledApp() {
        MainActivity main = launchMain(new Intent());
        SERIWebView webView = webView(main);
        ComponentName scanner = new ComponentName("com.example.scan", "com.example.scan.Main");
        // The scan package is installed with a launcher activity, and checkActivities(true) makes
        // starting an unresolvable intent throw. So the zxing view intent finds no handler.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(scanner, launcher);
        shadowOf((Application) context).checkActivities(true);
        // With or without a scheme, an intent link that nothing can view must open the named
        // package's launcher activity.
        for (String link : new String[]{"intent://scan/#Intent;scheme=zxing;package=com.example.scan;end", "intent:#Intent;package=com.example.scan;end"}) {
            assertTrue(client(webView).shouldOverrideUrlLoading(webView, link));
            assertEquals(link, scanner, shadowOf(main).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void downloadGoesToDownloadManagerOnlyWithPermission() {
        MainActivity main = launchMain(new Intent());
        SERIWebView webView = webView(main);
        String url = svrUrl + "/board/pptDownload?file=7";

        // Without storage permission the download link shows toast_download_permission and
        // requests WRITE_EXTERNAL_STORAGE with request code 110.
        client(webView).shouldOverrideUrlLoading(webView, url);
        assertEquals(context.getString(R.string.toast_download_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(110, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both storage permissions the link is no longer stopped, and the web view's download
        // listener passes the URL to DownloadManager as exactly one request.
        client(webView).shouldOverrideUrlLoading(webView, url);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment; filename=lecture.ppt", "application/vnd.ms-powerpoint", 100);
        DownloadManager downloads = context.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void failedLoadIsRetriedTwiceButNotForVideo() {
        SERIWebView webView = webView(launchMain(new Intent()));
        String page = svrUrl + "/lecture.html";
        webView.loadUrl(page);
        // The first two failures of a main-frame page keep the same URL as the newest history
        // entry; the third gives up and goes to home_url.
        failLoad(webView, page, true);
        assertEquals(page, lastHistory(webView));
        failLoad(webView, page, true);
        assertEquals(page, lastHistory(webView));
        failLoad(webView, page, true);
        assertEquals(context.getString(R.string.home_url), lastHistory(webView));

        String video = svrUrl + "/lecture-vod/101.mp4";
        webView.loadUrl(video);
        // A failed video load under lecture-vod is not retried, so the newest history entry stays
        // home_url.
        failLoad(webView, video, true);
        assertEquals(context.getString(R.string.home_url), lastHistory(webView));

        // Failures with mainFrame false are ignored.
        failLoad(webView, svrUrl + "/img/logo.png", false);
        assertEquals(context.getString(R.string.home_url), lastHistory(webView));
    }

    @Test
    public void offlineTheErrorTellsTheUserAndLinksDoNotLoad() {
        SERIWebView webView = webView(launchMain(new Intent()));
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network a failed load shows toast_network_offline instead of retrying.
        failLoad(webView, svrUrl + "/lecture.html", true);
        assertEquals(context.getString(R.string.toast_network_offline), ShadowToast.getTextOfLatestToast());

        // While offline, a server link is consumed and is not added to history.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, svrUrl + "/notice.html"));
        assertFalse(webView.getWebUrlHistory().contains(svrUrl + "/notice.html"));
    }

    @Test
    public void backGoesBackUntilHomeThenAsksToClose() {
        MainActivity main = launchMain(new Intent());
        SERIWebView webView = webView(main);
        String home = context.getString(R.string.home_url);
        webView.loadUrl(svrUrl + "/lecture.html");
        // The shadow history is built by hand, home and then lecture, so the web view can go back.
        shadowOf(webView).pushEntryToHistory(home);
        shadowOf(webView).pushEntryToHistory(svrUrl + "/lecture.html");

        // The first back goes back to home and trims the app's own history to one entry, without a
        // dialog.
        main.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(home, webView.getUrl());
        assertEquals(1, webView.getWebUrlHistory().size());
        assertNull(ShadowDialog.getLatestDialog());

        // On home, back asks with dialog_finish, and the positive button finishes the activity
        // once the main looper runs.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_finish), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnHomeWithQueryOrOnServerRootAsksToClose() {
        MainActivity main = launchMain(new Intent());
        SERIWebView webView = webView(main);
        String home = context.getString(R.string.home_url);
        // A home URL with a query string and the bare server URL both count as the top page, so
        // back asks to close instead of going back, even with history present.
        for (String page : new String[]{home + "?tab=2", svrUrl}) {
            webView.loadUrl(page);
            shadowOf(webView).pushEntryToHistory(home);
            shadowOf(webView).pushEntryToHistory(page);
            main.onBackPressed();
            assertEquals(page, 0, shadowOf(webView).getGoBackInvocations());
            assertTrue(page, ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void withoutAutologinCookiesAreWipedButAgreeCheckAndAutologin() {
        // With autologin=N set, starting MainActivity removes every server cookie except
        // agreeCheck and autologin.
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(svrUrl, "autologin=N");
        cookies.setCookie(svrUrl, "agreeCheck=Y");
        cookies.setCookie(svrUrl, "proauth=user1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("agreeCheck=Y; autologin=N", cookies.getCookie(svrUrl));

        cookies.setCookie(svrUrl, "proauth=user2");
        // Saving instance state keeps a proauth cookie that has a value.
        controller.saveInstanceState(new Bundle());
        assertTrue(cookies.getCookie(svrUrl).contains("proauth=user2"));

        // An empty proauth makes the next save wipe the cookies again, lastPage included.
        cookies.setCookie(svrUrl, "proauth=");
        cookies.setCookie(svrUrl, "lastPage=3");
        controller.saveInstanceState(new Bundle());
        assertEquals("agreeCheck=Y; autologin=N", cookies.getCookie(svrUrl));
    }
}
