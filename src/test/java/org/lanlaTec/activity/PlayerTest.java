/*
 * Drives lecture playback end to end. callBridge calls the web view's sericeo JavaScript interface
 * by reflection, as a page would. The tests check when MainActivity starts SERIPlayerActivity,
 * what the player loads from AppServer, which requests rating, saving and closing send, and how
 * the page resumes. Login state comes from the proauth and authKey cookies set on the server URL
 * before the call.
 */
package org.lanlaTec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanlaTec.AppTestSupport;
import org.lanlaTec.R;
import org.lanlaTec.view.SERIWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestSupport {

    private static void callBridge(SERIWebView webView, String menu, String seq) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("sericeo");
        Method playContent = bridge.getClass().getMethod("playContent", String.class, String.class);
        // setAccessible lets the call through even when the bridge class itself is not public.
        playContent.setAccessible(true);
        playContent.invoke(bridge, menu, seq);
    }

    @Test
    public void pageCallStartsPlayerOnlyWhenLoggedInAndOnline() throws Exception {
        MainActivity main = launchMain(new Intent());
        callBridge(webView(main), "M1", "101");
        // Without login cookies no activity starts; a dialog with dialog_play_content_fail is
        // shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_play_content_fail),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        CookieManager.getInstance().setCookie(svrUrl, "proauth=user1");
        // The cookie value is URL-encoded and the extra is expected decoded: key%3D1 arrives as
        // key=1.
        CookieManager.getInstance().setCookie(svrUrl, "authKey=key%3D1");
        callBridge(webView(main), "M1", "101");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The player is started for a result, with request code 100.
        assertEquals(100, started.requestCode);
        assertEquals(SERIPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("M1", started.intent.getStringExtra("player_key_menu"));
        assertEquals("101", started.intent.getStringExtra("player_key_seq"));
        assertEquals("user1", started.intent.getStringExtra("player_key_userid"));
        assertEquals("key=1", started.intent.getStringExtra("player_key_authkey"));

        // With the active network cleared, the same call starts nothing, even though the login
        // cookies are still set.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        callBridge(webView(main), "M1", "101");
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void playerPlaysReportsProgressAndReturnsToThePage() throws Exception {
        CookieManager.getInstance().setCookie(svrUrl, "proauth=user1");
        CookieManager.getInstance().setCookie(svrUrl, "authKey=secret-key");
        MainActivity main = launchMain(new Intent());
        callBridge(webView(main), "M1", "101");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        SERIPlayerActivity player = Robolectric.buildActivity(SERIPlayerActivity.class, started.intent).setup().get();
        VideoView video = player.findViewById(R.id.player_video);
        // Content info arrives asynchronously, so the test waits until the video URI is set before
        // checking it against /vod/101.mp4 under the server URL.
        await(() -> shadowOf(video).getVideoURIString() != null);
        assertEquals(svrUrl + "/vod/101.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals("변화하는 시장의 리더십", player.getTitle().toString());

        RatingBar rating = player.findViewById(R.id.player_rating);
        // fromUser must be true; a change passed with false would send nothing.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        player.findViewById(R.id.player_mycontent).performClick();
        await(() -> server.received("sati").size() == 1 && server.received("myContent").size() == 1);
        assertEquals("4", server.received("sati").get(0).get("p_grade"));
        assertEquals("I", server.received("myContent").get(0).get("p_mode"));

        // Seeking to 150000 ms and then completing makes closePlayer send 150 as both p_totaltime
        // and p_playtime. The expected watchRate of 25 comes from the playtime the server gives
        // for seq 101.
        video.seekTo(150000);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
        await(() -> server.received("lmsBridge").size() == 1);
        Map<String, String> lms = server.received("lmsBridge").get(0);
        // p_lmsstring echoes the lmsString served with the content info, here made from menu, seq
        // and user.
        assertEquals("M1:101:user1", lms.get("p_lmsstring"));
        assertEquals("150", lms.get("p_totaltime"));
        assertEquals("150", lms.get("p_playtime"));
        assertEquals("25", lms.get("watchRate"));
        // No log line may contain the auth key value, even though it goes into every ContentInfo
        // call.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("secret-key")));

        // Delivering RESULT_OK back to MainActivity must resume the page through the
        // AndroidVideoContinue JavaScript function.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:AndroidVideoContinue()", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void unknownLectureTellsTheUserAndClosesThePlayer() throws Exception {
        // Only seq is given, so the menu, user and auth key extras are null, and the lecture is
        // expected to be unknown to the server.
        Intent intent = new Intent(context, SERIPlayerActivity.class).putExtra("player_key_seq", "999");
        SERIPlayerActivity player = Robolectric.buildActivity(SERIPlayerActivity.class, intent).setup().get();
        // Waiting on isFinishing covers the network round trip before onError shows
        // toast_player_fail and finishes.
        await(player::isFinishing);
        assertEquals(context.getString(R.string.toast_player_fail), ShadowToast.getTextOfLatestToast());
    }
}
