/*
 * Lists comments fetched through getCommentListByRelation with the logged-in user's id, and
 * reloads them on pull-to-refresh. It reuses the activity_get_agree layout, sets its own title and
 * hides tvRegister. refresh swaps in a new empty list and calls loadMore, which sends one request
 * with only the user id. The result array is appended to the current list and handed to the
 * adapter. The comment unread state is reset through MessageUtil right after the first request is
 * sent.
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
import com.calvitix.lover.view.adapter.CommentListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends MyActivity {

	private CustomListView listView;
	private CommentListAdapter adapter;
	
	private int startPosition = 0;
	public List<JSONObject> list = new ArrayList<JSONObject>();
	private int posterLength = -1;
	private String firstPid = null;
	private boolean isLoading = false;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_agree);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("新评论");
		TextView tvRegister = (TextView)findViewById(R.id.tvRegister);
		tvRegister.setVisibility(View.GONE);
		
		listView = (CustomListView)findViewById(R.id.listview);
		adapter = new CommentListAdapter(new ArrayList<JSONObject>(),this);
		// The adapter holds this activity; refresh is public, so code holding that reference can
		// reload the list.
		adapter.activity = this;
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new ListViewRefresh());
		
		Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
		if(map != null && map.containsKey("id")){
			// If the login info has no id, userId stays null and the request is sent with null.
			userId = "" + map.get("id");
		}
		
		refresh();
		
		MessageUtil messageUtil = new MessageUtil(this);
		// Called right after the first request goes out, before its answer arrives.
		messageUtil.reSetCommentUnread();		
		
	}
	
	/**
	 * isLoading is not reset here. A pull during a pending request empties the list and loadMore
	 * returns early, so the pending answer fills the new list instead.
	 */
	public void refresh(){

		listView.setRefreshing();
		list = null;
		list = new ArrayList<JSONObject>();
		firstPid = null;
		this.posterLength = -1;
		loadMore();
	}
	private void loadMore(){
		if(isLoading)return;
		if(list != null){
			// After refresh the size is 0 and posterLength is -1, so this passes and the request
			// is sent.
			if(list == null || (list.size() < this.posterLength + 2 || posterLength == -1)){
				isLoading = true;

				// No offset or page size is sent, and there is no scroll listener, so the list
				// changes only through refresh.
				LoveModel.getInstance().getDiaryService().getCommentListByRelation(userId,new CallbackListener() {

				
					public void onError(String error) {
						
						isLoading = false;
						listView.onRefreshComplete();
						if(CommentListActivity.this != null){
							Toast.makeText(CommentListActivity.this, error, Toast.LENGTH_SHORT).show();
						}
						
						
					}
				
					public void onCallback(Object result) {
						isLoading = false;
						JSONObject object = (JSONObject) result;
						try {
							JSONArray jsonArray = object.getJSONArray("result");
							
							List<JSONObject> listArr = new ArrayList<JSONObject>();
							for(int i = 0; i < jsonArray.length(); i++){
								listArr.add(jsonArray.getJSONObject(i));
							}
							
							// Appends the returned comments to the current list and rebinds the
							// adapter to the whole list.
							list.addAll(listArr);
							
							adapter.setData(list);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// If the response has no result array, no rows are added;
							// onRefreshComplete still runs below.
							e.printStackTrace();
						}
						listView.onRefreshComplete();
					}
				});
			
			}
		}
	}
	
	public void click(View view){
		
		if(view != null){
			int key = view.getId();
			
			switch (key) {
			// Only the back control is handled; it closes the screen.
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
}
