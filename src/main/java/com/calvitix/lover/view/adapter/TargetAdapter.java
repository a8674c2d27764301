/*
 * Binds savings wishes, one JSON object per row, to rows showing the wish, its required, saved and
 * boosted amounts, the days left and a bar that animates to the "percent" value. A completed wish
 * ("iscomplete" equal to "1") shows a badge instead of the speed-up button and the day count. The
 * speed-up button opens a bottom popup built by showSpeed, whose choices either share the wish
 * through goToShare or open ManagerActivity with its JSON; tapping a row opens
 * TargetDetailActivity. The context must be an Activity, because the constructor and the popup
 * cast it to read window metrics and to inflate and anchor views. The public flags backgroundWhite
 * and hideBtn change how every row is drawn.
 */
package com.calvitix.lover.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.view.activity.DiaryDetailActivity;
import com.calvitix.lover.view.activity.EditDiaryActivity;
import com.calvitix.lover.view.activity.MainTabActivity;
import com.calvitix.lover.view.activity.ManagerActivity;
import com.calvitix.lover.view.activity.OfficialActivity;
import com.calvitix.lover.view.activity.TargetDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetAdapter extends BaseAdapter {
	private boolean isLoading = false;
	
	DisplayMetrics dm = null;
	/**
	 * When true, OnClickCrotrol adds a "showDelete" extra to whichever screen it opens.
	 */
	public Boolean showDelete = false;
	private List<JSONObject> list;

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rebuilt on every goToShare call.
	 */
	OnekeyShare oks;
	// 弹出视图
		PopupWindow photoPopupWindow;
		//弹出主布局
		LinearLayout llPopupWindow;
		
		//popupWindow
		LinearLayout btnTakePhoto;
		LinearLayout btnPickPhoto;
		LinearLayout popBtnCancle;
	float scale ;
	int width ;
	/**
	 * Makes every row's main background white; when false, the layout's own background is left
	 * untouched.
	 */
	public boolean backgroundWhite;
	/**
	 * Hides the speed-up button on every row and also makes a row tap open nothing.
	 */
	public boolean hideBtn;
	public TargetAdapter(List<JSONObject> list, Context context) {
		this.list = list;
		this.context = context;
		if(context != null){
			inflater = LayoutInflater.from(context);
		}

		// userId comes from the logged-in user's "id"; if that value is null, the concatenation
		// yields the string "null". goToShare reads the id again before each share.
		Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
		if (map != null) {
			userId = "" + map.get("id");
		}
		// context must be a non-null Activity, since it is cast here to read the display metrics
		// and width.
		dm = new DisplayMetrics();   
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		scale = context.getResources().getDisplayMetrics().density;
		width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * Swaps the list reference without notifying; rows show the new data only after
	 * notifyDataSetChanged or another redraw.
	 */
	public void setData(List<JSONObject> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list != null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list != null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view1 = null;
		if(list != null && inflater != null){
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_target, null);
				viewHolder.backView = (RelativeLayout) convertView.findViewById(R.id.backView);
				viewHolder.targetTitle = (TextView) convertView.findViewById(R.id.targetTitle);
				viewHolder.targetPrice = (TextView) convertView.findViewById(R.id.targetPrice);
				viewHolder.havePrice = (TextView) convertView.findViewById(R.id.havePrice);
				viewHolder.percent = (TextView) convertView.findViewById(R.id.percent);
				viewHolder.friendGive = (TextView) convertView.findViewById(R.id.friendGive);
				viewHolder.manageGive = (TextView) convertView.findViewById(R.id.manageGive);
				viewHolder.needDay = (TextView) convertView.findViewById(R.id.needDay);
				viewHolder.speedUpBtn = (Button) convertView.findViewById(R.id.speedUpBtn);
				viewHolder.batteryView = (RelativeLayout) convertView.findViewById(R.id.batteryView);
				viewHolder.completeView = (ImageView) convertView.findViewById(R.id.completeView);
				viewHolder.mainBack = (LinearLayout) convertView.findViewById(R.id.mainBack);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(backgroundWhite){
				viewHolder.mainBack.setBackgroundColor(Color.WHITE);
			}
			// A missing key shows as empty text, so every view and the click target are bound
			// for this row; only a missing "percent" skips the bar below.
			try {

				viewHolder.targetTitle.setText("愿望:"+list.get(position).optString("content"));
				viewHolder.targetPrice.setText("需要:"+list.get(position).optString("wishprice")+"元");
				viewHolder.havePrice.setText("已存:"+list.get(position).optString("banlance")+"元");
				viewHolder.friendGive.setText("朋友加速:"+list.get(position).optString("friendprice")+"元");
				viewHolder.manageGive.setText("理财加速:"+list.get(position).optString("speedupprice")+"元");
				viewHolder.needDay.setText("还需:"+list.get(position).optString("needday")+"天");
				viewHolder.percent.setText( list.get(position).optString("percent")+"％");
				// The listeners below capture this row's object, so a later tap acts on the wish
				// that was bound when the row was drawn.
				final JSONObject target = list.get(position);
				viewHolder.speedUpBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSpeed(target);
						
					}
				});
				// optString returns an empty string rather than null for a missing key, so only
				// the exact string "1" marks a wish complete. Both branches set all three
				// visibilities because rows are recycled.
				if(list.get(position).optString("iscomplete")!=null&&list.get(position).optString("iscomplete").equals("1")){
					viewHolder.completeView.setVisibility(View.VISIBLE);
					
					viewHolder.speedUpBtn.setVisibility(View.GONE);
					viewHolder.needDay.setVisibility(View.GONE);
				}else{
					viewHolder.completeView.setVisibility(View.GONE);
					viewHolder.speedUpBtn.setVisibility(View.VISIBLE);
					viewHolder.needDay.setVisibility(View.VISIBLE);
				}
				// Applied after the completion branch so it overrides the button that the branch
				// made visible for an unfinished wish.
				if(hideBtn){
					viewHolder.speedUpBtn.setVisibility(View.GONE);
				}
				viewHolder.backView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!hideBtn){
						Intent intentDetail = new Intent(context,
								TargetDetailActivity.class);
						Bundle detailBundle = new Bundle();
						// The detail screen receives the whole wish as a JSON string under "json".
						detailBundle.putString("json", target.toString());
						intentDetail.putExtras(detailBundle);
						context.startActivity(intentDetail);
						}
					}
				});
				
				// The bar scales horizontally from 0 to (9 * percent + 100) / 1000 of its width,
				// pinned at its left edge and centred vertically. Percent 0 gives 0.1, 50 gives
				// 0.55 and 100 gives 1.0.
				ScaleAnimation myAnimation_Scale = new ScaleAnimation(0.0f,1.0f*(9.0f*Float.valueOf(list.get(position).getString("percent"))+100.0f)/1000.0f,1.0f,1.0f,ScaleAnimation.RELATIVE_TO_SELF, 0f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);  
				//启动转换动画
				myAnimation_Scale.setDuration(1000);
				// fillAfter keeps the bar at its final width after the one-second animation,
				// instead of returning to full size.
				myAnimation_Scale.setFillAfter(true); 
				viewHolder.batteryView.startAnimation(myAnimation_Scale);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			view1 = convertView;
		}
		return view1;
	}
	
	private void showSpeed(final JSONObject target){
		// A new popup is built on every tap and stored in a field, and the listeners below read
		// the fields, so they act on the most recent popup.
		photoPopupWindow = new PopupWindow(context);
	View view = ((Activity) context).getLayoutInflater()
			.inflate(R.layout.speed_up_alert, null);
	llPopupWindow = (LinearLayout) view
			.findViewById(R.id.popLayout);
	
	if (photoPopupWindow != null && llPopupWindow != null) {
		// The popup spans the full width at its content's height. showAtLocation at the end places
		// it at the bottom of the window holding the activity's first view with id backView.
		photoPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		photoPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Focusable lets the popup take key and touch input ahead of the list beneath it.
		photoPopupWindow.setFocusable(true);
		photoPopupWindow.setContentView(view);
		
		// A semi-transparent black background drawn behind the popup's content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		photoPopupWindow.setBackgroundDrawable(dw);
		photoPopupWindow.setAnimationStyle(R.style.AnimBottom);
		
		//初始化popwindow主要控件监听
		btnPickPhoto = (LinearLayout) view
				.findViewById(R.id.btnPickPhoto);
		
		btnTakePhoto = (LinearLayout) view
				.findViewById(R.id.btnTakePhoto);
		
		popBtnCancle = (LinearLayout) view
				.findViewById(R.id.popBtnCancle);
		// Every choice dismisses the popup and clears any animation left on its main layout.
		popBtnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoPopupWindow.dismiss();
				llPopupWindow.clearAnimation();
			}
		});
		//去分享的
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The btnTakePhoto choice starts the share flow for this wish before the popup
				// closes.
				goToShare(target);
				photoPopupWindow.dismiss();
				llPopupWindow.clearAnimation();
			}
		});
		//理财加速的
		btnPickPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转去理财加速
				Intent intentDetail = new Intent(context,
						ManagerActivity.class);
				Bundle detailBundle = new Bundle();
				// The btnPickPhoto choice hands the wish to ManagerActivity as a JSON string under
				// "json".
				detailBundle.putString("json", target.toString());
				intentDetail.putExtras(detailBundle);
				context.startActivity(intentDetail);
				photoPopupWindow.dismiss();
				llPopupWindow.clearAnimation();
			}
		});
		
		// 全部准备妥当等，显示咯
		photoPopupWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.backView), Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, 0);
	}
}
		/**
		 * Last known user id, sent as the userId query parameter of the share link.
		 */
		private String userId;
		private void goToShare(JSONObject target){
			// The share SDK is initialised and a fresh OnekeyShare is built on every call, so no
			// settings carry over from a previous share.
			ShareSDK.initSDK(context);
			oks = new OnekeyShare();
			try {
				Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
				if (map != null) {
					if(map.containsKey("id")){
						userId = ""+map.get("id");
					}
				}
				// The link carries the wish's "id" and the user id as query parameters. If "id" or
				// "needday" is missing, the JSONException skips the title, text, links, image and
				// customizer, and the share panel still opens without them.
				final String url = "http://www.wishshare.example:8080/app-server/htdocs/shareWishes.jsp?targetId="+target.getString("id")+"&userId="+userId;
				
				final String content = "我们每天都在为一个愿望努力，预计还需要"+target.getString("needday")+"天能够实现愿望";
				oks.setTitle(content);
				oks.setText(content);
				oks.setUrl(url);
				oks.setSiteUrl(url);
				oks.setTitleUrl(url);
				
				oks.setImageUrl("http://www.wishshare.example:8080/app-server/htdocs/iconround.png");
				oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
					
					@Override
					public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
						// Only for the platform whose name equals SinaWeibo.NAME are title and
						// text replaced by the message, two spaces and the link; every other
						// platform keeps the values set above.
						if(SinaWeibo.NAME.equals(platform.getName())){
							paramsToShare.setTitle(content+"  "+url);
							paramsToShare.setText(content+"  "+url);
						}
						
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// All three callbacks are empty, so the outcome of a share is ignored.
			oks.setCallback(new PlatformActionListener() {
	             public void onError(Platform platform, int action, Throwable t) {
	             }
	       
	             public void onComplete(Platform platform, int action,
	                     HashMap<String, Object> res) {
	             }
	       
	             public void onCancel(Platform platform, int action) {
	             }
	         });
			oks.show(context);
		}
	
	/**
	 * Opens a screen for an item according to its "type": "3" opens OfficialActivity, "2" opens
	 * EditDiaryActivity for a result with request code 13, and anything else opens
	 * DiaryDetailActivity. Each screen gets the item as a JSON string under "json".
	 */
	private final class OnClickCrotrol implements View.OnClickListener {
		private int position;
		private JSONObject jsonObject;
		

		public OnClickCrotrol(int position,JSONObject jsonObject) {
			this.position = position;
			this.jsonObject= jsonObject;
		}

		@Override
		public void onClick(View view) {
			if (view != null) {
				view.getId();
				try {
					// get throws JSONException when "type" is missing, and the catch below then
					// opens the diary detail screen.
					if(jsonObject.get("type") != null && jsonObject.getString("type").equals("3")){
						Intent intentDetail = new Intent(context,
								OfficialActivity.class);
						Bundle detailBundle = new Bundle();
						detailBundle.putString("json", jsonObject.toString());
						if(showDelete){
							detailBundle.putBoolean("showDelete", true);
						}
						intentDetail.putExtras(detailBundle);
						context.startActivity(intentDetail);
						
					}else if(jsonObject.get("type") != null && jsonObject.getString("type").equals("2")){
						Intent intentDetail = new Intent(context,
								EditDiaryActivity.class);
						Bundle detailBundle = new Bundle();
						detailBundle.putString("json", jsonObject.toString());
						if(showDelete){
							detailBundle.putBoolean("showDelete", true);
						}
						// The next call casts context to MainTabActivity, so this branch needs
						// context to be that activity.
						intentDetail.putExtras(detailBundle);
						((MainTabActivity)context).startActivityForResult(intentDetail,13);
						
					}else{
						//跳转到日记详情页面
						Intent intentDetail = new Intent(context,
								DiaryDetailActivity.class);
						Bundle detailBundle = new Bundle();
						detailBundle.putString("json", jsonObject.toString());
						if(showDelete){
							detailBundle.putBoolean("showDelete", true);
						}
						intentDetail.putExtras(detailBundle);
						context.startActivity(intentDetail);
						
					}
				} catch (JSONException e) {
					// When "type" is missing or unreadable, the item falls back to the diary
					// detail screen with the same extras as the last branch.
					Intent intentDetail = new Intent(context,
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
		}
	}


	/**
	 * Holds a row's views so a recycled row skips findViewById; getView stores it as the row's
	 * tag.
	 */
	private final class ViewHolder {
		private RelativeLayout backView;
	
		private TextView targetTitle;

		private TextView targetPrice;
		private TextView havePrice;
		private TextView percent;
		private TextView friendGive;
		private TextView manageGive;
		private TextView needDay;
		private Button speedUpBtn;
		private RelativeLayout batteryView;
		private ImageView completeView;

	private LinearLayout mainBack;
		
	}

}
