/*
 * Caches message JSON objects in the "message" SharedPreferences file under keys "<message
 * id>;<login id>" and counts unread messages per type for the logged-in user. The constructor
 * reads the login id from LoginInfoManage. saveMessage and saveMessageList store objects under
 * that key shape. readMessage parses every entry whose key ends in the current login id. Each
 * count method filters that list by type, treating any "isread" other than "1" as unread. Each
 * reSet method marks the matching messages read and writes the current user's whole list back
 * through saveMessageList, so entries land on the same keys.
 */
package com.calvitix.lover.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvitix.lover.common.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {
    private static final String TAG = "MessageUtil";
    /**
     * Static, so all instances share one handle, set by the latest constructor given a non-null
     * context. An instance built with a null context still reads through this handle, but its own
     * editor stays null.
     */
    private static SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String loginId;

    public MessageUtil(Context context) {
        if (context != null) {
            sp = context.getSharedPreferences("message", 0);
            if (sp != null) {
                editor = sp.edit();
                Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                try {
                    if (map != null && map != null) {
                        if (map.containsKey("id")) {
                            // loginId stays null without user info or an "id" entry, and string
                            // concatenation then puts "null" into the keys.
                            loginId = "" + map.get("id");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception MessageCache :"
                            + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean saveMessage(JSONArray infos) {
        // A JSONArray length is never negative, so only a null array or a missing editor returns
        // early; both report true without writing anything.
        if (infos == null || editor == null || infos.length() <= -1) {
            return true;
        }
        int len = infos.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject jsonStr = infos.getJSONObject(i);
                // Key example: id 42 with login id 7 gives "42;7". A repeated id overwrites the
                // earlier entry. An object without "id" throws JSONException and is skipped while
                // the rest are still saved.
                editor.putString(jsonStr.get("id") + ";" + loginId, jsonStr.toString());

            } catch (Exception e) {
                Log.e(TAG, "save+Exception:" + e);
                e.printStackTrace();
            }
        }

        // Every put is committed at once; the return value is commit's result.
        return editor.commit();
    }

    public boolean saveMessageList(List<JSONObject> infos) {
        if (infos == null || editor == null || infos.size() <= -1) {
            return true;
        }
        int len = infos.size();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject jsonStr = infos.get(i);
                editor.putString(jsonStr.get("id") + ";" + loginId, jsonStr.toString());
            } catch (Exception e) {
                Log.e(TAG, "save+Exception:" + e);
                e.printStackTrace();
            }
        }

        return editor.commit();
    }

    public List<JSONObject> readMessage() {
        if (sp == null) {
            // null means no preferences were ever opened; otherwise the result is a list, possibly
            // empty.
            return null;
        }
        List<JSONObject> infos = new ArrayList<JSONObject>();

        Map<String, ?> messageMap = sp.getAll();
        Set<String> set = messageMap.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            JSONObject info = new JSONObject();
            String key = iterator.next();
            // Keys without ";" are skipped. For "42;7" getMsg[1] is "7"; in a key such as "a;b;c"
            // only "b" is compared. Values that are not valid JSON are dropped by the catch.
            String[] getMsg = key.split(";");
            if (getMsg.length > 1) {
                String jsonstr = messageMap.get(key).toString();
                try {
                    info = new JSONObject(jsonstr);
                    if (getMsg[1] != null && getMsg[1].equals(loginId)) {
                        infos.add(info);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return infos;
    }

    public List<String> getMessageId() {
        List<String> sendId = new ArrayList<String>();
        // readMessage returns null when no preferences handle exists, and size() then throws
        // NullPointerException.
        List<JSONObject> infos = readMessage();
        int len = infos.size();
        for (int i = 0; i < len; i++) {
            JSONObject object = infos.get(i);
            try {
                String id = object.getString("id");
                sendId.add(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sendId;
    }

    /**
     * 获取全部的未读消息
     */
    public int getAllMessageCount() {
        // Sums the same five types counted one by one in the methods below.
        List<JSONObject> messageList = readMessage();
        int cnt = 0;
        for (int i = 0; i < messageList.size(); i++) {
            JSONObject message = messageList.get(i);
            try {
                String type = message.getString("type");
                // A message lacking "type" or "isread" throws JSONException and is not counted. An
                // "isread" of "0" or "" counts as unread.
                if ((type.equals(Constants.MESSAGE_BREAKOUT) ||
                        type.equals(Constants.MESSAGE_CASHOUT_CREATE) ||
                        type.equals(Constants.MESSAGE_CASHOUT_AGREE) ||
                        type.equals(Constants.MESSAGE_COMMENT_OTHERS_TO_ME) ||
                        type.equals(Constants.MESSAGE_TREATY_CREATE))
                        && !message.getString("isread").equals("1")) {
                    cnt++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cnt;
    }

    public int getBreakMessageCount() {
        List<JSONObject> messageList = readMessage();
        int cnt = 0;
        for (int i = 0; i < messageList.size(); i++) {
            JSONObject message = messageList.get(i);
            try {
                String type = message.getString("type");
                if (type.equals(Constants.MESSAGE_BREAKOUT) && !message.getString("isread").equals("1")) {

                    cnt++;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return cnt;
    }

    /**
     * 重设置离婚提示消息的读取状态
     */
    public void reSetBreakUnread() {
        // Edits the freshly parsed objects, then rewrites all of this user's messages, not only
        // the changed ones.
        List<JSONObject> messageList = readMessage();
        for (int i = 0; i < messageList.size(); i++) {
            JSONObject object = messageList.get(i);
            try {
                String type = object.getString("type");
                if (type.equals(Constants.MESSAGE_BREAKOUT)) {
                    messageList.get(i).remove("isread");
                    messageList.get(i).put("isread", "1");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        saveMessageList(messageList);
    }


    public int getCashOutMessageCount() {
        List<JSONObject> messageList = readMessage();
        int cnt = 0;
        for (int i = 0; i < messageList.size(); i++) {
            JSONObject message = messageList.get(i);
            try {
                String type = message.getString("type");
                // Create and agree cash-out messages are counted together, and reSetCashOutUnread
                // marks both types read.
                if ((type.equals(Constants.MESSAGE_CASHOUT_CREATE) || type.equals(Constants.MESSAGE_CASHOUT_AGREE)) && !message.getString("isread").equals("1")) {
                    cnt++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return cnt;
    }

    public void reSetCashOutUnread() {
        List<JSONObject> messageList = readMessage();
        for (int i = 0; i < messageList.size(); i++) {
            JSONObject object = messageList.get(i);
            try {
                String type = object.getString("type");
                if ((type.equals(Constants.MESSAGE_CASHOUT_CREATE) || type.equals(Constants.MESSAGE_CASHOUT_AGREE))) {
                    messageList.get(i).remove("isread");
                    messageList.get(i).put("isread", "1");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        saveMessageList(messageList);
    }

    public int getCommentMessageCount() {
        List<JSONObject> messageList = readMessage();
        int cnt = 0;
        for (int i = 0; i < messageList.size(); i++) {
            JSONObject message = messageList.get(i);
            try {
                String type = message.getString("type");
                if (type.equals(Constants.MESSAGE_COMMENT_OTHERS_TO_ME) && !message.getString("isread").equals("1")) {
                    cnt++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return cnt;
    }

    public void reSetCommentUnread() {
        List<JSONObject> messageList = readMessage();
        for (int i = 0; i < messageList.size(); i++) {
            JSONObject object = messageList.get(i);
            try {
                String type = object.getString("type");
                if (type.equals(Constants.MESSAGE_COMMENT_OTHERS_TO_ME)) {
                    messageList.get(i).remove("isread");
                    messageList.get(i).put("isread", "1");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        saveMessageList(messageList);
    }

    public int getTreatyUnreadMessageCount() {
        List<JSONObject> messageList = readMessage();
        int cnt = 0;
        for (int i = 0; i < messageList.size(); i++) {
            JSONObject message = messageList.get(i);
            try {
                String type = message.getString("type");
                if (type.equals(Constants.MESSAGE_TREATY_CREATE) && !message.getString("isread").equals("1")) {
                    cnt++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return cnt;
    }

    public void reSetTreatyUnread() {
        List<JSONObject> messageList = readMessage();
        for (int i = 0; i < messageList.size(); i++) {
            JSONObject object = messageList.get(i);
            try {
                String type = object.getString("type");
                if (type.equals(Constants.MESSAGE_TREATY_CREATE)) {
                    messageList.get(i).remove("isread");
                    messageList.get(i).put("isread", "1");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        saveMessageList(messageList);
    }
}
