/*
 * Blocking HTTP helpers over HttpURLConnection. Each returns the response body as a String, or
 * null on a non-200 status or a caught failure, and sends the application's user agent. They do
 * network I/O on the calling thread, so Android requires them to run off the main thread, as
 * NetworkAsyncTask.doInBackground does.
 */
package org.lanlaTec.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.lanlaTec.SERIProApplication;
import org.lanlaTec.log.DebugLogger;

public class RequestHttpURLConnection {
    private final static String TAG = "RequestHttpURLConnection";

    public RequestHttpURLConnection() {
    }

    /**
     * Any exception returns null, and the finally block disconnects on every path, including the
     * early non-200 return.
     */
    public String requestGet(String _url) {
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(_url);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setDoOutput(false);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setDefaultUseCaches(false);
            urlConn.setRequestProperty("Content-Type", "application/xml");
            urlConn.setRequestProperty("Accept", "application/xml");
            urlConn.setRequestProperty("Cache-Control", "no-cache");
            urlConn.setRequestProperty("User-Agent", SERIProApplication.getInstance().getUserAgent());

            DebugLogger.e(TAG, "user-agent: " + SERIProApplication.getInstance().getUserAgent());
            // The log text is built before DebugLogger checks DEBUG, so getResponseCode sends the
            // request at this line even when logging is off.
            DebugLogger.d(TAG,"http request: " + urlConn.getResponseCode() + "/" + urlConn.getResponseMessage());

            // Only 200 counts as success; any other status, 204 included, returns null without
            // reading a body.
            if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStream is = urlConn.getInputStream();
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            // readLine strips line ends and a "\n" is added back after each line, so the result
            // always ends with a newline when the body is non-empty.
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }

            String result = builder.toString();
            DebugLogger.d(TAG, "network result: " + result);

            return result;
        } catch (Exception e) {
            DebugLogger.e(TAG, "error: " + e.getMessage());
            return null;
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    /**
     * The body written is param's text, which stays empty in this method, so any parameters have
     * to travel in the URL query.
     */
    public String requestPost(String url) {
        URL addr = null;
        StringBuffer param = new StringBuffer();
        HttpURLConnection connection = null;
        String result = null;

        try {
            addr = new URL(url);
            connection = (HttpURLConnection) addr.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Accept", "application/xml");
            connection.setRequestProperty("Content-Type", "application/xml");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("User-Agent", SERIProApplication.getInstance().getUserAgent());
            //write to the stream
            String paramValue = param.toString();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(paramValue.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();

            // A non-200 status returns null; finally still disconnects before the return
            // completes.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            result = "";
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, unlike requestGet, so the body's line breaks
                // are lost.
                result += line;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (connection != null)  {
                connection.disconnect();
            }
        }
        return result;
    }
}
