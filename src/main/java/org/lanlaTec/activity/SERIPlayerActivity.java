/*
 * Plays one lecture video described by ContentInfo. onCreate reads the menu, seq, user id and auth
 * key extras and requests the content info. Once a parsed item with a video path arrives, it sets
 * the title and starts the VideoView. Rating changes and the my-content button send their own
 * requests, and LogListener only logs their replies. Video completion and back both go through
 * closePlayer, which reports progress only after playItem is set; before the content info arrives,
 * closing just finishes without a result.
 */
package org.lanlaTec.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.Toast;
import android.widget.VideoView;

import org.lanlaTec.R;
import org.lanlaTec.log.DebugLogger;
import org.lanlaTec.network.ContentInfo;
import org.lanlaTec.network.NetworkAsyncTask;
import org.lanlaTec.network.data.PlayItem;

/**
 * Plays one lecture. MainActivity.playContent starts it with the player_key_* extras; it loads the
 * content info, plays its video, lets the user rate the lecture and keep it in his contents, and
 * when it closes sends the learning progress and returns RESULT_OK.
 */
public class SERIPlayerActivity extends AppCompatActivity {
    private static final String TAG = "SERIPlayerActivity";

    private ContentInfo contentInfo;
    private PlayItem playItem;
    private VideoView videoView;

    private String menu;
    private String seq;
    private String userId;
    private String authKey;
    /**
     * Read from a string resource, not from the intent, and passed unchanged to every ContentInfo
     * call.
     */
    private String encoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Intent intent = getIntent();
        menu = intent.getStringExtra("player_key_menu");
        seq = intent.getStringExtra("player_key_seq");
        userId = intent.getStringExtra("player_key_userid");
        authKey = intent.getStringExtra("player_key_authkey");
        encoding = getString(R.string.continfo_encoding);
        contentInfo = new ContentInfo(this);

        videoView = findViewById(R.id.player_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                closePlayer();
            }
        });

        // 만족도 평가
        RatingBar ratingBar = findViewById(R.id.player_rating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    // Only changes made by the user are sent. The float rating is cut to an int,
                    // so 3.5 stars goes out as 3, together with the fixed mode "I".
                    contentInfo.sendSati(menu, seq, userId, authKey, (int) rating, "I", encoding, new LogListener("sendSati"));
                }
            }
        });

        // 내 강의 담기
        findViewById(R.id.player_mycontent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // seq fills two of the arguments, in the same positions that loadContentInfo
                // receives it.
                contentInfo.sendMyContent(seq, menu, seq, userId, authKey, encoding, new LogListener("sendMyContent"));
            }
        });

        contentInfo.loadContentInfo(seq, menu, seq, userId, authKey, encoding, new NetworkAsyncTask.OnNetworkTaskListener() {
            @Override
            public void onResult(String result) {
                PlayItem item = contentInfo.parsingContentInfo(result);
                // A reply that fails to parse or has no video path goes through the same path as a
                // network error, so the user sees the failure toast and the player closes.
                if (item == null || item.getVideoPath() == null) {
                    onError(null);
                    return;
                }
                playItem = item;
                setTitle(playItem.getTitle());
                videoView.setVideoURI(Uri.parse(playItem.getVideoPath()));
                videoView.start();
            }

            @Override
            public void onError(Exception e) {
                // When this is reached from onResult, e is null, so the log line reads "null".
                DebugLogger.e(TAG, "content info error: " + e);
                Toast.makeText(SERIPlayerActivity.this, R.string.toast_player_fail, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish does not run; closePlayer decides the result
        // code and the progress report instead.
        closePlayer();
    }

    // 학습 진도 전송 후 종료
    private void closePlayer() {
        if (playItem == null) {
            finish();
            return;
        }
        // watched seconds, against the lecture's length in seconds
        int playTime = videoView.getCurrentPosition();
        // duration stays 0 when playtime is null or not a number; the failure is only logged and
        // the progress is still sent.
        int duration = 0;
        try {
            duration = Integer.parseInt(playItem.getPlaytime());
        } catch (NumberFormatException e) {
            DebugLogger.e(TAG, "no playtime: " + playItem.getPlaytime());
        }
        // getCurrentPosition gives milliseconds, so the first time argument is whole seconds and
        // the second is the raw milliseconds. For example, a position of 150000 sends 150 and
        // 150000.
        contentInfo.sendLMSData(menu, seq, userId, authKey, playItem.getLmsString(), playTime / 1000, playTime, duration, encoding, new LogListener("sendLMSData"));
        // The result is set before finish so the activity that started the player receives
        // RESULT_OK. The progress reply is only logged and is not waited for.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Listener for requests whose replies need no handling. It logs the result or error through
     * DebugLogger.e, tagged with the request name, and changes no state. Because it is static, it
     * holds no reference to the activity.
     */
    private static class LogListener implements NetworkAsyncTask.OnNetworkTaskListener {
        private final String name;

        LogListener(String name) {
            this.name = name;
        }

        @Override
        public void onResult(String result) {
            DebugLogger.e(TAG, name + " result: " + result);
        }

        @Override
        public void onError(Exception e) {
            DebugLogger.e(TAG, name + " error: " + e);
        }
    }
}
