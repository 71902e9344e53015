/*
 * Hosts one custom web view that shows the app's site and connects it to native features:
 * push-token registration, the video player, back navigation and cookie upkeep. onCreate stores
 * the running activity in a static field so static helpers such as playContent can reach it, opens
 * the preferences, builds the web view in initView, starts the FCM token fetch and, when launched
 * with a notification URL, loads it if it points at one of the app's own hosts. The web view
 * reports progress, errors, play requests and cookie events through one callback. Several of those
 * paths read the login cookie with getCookieValue and send the stored token to the server's push
 * bridge on a background network task. Cookies are wiped only when the autologin cookie is "N",
 * and the agreeCheck and autologin values are written back afterwards.
 */
package org.lanlaTec.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.lanlaTec.R;
import org.lanlaTec.SERIProApplication;
import org.lanlaTec.log.DebugLogger;
import org.lanlaTec.network.NetworkAsyncTask;
import org.lanlaTec.view.SERIWebView;

public class MainActivity extends AppCompatActivity {

    /**
     * Static methods use this as their Context and to start activities and dialogs, so they depend
     * on onCreate having run first.
     */
    private static MainActivity mMainInstance;
    /**
     * Preferences file that holds the FCM token under "PREFERENCE_KEY_FCM_TOKEN"; each reader
     * fetches it again if the field is null.
     */
    private SharedPreferences sharedPreferences;

    public static MainActivity getMainInstance() {
        return mMainInstance;
    }

    /**
     * Created in code in initView, not from the layout, then added to mainContainerLayout.
     */
    private SERIWebView seriWebView;
    private FrameLayout mainContainerLayout;

    // 로딩 뷰
    private ProgressBar loadingView;

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come before initView, because clearAppCache, which initView calls, gets its Context
        // through getMainInstance().
        mMainInstance = this;
        sharedPreferences = getSharedPreferences("SERIPro_PREFERENCE", Context.MODE_PRIVATE);

        initView();

        // FCM TOKEN 얻기
        checkFCMToken();

