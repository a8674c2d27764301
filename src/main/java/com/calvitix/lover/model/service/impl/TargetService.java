/*
 * Sends target-related form requests to the server off the main thread and reports each JSON reply
 * to a CallbackListener. Every method has the same shape. A new AsyncTask copies the method's
 * final arguments into NameValuePair fields in doInBackground and calls HttpClientDS.post with a
 * per-action address. In onPostExecute it picks onCallback for a non-empty reply, or onError with
 * a fixed network-error text otherwise. Nothing is stored in the class, so the methods share no
 * state and may be called in any order, and all arguments are sent as unchecked strings.
 */
package com.calvitix.lover.model.service.impl;

import android.os.AsyncTask;

import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.HttpClientDS;
import com.calvitix.lover.model.service.ITargetService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TargetService implements ITargetService {

    @Override
    public void addTarget(final String userId, final String content, final String price, final CallbackListener listener) {
        // The post happens in doInBackground on a worker thread, and onPostExecute then runs on
        // the main thread. So the listener is called there once the post has finished, while
        // addTarget itself returns at once.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("userId", userId));
                paramsList.add(new BasicNameValuePair("content", content));
                // price is forwarded as the caller's string, with no parsing or range check here.
                paramsList.add(new BasicNameValuePair("price", price));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/addTarget.action");
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // The order of the checks matters: result != null is tested before
                // result.length(), so a null reply yields onError rather than a
                // NullPointerException. A reply of {} also fails the length test.
                if ((result != null) && (result.length() > 0) && (listener != null)) {
                    listener.onCallback(result);
                } else if (listener != null) {
                    listener.onError("网络连接异常");
                }
            }
        }.execute();
    }

    @Override
    public void getTargetList(final String userId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("userId", userId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/getTargetList.action");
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
    public void deleteTarget(final String targetId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("targetId", targetId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/deleteTarget.action");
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
    public void getAllTarget(final String firstDiaryId, final String index, final String size, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                // The paging values firstDiaryId, index and size go out as the caller's strings.
                // This method does no arithmetic on them, so no bounds are checked before posting.
                paramsList.add(new BasicNameValuePair("firstDiaryId", firstDiaryId));
                paramsList.add(new BasicNameValuePair("index", index));
                paramsList.add(new BasicNameValuePair("size", size));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/getAllTarget.action");
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // listener is also tested in the first condition. So a null listener with a good
                // reply falls into the else-if and is skipped there too, giving no call at all.
                if ((result != null) && (result.length() > 0) && (listener != null)) {
                    listener.onCallback(result);
                } else if (listener != null) {
                    listener.onError("网络连接异常");
                }
            }
        }.execute();
    }

    @Override
    public void getFriendcashinList(final String targetId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                // Only targetId is sent, and the reply is passed on unparsed, so reading the list
                // out of it is the listener's job.
                paramsList.add(new BasicNameValuePair("targetId", targetId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/getFriendcashinList.action");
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
