/*
 * Shows a list of targets from the target service, with pull-to-refresh and loading of further
 * pages on scroll, and opens the target editor. Each onResume calls refresh, which swaps in a new
 * empty list and asks loadMore for the first page. The scroll listener calls loadMore again when
 * the user stops near the end. Each request sends the current list size and a page size of ten,
 * and the answer is appended to the list and handed to the adapter. The isLoading flag and the
 * list's identity together let only one request per list be accepted at a time.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class AllTargetActivity extends MyActivity {

	/**
	 * Custom list view that drives both the pull-to-refresh header and the paging on scroll.
	 */
	CustomListView listView;
	TargetAdapter adapter;
	/**
	 * -1 means no limit is known, so loadMore keeps requesting pages; refresh puts it back to -1.
	 */
	private int posterLength = -1;
	/**
	 * Sent as the first argument of every page request; refresh clears it to null.
	 */
	private String firstPid = null;
	private boolean isLoading = false;
	private int startPosition = 0;
	/**
	 * Rows loaded so far. refresh replaces this instance instead of clearing it, which is how
	 * callbacks from older requests can tell they are stale.
	 */
	public List<JSONObject> list = new ArrayList<JSONObject>();
	
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_target);
		
		listView = (CustomListView)findViewById(R.id.listview);
		
		// The adapter starts empty; rows reach it only through setData once a page arrives.
		adapter = new TargetAdapter(new ArrayList<JSONObject>(),this);
		adapter.hideBtn = true;
		
		listView.setonScrollListener(new ListViewScroll());
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new ListViewRefresh());
		
		Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
		if(map != null && map.containsKey("id")){
			userId = "" + map.get("id");
		}
	}
	
	@Override
	public void onResume(){
		// Reloading on every resume also picks up targets added in EditTargetActivity when the
		// user comes back.
		this.refresh();
		super.onResume();
	}
	
	private void refresh(){
		listView.setRefreshing();
		list = null;
		list = new ArrayList<JSONObject>();
		firstPid = null;
		this.posterLength = -1;
		// A page still loading belongs to the old list: its answer is dropped below.
		isLoading = false;
		loadMore();
	}
	
	private void loadMore(){
		// Any further trigger, from a scroll or anywhere else, is ignored while a page is in
		// flight.
		if(isLoading)return;
		if(list != null){
			// Loads while the list is shorter than posterLength + 2 or posterLength is -1; right
			// after refresh the size is 0 and posterLength is -1, so the first page is requested.
			if(list == null || (list.size() < this.posterLength + 2 || posterLength == -1)){
				isLoading = true;
				// Captures the list this request fills; both callbacks compare it by identity with
				// the current field.
				final List<JSONObject> loadingList = list;
				// The offset is the number of rows already held, so after two full pages the third
				// request starts at 20 and asks for ten rows.
				LoveModel.getInstance().getTargetService().getAllTarget(firstPid, String.valueOf(list.size()), "10", new CallbackListener() {

				
					public void onError(String error) {
						// After a refresh the field points at a new list, so an error from the old
						// request neither clears isLoading nor shows a toast.
						if (loadingList != list) return;
						
						isLoading = false;
						listView.onRefreshComplete();
						if(AllTargetActivity.this != null){
							Toast.makeText(AllTargetActivity.this, error, Toast.LENGTH_SHORT).show();
						}
						
						
					}
				
					public void onCallback(Object result) {
						if (loadingList != list) return;
						isLoading = false;
						JSONObject object = (JSONObject) result;
						try {
							JSONArray jsonArray = object.getJSONArray("result");
							
							List<JSONObject> listArr = new ArrayList<JSONObject>();
							for(int i = 0; i < jsonArray.length(); i++){
								listArr.add(jsonArray.getJSONObject(i));
							}
					
							// Adds this page after the earlier ones, then hands the whole list to
							// the adapter again.
							list.addAll(listArr);
							
							adapter.setData(list);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// If the answer has no result array, nothing is appended, but the
							// header is still stopped below.
							e.printStackTrace();
						}
						// Runs after both a successful parse and a JSON failure, so the refresh
						// header never keeps spinning once an answer arrives.
						listView.onRefreshComplete();
					
					}
				});

				
			
			}
		}
	}
	

	/**
	 * Acts on the clicked view's id: the new-target row opens EditTargetActivity and the back
	 * control closes this screen; any other id does nothing.
	 */
	public void click(View view){
		
		if(view != null){
			int key = view.getId();
			
			switch (key) {
			case R.id.newTargetRl:
				{
					Intent intent = new Intent(AllTargetActivity.this,EditTargetActivity.class);
					startActivity(intent);
				}
				break;
				
			case R.id.login_back:{
				finish();
					
				}
			break;
			}
		}
	}
	
	/*
	 * refresh
	 */
	private final class ListViewRefresh implements CustomListView.OnRefreshListener{

		public void onRefresh() {
			refresh();
		}
		
	}
	
	/*
	 * Scroll
	 */
	private final class ListViewScroll implements AbsListView.OnScrollListener{

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) 
            {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
            	// Records the last visible row at the moment a drag begins.
            	startPosition=view.getLastVisiblePosition();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	int endPositon = view.getLastVisiblePosition();
            	int position = view.getFirstVisiblePosition();
                if( endPositon <= startPosition && position != 0 )
                {
                	
                }
            	// Integer.valueOf("10")/2 is 5, so with 12 rows, stopping with the last visible
            	// position at 7 or more loads the next page.
            	if(view.getLastVisiblePosition()>=view.getCount()-Integer.valueOf("10")/2){
        			loadMore();
        		}
            	if( endPositon >= startPosition && list != null)
            	if(list.size() >= AllTargetActivity.this.posterLength + 2  && AllTargetActivity.this.posterLength != -1)
            		view.getLastVisiblePosition();
                break;
            }   
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	}

}
