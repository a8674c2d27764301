/*
 * Handles account and relation requests: login, registration, profile edits, user lookup, relation
 * asking, break-up and rank. Each one is posted as form fields to the server from a background
 * AsyncTask. login and register differ from the rest. After a reply whose code equals the String
 * "200", they turn its result object into a map and store it through LoginInfoManage before the
 * reply reaches the listener. A caller's onCallback can therefore already read the saved user
 * info. Every other method only posts and forwards, and in all of them a non-empty reply goes to
 * onCallback while a null or empty one goes to onError.
 */
package com.calvitix.lover.model.service.impl;

import android.os.AsyncTask;

import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.HttpClientDS;
import com.calvitix.lover.common.util.JSONToMap;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.MD5Util;
import com.calvitix.lover.model.service.IUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService implements IUserService {
    @Override
    public void login(final String mobile, final String password, final CallbackListener listener) {
        // A new task is made on each call, since an AsyncTask can be executed only once. The
        // method returns before the post starts or ends.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("mobile", mobile));
                // The password is sent as MD5Util.encode's output rather than as typed. register
                // encodes it the same way, so both requests present the password in one form.
                paramsList.add(new BasicNameValuePair("password", MD5Util.encode(password)));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/login.action");
                try {
                    // The save runs only when result is non-null and its code value equals the
                    // String "200". get throws JSONException when code is absent; the catch below
                    // takes it, and the reply is still returned and forwarded.
                    if (result != null && result.get("code").equals("200")) {
                        // 保存登录状态
                        Map<String, Object> map = JSONToMap.getJsonToMap().getMap(result.getJSONObject("result"));
                        // This runs on the worker thread before onPostExecute, so the user info is
                        // already in LoginInfoManage when the listener is called. If "result" is
                        // absent or not an object, getJSONObject throws first and nothing is
                        // saved.
                        LoginInfoManage.getInstance().setUserInfo(map);
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed and the task carries on. onPostExecute may
                    // then still call onCallback with a code-200 reply whose user info was never
                    // saved.
                    e.printStackTrace();
                }

                // The reply is returned whether or not the save ran, so the listener sees failed
                // logins too and must read code itself.
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // Only a non-null, non-empty reply with a listener reaches onCallback; the else-if
                // guards the error path against a null listener.
                if ((result != null) && (result.length() > 0) && (listener != null)) {
                    listener.onCallback(result);
                } else if (listener != null) {
                    listener.onError("网络连接异常");
                }
            }
        }.execute();
    }

    @Override
    public void register(final String mobile, final String password, final String code, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("mobile", mobile));
                paramsList.add(new BasicNameValuePair("password", MD5Util.encode(password)));
                // code is the third field and appears only in register. Apart from it and the
                // address, the request and the save step match login.
                paramsList.add(new BasicNameValuePair("code", code));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/register.action");
                try {
                    if (result != null && result.get("code").equals("200")) {
                        // 保存登录状态
                        Map<String, Object> map = JSONToMap.getJsonToMap().getMap(result.getJSONObject("result"));
                        // A successful registration saves the user-info map the same way login
                        // does, without a separate login call.
                        LoginInfoManage.getInstance().setUserInfo(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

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
    public void setHeadPath(final String imageData, final String userId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                // imageData goes under the field name data exactly as the caller encoded it;
                // nothing here converts or shrinks it.
                paramsList.add(new BasicNameValuePair("data", imageData));
                paramsList.add(new BasicNameValuePair("userId", userId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/setHeadPath.action");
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
    public void setSex(final String sex, final String userId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                // sex is sent as the caller's string, and no allowed values are checked here.
                paramsList.add(new BasicNameValuePair("sex", sex));
                paramsList.add(new BasicNameValuePair("userId", userId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/setSex.action");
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
    public void setUserName(final String username, final String userId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                // The argument username is sent under the field name userName.
                paramsList.add(new BasicNameValuePair("userName", username));
                paramsList.add(new BasicNameValuePair("userId", userId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/setUserName.action");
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
    public void getUserInfo(final String mobile, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                // Looks a user up by mobile rather than userId. The reply is passed on unchanged,
                // and nothing is saved to LoginInfoManage.
                paramsList.add(new BasicNameValuePair("mobile", mobile));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/getUserInfo.action");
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
    public void askRelation(final String mobile, final String userId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("mobile", mobile));
                paramsList.add(new BasicNameValuePair("userId", userId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/askRelation.action");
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
    public void isAsking(final String userId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("userId", userId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/isAsking.action");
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
    public void createBreakUp(final String userId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                // Only userId is sent. The reply is forwarded unparsed, so any user info stored by
                // login or register is left as it was.
                paramsList.add(new BasicNameValuePair("userId", userId));
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/createBreakUp.action");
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
    public void getRank(final String userId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("userId", userId));
                // As with every method here except login and register, the reply is only
                // forwarded, and nothing is cached between calls.
                JSONObject result = HttpClientDS.post(paramsList, "http://www.app-server.example:8080/lover-server/getRank.action");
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
