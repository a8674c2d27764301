/*
 * Shows the current user's cash-out entries in a pull-to-refresh list. onCreate wires the adapter
 * and refresh listener, reads the user id, loads the first page through refresh, and resets the
 * unread cash-out counter through MessageUtil. refresh drops the accumulated list and resets the
 * paging markers, then calls loadMore. loadMore asks getCashoutList for the user's entries,
 * appends each returned JSON object to list and hands the list to the adapter. The isLoading flag
 * allows one request in flight at a time.
 */
package com.calvitix.lover.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomListView;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.MessageUtil;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.adapter.GetAgreeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAgreeActivity extends MyActivity {

    private CustomListView listView;
    private GetAgreeAdapter adapter;

    private String userId;

    private int startPosition = 0;
    public List<JSONObject> list = new ArrayList<>();

    /**
     * Only ever assigned -1 in this class, which the loadMore guard treats as no known limit, so
     * each refresh is allowed to load.
     */
    private int posterLength = -1;

    private String firstPid = null;
    /**
     * Set before each request and cleared in both callbacks; while it is true, refresh still
     * replaces the list but loadMore sends nothing.
     */
    private boolean isLoading = false;
    private final class ListViewRefresh implements CustomListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            refresh();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_agree);
        ((TextView) findViewById(R.id.tvTitle)).setText("取用");
        ((TextView) findViewById(R.id.tvRegister)).setVisibility(View.GONE);
        listView = (CustomListView) findViewById(R.id.listview);

        adapter = new GetAgreeAdapter(new ArrayList<JSONObject>(), this);
        adapter.activity = this;
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new ListViewRefresh());
        Map<String, Object> maps = LoginInfoManage.getInstance().getUserInfo();
        // userId stays null when login info is absent or has no id, and the request is still made
        // with that null.
        if (maps != null && maps.containsKey("id")) userId = maps.get("id") + "";
        refresh();

        MessageUtil messageUtil = new MessageUtil(this);
        messageUtil.reSetCashOutUnread();
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        // Shows the refreshing indicator; both callbacks in loadMore call onRefreshComplete to
        // hide it.
        listView.setRefreshing();
        // A new list object is created rather than cleared, so the adapter keeps showing the old
        // items until setData hands it the new list.
        list = null;
        list = new ArrayList<>();
        firstPid = null;
        posterLength = -1;
        loadMore();
    }

    private void loadMore(){
        // With list non-null and posterLength at -1 the size checks always pass, so the guard
        // comes down to !isLoading.
        if (!isLoading&&list!=null&&(list == null || list.size() <posterLength+2 || posterLength == -1)) {
            isLoading = true;
            LoveModel.getInstance().getCashService().getCashoutList(userId, new CallbackListener() {
                @Override
                public void onError(String errorMsg) {
                    isLoading = false;
                    listView.onRefreshComplete();
                    if (GetAgreeActivity.this != null) {
                        // The service's error text is shown as is.
                        Toast.makeText(GetAgreeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCallback(Object object) {
                    isLoading = false;
                    JSONObject jsonObject = (JSONObject) object;
                    JSONArray listArr;
                    JSONObject json;
                    try {
                        // Entries are gathered in a local list first, so a missing "result" key or
                        // a non-object element sends control to the catch and adds nothing from
                        // this reply.
                        listArr = jsonObject.getJSONArray("result");
                        ArrayList<JSONObject> listPosterOthers = new ArrayList<>();

                        for (int i = 0; i < listArr.length(); i++) {
                            json = listArr.getJSONObject(i);
                            listPosterOthers.add(json);
                        }
                        list.addAll(listPosterOthers);
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Outside the try so the indicator stops even when parsing fails.
                    listView.onRefreshComplete();
                }
            });
        }
    }

    public void click(View view) {
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.login_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
}
