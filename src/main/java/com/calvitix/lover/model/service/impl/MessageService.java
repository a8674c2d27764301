/*
 * Posts message and relation requests to the server off the main thread and hands each JSON reply
 * to the caller's CallbackListener. Each public method starts its own AsyncTask. In doInBackground
 * it copies the method's final arguments into form fields and calls HttpClientDS.post. In
 * onPostExecute it sends a usable reply to onCallback, or sends a fixed network-error text to
 * onError. The class keeps no fields, so calls share no state, and each method returns before its
 * reply arrives.
 */
package com.calvitix.lover.model.service.impl;

import android.os.AsyncTask;

import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.HttpClientDS;
import com.calvitix.lover.model.service.IMessageService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MessageService implements IMessageService {

    @Override
    public void getNewMessage(final String userId, final String sendId, final CallbackListener listener) {
        // A fresh task is made per call because an AsyncTask instance can be executed only once.
        // execute() passes no arguments, so params stays empty and every value comes from the
        // captured final parameters.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("userId", userId));
                // The sendId argument travels under the field name messageIds, not sendId.
                paramsList.add(new BasicNameValuePair("messageIds", sendId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/getNewMessage.action");
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // An empty JSON object counts as failure: a reply of {} has length 0 and goes to
                // onError just like null. With a null listener neither branch calls anything, and
                // the reply is dropped.
                if ((result != null) && (result.length() > 0) && (listener != null)) {
                    listener.onCallback(result);
                } else if (listener != null) {
                    listener.onError("网络连接异常");
                }
            }
        }.execute();
    }

    @Override
    public void shouldShowAsking(final String relationId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("relationId", relationId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/shouldShowAsking.action");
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
    public void setRelationStatus(final String relationId, final String status, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("relationId", relationId));
                paramsList.add(new BasicNameValuePair("status", status));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/setRelationStatus.action");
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
}
