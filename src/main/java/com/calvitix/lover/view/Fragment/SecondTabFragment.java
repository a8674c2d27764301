/*
 * Shows a paged feed of diary JSON objects in a pull-to-refresh list, and updates an item's
 * "niceid" when a "niceAction" broadcast arrives. onCreateView builds the adapter, wires the
 * refresh and scroll listeners, reads the user id, starts the first load and registers the
 * receiver; onDestroyView unregisters it. A pull to refresh and a scroll near the bottom both lead
 * to loadMore, which asks the diary service for five entries starting at offset list.size() and
 * appends them to list. The list field is both the data store and a token: each callback compares
 * it with the list its request started from and ignores stale answers.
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

public class SecondTabFragment extends Fragment {

    //定义listview的适配器
    private DiaryAdapter adapter;

    //私定义listview
    private CustomListView listView;

    //开始滚动时最后一个可见项的位置
    private int startPosition = 0;

    //当前用户的userId
    private String userId;

    /**
     * Holds every entry loaded since the last refresh, and its size is the offset of the next
     * page. Whenever this field is given a new object, the callbacks of requests sent against the
     * old one return without effect.
     */
    public List<JSONObject> list = new ArrayList<JSONObject>();

    //广场图片个数
    private int posterLength = -1;

    /**
     * Sent as the first argument of getRecommedDiary; refresh sets it back to null.
     */
    private String firstPid = null;

    /**
     * True while a page request is pending, so repeated scroll events cannot stack requests;
     * refresh clears it even while a request is pending.
     */
    private boolean isLoading = false;

    //广播
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("niceAction");
        //注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // The view registers the receiver when it is made (onCreateView), so it lets it go with the view.
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    //自定义广播处理
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String niceAction = "niceAction";
            try
            {
                // A null action throws here and is caught below. So does a diary without an "id"
                // string, and in that case list keeps its old object.
                if ( intent.getAction().equals(niceAction) && list!=null) {
                    List<JSONObject> newList = new ArrayList<JSONObject>();

                    for (int i=0; i < list.size(); i++) {
                        if (list.get(i).getString("id").equals(intent.getStringExtra("diaryid"))) {
                            // This is the same object the adapter already holds, so putting
                            // "niceid" into it changes the shown row even before list is swapped.
                            JSONObject newJsonObject = list.get(i);
                           //赋值新的对象
                            newJsonObject.put("niceid",intent.getStringExtra("niceid"));

                            newList.add(newJsonObject);
                        }else{
                            newList.add(list.get(i));
                        }
                    }

                    // Because list now has a new identity, a page request still pending when the
                    // broadcast arrives finds loadingList != list in its callback and returns
                    // early.
                    list = newList;

                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }

                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null here means no list view is built and the receiver is not registered.
        if(inflater == null){

            return null;

        }else{
            View view = inflater.inflate(R.layout.first_tab, null);
            //实例化自定义ListView
            listView = (CustomListView) view.findViewById(R.id.listview);

            // The adapter starts empty and only receives list through setData once the first page
            // arrives.
            adapter = new DiaryAdapter(new ArrayList<JSONObject>(),getActivity());
            listView.setAdapter(adapter);

            //设置监听
            //1.刷新
            listView.setonRefreshListener(new ListViewRefresh());
            //2.滚动
            listView.setonScrollListener(new ListViewScroll());

            //获取当前用户的Id
            Map<String, Object> userInfo = LoginInfoManage.getInstance().getUserInfo();
            if (userInfo!=null && userInfo.containsKey("id")) {
                // Appending "" turns whatever object is stored under "id" into text, giving "null"
                // when the stored value is null.
                userId = userInfo.get("id") + "";
            }

            //初始化数据
            refresh();

            registerBoradcastReceiver();

            return view;
        }

    }


    //刷新数据
    private void refresh(){
        listView.setRefreshing();

        //初始化参数
        list = null;
        // Resets the offset to 0. A request still in flight belongs to the old list: its answer
        // is dropped and a new one is sent.
        list = new ArrayList<JSONObject>();
        firstPid = null;
        posterLength = -1;
        isLoading = false;

        loadMore();
    }


    //自定义滚动类
    private final class ListViewScroll implements AbsListView.OnScrollListener {

        /**
         * Touch scrolling stores the last visible position in startPosition before the list moves.
         * When scrolling stops, a page is requested once the last visible position is within five
         * of the item count. Integer.valueOf("10")/2 is 5, so with 20 rows a last visible position
         * of 15 or more calls loadMore.
         */
        @Override
        public void onScrollStateChanged(final AbsListView view, int scrollState) {
            // scrollState = SCROLL_STATE_IDLE 是当屏幕停止滚动时为0；
            // scrollState = SCROLL_STATE_TOUCH_SCROLL 是当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
            // scrollState = SCROLL_STATE_FLING 由于用户的操作，屏幕产生惯性滑动时为2
            switch (scrollState) {

                case SCROLL_STATE_IDLE:
                    //获取容器页面最后一项的Item ID。
                    int last_Positon = view.getLastVisiblePosition();
                    //获取容器页面第一项的Item ID。
                    int first_Positon = view.getFirstVisiblePosition();
                    //向上滑动
                    if (last_Positon <= startPosition && first_Positon != 0) {

                    }

                    //判断滑动到底部的时候，再进行加载更多
                    if (view.getLastVisiblePosition() >=
                            view.getCount() - Integer.valueOf("10")/2) {

                        loadMore();
                    }

                    //超过界面
                    if (last_Positon >= startPosition &&
                            list!=null &&
                            list.size()>= posterLength+2 &&posterLength!=-1){
                        //不做任何处理
                        last_Positon = view.getLastVisiblePosition();

                    }
                    break;
                // 开始滚动
                case  SCROLL_STATE_TOUCH_SCROLL:
                    //获取容器页面最后一项的Item ID。
                    startPosition = view.getLastVisiblePosition();
                    break;

                default:
                    break;
            }


        }
        @Override
        //滚动时触发,此方法会在拖动时连续触发
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    private final class ListViewRefresh implements CustomListView.OnRefreshListener{

        @Override
        public void onRefresh() {
            refresh();
        }

    }

    // 加载更多
    private void loadMore(){
        //正在加载时不重复请求
        if (isLoading) {
            return;
        }

        // A posterLength of -1 means the total is unknown, so pages keep being requested. Once it
        // is known, loading stops when list holds posterLength+2 entries; for example, 10 posters
        // stop it at 12.
        if (list!=null && (list.size() < posterLength+2 || posterLength==-1)) {

            //修改标志
            isLoading = true;


            // Captured so the callbacks can tell whether list was replaced, by refresh or by a
            // broadcast, after this request was sent.
            final List<JSONObject> loadingList = list;
            // Requests 5 entries starting at offset list.size(); with 10 entries loaded, it asks
            // for entries from 10 on.
            LoveModel.getInstance().getDiaryService().getRecommedDiary(firstPid, String.valueOf(list.size()), "5", new CallbackListener() {
                @Override
                public void onError(String Error) {
                    if (loadingList != list) return;
                    //修改标志
                    isLoading = false;

                    listView.onRefreshComplete();

                    // The toast is shown only while the fragment is attached, because
                    // getActivity() returns null once it is detached.
                    if (getActivity()!=null){
                        Toast.makeText(getActivity(),Error,Toast.LENGTH_SHORT).show();
                    }

                }
                @Override
                public void onCallback(Object object) {
                    if (loadingList != list) return;
                    //修改标志
                    isLoading = false;

                    JSONObject responseOjbect = (JSONObject)object;

                    try {
                        // If the "result" array is missing or malformed, the exception is caught
                        // below and nothing is appended, but the refresh indicator is still
                        // stopped after the catch.
                        JSONArray arr = responseOjbect.getJSONArray("result");

                        List<JSONObject> arrList = new ArrayList<JSONObject>();

                        for (int i=0; i<arr.length();i++){
                            arrList.add(arr.getJSONObject(i));
                        }

                        list.addAll(arrList);

                        // Hands the adapter the live list object, so later appends and in-place
                        // edits reach it without another setData call.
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


}
