/*
 * Shows the signed-in user's diaries in a pull-to-refresh list that loads five at a time, with
 * delete enabled and a button that opens EditDiaryActivity. refresh starts a new list and fetches
 * the first page, and loadMore appends further pages when the list is scrolled near its end. The
 * list and isLoading fields, together with each callback's loadingList check, keep one request
 * current and discard answers meant for a list that has been replaced. A broadcast receiver,
 * registered with the view and unregistered in onDestroyView, writes a niceid onto the matching
 * diary. Each onResume also refreshes, so returning to the fragment reloads from the start.
 */
package com.calvitix.lover.view.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomListView;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.EditDiaryActivity;
import com.calvitix.lover.view.adapter.DiaryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryFragment extends Fragment {

    private CustomListView listView;

    private DiaryAdapter adapter;

    /**
     * Last visible row at the moment a touch scroll began.
     */
    private int startPosition = 0;

    /**
     * Taken from the login info's "id" entry. It stays null when there is no user info, and null
     * is then sent with each request.
     */
    private String userId;

    /**
     * Diaries loaded so far, in the order they arrived. refresh swaps in a new list object, and
     * stale callbacks compare against that object.
     */
    public List<JSONObject> list = new ArrayList<JSONObject>();

    /**
     * 保留，用处不大，只是用来控制加载到最后的时候不再重复加载
     */
    private int posterLength = -1;

    private String firstPid = null;

    /**
     * True while a page request is outstanding; it stops loadMore from starting another.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (inflater == null) {
            return null;
        } else {
            view = inflater.inflate(R.layout.activity_diary, null);
            listView = (CustomListView) view.findViewById(R.id.listview);

            RelativeLayout newDiaryRl = (RelativeLayout)view.findViewById(R.id.newDiaryRl);
            newDiaryRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(),EditDiaryActivity.class);
                    // This starts the activity from the host activity with request code 13, so the
                    // result reaches the activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent,13);
                }
            });

            adapter = new DiaryAdapter(new ArrayList<JSONObject>(), getActivity());
            adapter.showDelete = true;
            listView.setAdapter(adapter);
            listView.setonRefreshListener(new ListViewRefresh());
            listView.setonScrollListener(new ListViewScroll());
            // userId has to be set before refresh, because the first request sends it.
            Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
            if (map != null && map.containsKey("id")) {
                userId = map.get("id") + "";
            }
            refresh();
            registerBoradcastReceiver();
        }
        return view;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only "niceAction", so this check matches every broadcast
            // delivered here.
            boolean flag = intent.getAction().equals("niceAction");
            try {
                if (flag && list != null) {
                    List<JSONObject> newList = new ArrayList<JSONObject>();
                    for (int i = 0; i < list.size(); i++) {
                        // A diary without an "id" makes getString throw. The catch below then ends
                        // the pass, and list is not replaced.
                        if (list.get(i).getString("id").equals(intent.getStringExtra("diaryid"))) {
                            JSONObject newDiary = list.get(i);
                            // The same JSONObject is changed in place, so anything holding this
                            // object sees the new niceid, even though list becomes a new
                            // ArrayList.
                            newDiary.put("niceid", intent.getStringExtra("niceid"));
                            newList.add(newDiary);
                        } else {
                            newList.add(list.get(i));
                        }
                    }
                    list = newList;

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("niceAction");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // The view registers the receiver when it is made (onCreateView), so it lets it go with the view.
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    private void refresh() {
        // Shows the refresh indicator; onRefreshComplete in either callback hides it.
        listView.setRefreshing();
        list = null;
        list = new ArrayList<JSONObject>();
        firstPid = null;
        posterLength = -1;
        // A page still loading belongs to the old list: its answer is dropped below.
        isLoading = false;
        loadMore();
    }

    private void loadMore() {
        // isLoading keeps requests from overlapping. A refresh during a pending load starts over,
        // and the pending result, meant for the old list, is dropped.
        if (!isLoading && list != null && (list == null || list.size() < posterLength + 2 || posterLength == -1)) {
            isLoading = true;
            // Captures the list this request fills. The callbacks compare it with the current list
            // to tell whether a refresh has replaced it.
            final List<JSONObject> loadingList = list;
            // The third argument is the number of diaries already held, and "5" is the page size.
            // For example, after two full pages it sends "10".
            LoveModel.getInstance().getDiaryService().getDiaryByUserId(userId, firstPid, String.valueOf(list.size()), "5", new CallbackListener() {
                @Override
                public void onError(String error) {
                    // For a stale error, a newer refresh owns isLoading and the indicator, so
                    // nothing is touched.
                    if (loadingList != list) return;
                    isLoading = false;
                    listView.onRefreshComplete();
                    // The callback can arrive after the fragment is detached, when getActivity
                    // returns null.
                    if(DiaryFragment.this.getActivity() != null) {
                        Toast.makeText(DiaryFragment.this.getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCallback(Object result) {
                    if (loadingList != list) return;
                    isLoading = false;
                    // The service's result is cast to JSONObject, and its "result" array holds
                    // this page's diaries.
                    JSONObject object = (JSONObject) result;
                    try {
                        JSONArray jsonArray = object.getJSONArray("result");
                        List<JSONObject> listArr = new ArrayList<>();
                        for(int i=0;i<jsonArray.length();i++) {
                            listArr.add(jsonArray.getJSONObject(i));
                        }
                        list.addAll(listArr);
                        // Passes the whole accumulated list to the adapter, not just the new page.
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onResume() {
        // On first display this runs after onCreateView's own refresh. It replaces the list, so
        // the first request's answer is dropped by the loadingList check.
        refresh();
        super.onResume();
    }

    private final class ListViewRefresh implements CustomListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Pull-to-refresh starts over from an empty list.
            refresh();
        }
    }

    /**
     * 监听listview的滑动事件
     */
    private final class ListViewScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                    int endPositon = view.getLastVisiblePosition();// 获取最后一条item的位置
                    int position = view.getFirstVisiblePosition();// 获取第一条item的位置

                    if (endPositon > startPosition
                            || (endPositon <= startPosition && position == 0)) {

                    }
                    // Integer.valueOf("10") / 2 is 5. With 20 rows, stopping with the last visible
                    // position at 15 or beyond requests another page.
                    if (view.getLastVisiblePosition() >= view.getCount()
                            - Integer.valueOf("10") / 2) {
                        loadMore();
                    }

                    if (endPositon >= startPosition) {

                        if (list != null && list.size() >= posterLength + 2 && posterLength != -1) {
                            view.getLastVisiblePosition();
                        }
                    }
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                    // Remembers where the drag started, for the comparisons made when scrolling
                    // stops.
                    startPosition = view.getLastVisiblePosition();
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                    break;
                }
                default:
                    break;
            }
        }
    }

}
