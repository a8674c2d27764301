/*
 * Shows the signed-in user's targets in a pull-to-refresh list. The user id is read from the login
 * info once in onCreate. Each resume and each pull gesture calls refresh, which asks the target
 * service for the list and passes the parsed rows to the adapter. The click handler closes the
 * screen or opens the all-targets or edit-target screen.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class TargetActivity extends MyActivity {

	CustomListView listView;
	TargetAdapter adapter;	
	/**
	 * Replaced by an empty list when a refresh starts and by the parsed rows on success; the
	 * adapter receives it through setData.
	 */
	public List<JSONObject> list = new ArrayList<JSONObject>();
	
	/**
	 * Stays null when the login info has no id entry, and is passed to the service as it is.
	 */
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target);
		listView = (CustomListView)findViewById(R.id.listview);
		adapter = new TargetAdapter(new ArrayList<JSONObject>(),this);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new ListViewRefresh());
        
        
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if(map!=null && map.containsKey("id")){
        	userId = map.get("id")+"";
        }
	};
	
	@Override
	public void onResume(){
		// Reloading on every resume fetches the list on first show and again after returning from
		// a screen opened by click.
		refresh();
		super.onResume();
	}
	
	private void refresh(){
		listView.setRefreshing();
		list = null;
		list = new ArrayList<JSONObject>();
		LoveModel.getInstance().getTargetService().getTargetList(userId, new CallbackListener() {
			
			@Override
			public void onError(String error) {
				// The refresh header is closed on failure too, otherwise it would keep showing as
				// refreshing.
				listView.onRefreshComplete();
				Toast.makeText(TargetActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object result) {
				JSONObject object = (JSONObject)result;
				try {
					JSONArray jsonArray = object.getJSONArray("result");
					List<JSONObject> listArr = new ArrayList<JSONObject>();
					for(int i=0;i<jsonArray.length();i++){
						listArr.add(jsonArray.getJSONObject(i));
					}
					list = listArr;
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the catch, so a malformed reply still ends the refresh and
				// leaves the previous rows in the adapter.
				listView.onRefreshComplete();
			}
		});
	}
	
	private final class ListViewRefresh implements CustomListView.OnRefreshListener{

		@Override
		public void onRefresh() {
			refresh();
		}
		
	}

	public void click(View view){
		if(view!=null){
			switch (view.getId()) {
			case R.id.login_back:
				finish();
				break;
			case R.id.scanner:
				Intent intentAllTarget = new Intent(TargetActivity.this,AllTargetActivity.class);
				startActivity(intentAllTarget);
				break;
			case R.id.newTargetRl:{
				Intent intent = new Intent(TargetActivity.this,EditTargetActivity.class);
				startActivity(intent);
			}
				
				break;
			default:
				break;
			}
		}
	}
	
}
