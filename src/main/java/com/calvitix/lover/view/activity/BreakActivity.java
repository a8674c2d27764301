/*
 * Shows the logged-in user's diary entries in a list with pull-to-refresh and scroll paging, and
 * lets the user send a break-up request. onCreate wires up the list, loads the first page and
 * attaches a confirmation dialog to the break button. It then shows a notice dialog whose only
 * button closes it. Pages of five come from the diary service by user id and are appended to the
 * current list. refresh replaces that list, so answers to older requests are dropped. New diaries
 * are written in EditDiaryActivity under request code 13, and a successful result reloads the
 * list.
 */
package com.calvitix.lover.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomListView;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.adapter.DiaryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakActivity extends MyActivity {
	
	private CustomListView listView;
	private DiaryAdapter adapter;
	
	private int startPosition = 0;
	/**
	 * refresh replaces this reference instead of clearing it; loadMore's callbacks compare against
	 * it to ignore answers meant for an earlier list.
	 */
	public List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * -1 means no limit is known, so loadMore keeps asking for pages.
	 */
	private int posterLength = -1;
	private String firstPid = null;
	private boolean isLoading = false;
	/**
	 * Read from the login info in onCreate. It stays null when that map is missing or has no id,
	 * and is then passed as null to both services.
	 */
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_break);
		
		listView = (CustomListView)findViewById(R.id.listview);
		RelativeLayout newDiaryRl = (RelativeLayout)findViewById(R.id.newDiaryRl);		
		newDiaryRl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(BreakActivity.this,EditDiaryActivity.class);
				// Request code 13 must match the check in onActivityResult, or the list will not
				// reload after a diary is saved.
				BreakActivity.this.startActivityForResult(intent, 13);
				
			}
			
		});
		
		// Starts empty; rows reach it through setData when a page arrives.
		adapter = new DiaryAdapter(new ArrayList<JSONObject>(),this);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new ListViewRefresh());
		listView.setonScrollListener(new ListViewScroll());
		
		// The user id must be read before the refresh call below, because the first page request
		// is sent with it.
		Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
		if(map != null && map.containsKey("id")){
			userId = "" + map.get("id");
		}
		
		refresh();
		
		Button breakBtn = (Button)findViewById(R.id.break_btn);
		breakBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ContextThemeWrapper theme = new ContextThemeWrapper(BreakActivity.this, R.style.holoDialog);
		        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		        builder.setMessage("对方同意后，恋爱基金奖全额归对方所有，确认要分手吗？");
		        builder.setTitle("恋爱基金");
		        
		        builder.setPositiveButton("确认分手", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    // The break-up request is sent only after the user confirms, and the
		                    // dialog is dismissed first so it does not stay open while waiting.
		                    LoveModel.getInstance().getUserService().createBreakUp(userId, new CallbackListener(){

								@Override
								public void onError(String error) {
									// On failure a fixed toast shows for 3000 ms and the user
									// stays on this screen.
									CustomToast.makeText(BreakActivity.this, "服务器开小差了", 3000).show();
								}

								@Override
								public void onCallback(Object result) {
									// On success a toast confirms the reminder was sent, and
									// finish closes this screen.
									CustomToast.makeText(BreakActivity.this, "分手提醒已发出", 3000).show();
									finish();
								}
	                        	
	            			});
		                }
		            });
		        
		        // Cancel only dismisses the dialog; no request is made.
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });
		        
		        Dialog dialog = builder.create();
		        dialog.show();
			}
		});
		
		//show message
		ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.holoDialog);
        // Built on every onCreate, so the notice also appears when the activity is recreated; the
        // list behind it is already loading.
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        builder.setMessage("再完整看完你们的点点滴滴，再确定分手吧");
        builder.setTitle("恋爱基金");
        
        builder.setNegativeButton("去看看", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });

        Dialog dialog = builder.create();
        dialog.show();
	}
	
	private void refresh(){
		// Shows the refresh header even when refresh comes from onCreate or onActivityResult
		// rather than from a pull.
		listView.setRefreshing();
		list = null;
		list = new ArrayList<JSONObject>();
		firstPid = null;
		this.posterLength = -1;
		// A page still loading belongs to the old list: its answer is dropped below.
		isLoading = false;
		loadMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A diary published from the new-diary screen (request 13) shows at once.
		if (requestCode == 13 && resultCode == RESULT_OK) {
			refresh();
		}
	}
	
	private void loadMore(){
		if(isLoading)return;
		if(list != null){
			// Passes while the list is shorter than posterLength + 2 or posterLength is -1; right
			// after refresh the size is 0 and posterLength is -1, so the first page is requested.
			if(list == null || (list.size() < this.posterLength + 2 || posterLength == -1)){
				isLoading = true;
				// This list's identity ties the answer to its request; if a refresh happens in
				// between, the callbacks return early.
				final List<JSONObject> loadingList = list;
				// The offset is the number of rows held and the page size is five, so with ten
				// rows loaded the next call starts at 10.
				LoveModel.getInstance().getDiaryService().getDiaryByUserId(userId, firstPid, String.valueOf(list.size()), "5", new CallbackListener() {

				
					public void onError(String error) {
						if (loadingList != list) return;
						
						isLoading = false;
						listView.onRefreshComplete();
						if(BreakActivity.this != null){
							Toast.makeText(BreakActivity.this, error, Toast.LENGTH_SHORT).show();
						}
						
						
					}
				
					public void onCallback(Object result) {
						// An answer for a replaced list must not clear isLoading, since the flag
						// now belongs to the request that refresh started.
						if (loadingList != list) return;
						isLoading = false;
						JSONObject object = (JSONObject) result;
						try {
							// A missing or malformed result array throws here; nothing is
							// appended, but onRefreshComplete still runs.
							JSONArray jsonArray = object.getJSONArray("result");
							
							List<JSONObject> listArr = new ArrayList<JSONObject>();
							for(int i = 0; i < jsonArray.length(); i++){
								listArr.add(jsonArray.getJSONObject(i));
							}
							
							
							// Keeps earlier pages, adds this one, then gives the adapter the whole
							// list.
							list.addAll(listArr);
							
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
	

	/**
	 * Only the back control is handled, and it closes the screen.
	 */
	public void click(View view){
		
		if(view != null){
			int key = view.getId();
			
			switch (key) {
				case R.id.login_back:
				{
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
            	// Remembers the last visible row at the start of a drag.
            	startPosition=view.getLastVisiblePosition();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	int endPositon = view.getLastVisiblePosition();
            	int position = view.getFirstVisiblePosition();
                if( endPositon <= startPosition && position != 0 )
                {
                	
                }
            	// Ten divided by two gives a threshold five rows from the end. With 8 rows,
            	// stopping with the last visible position at 3 or more calls loadMore, which
            	// ignores the call while a page is loading.
            	if(view.getLastVisiblePosition()>=view.getCount()-Integer.valueOf("10")/2){
        			loadMore();
        		}
            	if( endPositon >= startPosition && list != null)
            	if(list.size() >= BreakActivity.this.posterLength + 2  && BreakActivity.this.posterLength != -1)
            		view.getLastVisiblePosition();
                break;
            }   
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	}
}
