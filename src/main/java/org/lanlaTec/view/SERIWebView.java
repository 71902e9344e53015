/*
 * A WebView subclass that sets up JavaScript, DOM storage, cookies and a tagged user agent when it
 * is built, then sends every navigation through its own client. The client's string-based URL
 * check sorts links by prefix and pattern. Phone, mail and store links go to outside activities,
 * and some file URLs become DownloadManager jobs. Intent-scheme links are parsed and launched,
 * with store or fallback pages when the target is missing, and everything else is loaded again
 * inside this view. URLs passed to loadUrl are kept in a history list that the error handler trims
 * before it retries failed loads. Page, progress, error and JavaScript bridge events go to one
 * optional listener, which only receives events that happen after setSERIWebViewCallBack has been
 * called.
 */
package org.lanlaTec.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.lanlaTec.R;
import org.lanlaTec.SERIProApplication;
import org.lanlaTec.log.DebugLogger;

/**
 * Custom WebView
 */
public class SERIWebView extends WebView {
    /**
     * Log tag for every DebugLogger call in this class that does not use the literal "song" tag.
     */
    private static String TAG = SERIWebView.class.getName();

    /**
     * Codes passed to the listener's onError. Only the network and file download codes are sent
     * anywhere in this class.
     */
    public static final String WEBVIEW_NETWORK_ERROR = "WEBVIEW_NETWORK_ERROR";
    public static final String WEBVIEW_PHONE_CALL_PERMISSION_ERROR = "WEBVIEW_PHONE_CALL_PERMISSION_ERROR";
    public static final String WEBVIEW_FILE_DOWNLOAD_PERMISSION_ERROR = "WEBVIEW_FILE_DOWNLOAD_PERMISSION_ERROR";

    /**
     * The constructor's context. It is used to start outside activities, check permissions, read
     * string resources and get the DownloadManager service.
     */
    private Context mContext;
    private SERIWebViewCallBackListener webViewCallBackListener;
    /**
     * Stays null until the first loadUrl call creates it. getWebUrlHistory hands out this same
     * list object. onReceivedError also removes entries from it, so callers see those changes.
     */
    private ArrayList<String> webUrlHistory;
    /**
     * Counts delayed retries made by onReceivedError. It is not reset when a page loads
     * successfully, so one count carries over between pages.
     */
    private int requestCount = 0;

    /**
     * Every call into this listener is guarded by a null check, so the view keeps working when no
     * listener is set.
     */
    public interface SERIWebViewCallBackListener {
        void onError(String error);
        void onPageFinished();
        void playContent(String url, String title);
        void onProgressChanged(int newProgress);
        void setCookie(String url);
        void sendFCM();
    }

    /**
     * Sets the listener that receives web view callbacks.
     * @param webViewCallBackListener
     */
    public void setSERIWebViewCallBack(SERIWebViewCallBackListener webViewCallBackListener) {
        // Only one listener is held. A new call replaces the old one, and passing null turns off
        // every callback.
        this.webViewCallBackListener = webViewCallBackListener;
    }

    /**
     * Both constructors keep the context before initView runs, because the clients that initView
     * installs read mContext.
     */
    public SERIWebView(Context context) {
        super(context);
        mContext = context;
        initView();

    }

