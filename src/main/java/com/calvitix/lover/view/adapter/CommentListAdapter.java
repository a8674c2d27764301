/*
 * Shows comment records, each a JSONObject, as list rows built from the same row layout as the
 * break-request list. Each row holds the sender's avatar, name, text and time, and rows are
 * recycled through a ViewHolder kept in each view's tag. Tapping a row does not open the comment
 * itself. It first asks the diary service for the diary the comment belongs to, and when that
 * request answers it opens DiaryDetailActivity with the diary's JSON.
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
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CircleImageView;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.CommentListActivity;
import com.calvitix.lover.view.activity.DiaryDetailActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private String userId;
	private Context context;
	private boolean isLoading =false;

    DisplayMetrics dm = null;
    float scale;
    int width;
    public CommentListActivity activity;
    /**
     * context must be an Activity, since it is cast to read the display metrics and width.
     */
    public CommentListAdapter(List<JSONObject> list, Context context) {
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
	 * Replaces only the reference; call notifyDataSetChanged afterwards for the rows to redraw.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (list == null || inflater == null)
			return null;
		ViewHolder holder = null;
		// A new row is inflated and its views are looked up once; recycled rows reuse the holder
		// stored in their tag.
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

		try {
            // The sender's head path and name come from the record itself, not from the login
            // info, so any user's comment shows its own author.
            ImageLoaderHelper.setImageWithBigDataId(list.get(position).getString("sendheadpath"), holder.imageView, context);
            holder.title.setText(list.get(position).getString("sendusername"));

			// A reply to another user is prefixed with that user's name
			if(list.get(position).opt("reciveuserid") !=null && !list.get(position).getString("reciveuserid").equals("null")) {
				holder.content.setText("回复 "+list.get(position).getString("reciveusername")+" "+list.get(position).getString("content"));
			}
			else {
				holder.content.setText(list.get(position).getString("content"));
			}




			// The timestamp's "T" separator between date and time is replaced with a space for
			// display.
			holder.time.setText(list.get(position)
					.getString("timestamp").replace("T", " "));


            // The whole row carries the listener, and it is rebuilt on each bind, so a recycled
            // row opens the diary of the comment it shows now.
            convertView.setOnClickListener(new OnClickCrotrol(position, list.get(position)));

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

					// A missing "diaryid" throws before any request is sent, and a fixed toast is
					// shown for 3000 ms instead.
					try{
						// Load the commented diary before opening its detail page
						LoveModel.getInstance ().getDiaryService ().getDiaryByDiaryId (jsonObject.getString ("diaryid"), new CallbackListener() {
							// The service's error text is shown as a toast and no screen is
							// opened.
							@Override
							public void onError(String error) {
								CustomToast.makeText(context, error, 3000).show();
							}

							@Override
							public void onCallback(Object result) {
								// The result is taken as a JSONObject whose "result" member holds
								// the diary. If that member is missing the exception is only
								// printed and nothing opens.
								JSONObject json=(JSONObject)result;
								try {
									json=json.getJSONObject("result");
									Intent intentDetail = new Intent(
											context,
											DiaryDetailActivity.class);
									Bundle detailBundle = new Bundle();
									detailBundle.putString("json",json.toString());
									intentDetail.putExtras(detailBundle);
									context.startActivity(intentDetail);
								} catch (JSONException e) {
									e.printStackTrace();
								}


							}
						});
					}catch(JSONException ex){
						CustomToast.makeText(context, "服务器开小差了", 3000).show();
					}

					break;
			}
		}
	}



}
