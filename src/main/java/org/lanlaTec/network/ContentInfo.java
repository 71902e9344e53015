/*
 * Builds HTTPS query URLs on the svr_host server for four requests: loading content info,
 * reporting viewing progress, sending a satisfaction grade and registering "my content". Each of
 * them carries the user id and auth key, and each runs through a NetworkAsyncTask whose result or
 * error goes unchanged to the caller's listener. parsingContentInfo turns the XML returned by
 * loadContentInfo into a PlayItem. Because the request methods start an AsyncTask, they are meant
 * to be called from the main thread.
 */
package org.lanlaTec.network;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.lanlaTec.R;
import org.lanlaTec.SERIProApplication;
import org.lanlaTec.log.DebugLogger;
import org.lanlaTec.network.data.PlayItem;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContentInfo {
    private final static String TAG = "ContentInfo";
    /**
     * Used only to resolve string resources for the host and paths.
     */
    private Context context;

    public ContentInfo(Context context) {
        this.context = context;
    }

    /**
     * Requests content info from the contInfo_path endpoint; the caller passes the response text
     * to parsingContentInfo.
     */
    public void loadContentInfo(String contSeq, String menu, String seq, String userId, String authKey, String encoding, final NetworkAsyncTask.OnNetworkTaskListener networkTaskListener) {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("https")
                .authority(context.getString(R.string.svr_host))
                .appendPath(context.getString(R.string.contInfo_path))
                .appendQueryParameter("p_contseq", contSeq)
                .appendQueryParameter("p_menu", menu)
                .appendQueryParameter("p_seq", seq)
                .appendQueryParameter("p_userid", userId)
                .appendQueryParameter("p_authkey", authKey)
                .appendQueryParameter("lmsYN", "Y");

        String url = null;
        try {
            // URLDecoder reverses the percent-encoding Uri.Builder applied, so parameter values
            // enter the URL as raw text. An encoding name the platform does not support reports
            // onError and leaves url null.
            url = URLDecoder.decode(uri.toString(), encoding);
            DebugLogger.e(TAG, "load content info url: " + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            networkTaskListener.onError(e);
        }
        // The cookie is read only to log whether one exists; RequestHttpURLConnection does not
        // attach it.
        String cookie = CookieManager.getInstance().getCookie(url);
        DebugLogger.e("song","loadContent cookie: " + (cookie != null ? "present" : "none"));
        // A null url means decoding failed and the listener already got onError, so no request
        // starts.
        if(url != null) {
            NetworkAsyncTask contentInfoTask = new NetworkAsyncTask(url);
            // The wrapper forwards both callbacks unchanged, so the caller's listener runs on the
            // main thread from onPostExecute.
            contentInfoTask.setOnNetworkTaskListener(new NetworkAsyncTask.OnNetworkTaskListener() {
                @Override
                public void onResult(String result) {
                    networkTaskListener.onResult(result);
                }

                @Override
                public void onError(Exception e) {
                    networkTaskListener.onError(e);
                }
            });
            contentInfoTask.execute();
        }
    }

    /**
     * Returns null for null or empty input or on any parse or read failure. Otherwise it returns a
     * PlayItem even when none of the expected tags appear, in which case its fields stay unset.
     * Tag names match case-insensitively, and a repeated tag overwrites the earlier value.
     */
    public PlayItem parsingContentInfo(String info) {
        if (info != null && info.length() > 0) {
            PlayItem playItem = new PlayItem();
            try {
                XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
                xmlPullParser.setInput(new StringReader(info));
                int event = xmlPullParser.getEventType();

                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String playTag = xmlPullParser.getName();
                            if ("playItem".equalsIgnoreCase(playTag)) {
                                // getAttributeValue with a null namespace returns null for a
                                // missing attribute, so absent attributes set null fields.
                                playItem.setMediaFile(xmlPullParser.getAttributeValue(null, "mediaFile"));
                                playItem.setPlaytime(xmlPullParser.getAttributeValue(null, "playtime"));
                                playItem.setLmsString(xmlPullParser.getAttributeValue(null, "lmsString"));
                            } else if ("videoPath".equalsIgnoreCase(xmlPullParser.getName())) {
                                // nextText needs the element to hold only text; a nested element
                                // raises XmlPullParserException, which abandons the whole parse
                                // and returns null.
                                playItem.setVideoPath(xmlPullParser.nextText());
                            } else if ("title".equalsIgnoreCase(xmlPullParser.getName())) {
                                playItem.setTitle(xmlPullParser.nextText());
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    event = xmlPullParser.next();
                }

                return playItem;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                DebugLogger.e("song", "error: " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                DebugLogger.e("song", "error2: " + e.getMessage());
            }
        }
        return null;
    }

    /*LMS 데이터 송신*/
    public void sendLMSData(String menu, String regseq, String userId, String authKey, String lmsString, int totalTime, int playTime, int duration, String encoding, final NetworkAsyncTask.OnNetworkTaskListener networkTaskListener) {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("https")
                .authority(context.getString(R.string.svr_host))
                .appendPath(context.getString(R.string.lms_bridge))
                .appendQueryParameter("p_proc", "writeLMS")
                .appendQueryParameter("p_menu", menu)
                .appendQueryParameter("p_regseq", regseq)
                .appendQueryParameter("p_userid", userId)
                .appendQueryParameter("p_authkey", authKey)
                .appendQueryParameter("p_lmsstring", lmsString)
                .appendQueryParameter("lmsYN", "Y");

        // Example: totalTime 12000000 is sent as p_totaltime=0, while 5400 is sent unchanged.
        if(totalTime >= 10000000) {     //10000000 이상이면 totaltime에 0으로 리턴
            uri.appendQueryParameter("p_totaltime",String.valueOf(0));
        } else {
            uri.appendQueryParameter("p_totaltime",String.valueOf(totalTime));
        }

        // Integer division truncates: 2500 gives 2 and 999 gives 0. The check below also turns
        // negatives such as -1500, which divides to -1, into 0.
        int nPlayTime = playTime/1000;
        if(nPlayTime < 1) {
            nPlayTime = 0;
        }
        uri.appendQueryParameter("p_playtime", String.valueOf(nPlayTime));

        int nDuration = 10000000; //duration 값이 없으면 10000000으로 설정
        if(duration != 0 ) {
            nDuration = duration;
        }
        // Uses the raw totalTime, not the capped value. With totalTime 450 and duration 1800 it
        // sends 45000/1800 = 25. The 10000000 fallback for a zero duration avoids division by zero
        // and yields 0 for small totals.
        uri.appendQueryParameter("watchRate", String.valueOf(totalTime * 100/nDuration));   //진도백분율(%)


        String url = null;
        try {
            url = URLDecoder.decode(uri.toString(), encoding);
            DebugLogger.e(TAG, "sendLMSData url: " + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            networkTaskListener.onError(e);
        }
        String cookie = CookieManager.getInstance().getCookie(url);
        DebugLogger.e("song","sendLMSData cookie: " + (cookie != null ? "present" : "none"));
        DebugLogger.e("song", "sendlmsdata user-agent: " + SERIProApplication.getInstance().getUserAgent());
        if(url != null) {
            NetworkAsyncTask lmsInfoTask = new NetworkAsyncTask(url);
            lmsInfoTask.setOnNetworkTaskListener(new NetworkAsyncTask.OnNetworkTaskListener() {
                @Override
                public void onResult(String result) {
                    networkTaskListener.onResult(result);
                }

                @Override
                public void onError(Exception e) {
                    networkTaskListener.onError(e);
                }
            });
            lmsInfoTask.execute();
        }
    }



    /*만족도 조사 관련 송신*/
    public void sendSati(String menu, String seq, String userId, String authKey, int grade, String mode, String encoding, final NetworkAsyncTask.OnNetworkTaskListener networkTaskListener) {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("https")
                .authority(context.getString(R.string.svr_host))
                .appendQueryParameter("p_menu", menu)
                .appendQueryParameter("p_seq", seq)
                .appendQueryParameter("p_userid", userId)
                .appendQueryParameter("p_authkey", authKey)
                .appendQueryParameter("p_grade", String.valueOf(grade))
                .appendQueryParameter("p_mode", mode);


        String url = null;
        try {
            url = URLDecoder.decode(uri.toString(), encoding);
            DebugLogger.e(TAG, "sendSati info url: " + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            networkTaskListener.onError(e);
        }
        String cookie = CookieManager.getInstance().getCookie(url);
        DebugLogger.e("song","sendSati cookie: " + (cookie != null ? "present" : "none"));
        if(url != null) {
            NetworkAsyncTask satiInfoTask = new NetworkAsyncTask(url);
            satiInfoTask.setOnNetworkTaskListener(new NetworkAsyncTask.OnNetworkTaskListener() {
                @Override
                public void onResult(String result) {
                    networkTaskListener.onResult(result);
                }

                @Override
                public void onError(Exception e) {
                    networkTaskListener.onError(e);
                }
            });
            satiInfoTask.execute();
        }
    }


    public void sendMyContent(String contSeq, String menu, String seq, String userId, String authKey, String encoding, final NetworkAsyncTask.OnNetworkTaskListener networkTaskListener) {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("https")
                .authority(context.getString(R.string.svr_host))
                .appendQueryParameter("p_contseq", contSeq)
                .appendQueryParameter("p_menu", menu)
                .appendQueryParameter("p_seq", seq)
                .appendQueryParameter("p_userid", userId)
                .appendQueryParameter("p_authkey", authKey)
                .appendQueryParameter("p_mode", "I");

        String url = null;
        try {
            url = URLDecoder.decode(uri.toString(), encoding);
            DebugLogger.e(TAG, "sendMyContent info url: " + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            networkTaskListener.onError(e);
        }
        String cookie = CookieManager.getInstance().getCookie(url);
        DebugLogger.e("song","sendMyContent cookie: " + (cookie != null ? "present" : "none"));
        if(url != null) {
            NetworkAsyncTask myContentInfoTask = new NetworkAsyncTask(url);
            myContentInfoTask.setOnNetworkTaskListener(new NetworkAsyncTask.OnNetworkTaskListener() {
                @Override
                public void onResult(String result) {
                    networkTaskListener.onResult(result);
                }

                @Override
                public void onError(Exception e) {
                    networkTaskListener.onError(e);
                }
            });
            myContentInfoTask.execute();
        }
    }
}