    public SERIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();

    }

    /**
     * Sets up the settings, cookies, user agent, clients and JavaScript bridge, once per instance.
     */
    private void initView() {
        WebSettings webSettings = getSettings();
        int sdk = Build.VERSION.SDK_INT;
        webSettings.setJavaScriptEnabled(true);

        // Scripts cannot open new windows on their own. onCreateWindow in the chrome client defers
        // to the base class and creates no window.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // setTextZoom only runs on API levels above ICE_CREAM_SANDWICH. Older devices keep their
        // default text scaling.
        if (sdk > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Keep text at 100% regardless of system font size
            webSettings.setTextZoom(100);
        }

        // Block mixed content; allow third-party cookies
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // Third-party cookies are turned on per WebView, which is why this instance is passed
            // in. Before LOLLIPOP, the cookie settings are left at their defaults.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

        // Mark the user agent as the Android app
        String userAgent = webSettings.getUserAgentString() + " APP_USERAGENT_Android";
        // The tag is appended to whatever default string the platform reports, so the result
        // changes with the device's WebView.
        webSettings.setUserAgentString(userAgent);

        setWebViewClient(new SERIWebViewClient());

        setWebChromeClient(new SERIWebChromeClient());

        // The name "sericeo" is the global object that page scripts call. On API 17 and later,
        // only methods marked @JavascriptInterface are visible to scripts.
        addJavascriptInterface(new JavaScriptBridge(), "sericeo");

        // Passes the exact user agent string set above to the application object.
        SERIProApplication.getInstance().setUserAgent(userAgent);
    }

    /**
     * Every loadUrl call, including the ones the client and the retry runnable make on this view,
     * goes through here and gets recorded. Back navigation and link clicks the WebView follows on
     * its own are not recorded.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // The list is created lazily, so getWebUrlHistory returns null until the first load.
        if (webUrlHistory == null) webUrlHistory = new ArrayList<String>();
        webUrlHistory.add(url);
    }

    public ArrayList<String> getWebUrlHistory(){
        return webUrlHistory;
    }

    /**
     * Interface exposed to JavaScript in the page
     */
    class JavaScriptBridge {
        /**
         * Requests playback of a content item
         */
        @JavascriptInterface
        public void playContent(String url, String title) {
            // Bridge methods run on a WebView background thread, not the UI thread. The listener's
            // playContent is called on that thread.
            if (webViewCallBackListener != null) {
                webViewCallBackListener.playContent(url, title);
            }
        }
    }


    /**
     * Handles URL routing, cookie persistence and error retry. It reads the outer view's listener,
     * history and retry counter.
     */
    private class SERIWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The checks below run in order and the first match wins. A true return means the app
            // has handled the URL itself. A false return lets the WebView load it normally.
            DebugLogger.e(TAG, "shouldOverrideUrlLoading url: " + url);
            DebugLogger.e("song", "shouldOverrideUrlLoading");

            // While offline, every navigation is swallowed by returning true, and nothing loads
            // and no error is reported.
            if (!SERIProApplication.getInstance().isOnline()) {
                return true;
            }

            // A null or empty URL is replaced by the home URL from resources.
            if (url == null || url.length() < 1) {
                view.loadUrl(mContext.getString(R.string.home_url));
                return true;
            }

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                // ACTION_CALL places the call directly, so it only starts when CALL_PHONE is
                // granted. Without that permission, the link is consumed with no call and no
                // callback.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    mContext.startActivity(intent);
                }

                return true;
            }

            else if (url.startsWith("mailto:")) {
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    // When no app can handle mailto, the failure is only logged and the link is
                    // still consumed.
                    mContext.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    DebugLogger.e(TAG, "no mail app: " + e);
                }
                return true;
            }
            else if (url.startsWith("market://details?id=")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // No store app: open the store page in a browser
                    try {
                        String appId = url.substring(url.lastIndexOf("id=") + "id=".length());
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
                    } catch (Exception d) {
                        return false;
                    }
                }
                return true;
            }
            else if (url.matches(".*pptDownload.*") || url.matches(".*SERIPro.pdf.*") || url.matches(".*p_proc=file.*") || url.matches(".*proReportV.html.*")) {
                DebugLogger.e("song", "download?");
                // Download URLs are only handled when storage read permission is granted.
                // Otherwise the listener gets the file download permission error, and the link is
                // consumed either way.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The listener is installed on the view before the load so that the download
                    // response reaches it. It stays in place for every later download this view
                    // starts.
                    view.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent,
                                                    String contentDisposition, String mimeType,
                                                    long contentLength) {
                            try {
                                DebugLogger.e("song", "Download: " + mimeType);
                                Uri source = Uri.parse(url);
                                DebugLogger.v(TAG, "userAgent:" + userAgent);
                                // The file name comes from the Content-Disposition header, the URL
                                // and the MIME type. The file is saved under the public Downloads
                                // folder.
                                String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
                                DownloadManager.Request request = new DownloadManager.Request(source);
                                // On HONEYCOMB and later, the system shows a notification while
                                // the download runs and after it finishes, and the media scanner
                                // indexes the file. Older versions only get the running
                                // notification.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                } else {
                                    request.setShowRunningNotification(true);
                                }
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                                DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                manager.enqueue(request);
                            } catch (Exception e) {
                                // A failed enqueue is only reported when write permission is
                                // missing. Any other exception is dropped without a callback.
                                if (!(ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                                    if (webViewCallBackListener != null) {
                                        webViewCallBackListener.onError(WEBVIEW_FILE_DOWNLOAD_PERMISSION_ERROR);
                                    }
                                }
                            }
                        }

                    });

                    // Loading the URL is what makes the WebView hand the response to the download
                    // listener. The URL is also added to the history, and a fixed long toast is
                    // shown at once.
                    view.loadUrl(url);
                    Toast.makeText(mContext, "\ub2e4\uc6b4\ub85c\ub4dc\ub97c \uc2dc\uc791\ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
                } else {
                    if (webViewCallBackListener != null) {
                        webViewCallBackListener.onError(WEBVIEW_FILE_DOWNLOAD_PERMISSION_ERROR);
                    }
                }

                return true;
            }
            else if (url.matches(".*twitter.com.*")) {
                // URLs matching this pattern open in an outside app. The WebView then steps back
                // one page and the link is consumed. startActivity is not inside a try block here.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(i);
                view.goBack();
                return true;
            }
            else if(url.matches(".*m.facebook.com.*")) {
                DebugLogger.e("song", "sns url: " + url);
                Uri uriUrl = Uri.parse(url);  // page url
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uriUrl, "text/html");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(uriUrl);
                // The page opens in an outside activity with the browsable category, and the view
                // then goes back one entry, as in the branch above.
                mContext.startActivity(intent);

                view.goBack();
                return true;

            }
            else if (url.matches(".*p_proc=kakao.*")) {
                // Send the user to the store if KakaoTalk is not installed
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.kakao.talk");
                // When the package named on the line above has no launch intent, its store listing
                // is opened. This branch does not return, so the URL falls through to the checks
                // below and usually ends up loaded in the view.
                if (launchIntent == null) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.kakao.talk")));
                }
            } else if (url.matches(".*intent:kakaolink.*")) {
                // The URL is split on "intent:", and the text after the first occurrence is opened
                // by itself. For example, "xintent:abc" opens "abc".
                String[] splitUrl = url.split("intent:");
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(splitUrl[1])));
                return true;
            }

            // This check stands apart from the chain above. It runs for any branch that did not
            // return, including the one just before it.
            if (url.startsWith("intent:") || url.startsWith("vguardend://")) {
                DebugLogger.e("song", "intent!!!! ");
                Intent intent = null;
                try {
                    // The intent URI is parsed in full, but only its data Uri is launched with a
                    // plain ACTION_VIEW, so the parsed package and extras are not used here.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    Uri uri = intent.getData();

                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));

                    return true;
                } catch (URISyntaxException e) {
                    // A malformed intent URI returns false, which leaves it to the WebView.
                    return false;
                } catch (ActivityNotFoundException e) {
                    // intent stays null if parsing never finished, and in that case there is no
                    // package to fall back to.
                    if (intent == null) return false;

                    String scheme = intent.getScheme();
                    DebugLogger.e("song", "intentScheme: " + scheme);

                    String packageName = intent.getPackage();
                    DebugLogger.e("song", "packageName: " + packageName);

                    Uri uri = intent.getData();

                    if (packageName != null) {
                        // When the package is installed, its launcher activity is started rather
                        // than the deep link itself.
                        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                        if (launchIntent != null) {
                            mContext.startActivity(launchIntent);
                        } else { // target app is not installed
                            // For the one scheme named here, a dialog is shown instead. Install
                            // loads a fixed download page in this view, and cancel only shows a
                            // toast.
                            if (scheme != null && scheme.equalsIgnoreCase("ispmobile")) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                                dialog.setTitle(R.string.app_name);
                                dialog.setMessage("\ubaa8\ubc14\uc77c ISP \uc5b4\ud50c\ub9ac\ucf00\uc774\uc158\uc774 \uc124\uce58\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \n\uc124\uce58\ub97c \ub20c\ub7ec \uc571\uc744 \uc124\uce58\ud574\uc8fc\uc138\uc694.\n\ucde8\uc18c\ub97c \ub204\ub974\uba74 \uacb0\uc81c\uac00 \ucde8\uc18c\ub429\ub2c8\ub2e4.");
                                dialog.setPositiveButton("\uc124\uce58",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        view.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                                    }
                                });
                                dialog.setNegativeButton("\ucde8\uc18c",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        Toast.makeText(mContext, "\uacb0\uc81c\ub97c \ucde8\uc18c \ud558\uc168\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                dialog.create().show();

                                return true;

                            } else {    // open the store page of the missing app
                                // For any other missing app, its store listing is opened from the
                                // package name.
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            }
                        }
                        return true;
                    }
                    // When there is no package name, returning false lets the WebView load the URL
                    // itself.
                    return false;
                }
            }
            else if (url.matches(".*ahnlabv3mobileplus:.*")){
                // The result of intentFallbackUrl is ignored, so URLs in this branch are always
                // consumed.
                intentFallbackUrl(view, url);
                return true;
            }
            else {
                // For index.html URLs without p_nextUrl, the listener's setCookie is called first
                // and sendFCM second. The URL then goes on through the checks below and is finally
                // loaded at the end.
                if (url.matches(".*index.html.*")) {
                    if (url.matches(".*p_nextUrl.*")) {
                        view.loadUrl(url);
                        return true;
                    } else {
                        if (webViewCallBackListener != null) {
                            webViewCallBackListener.setCookie(url);
                        }
                        if (webViewCallBackListener != null) {
                            webViewCallBackListener.sendFCM();
                        }
                    }
                }

                if (url.matches(".*pointmall.*")) {
                    view.loadUrl(url);
                    return true;
                }

                // The app version is appended after a literal "?". For example,
                // ".../proSetting.html" with version "1.2" becomes
                // ".../proSetting.html?nowAppVersion=1.2".
                if(url.matches(".*proAppInfo.html.*") || url.matches(".*proSetting.html.*")) {
                    String appVersion = SERIProApplication.getInstance().getVersionName();
                    url = url + "?nowAppVersion=" + appVersion;
                    view.loadUrl(url);
                    return true;
                }

                // The URL is loaded through this view rather than by returning false. That way it
                // passes through the overridden loadUrl and is recorded in the history.
                view.loadUrl(url);
                return true;
            }
        }

        /**
         * Launches the URL as an intent limited to browsable activities. On failure, control goes
         * to doFallback with whatever intent was parsed, which may be null.
         */
        public boolean intentFallbackUrl(WebView view, String url) {
            Intent intent = null;

            try {
                intent = Intent.parseUri(url, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and the selector stops the URI from naming one exact
                // activity, so the system resolves only by action, data and category.
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException | URISyntaxException e) {
                return doFallback(view, intent);
            }
        }

        /**
         * Tries the browser_fallback_url extra from the intent URI first, then the store page of
         * the intent's package, and otherwise returns false.
         */
        public boolean doFallback(WebView view, Intent intent) {

            if (intent == null)
                return false;

            String fallbackUrl = intent.getStringExtra("browser_fallback_url");

            if (fallbackUrl != null) {
                view.loadUrl(fallbackUrl);
                return true;
            }

            String packageName = intent.getPackage();

            if (packageName != null) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                return true;
            }

            return false;
        }

        /**
         * Logs the request and defers to the base class, which calls the string overload above.
         * Both overloads therefore share the same routing.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DebugLogger.e(TAG, "shouldOverrideUrlLoading: " + request.getUrl());
            }
            return super.shouldOverrideUrlLoading(view, request);
        }



        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            DebugLogger.e("song", "onPageStarted");
        }

        /**
         * Cookies are written to storage after each page. Before LOLLIPOP this uses
         * CookieSyncManager, and later versions use CookieManager.flush. The listener is told
         * afterwards.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }

            if (webViewCallBackListener != null) {
                webViewCallBackListener.onPageFinished();
            }
            DebugLogger.e("song", "onPageFinished");
        }


        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {

            // Only main-frame errors on API level M and later count. Failed subresources are
            // ignored, and the listener is notified on every such error, even when a retry
            // follows.
            if (webViewCallBackListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                webViewCallBackListener.onError(WEBVIEW_NETWORK_ERROR);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                DebugLogger.e(TAG, "WebView error: " + error.toString() + " / " + error.getDescription());
                DebugLogger.e(TAG, "WebView request: " + request.toString() + " / " + request.getUrl());
                final String requestUrl = request.getUrl().toString();

                // For example, if the history is [A, B] and B fails, it becomes [A]. The retry's
                // loadUrl then adds B back, giving [A, B].
                if (webUrlHistory != null && webUrlHistory.size() > 0) {
                    int lastIndex = webUrlHistory.size() - 1;
                    // Drop the failed URL from the history; it is added again on reload
                    if (requestUrl.equals(webUrlHistory.get(lastIndex)))
                        webUrlHistory.remove(lastIndex);
                }
                // Retry failed loads except for video and file downloads
                if (requestUrl != null && !requestUrl.contains("-vod") && !requestUrl.contains("pptDownload") && !requestUrl.contains("p_proc=pdf")) {
                    // With the counter at 0 or 1, a retry runs after 300 ms and adds one to the
                    // counter when it runs. At 2, no retry happens and the counter goes back to 0,
                    // so the failure after that retries again. Two failures inside the delay both
                    // see the same count.
                    if (requestCount < 2) {
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestCount++;
                                DebugLogger.e(TAG, "web error reload");

                                // The outer loadUrl is called so the retried URL is recorded in
                                // the history again.
                                SERIWebView.this.loadUrl(requestUrl);
                            }
                        }, 300);
                    } else {
                        requestCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Passes load progress to the listener, defers window creation to the base class, and logs
     * console output.
     */
    private class SERIWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (webViewCallBackListener != null) {
                // newProgress is the WebView's 0 to 100 value, passed on as is.
                webViewCallBackListener.onProgressChanged(newProgress);
            }
        }


        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Logs the message, level and source of each console message, then lets the base class
            // decide the return value.
            DebugLogger.e("song", "console : " + consoleMessage.message() + "\n" + consoleMessage.messageLevel() + "\n" + consoleMessage.sourceId());
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
