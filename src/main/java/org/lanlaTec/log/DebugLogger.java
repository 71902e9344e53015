/*
 * Static wrapper over android.util.Log that writes only while DEBUG is true and prefixes each
 * message with the calling file and method.
 */
package org.lanlaTec.log;

import android.util.Log;

public class DebugLogger {
    // Off in a shipped build: request URLs logged here carry the user id and auth key.
    private static boolean DEBUG = false;
    /**
     * Lets callers skip building costly log text when logging is off.
     */
    public static boolean getDebugMode() {
        return DEBUG;
    }

    /**
     * All five level methods call getLogStr directly, and the caller lookup depends on that exact
     * call depth.
     */
    public static final void e(String tag, String log) {
        if (DEBUG) {
            Log.e(tag, getLogStr(log));
        }
    }
    public static final void w(String tag, String log) {
        if (DEBUG) {
            Log.w(tag, getLogStr(log));
        }
    }
    public static final void i(String tag, String log) {
        if (DEBUG) {
            Log.i(tag, getLogStr(log));
        }
    }
    public static final void d(String tag, String log) {
        if (DEBUG) {
            Log.d(tag, getLogStr(log));
        }
    }
    public static final void v (String tag, String log) {
        if (DEBUG) {
            Log.v(tag, getLogStr(log));
        }
    }

    private static  String getLogStr(String logStr){
        // Index 4 reaches past the stack-walking frames, getLogStr and the public level method to
        // the code that asked to log. Adding another wrapper layer in between would shift the
        // reported caller.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(ste.getFileName()).append("::").append(ste.getMethodName()).append("] ").append(logStr);
        return sb.toString();
    }
}
