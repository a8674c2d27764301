/*
 * Binds diary entries, each a JSONObject, to ListView rows that show a square cover image with a
 * black overlay, a date or festival label, and like and comment counts. Entries tied to a relation
 * also show the couple's avatars and names, the text, the time and the spend. The entry's "type"
 * string steers both binding and clicks. "2" shows a fixed snow image and opens the editor for a
 * result, "3" uses the entry's content as its label and opens OfficialActivity, and any other
 * value opens DiaryDetailActivity. The public showDelete flag is passed on to whichever screen
 * opens.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CircleImageView;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.view.activity.DiaryDetailActivity;
import com.calvitix.lover.view.activity.EditDiaryActivity;
import com.calvitix.lover.view.activity.MainTabActivity;
import com.calvitix.lover.view.activity.OfficialActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryAdapter extends BaseAdapter {
	
	private List<JSONObject> list;
	private String userId;
	
	private Context context;
	private boolean isLoading =false;

    DisplayMetrics dm = null;
    float scale;
    /**
     * Screen width in pixels, read once in the constructor and used for both sides of each row's
     * square image.
     */
    int width;

    /**
     * When true, each opened screen gets a "showDelete" extra set to true; when false the extra is
     * left out entirely.
     */
    public Boolean showDelete=false;
	/**
	 * context must be an Activity for the display casts below. Clicks on type "2" entries also
	 * require it to be a MainTabActivity.
	 */
	public DiaryAdapter(List<JSONObject> list, Context context) {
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
	 * Replaces only the reference; notifyDataSetChanged must follow for the list to redraw.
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
		// Views are looked up once per inflated row and kept in its tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_diary, null);

			holder.commentCount=(TextView)convertView
					.findViewById(R.id.commentCount);
			holder.niceCount=(TextView)convertView
					.findViewById(R.id.niceCount);
			holder.price = (TextView) convertView
					.findViewById(R.id.price);
			holder.content = (TextView) convertView
					.findViewById(R.id.content);
			holder.time = (TextView) convertView
					.findViewById(R.id.time);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			holder.blackView=(ImageView)convertView
					.findViewById(R.id.image_black);
			holder.date=(TextView)convertView.findViewById(R.id.date);

			holder.shape=(LinearLayout)convertView.findViewById(R.id.shape);

			holder.userHead = (CircleImageView) convertView
					.findViewById(R.id.userHead);
			holder.userPartnerHead = (CircleImageView) convertView
					.findViewById(R.id.userPartnerHead);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			// The whole binding sits in one try block. The first missing key ends binding for the
			// row, and every later field stays unset.
			holder.price.setText("开销¥："+list.get(position).getString("price"));
			holder.content.setText(list.get(position).getString("content"));

			holder.time.setText(list.get(position)
					.getString("timestamp").replace("T", " "));

			// Couple details are only shown for entries that belong to a relation
			if(list.get(position).getString("relationid") !=null && !list.get(position).getString("relationid").equals("0") ){
				holder.userHead.setVisibility(View.VISIBLE);
				holder.userPartnerHead.setVisibility(View.VISIBLE);
				holder.userName.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.VISIBLE);
				holder.time.setVisibility(View.VISIBLE);
				holder.price.setVisibility(View.VISIBLE);

				// A JSON null reads as "null" here. Cancelling the pending load before setting the
				// placeholder stops an earlier load for this recycled view from finishing later
				// and replacing it.
				if(!list.get(position).getString("headpath").equals("null")) {
					ImageLoaderHelper.setImageWithBigDataId(list.get(position).getString("headpath"), holder.userHead, context);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.userHead);
					holder.userHead.setImageResource(R.drawable.ic_launcher);
				}
				if(!list.get(position).getString("partnerheadpath").equals("null")) {
					ImageLoaderHelper.setImageWithBigDataId(list.get(position).getString("partnerheadpath"), holder.userPartnerHead, context);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.userPartnerHead);
					holder.userPartnerHead.setImageResource(R.drawable.ic_launcher);
				}
				// Names join as "username&partnername". With partnername null the result is
				// "Ann&", and with username null it is only the partner's name, e.g. "Ben".
				String nicename = "";
				if(!list.get(position).getString("username").equals("null")) {
					nicename = list.get(position).getString("username") +"&";
				}
				if(!list.get(position).getString("partnername").equals("null")) {
					nicename += list.get(position).getString("partnername");
				}
				holder.userName.setText(nicename);
			}
			else {
				holder.userHead.setVisibility(View.GONE);
				holder.userPartnerHead.setVisibility(View.GONE);
				holder.userName.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
				holder.price.setVisibility(View.GONE);
			}

			// sourceImage can hold several image ids separated by ";". Only the first is loaded,
			// so "a;b;c" shows "a".
			String images =list.get(position).getString("sourceImage");
			
			// Type "2" always shows the bundled snow drawable, whatever sourceImage holds.
			if(list.get(position).getString("type").equals("2")){
				holder.imageView.setImageResource(R.drawable.snow);
			}
			else {
                ImageLoaderHelper.setImageWithBigDataId(images.split ( ";" )[0], holder.imageView, context);
			}
            // Square images as wide as the screen
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) holder.imageView
                    .getLayoutParams();
            // Both sides take the screen width, so 1080 px gives a 1080 by 1080 image. The cast
            // assumes RelativeLayout params, and CENTER_CROP fills the square by trimming the
            // longer side of the picture.
            mParams.width = width;
            mParams.height = width;
            holder.imageView.setLayoutParams(mParams);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RelativeLayout.LayoutParams balckParams = (RelativeLayout.LayoutParams) holder.blackView
                    .getLayoutParams();
            // The black overlay gets the same square, so it covers the image exactly.
            balckParams.width = width;
            balckParams.height = width;
            holder.blackView.setLayoutParams(balckParams);
            holder.blackView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The listener is rebuilt on each bind, so a recycled row opens the entry it shows
            // now.
            convertView.setOnClickListener(new OnClickCrotrol(position, list.get(position)));

			// The festival name is the default label. When it is absent the label is set to empty
			// so a recycled row loses its old text.
			if(list.get(position).getString("festivalname") !=null && !list.get(position).getString("festivalname").equals("null")) {
				holder.date.setText(list.get(position).getString("festivalname"));
			}
			else {
				holder.date.setText("");
			}

			// Type "3" uses the entry's own content as the label and type "2" a fixed label, and
			// both replace the festival name set above.
			if(list.get(position).getString("type").equals("3")){
				holder.date.setText(list.get(position).getString("content"));
			}
			else if(list.get(position).getString("type").equals("2")){
				holder.date.setText("补齐照片");
			}

			if(list.get(position).getString("commentcount") !=null) {
				holder.commentCount.setText(list.get(position).getString("commentcount"));
			}
			else {
				holder.commentCount.setText("0");
			}

			// niceid holds ids joined by ";", and the count is the number of parts, so "3;7;9"
			// shows 3. Java's split drops trailing empty parts, so "3;7;" shows 2. An empty value
			// or "null" shows 0.
			if(list.get(position).getString("niceid") !=null && !list.get(position).getString("niceid").equals("null") && !list.get(position).getString("niceid").equals("")) {
				String[] niceArr=list.get(position).getString("niceid").split(";");
				holder.niceCount.setText(niceArr.length+"");
			}
			else {
				holder.niceCount.setText("0");
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}
	
	/**
	 * Row views found once at inflation and reused through the tag on every later bind.
	 */
	private final class ViewHolder {
		ImageView imageView;
		ImageView blackView;
		LinearLayout shape;
		TextView userName;
		TextView price;
		TextView time;
		TextView niceCount;
		TextView commentCount;
		TextView content;
		TextView date;
		CircleImageView userHead;
		CircleImageView userPartnerHead;
	}
	
	/**
	 * Holds the record captured at bind time. With only a default branch in the switch, the
	 * clicked view's id never changes the outcome.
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
				try {
					// get throws a JSONException when "type" is missing. That lands in the catch
					// below, which opens DiaryDetailActivity just as an unknown type does.
					if(jsonObject.get("type") !=null && jsonObject.getString("type").equals("3")){
						Intent intentDetail = new Intent(
								context,
								OfficialActivity.class);
						Bundle detailBundle = new Bundle();
						detailBundle.putString("json", jsonObject.toString());
						if(showDelete){
							detailBundle.putBoolean("showDelete", true);
						}
						intentDetail.putExtras(detailBundle);
						context.startActivity(intentDetail);
					}
					else if(jsonObject.get("type") !=null && jsonObject.getString("type").equals("2")){
						// Type "2" entries open the editor through MainTabActivity with request
						// code 13, so the result returns to that activity; context must be a
						// MainTabActivity here.
						Intent intentDetail = new Intent(
								context,
								EditDiaryActivity.class);
						Bundle detailBundle = new Bundle();
						detailBundle.putString("json", jsonObject.toString());
						if(showDelete){
							detailBundle.putBoolean("showDelete", true);
						}
						intentDetail.putExtras(detailBundle);
						((MainTabActivity) context).startActivityForResult (intentDetail, 13);
					}
					else {
						Intent intentDetail = new Intent(
								context,
								DiaryDetailActivity.class);
						Bundle detailBundle = new Bundle();
						detailBundle.putString("json", jsonObject.toString());
						if(showDelete){
							detailBundle.putBoolean("showDelete", true);
						}
						intentDetail.putExtras(detailBundle);
						context.startActivity(intentDetail);
					}
				}
				catch (JSONException e) {
					// Fallback for an entry whose type cannot be read; it sends the same extras as
					// the ordinary detail path.
					Intent intentDetail = new Intent(
							context,
							DiaryDetailActivity.class);
					Bundle detailBundle = new Bundle();
					detailBundle.putString("json", jsonObject.toString());
					if(showDelete){
						detailBundle.putBoolean("showDelete", true);
					}
					intentDetail.putExtras(detailBundle);
					context.startActivity(intentDetail);
				}

				break;
			}
		}
	}



}
