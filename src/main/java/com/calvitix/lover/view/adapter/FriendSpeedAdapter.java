/*
 * Maps a list of JSON records to rows of a reused layout, one row per record, showing head image,
 * user name, amount and time. setData swaps the backing list but does not notify, so the caller
 * must call notifyDataSetChanged.
 */
package com.calvitix.lover.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CircleImageView;
import com.calvitix.lover.common.util.ImageLoaderHelper;

import org.json.JSONObject;

import java.util.List;

/**
 * 朋友为愿望助力的记录：头像、名字、助力金额和时间。
 */
public class FriendSpeedAdapter extends BaseAdapter {

	private List<JSONObject> list;
	private final Context context;

	public FriendSpeedAdapter(List<JSONObject> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setData(List<JSONObject> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not asked for any.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused; every field is set on each call, so a recycled
		// row shows no stale values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_get_agree, null);
		}
		// Missing fields come out as "" from optString, and a timestamp shaped yyyy-MM-ddTHH:mm is
		// shown as yyyy-MM-dd HH:mm.
		JSONObject friend = list.get(position);
		ImageLoaderHelper.setImageWithBigDataId(friend.optString("headpath"),
				(CircleImageView) convertView.findViewById(R.id.get_head), context);
		((TextView) convertView.findViewById(R.id.get_title)).setText(friend.optString("username"));
		((TextView) convertView.findViewById(R.id.get_content)).setText("助力¥" + friend.optString("price"));
		((TextView) convertView.findViewById(R.id.get_time)).setText(friend.optString("timestamp").replace("T", " "));
		return convertView;
	}
}
