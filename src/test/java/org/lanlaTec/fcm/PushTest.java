/*
 * Covers push handling. It checks token registration through the server's pushBridge requests, how
 * SERIFirebaseMessagingService turns a custom_notification JSON payload into a posted
 * notification, and which URLs a notification may open in MainActivity. deliver wraps the payload
 * in a RemoteMessage bundle, hands it to a freshly set up service and returns every notification
 * posted so far, so counts add up across calls in one test. The stored token is read back from the
 * SERIPro_PREFERENCE shared preferences.
 */
package org.lanlaTec.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanlaTec.AppTestSupport;
import org.lanlaTec.R;
import org.lanlaTec.activity.MainActivity;
import org.lanlaTec.activity.SplashActivity;
import org.lanlaTec.view.SERIWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    private SharedPreferences preferences() {
        return context.getSharedPreferences("SERIPro_PREFERENCE", Context.MODE_PRIVATE);
    }

    private List<Notification> deliver(String customNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "server");
        bundle.putString("custom_notification", customNotification);
        Robolectric.setupService(SERIFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void loggedInStartRefreshAndIndexPageRegisterTheToken() throws Exception {
        CookieManager.getInstance().setCookie(svrUrl, "proauth=user1");
        MainActivity main = launchMain(new Intent());
        // With the proauth cookie set, starting MainActivity registers once. The registration
        // carries job R, the cookie's user and the token kept in preferences, and the start also
        // sets a pushDvKey cookie with that token.
        await(() -> server.received("pushBridge").size() == 1);
        String token = preferences().getString("PREFERENCE_KEY_FCM_TOKEN", null);
        Map<String, String> registration = server.received("pushBridge").get(0);
        assertEquals("user1", registration.get("p_eu"));
        assertEquals(token, registration.get("p_regid"));
        assertEquals("R", registration.get("p_job"));
        assertTrue(CookieManager.getInstance().getCookie(svrUrl).contains("pushDvKey=" + token));

        // A refreshed token is sent at once, as a second registration.
        Robolectric.setupService(SERIFirebaseMessagingService.class).onNewToken("refreshed-token");
        await(() -> server.received("pushBridge").size() == 2);
        assertEquals("refreshed-token", server.received("pushBridge").get(1).get("p_regid"));

        SERIWebView webView = webView(main);
        // Going to index.html sends two more registrations, and both are expected to carry the
        // token stored at start, not the refreshed one.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, svrUrl + "/index.html");
        await(() -> server.received("pushBridge").size() == 4);
        assertEquals(token, server.received("pushBridge").get(2).get("p_regid"));
        assertEquals(token, server.received("pushBridge").get(3).get("p_regid"));
    }

    @Test
    public void startWithoutLoginReplacesStoredTokenAndSendsNothing() throws Exception {
        // commit writes synchronously, so old-token is in place before MainActivity reads it.
        preferences().edit().putString("PREFERENCE_KEY_FCM_TOKEN", "old-token").commit();
        launchMain(new Intent());
        // The current instance id token. Without a proauth cookie it must replace old-token in
        // preferences, but no registration is sent.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        await(() -> token.equals(preferences().getString("PREFERENCE_KEY_FCM_TOKEN", null)));
        assertTrue(server.received("pushBridge").isEmpty());
    }

    @Test
    public void messageBecomesNotificationThatOpensItsPage() {
        List<Notification> posted = deliver("{\"title\":\"New lecture\",\"body\":\"Watch it now\",\"data\":{\"pageName\":\"/lecture.html?seq=101\"}}");
        // The first message posts one notification carrying its title and body.
        assertEquals(1, posted.size());
        assertEquals("New lecture", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch it now", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // After a second message, the first notification in the list must open the seq=102 page of
        // the newer message.
        posted = deliver("{\"title\":\"Next\",\"body\":\"Then this\",\"data\":{\"pageName\":\"/lecture.html?seq=102\"}}");

        // The content intent opens SplashActivity, whose forwarded extras make MainActivity load
        // pageName under the server URL.
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, opened).setup().get();
        MainActivity main = launchMain(shadowOf(splash).getNextStartedActivity());
        assertEquals(svrUrl + "/lecture.html?seq=102", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void missingTitleFallsBackAndIncompleteMessagePostsNothing() {
        Bundle other = new Bundle();
        other.putString("badge", "3");
        // A message without custom_notification must be ignored without throwing.
        Robolectric.setupService(SERIFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(other));
        // Truncated JSON, and a data object without pageName, each post nothing, so the count
        // stays 0.
        assertEquals(0, deliver("{\"title\":\"A\",\"body\":").size());
        assertEquals(0, deliver("{\"title\":\"A\",\"body\":\"B\",\"data\":{}}").size());
        List<Notification> posted = deliver("{\"title\":null,\"body\":\"B\",\"data\":{\"pageName\":\"/a.html\"}}");
        // A null title falls back to app_name, while the body is kept.
        assertEquals(context.getString(R.string.app_name), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushUrlLoadsOnlyOnTheAppsOwnServer() {
        String home = context.getString(R.string.home_url);
        // Each row is a pushed URL and the page expected to load. The first row loads as it is; a
        // foreign host, or the right host with a non-https scheme, falls back to home_url.
        String[][] cases = {
                {"https://localhost/notice.html", "https://localhost/notice.html"},
                {"https://elsewhere.example/notice.html", home},
                {"ftp://" + context.getString(R.string.svr_host) + "/notice.html", home},
        };
        for (String[] pushCase : cases) {
            MainActivity main = launchMain(new Intent().putExtra("FCM_NOTIFICATION_INTENT_URL", pushCase[0]));
            // The pushed URL is the assertion message, so a failure names its case.
            assertEquals(pushCase[0], pushCase[1], shadowOf(webView(main)).getLastLoadedUrl());
        }
    }
}