        // PUSH 메세지 처리
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String pushUrl = extras.getString("FCM_NOTIFICATION_INTENT_URL");
            DebugLogger.e("song", "pushUrl: "+pushUrl);
            // Returning here ends onCreate, but the push handling is the last step, so it only
            // skips the load.
            if (pushUrl == null || pushUrl.length() < 1) return;
            // The page only changes when isAppUrl accepts the URL; a notification URL for any
            // other host is ignored.
            if (pushUrl != null && pushUrl.length() > 0 && seriWebView != null && isAppUrl(pushUrl)) {
                seriWebView.loadUrl(pushUrl);
            }
        }
    }

    // 앱 서버 주소인지 확인한다
    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Relative or opaque strings parse with a null scheme or host and are rejected here.
        if (scheme == null || host == null) return false;
        if (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http")) return false;
        String svrHost = getString(R.string.svr_host);
        String homeHost = Uri.parse(getString(R.string.home_url)).getHost();
        return host.equalsIgnoreCase(svrHost)
                || svrHost.equalsIgnoreCase(uri.getAuthority())
                || host.equalsIgnoreCase(homeHost);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before Lollipop, cookies reach storage through CookieSyncManager; getInstance works here
        // because initView already called createInstance during onCreate, and onPause stops the
        // sync again.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }

        // pause 했던 WebView 를 다시 활성화 한다
        if (seriWebView != null) {
            // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
            seriWebView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }

        // WebView 를 pause 한다
        if (seriWebView != null) {
            seriWebView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogger.e("song", "app close onDestroy");
        // Runs the same autologin-dependent cookie wipe as at startup before the activity goes
        // away.
        clearAppCache();
        if (seriWebView != null) {
            seriWebView.pauseTimers();
        }
    }

    // View 초기화
    private void initView() {
        loadingView = findViewById(R.id.main_loading);

        seriWebView = new SERIWebView(this);
        seriWebView.setSERIWebViewCallBack(new SERIWebView.SERIWebViewCallBackListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Web progress runs from 0 to 100, while the window progress scale runs from 0 to
                // 10000, so 55 becomes 5500.
                setProgress(progress * 100);
                if (progress < 100) {
                    setShowLoadingView(true);
                } else {
                    setShowLoadingView(false);
                }
            }

            @Override
            public void onPageFinished() {
                setShowLoadingView(false);
            }

            @Override
            public void playContent(String menu, String seq) {
                // Calls the static version, which works through mMainInstance rather than this
                // callback's outer instance.
                MainActivity.playContent(menu, seq);
            }

            @Override
            public void onError(String errCode) {
                setShowLoadingView(false);
                onWebViewError(errCode);
            }

            @Override
            public void setCookie(String url) {
                // The page signals a cookie event; the token is then registered for the user in
                // that URL's proauth cookie.
                setWebViewPushCookie(url);
            }

            @Override
            public void sendFCM() {
                // 저장된 PUSH TOKEN 을 서버에 전송한다
                if (sharedPreferences == null) {
                    sharedPreferences = getSharedPreferences("SERIPro_PREFERENCE", Context.MODE_PRIVATE);
                }
                // Reads the token that checkFCMToken stored; if none was ever saved, the result is
                // null.
                String pushToken = sharedPreferences.getString("PREFERENCE_KEY_FCM_TOKEN", null);
                if (pushToken != null && pushToken.length() >= 0) {
                    sendFCMTokenToServer(pushToken);
                    return;
                }
            }
        });

        // APP버젼을 쿠키에 설정한다
        CookieManager cookieManager = CookieManager.getInstance();
        // Set on home_url before the first load so the first request already carries the
        // appversion cookie.
        String appVersion = SERIProApplication.getInstance().getVersionName();
        cookieManager.setCookie(getString(R.string.home_url), "appversion=" + appVersion);

        // 초기 URL 접속
        String url = getString(R.string.home_url);
        seriWebView.loadUrl(url);
        mainContainerLayout = findViewById(R.id.main_framelayout);
        mainContainerLayout.addView(seriWebView);

        // Creating the sync manager here, during onCreate, is what lets onResume and onPause call
        // getInstance on older releases.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }

        // 쿠키 삭제
        clearAppCache();
    }

    /**
     * Visibility is changed only when it differs, so the frequent progress callbacks don't reset
     * the view each time.
     */
    public void setShowLoadingView(boolean isShow) {
        if (loadingView != null) {
            if (isShow) {
                if (loadingView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns silently when isOnline reports no connection. It reads the proauth and authKey
     * cookies for https plus svr_host. When proauth is non-empty, it opens the player with both
     * values plus menu and seq; otherwise it shows a dialog that can't be cancelled and has a
     * single OK button.
     */
    public static void playContent(String menu, String seq) {
        if (SERIProApplication.getInstance().isOnline(MainActivity.getMainInstance()) == false) return;

        DebugLogger.e("song", "get cookie playContent");
        String svrHost = "https://" + MainActivity.getMainInstance().getString(R.string.svr_host);
        String userId = getCookieValue(svrHost, "proauth");
        String authKey = getCookieValue(svrHost, "authKey");
        // getCookieValue returns "" rather than null for a missing cookie, so these length checks
        // work on absent values too.
        DebugLogger.e("song", "userid present: "+(userId.length() > 0)+" / authKey present: "+(authKey.length() > 0));

        if (userId != null && userId.length() >= 1) {
            Intent intent = new Intent(MainActivity.getMainInstance(), SERIPlayerActivity.class);
            intent.putExtra("player_key_menu", menu);
            intent.putExtra("player_key_seq", seq);
            intent.putExtra("player_key_userid", userId);
            intent.putExtra("player_key_authkey", authKey);
            // Request code 100 is what onActivityResult matches to resume the video in the page.
            MainActivity.getMainInstance().startActivityForResult(intent, 100);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getMainInstance());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.dialog_play_content_fail);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Splits the cookie header on ";" and each pair on "=", then returns the second part of the
     * first pair whose name equals key exactly, with "%3D" turned back into "=". For example,
     * "a=1; proauth=ab%3D%3D" with key proauth gives "ab==". A pair written as "k=" splits into
     * one part and is skipped; with no cookies or no match, the result is "".
     */
    public static String getCookieValue(String domain, String key){
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        String value = "";
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] cookieKeyValue = cookie.trim().split("=");
                if (cookieKeyValue.length > 1 && cookieKeyValue[0].equals(key) && cookieKeyValue[1] != null) {
                    value = cookieKeyValue[1];
                    value = value.replace("%3D", "="); // 디코딩
                    DebugLogger.e(TAG, "getCookieValue: " + key);
                    break;
                }
            }
        }

        return value;
    }

    /**
     * For the network code, isOnline is called and its return value is ignored. For the
     * download-permission code, both branches show the same toast and request
     * WRITE_EXTERNAL_STORAGE with request code 110.
     */
    private void onWebViewError(String errCode) {
        if (errCode == "WEBVIEW_NETWORK_ERROR") { // network error
            SERIProApplication.getInstance().isOnline(MainActivity.getMainInstance());
        } else if (errCode == "WEBVIEW_FILE_DOWNLOAD_PERMISSION_ERROR") { // file download 권한 문제
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(MainActivity.this, getString(R.string.toast_download_permission), Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.toast_download_permission), Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
            }
        }
    }

    // 뒤로가기
    @Override
    public void onBackPressed() {
        // 종료
        if (seriWebView == null) {
            // Without a web view or a loaded URL, the default back behaviour applies, which
            // finishes the activity.
            super.onBackPressed();
            return;
        }

        if (seriWebView.getUrl() == null) {
            super.onBackPressed();
            return;
        }

        // Each string is a regular expression matched against the whole URL. In the third pattern,
        // "?" makes home_url's last character optional and ".*" accepts any suffix, so a URL such
        // as home_url plus "?tab=1" also counts as the home page.
        if (seriWebView.getUrl().matches(getString(R.string.home_url))
                || seriWebView.getUrl().matches(getString(R.string.home_url) + "/")
                || seriWebView.getUrl().matches(getString(R.string.home_url) + "?.*")) {
            showAppCloseDialog();
            return;
        }

        String regularUrl = ".*" + "https://" + getString(R.string.svr_host);
        if (seriWebView.getUrl().matches(regularUrl)) {
            showAppCloseDialog();
            return;
        }

        // history 가 없으면 앱을 종료한다
        if (seriWebView.getWebUrlHistory() != null && seriWebView.getWebUrlHistory().size() < 2) {
            showAppCloseDialog();
            return;
        }

        if (seriWebView.canGoBack() == true) {
            // Removes the current URL from that list before goBack, keeping the list in step with
            // the web view's back stack.
            seriWebView.getWebUrlHistory().remove(seriWebView.getUrl());
            seriWebView.goBack();
        } else {
            showAppCloseDialog();
        }
    }

    // APP 종료창
    private void showAppCloseDialog() {
        // OK finishes the activity; Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.dialog_finish);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    // FCM TOKEN 얻기
    private void checkFCMToken() {
        // The token arrives asynchronously, and the listener then runs on the main thread; on
        // failure it only logs.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {

                        DebugLogger.e("song", "FCN addOnCompleteListener");
                        if (!task.isSuccessful()) {
                            DebugLogger.e(TAG, "FCM token failed: " + task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String fcmToken = task.getResult().getToken();
                        DebugLogger.e(TAG, "FCM token: " + fcmToken);

                        if (sharedPreferences == null) {
                            sharedPreferences = getSharedPreferences("SERIPro_PREFERENCE", Context.MODE_PRIVATE);
                        }
                        // FCM 토큰값을 서버에 전송한다
                        sendFCMTokenToServer(fcmToken);

                        // FCM 토큰값 preference 에 저장
                        String savedPushToken = sharedPreferences.getString("PREFERENCE_KEY_FCM_TOKEN", null);
                        // The token is written only when none is stored or it differs from the
                        // stored one; commit writes synchronously.
                        if (savedPushToken == null || savedPushToken.length() < 1) {
                            // 저장
                            DebugLogger.e("song", "FCM addOnCompleteListener save token");
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("PREFERENCE_KEY_FCM_TOKEN", fcmToken);
                            editor.commit();

                        } else if (fcmToken.equals(savedPushToken) == false) {
                            // PREFERENCE 에는 저장되어 있으나 FCM TOKEN 값이 다를경우 update
                            DebugLogger.e("song", "FCM addOnCompleteListener save token 2");
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("PREFERENCE_KEY_FCM_TOKEN", fcmToken);
                            editor.commit();

                        } else {
                            // 변화 없음
                            DebugLogger.e("song", "FCM addOnCompleteListener token not change");
                        }
                    }
                });
    }

    public void sendFCMTokenToServer(String fcmTokenValue) {

        /* 서버에 FCM 토큰값 전송(GET)
        p_eu={유저아이디}
        &p_dvos=A
        &p_gbn=A
        &p_job=R
        &p_regid={regid값}
        */

        DebugLogger.e("song", "get cookie sendFCMTokenToServer");
        String svrHost = "https://" + MainActivity.getMainInstance().getString(R.string.svr_host);
        String userId = getCookieValue(svrHost, "proauth");
        if (userId == null || userId.length() < 1) {
            DebugLogger.e("song", "no user info ");
            return;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(getString(R.string.svr_host))
                .appendPath(getString(R.string.push_bridge))
                .appendQueryParameter("p_eu", userId)
                .appendQueryParameter("p_dvos", "A")
                .appendQueryParameter("p_gbn", "A")
                .appendQueryParameter("p_job", "R")
                .appendQueryParameter("p_regid", fcmTokenValue);

        String upLoadServerUri = null;
        try {
            // If the charset is unsupported, upLoadServerUri stays null and no request is sent,
            // but the pushDvKey cookie below is still set.
            upLoadServerUri = URLDecoder.decode(builder.toString(), getString(R.string.continfo_encoding));
            DebugLogger.e(TAG, "push token url: "+ upLoadServerUri);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLogger.e("song", "sendFCMTokenToServer error11 : "+e.getMessage());
            setShowLoadingView(false);
        }

        CookieManager cookieManager =  CookieManager.getInstance();
        // Gives the token to the page as a cookie on the server host, independently of whether the
        // request is sent.
        cookieManager.setCookie(svrHost, "pushDvKey=" + fcmTokenValue);
        DebugLogger.e("song", "push token cookie set");

        if (upLoadServerUri != null) {
            NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(upLoadServerUri);
            networkAsyncTask.setOnNetworkTaskListener(new NetworkAsyncTask.OnNetworkTaskListener() {
                @Override
                public void onResult(String result) {
                    DebugLogger.e("song", "sendFCMTokenToServer result: "+result);
                    // The result and error handlers both hide the loading view.
                    setShowLoadingView(false);
                }

                @Override
                public void onError(Exception e) {
                    DebugLogger.e("song", "sendFCMTokenToServer error: "+e);
                    setShowLoadingView(false);
                }
            });
            networkAsyncTask.execute();
        }
    }

    /**
     * Sends the same registration query as sendFCMTokenToServer, using the proauth cookie of the
     * given URL and the stored token, which defaults to "". It leaves the loading view and the
     * pushDvKey cookie unchanged.
     */
    private void setWebViewPushCookie(String url) {
        DebugLogger.e("song", "get cookie setWebViewPushCookie");
        // 쿠키 체크
        CookieManager cookieManager = CookieManager.getInstance();
        // The full cookie string is used only to log whether any cookies exist.
        String cookies = cookieManager.getCookie(url);
        DebugLogger.e("song", "cookie present: "+(cookies != null));
        String userId = getCookieValue(url, "proauth");
        if (userId == null || userId.length() < 1) return;

        // preference 에서 token 값을 얻는다
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("SERIPro_PREFERENCE", Context.MODE_PRIVATE);
        }
        String fcmTokenValue = sharedPreferences.getString("PREFERENCE_KEY_FCM_TOKEN", "");

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(getString(R.string.svr_host))
                .appendPath(getString(R.string.push_bridge))
                .appendQueryParameter("p_eu", userId)
                .appendQueryParameter("p_dvos", "A")
                .appendQueryParameter("p_gbn", "A")
                .appendQueryParameter("p_job", "R")
                .appendQueryParameter("p_regid", fcmTokenValue);

        String upLoadServerUri = null;
        try {
            upLoadServerUri = URLDecoder.decode(builder.toString(), getString(R.string.continfo_encoding));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (url != null) {
            NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(upLoadServerUri);
            networkAsyncTask.setOnNetworkTaskListener(new NetworkAsyncTask.OnNetworkTaskListener() {
                @Override
                public void onResult(String result) {
                    DebugLogger.e("song", "setWebViewPushCookie result: "+result);
                }

                @Override
                public void onError(Exception e) {
                    DebugLogger.e("song", "setWebViewPushCookie result: "+e.toString());
                }
            });
            networkAsyncTask.execute();
        }
    }

    /**
     * Acts only when the autologin cookie on the server host equals "N", compared
     * case-insensitively. It then removes every cookie and writes agreeCheck and autologin back
     * with the values read first, so consent and the autologin choice survive the wipe.
     */
    private void clearAppCache() {
        DebugLogger.e("song", "get cookie clearAppCache");
        String svrHost = "https://" + MainActivity.getMainInstance().getString(R.string.svr_host);
        String autoLoginValue = getCookieValue(svrHost, "autologin");
        String savedAgreeCheck = getCookieValue(svrHost, "agreeCheck");
        getCookieValue(svrHost, "appversion");
        if (autoLoginValue != null && autoLoginValue.length() > 0 && autoLoginValue.equalsIgnoreCase("N") == true) {
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lollipop and later use the asynchronous removeAllCookies; no callback is passed.
                cookieManager.removeAllCookies(null);
            } else {
                // Older releases remove cookies through the deprecated calls, wrapped in a sync
                // session and a final sync so the removal is written to storage.
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(MainActivity.getMainInstance());
                cookieSyncMngr.startSync();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
            cookieManager.setCookie(svrHost, "agreeCheck=" + savedAgreeCheck);
            cookieManager.setCookie(svrHost, "autologin=" + autoLoginValue);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        DebugLogger.e("song", "-------------requestCode: "+requestCode+"/ resultCode: "+resultCode);

        // Only a RESULT_OK return from the player, request code 100, goes on to resume playback in
        // the page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100: // VIDEO PLAYER 에서 돌아옴
                    OnJavascriptMethod();
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        DebugLogger.e("song", "app close onSaveInstanceState");
        // '로그인 유지' OFF 이고 로그인되지 않은 경우 쿠키 삭제
        String svrHost = "https://" + MainActivity.getMainInstance().getString(R.string.svr_host);
        String userId = getCookieValue(svrHost, "proauth");
        String savedRLoginCheck = getCookieValue(svrHost, "autologin");
        // Clears cookies only when autologin is "N" and no user is logged in, that is, when
        // proauth is empty; clearAppCache then checks autologin again itself.
        if (savedRLoginCheck != null && savedRLoginCheck.length() > 0 && savedRLoginCheck.equalsIgnoreCase("N") == true
            && (userId == null || userId.length() < 1)) {
            clearAppCache();
        }
    }

    /**
     * Runs the page's AndroidVideoContinue function through a javascript: URL; onActivityResult
     * calls it after the player returns.
     */
    @JavascriptInterface
    public void OnJavascriptMethod() {
        if(seriWebView != null) {
            DebugLogger.e("song", "call????");
            seriWebView.loadUrl("javascript:AndroidVideoContinue()");
        }
    }
}
