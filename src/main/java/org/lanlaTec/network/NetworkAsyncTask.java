/*
 * Runs one GET or POST through RequestHttpURLConnection on a background thread and reports on the
 * main thread through an optional Handler message, an optional listener, or both. The URL comes
 * from the string constructor first, then the URL constructor, then the first argument to execute.
 * A null response is treated as failure, and a stored exception is created to describe it.
 */
package org.lanlaTec.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.net.URL;

import org.lanlaTec.log.DebugLogger;

public class NetworkAsyncTask extends AsyncTask<String, Void, String> {
    private final static String TAG = "NetworkAsyncTask";
    public final static int NETWORKTASK_REQUEST_POST = 1;
    public final static int NETWORKTASK_REQUEST_GET = 2;
    /**
     * Requests are GET unless setRequestType is given NETWORKTASK_REQUEST_POST.
     */
    private int requestType = NETWORKTASK_REQUEST_GET;
    private String encoding = "";   /*URL encoding type*/
    private static final String RETURN_CODE_SUCCESS = "SUCCESS";

    /**
     * Values put in Message.what so a Handler can tell a result from an error.
     */
    public final static int NETWORK_HANDLER_RESULT = 100;
    public final static int NETWORK_HANDLER_ERROR = 200;

    private String url;
    private URL requestUrl;
    private Handler handler;
    private OnNetworkTaskListener onNetworkTaskListener;

    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask orders the two, so no locking is
     * used.
     */
    private Exception exception;

    public interface OnNetworkTaskListener{
        void onResult(String result);
        void onError(Exception e);
    }

    public void setOnNetworkTaskListener(OnNetworkTaskListener onNetworkTaskListener) {
        this.onNetworkTaskListener = onNetworkTaskListener;
    }

    /**
     * With this constructor the URL must be passed as the argument to execute.
     */
    public NetworkAsyncTask(Handler handler) {
        this.handler = handler;
    }

    public NetworkAsyncTask(String url) {
        this.url = url;
    }

    public NetworkAsyncTask(String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    public NetworkAsyncTask(URL requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = this.url;
        if(url == null) {
            url = requestUrl != null ? requestUrl.toString() : strings[0];
        }
        DebugLogger.d(TAG, "url: " + url);

        RequestHttpURLConnection conn = new RequestHttpURLConnection();
        String result;
        if(requestType == NETWORKTASK_REQUEST_POST) {
            result = conn.requestPost(url);
        } else {
            result = conn.requestGet(url);
        }
        // A null result covers a non-200 status and any failure caught inside the connection
        // helper.
        if (result == null) {
            exception = new Exception("request failed: " + url);
        }
        DebugLogger.e("song","result: " + result);
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // When both a handler and a listener are set, both are told, with the handler message sent
        // first.
        if(s != null) {
            if(handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = NETWORK_HANDLER_RESULT;
                msg.obj = s;
                handler.sendMessage(msg);

            }

            if(onNetworkTaskListener != null) {
                onNetworkTaskListener.onResult(s);
            }
        } else {
            if(handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = NETWORK_HANDLER_ERROR;

                // doInBackground sets the exception whenever the result is null, so an error
                // message normally carries it in obj.
                if(exception != null) {
                    msg.obj = exception;
                }

                handler.sendMessage(msg);
            }

            // The listener hears about a failure only when an exception was recorded.
            if(onNetworkTaskListener != null && exception != null ) {
                    onNetworkTaskListener.onError(exception);
                }
            }
    }

}
