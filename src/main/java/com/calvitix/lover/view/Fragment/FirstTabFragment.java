/*
 * Lists diaries from the service's getAllDiary call, which is sent without a user id, in a
 * pull-to-refresh list filled five at a time. refresh clears the state and fetches the first page,
 * and scrolling near the end calls loadMore for the next one. The isLoading flag and each
 * callback's captured loadingList keep one request current and throw away answers meant for a
 * replaced list. A "niceAction" broadcast receiver lives from onCreateView to onDestroyView and
 * writes a niceid into the matching diary. Data is fetched only when the view is created, on
 * pull-to-refresh, and when scrolling nears the end.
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
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomListView;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.adapter.DiaryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstTabFragment extends Fragment {

    private CustomListView listView;

    private DiaryAdapter adapter;

    private int startPosition = 0;

    private String userId;

    /**
     * Diaries held so far. refresh replaces the list object, and stale callbacks detect that by
     * comparing identity.
     */
    public List<JSONObject> list = new ArrayList<>();

    /**
     * 保留，用处不大，只是用来控制加载到最后的时候不再重复加载
     */
    private int posterLength = -1;

    /**
     * Passed with each request; refresh resets it to null.
     */
    private String firstPid = null;

    /**
     * Set when a request goes out, and cleared by that request's callback or by refresh.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (inflater == null) {
            return null;
        } else {
            view = inflater.inflate(R.layout.first_tab, null);
            listView = (CustomListView) view.findViewById(R.id.listview);

            // Starts empty; onCallback later hands it the loaded list through setData.
            adapter = new DiaryAdapter(new ArrayList<JSONObject>(), getActivity());
            listView.setAdapter(adapter);
            listView.setonRefreshListener(new ListViewRefresh());
            listView.setonScrollListener(new ListViewScroll());
            Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
            if (map != null && map.containsKey("id")) {
                userId = map.get("id") + "";
            }
            // Fetches the first page as soon as the view exists.
            refresh();
            registerBoradcastReceiver();
        }
        return view;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean flag = intent.getAction().equals("niceAction");
            try {
                if (flag && list != null) {
                    List<JSONObject> newList = new ArrayList<JSONObject>();
                    for (int i = 0; i < list.size(); i++) {
                        // Compares the diary's "id" string with the broadcast's "diaryid" extra. A
                        // missing "id" throws, and the catch then leaves list unreplaced.
                        if (list.get(i).getString("id").equals(intent.getStringExtra("diaryid"))) {
                            JSONObject newDiary = list.get(i);
                            // Changed in place, so every holder of this object sees the niceid.
                            // newList keeps the original order.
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
        // Shows the spinner; each callback path ends with onRefreshComplete.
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
        // Only one request runs at a time. A refresh while one is pending starts over, and the
        // late result, meant for the old list, is dropped.
        if (!isLoading && list != null && (list == null || list.size() < posterLength + 2 || posterLength == -1)) {
            isLoading = true;
            // Records which list object this page belongs to.
            final List<JSONObject> loadingList = list;
            // The arguments are firstPid, the number of diaries already held, and a page size of
            // 5. For example, holding 15 diaries sends "15".
            LoveModel.getInstance().getDiaryService().getAllDiary(firstPid, String.valueOf(list.size()), "5", new CallbackListener() {
                @Override
                public void onError(String error) {
                    // This answer is for a list that refresh has replaced. It is ignored, so the
                    // newer request's state is left alone.
                    if (loadingList != list) return;
                    isLoading = false;
                    listView.onRefreshComplete();
                    // getActivity returns null once the fragment is detached, and the toast is
                    // skipped then.
                    if(FirstTabFragment.this.getActivity() != null) {
                        Toast.makeText(FirstTabFragment.this.getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCallback(Object result) {
                    if (loadingList != list) return;
                    isLoading = false;
                    // Expects a JSONObject with a "result" array, and appends each element in
                    // order.
                    JSONObject object = (JSONObject) result;
                    try {
                        JSONArray jsonArray = object.getJSONArray("result");
                        List<JSONObject> listArr = new ArrayList<>();
                        for(int i=0;i<jsonArray.length();i++) {
                            listArr.add(jsonArray.getJSONObject(i));
                        }
                        list.addAll(listArr);
                        // The full accumulated list goes to the adapter, not only the new page.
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


    private final class ListViewRefresh implements CustomListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Pull-to-refresh discards the loaded diaries and starts again from the first page.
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
                    // The threshold is 10 / 2 = 5 rows from the end. With 25 rows, an idle stop
                    // with the last visible position at 20 calls loadMore, which ignores the call
                    // while a request is pending.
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
                    // Saved when a drag starts, and compared with the last visible position when
                    // scrolling stops.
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
