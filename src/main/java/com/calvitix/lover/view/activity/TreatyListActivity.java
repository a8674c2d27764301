/*
 * Lists the treaty revision history of the logged-in user in a pull-to-refresh list. refresh
 * starts the list's refreshing state and loads the history, and each callback ends that state. A
 * pull, the first load and any outside call to the public refresh therefore show the same spinner.
 * The unread treaty marker is reset once, when the screen is created.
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
import com.calvitix.lover.view.adapter.TreatyListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>title:恋爱条约的修订记录</p>
 */
public class TreatyListActivity extends MyActivity {

	private CustomListView listView;
	private TreatyListAdapter adapter;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_agree);
		((TextView) findViewById(R.id.tvTitle)).setText("条约");
		findViewById(R.id.tvRegister).setVisibility(View.GONE);
		listView = (CustomListView) findViewById(R.id.listview);
		adapter = new TreatyListAdapter(new ArrayList<JSONObject>(), this);
		adapter.activity = this;
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		// Must be set before the first refresh below, which sends it to the service.
		userId = "" + LoginInfoManage.getInstance().getUserInfo().get("id");
		refresh();

		// Runs right after the load starts, not after it answers.
		new MessageUtil(this).reSetTreatyUnread();
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		listView.setRefreshing();
		LoveModel.getInstance().getTreatyService().getTreatyHistory(userId, new CallbackListener() {
			@Override
			public void onError(String error) {
				listView.onRefreshComplete();
				Toast.makeText(TreatyListActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				// Ending the refresh before parsing keeps the spinner from sticking when the reply
				// cannot be parsed.
				listView.onRefreshComplete();
				try {
					// The list is replaced whole. A missing "result" array is caught, and the
					// previous rows stay.
					JSONArray array = ((JSONObject) result).getJSONArray("result");
					List<JSONObject> treaties = new ArrayList<JSONObject>();
					for (int i = 0; i < array.length(); i++) {
						treaties.add(array.getJSONObject(i));
					}
					adapter.setData(treaties);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void click(View view) {
		if (view != null && view.getId() == R.id.login_back) {
			finish();
		}
	}
}
