/*
 * Exercises the network layer directly against AppServer. It covers ContentInfo parsing of a
 * content info XML document, the values sendLMSData sends at extreme inputs, and how
 * NetworkAsyncTask reports a reply or a failure to its listener and, when one is given, to a
 * Handler.
 */
package org.lanlaTec.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanlaTec.AppTestSupport;
import org.lanlaTec.network.data.PlayItem;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends AppTestSupport {

    @Test
    public void parsingContentInfoFillsEveryFieldAndRefusesBadXml() {
        ContentInfo contentInfo = new ContentInfo(context);
        // mediaFile, playtime and lmsString come from attributes of playItem; videoPath and title
        // come from element text.
        PlayItem item = contentInfo.parsingContentInfo("<contentInfo><playItem mediaFile=\"a.mp4\" playtime=\"600\" lmsString=\"L1\"/>"
                + "<videoPath>https://host/vod/a.mp4</videoPath><title>Lecture A</title></contentInfo>");
        assertEquals("a.mp4", item.getMediaFile());
        assertEquals("600", item.getPlaytime());
        assertEquals("L1", item.getLmsString());
        assertEquals("https://host/vod/a.mp4", item.getVideoPath());
        assertEquals("Lecture A", item.getTitle());

        // Unterminated XML yields null rather than a partly filled item.
        assertNull(contentInfo.parsingContentInfo("<contentInfo><playItem"));
    }

    @Test
    public void sendLMSDataCapsTotalTimeAndTakesSecondsWithoutDuration() throws Exception {
        // Passes 10000000 seconds, 1999 ms, a zero duration and a null listener. p_totaltime is
        // expected to be 0, p_playtime the milliseconds cut to whole seconds (1999 becomes 1), and
        // watchRate 100 when no duration is known.
        new ContentInfo(context).sendLMSData("M1", "101", "user1", "key", "L1", 10000000, 1999, 0, "UTF-8", null);
        await(() -> server.received("lmsBridge").size() == 1);
        Map<String, String> lms = server.received("lmsBridge").get(0);
        assertEquals("0", lms.get("p_totaltime"));
        assertEquals("1", lms.get("p_playtime"));
        assertEquals("100", lms.get("watchRate"));
    }

    @Test
    public void taskReportsResultAndFailureToListenerAndHandler() throws Exception {
        final List<Object> reported = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reported.add(msg.what);
                reported.add(msg.obj);
            }
        };
        NetworkAsyncTask.OnNetworkTaskListener listener = new NetworkAsyncTask.OnNetworkTaskListener() {
            @Override
            public void onResult(String result) {
                reported.add(result);
            }

            @Override
            public void onError(Exception e) {
                reported.add(e);
            }
        };

        // With a Handler the task reports its outcome there as well as to the listener.
        NetworkAsyncTask get = new NetworkAsyncTask(svrUrl + "/contInfo?p_contseq=102", handler);
        get.setOnNetworkTaskListener(listener);
        get.execute();
        // Three entries are expected: the listener's string, then the handler's message what and
        // obj.
        await(() -> reported.size() == 3);
        // the listener hears at once, the handler through the main looper
        assertTrue(((String) reported.get(0)).contains("<title>Reading a balance sheet</title>"));
        assertEquals(NetworkAsyncTask.NETWORK_HANDLER_RESULT, reported.get(1));
        assertEquals(reported.get(0), reported.get(2));

        reported.clear();
        // The URL constructor takes no handler, so only the listener hears, and one entry is
        // enough.
        NetworkAsyncTask byUrl = new NetworkAsyncTask(new URL(svrUrl + "/contInfo?p_contseq=102"));
        byUrl.setOnNetworkTaskListener(listener);
        byUrl.execute();
        await(() -> reported.size() == 1);
        assertTrue(((String) reported.get(0)).contains("<title>Reading a balance sheet</title>"));

        reported.clear();
        NetworkAsyncTask post = new NetworkAsyncTask(svrUrl + "/contInfo?p_contseq=999", handler);
        // A POST for seq 999 is expected to fail. The same exception object reaches the listener
        // and the handler, and the handler's what is NETWORK_HANDLER_ERROR.
        post.setRequestType(NetworkAsyncTask.NETWORKTASK_REQUEST_POST);
        post.setOnNetworkTaskListener(listener);
        post.execute();
        await(() -> reported.size() == 3);
        assertTrue(reported.get(0) instanceof Exception);
        assertEquals(NetworkAsyncTask.NETWORK_HANDLER_ERROR, reported.get(1));
        assertEquals(reported.get(0), reported.get(2));
    }
}
