/*
 * Shows a pull-to-refresh list of targets fetched page by page from the target service, appending
 * each page to the list field and handing that list to the adapter. A refresh swaps in a new list
 * and starts loading again, and stopping a scroll near the last rows asks for the next page. The
 * isLoading flag keeps one request in flight at a time. Each callback checks that the list it was
 * started for is still the current one, so answers that arrive after a refresh are ignored. A
 * broadcast receiver is registered when the view is made and unregistered when it is destroyed.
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
import com.calvitix.lover.view.adapter.TargetAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdTabFragment extends Fragment{
	private CustomListView listView; //上下滑动列表视图
	private TargetAdapter adapter;//列表视图适配器
	private String userId;
	/**
	 * Last visible row, recorded when a touch scroll begins.
	 */
	private int startPosition = 0;
	
	public List<JSONObject> list = new ArrayList<JSONObject>();  //存放已加载的数据

	/**
	 * Size bound for paging. While it is -1, loadMore never stops because of size. For a value
	 * such as 8, it loads only while the list holds fewer than 10 rows.
	 */
	private int posterLength = -1;
	/**
	 * Sent as the first argument of every page request; refresh sets it back to null.
	 */
	private String firstPid = null;
	private boolean isLoading = false;  //是否正在加载
	
	//广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			
		}
	};
	
	//注册广播
	public void registerBoradcastReceiver(){  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("niceAction");  
        // Registers on the hosting activity, so the fragment must be attached here; onDestroyView
        // undoes this.
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);  
    }  

	// The view registers the receiver when it is made (onCreateView), so it lets it go with the view.
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With no inflater nothing below runs: no view, no load and no receiver.
		if(inflater == null){
            return null;
        }
        View content = inflater.inflate(R.layout.first_tab, null);
        
        listView = (CustomListView)content.findViewById(R.id.listview);
        // The adapter starts empty; rows reach it only through setData in the load callback.
        adapter = new TargetAdapter(new ArrayList<JSONObject>(),getActivity());
        adapter.hideBtn = true;
        listView.setAdapter(adapter);
        
        listView.setonRefreshListener(new ListViewRefresh());
        listView.setonScrollListener(new ListViewScroll());
        
      //获取当前用户id，从本地信息中来
        Map<String, Object> userInfo = LoginInfoManage.getInstance().getUserInfo();
        if(userInfo != null && userInfo.containsKey("id")) {
			// Concatenating with "" turns the stored id into a String; without an "id" entry,
			// userId stays null.
			userId =  ""+ userInfo.get("id");

		}
        
        refresh();
        
        //注册广播
        registerBoradcastReceiver();
        
        return content;
	}
	
	private void refresh(){
		listView.setRefreshing();
		// A new list object, rather than a cleared one, lets the callbacks tell an old request
		// from the current one by identity.
		list = null;
		list = new ArrayList<JSONObject>();
		firstPid = null;
		posterLength = -1;
		// A page still loading belongs to the old list: its answer is dropped below.
		isLoading = false;
		loadMore();
	}
	
	private void loadMore(){
		if(isLoading)
			return;
		// Passes whenever the list exists and the size bound allows it; with posterLength at -1,
		// as refresh leaves it, the size test always passes.
		if(list != null && (list == null || list.size() < posterLength + 2 || posterLength == -1) ){
			isLoading = true;
			// Captured so the callbacks can compare it with the field; after a refresh the field
			// points to another list and the answer is dropped.
			final List<JSONObject> loadingList = list;
			// Sends firstPid, the number of rows already held (0 for the first page, 10 after one
			// full page) and "10".
			LoveModel.getInstance().getTargetService().getAllTarget(firstPid, String.valueOf(list.size()), "10", new CallbackListener() {
				
				@Override
				public void onError(String errorMessage) {
					if (loadingList != list) return;
					isLoading = false;
					listView.onRefreshComplete();
					// The fragment may be detached by the time the answer arrives, so the toast is
					// shown only when there is an activity.
					if(getActivity() != null){
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onCallback(Object obj) {
					if (loadingList != list) return;
					isLoading = false;
					JSONObject json = (JSONObject) obj;
					try {
						// Rows are read from the "result" array. If it is missing or malformed,
						// nothing is appended, but isLoading is already cleared so a later scroll
						// can try again.
						JSONArray array = json.getJSONArray("result");
						List<JSONObject> listArr = new ArrayList<JSONObject>();
						for (int i = 0; i < array.length(); i ++){
							listArr.add(array.getJSONObject(i));
						}
						list.addAll(listArr);
						// The adapter gets the same list object, so each later append is shown
						// once the adapter is notified.
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after a successful parse or a failed one, ending the refresh indicator
					// either way.
					listView.onRefreshComplete();
				}
			});
		}
	}

	private final class ListViewRefresh implements CustomListView.OnRefreshListener{

		@Override
		public void onRefresh() {
			refresh();
		}
		
	}
	
	private final class ListViewScroll implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			// The position is checked only once scrolling stops, so a fling does not fire requests
			// in mid-motion.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				int endPositon = view.getLastVisiblePosition();
				int position = view.getFirstVisiblePosition();
				if(endPositon <= startPosition && position != 0){
					
				}
				// Loads when the last visible row is within five of the end. With 20 rows, a last
				// visible index of 15 or more calls loadMore, and isLoading blocks repeat calls.
				if (view.getLastVisiblePosition() >= view
						.getCount() - Integer.valueOf("10")/2) {
					//加载更多
					loadMore();
				}
				if(endPositon >= startPosition && list != null && (list == null || list.size() >= posterLength + 2) && posterLength != -1){
				
						view.getLastVisiblePosition();
					
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Kept so the idle branch can compare where this scroll started with where it
				// ended.
				startPosition = view.getLastVisiblePosition();
				break;

			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	}
}
