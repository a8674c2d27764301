/*
 * Fetches and saves treaty data by posting form fields to the server and forwarding the JSON reply
 * to a CallbackListener. getTreatyHistory and getLastTreaty send only userId, while setTreaty
 * sends userId, both prices and content. Each call builds its own AsyncTask: the background step
 * does the post, and the main-thread step chooses onCallback or onError. The class keeps no
 * fields, so each call is independent of the others.
 */
package com.calvitix.lover.model.service.impl;

import android.os.AsyncTask;

import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.HttpClientDS;
import com.calvitix.lover.model.service.ITreatyService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TreatyService implements ITreatyService {

    @Override
    public void getTreatyHistory(final String userId, final CallbackListener listener) {
        // execute() is called with no arguments, so the params array is empty. userId reaches the
        // request only because the anonymous class captures the final parameter.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("userId", userId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/getTreatyHistory.action");
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if ((result != null) && (result.length() > 0) && (listener != null)) {
                    listener.onCallback(result);
                } else if (listener != null) {
                    listener.onError("网络连接异常");
                }
            }
        }.execute();
    }

    @Override
    public void getLastTreaty(final String userId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("userId", userId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/getLastTreaty.action");
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if ((result != null) && (result.length() > 0) && (listener != null)) {
                    listener.onCallback(result);
                } else if (listener != null) {
                    listener.onError("网络连接异常");
                }
            }
        }.execute();
    }

    @Override
    public void setTreaty(final String userId, final String manPrice, final String womanPrice, final String content, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("userId", userId));
                // Both prices are forwarded as strings exactly as given; no sum, format or sign
                // check is done before posting.
                paramsList.add(new BasicNameValuePair("manPrice", manPrice));
                paramsList.add(new BasicNameValuePair("womanPrice", womanPrice));
                paramsList.add(new BasicNameValuePair("content", content));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/setTreaty.action");
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // A null reply and an empty object both end in onError with the same text, so the
                // listener cannot tell one case from the other.
                if ((result != null) && (result.length() > 0) && (listener != null)) {
                    listener.onCallback(result);
                } else if (listener != null) {
                    listener.onError("网络连接异常");
                }
            }
        }.execute();
    }
}
