/*
 * Binds break-up request records, each a JSONObject, to ListView rows for the logged-in user.
 * getView reuses rows through a ViewHolder and takes the avatar and name from the stored login
 * info. For each record it then shows either a status label or an action button. Tapping that
 * button passes the record's JSON to AgreeBreakActivity.
 */
package com.calvitix.lover.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CircleImageView;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.view.activity.AgreeBreakActivity;
import com.calvitix.lover.view.activity.BreakListActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakListAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private String userId;
	private Context context;
	private boolean isLoading =false;

	DisplayMetrics dm = null;
	float scale;
	int width;
	public BreakListActivity activity;
	/**
	 * Expects context to be an Activity, because it is cast to read the default display's metrics
	 * and width. userId becomes the login info's "id" as text, or stays null when there is no
	 * login info.
	 */
	public BreakListAdapter(List<JSONObject> list, Context context) {
		this.list = list;
		this.context = context;
		if (context != null)
			inflater = LayoutInflater.from(context);
		Map<String, Object> userInfo = LoginInfoManage.getInstance()
				.getUserInfo();
		if (userInfo != null)
			this.userId = userInfo.get("id") + "";
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		scale = context.getResources().getDisplayMetrics().density;
		width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	/**
	 * Only swaps the list reference; rows redraw only after notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void setData(List<JSONObject> list) {
		this.list = list;
	}

	private LayoutInflater inflater;

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id points to the same record only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (list == null || inflater == null)
			return null;
		ViewHolder holder = null;
		// Inflation and view lookup happen once per new row; recycled rows get their views back
		// from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_get_agree, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.get_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.get_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.get_time);
			holder.imageView = (CircleImageView) convertView
					.findViewById(R.id.get_head);

			holder.status=(TextView)convertView.findViewById(R.id.get_status);
			holder.button=(Button)convertView.findViewById(R.id.get_agree_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A JSONException from a missing key stops binding at that field, and the row is still
		// returned with those later fields unset.
		try {
			// The request's sender is shown as the current user, otherwise as the partner
			if((LoginInfoManage.getInstance().getUserInfo().get("id")+"").equals(list.get(position).getString("userid"))) {
				ImageLoaderHelper.setImageWithBigDataId(LoginInfoManage.getInstance().getUserInfo().get("headpath")+"", holder.imageView, context);
				holder.title.setText(LoginInfoManage.getInstance().getUserInfo().get("username")+"");
			}
			else {
				ImageLoaderHelper.setImageWithBigDataId(LoginInfoManage.getInstance().getUserInfo().get("partnerHeadpath")+"", holder.imageView, context);
				holder.title.setText(LoginInfoManage.getInstance().getUserInfo().get("partnerUserName")+"");
			}
			holder.time.setText(list.get(position)
					.getString("timestamp").replace("T", " "));
			holder.time.setText(list.get(position)
					.getString("timestamp").replace("T", " "));

			holder.content.setText("申请分手");

			// A status of "2" is checked before the sender, so an approved request shows the
			// approved label whoever sent it. Otherwise the sender sees a waiting label and the
			// partner sees the button. INVISIBLE keeps the hidden view's space, so the row layout
			// does not shift between states.
			if("2".equals(list.get(position).getString("status"))) {
				holder.status.setText("已批准");
				holder.status.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.INVISIBLE);
			}
			else if((LoginInfoManage.getInstance().getUserInfo().get("id")+"").equals(list.get(position).getString("userid"))) {
				holder.status.setText("等待对方批准");
				holder.status.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.INVISIBLE);
			}
			else {
				holder.status.setVisibility(View.INVISIBLE);
				holder.button.setVisibility(View.VISIBLE);
			}
			// A new listener is attached on every bind, so a recycled button acts on the record it
			// shows now and not the one it was first built for.
			holder.button.setOnClickListener(new OnClickCrotrol(position, list.get(position)));

		} catch (JSONException e) {
			e.printStackTrace();
		}


		return convertView;
	}

	private final class ViewHolder {
		CircleImageView imageView;
		TextView title;
		TextView content;
		TextView time;
		TextView date;
		TextView status;
		Button button;
	}

	/**
	 * Holds the record captured at bind time. The switch has only a default branch, so every click
	 * opens AgreeBreakActivity with the record's JSON as the "json" extra string.
	 */
	private final class OnClickCrotrol implements View.OnClickListener {
		private int position;
		private JSONObject jsonObject;

		public OnClickCrotrol(int position, JSONObject jsonObject) {
			this.position = position;
			this.jsonObject = jsonObject;
		}

		@Override
		public void onClick(View v) {
			if (v == null)
				return;
			switch (v.getId()) {
				default:
					Intent intentDetail = new Intent(
							context,
							AgreeBreakActivity.class);
					Bundle detailBundle = new Bundle();
					detailBundle.putString("json", jsonObject.toString());
					intentDetail.putExtras(detailBundle);
					context.startActivity(intentDetail);
					break;
			}
		}
	}



}
