/*
 * Keeps the one running Application object in a static field that onCreate sets, so code without a
 * Context can reach it through getInstance; before onCreate runs, getInstance returns null. It
 * also holds a user agent string that other code sets, reads the installed package's versionName,
 * and asks ConnectivityManager about the active network. The second isOnline variant can also show
 * a long toast when the device is offline.
 */
package org.lanlaTec;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import org.lanlaTec.log.DebugLogger;

/**
 * The application: reached from everywhere through getInstance. It keeps the web view's user agent
 * for the app's own requests and answers whether the device is online.
 */
public class SERIProApplication extends Application {
    private static SERIProApplication mInstance;
    private String userAgent;

    public static SERIProApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    // 앱 버전 (manifest 의 versionName)
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLogger.e("song", "getVersionName error: " + e.getMessage());
            // An unknown package name gives an empty string rather than an exception, so callers
            // only have to handle the returned value.
            return "";
        }
    }

    // 네트워크 연결 확인
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network comes back as null, which counts as offline. A network that exists but
        // is not yet connected also returns false.
        return networkInfo != null && networkInfo.isConnected();
    }

    // 네트워크 연결 확인, 연결되어 있지 않으면 사용자에게 알린다
    public boolean isOnline(Context context) {
        boolean online = isOnline();
        // A null context skips the toast but still returns the offline answer.
        if (!online && context != null) {
            Toast.makeText(context, R.string.toast_network_offline, Toast.LENGTH_LONG).show();
        }
        return online;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
