/*
 * Shows one target, passed in as a JSON string under the "json" intent extra. It fills the labels,
 * animates a battery bar by the target's percent and lists the friend contributions fetched for
 * the target's id. The speed-up button opens a bottom popup with three choices: share through
 * ShareSDK's one-key share, open ManagerActivity with the same JSON, or cancel. Deleting asks for
 * confirmation, calls the target service behind a progress dialog and closes the screen once the
 * server reports success. The target field set in onCreate is read by refresh, the popup and the
 * delete flow.
 */
package com.calvitix.lover.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.calvitix.lover.R;
import com.calvitix.lover.common.ChildListView;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.ProgressDialogManager;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.adapter.FriendSpeedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetDetailActivity extends MyActivity {

	ChildListView listView;
	FriendSpeedAdapter adapter;
	public List<JSONObject> list = new ArrayList<JSONObject>();
	
	/**
	 * Shown only while the contribution list is empty, and hidden once rows arrive.
	 */
	View minHeightView;
	
	/**
	 * Rebuilt on every showSpeed call; the cancel, share and manager buttons each dismiss it.
	 */
	PopupWindow photoPopupWindow;
	LinearLayout llPopupWindow;
	LinearLayout btnTakePhoto;
	LinearLayout btnPickPhoto;
	LinearLayout popBtnCancle;
	
	/**
	 * Parsed from the intent extra in onCreate and stays null if that parse fails; refresh,
	 * showSpeed and deleteTarget all read it later.
	 */
	JSONObject target;
	
	/**
	 * Read from the login info here and again in goToShare, so a share uses the current login.
	 */
	String userId;
	
	OnekeyShare oks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing id entry leaves userId null; appending "" turns any stored value into its
		// string form.
		Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if(map!=null && map.containsKey("id")){
        	userId = map.get("id")+"";
        }
		
		setContentView(R.layout.activity_target_detail);
		listView = (ChildListView)findViewById(R.id.listview);
		
		minHeightView = findViewById(R.id.minHeightView);
		
		adapter = new FriendSpeedAdapter(new ArrayList<JSONObject>(),this);
        listView.setAdapter(adapter);
        
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.backView);
        
        
        TextView targetTitle = (TextView)findViewById(R.id.targetTitle);
        TextView targetPrice = (TextView)findViewById(R.id.targetPrice);
        TextView havePrice = (TextView)findViewById(R.id.havePrice);
        TextView percent = (TextView)findViewById(R.id.percent);
        TextView friendGive = (TextView)findViewById(R.id.friendGive);
        TextView manageGive = (TextView)findViewById(R.id.manageGive);
        TextView needDay = (TextView)findViewById(R.id.needDay);
        
        Button speedUpBtn = (Button)findViewById(R.id.speedUpBtn);
        
        RelativeLayout batteryView = (RelativeLayout)findViewById(R.id.batteryView);
        
        ImageView completeView = (ImageView)findViewById(R.id.completeView);
        
        RelativeLayout deleteTarget = (RelativeLayout)findViewById(R.id.deleteTarget);
        deleteTarget.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				deleteTarget();
			}
		});
        
        try {
			// Every label is read with getString, so one missing key throws and skips the
			// remaining labels, the button listener and the animation; refresh still runs
			// afterwards.
			target = new JSONObject(getIntent().getExtras().getString("json"));
			targetTitle.setText("愿望:"+target.getString("content"));
			targetPrice.setText("需要:"+target.getString("wishprice")+"元");
			havePrice.setText("已存:"+target.getString("banlance")+"元");
			friendGive.setText("朋友加速:"+target.getString("friendprice")+"元");
			manageGive.setText("理财加速:"+target.getString("speedupprice")+"元");
			needDay.setText("还需:"+target.getString("needday")+"天");
			percent.setText(target.getString("percent")+"％");
			speedUpBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showSpeed(target);
				}
			});
			
			
			// Only the string "1" counts as complete: the complete badge is shown and the speed-up
			// button and remaining-days text are hidden. Any other value shows them instead.
			if(target.getString("iscomplete")!=null && target.getString("iscomplete").equals("1")){
				completeView.setVisibility(View.VISIBLE);
				speedUpBtn.setVisibility(View.GONE);
				needDay.setVisibility(View.GONE);
			}else{
				completeView.setVisibility(View.GONE);
				speedUpBtn.setVisibility(View.VISIBLE);
				needDay.setVisibility(View.VISIBLE);
			}
			
			// Battery fill grows horizontally from 10% up to 100% of its width according to the percent
			ScaleAnimation myAnimation_Scale = new ScaleAnimation(0, 1*(100+Float.valueOf(target.getString("percent"))*9)/1000, 1, 1, Animation.RELATIVE_TO_SELF, 0,
	                Animation.RELATIVE_TO_SELF, 0.5f); 
	        // Worked example: percent 50 gives (100 + 50*9)/1000 = 0.55 of the width, and percent
	        // 0 gives 0.1. The pivot is the left edge at mid height, so the bar widens to the
	        // right, and setFillAfter keeps the final width after the one-second run.
	        myAnimation_Scale.setDuration(1000);      
	        myAnimation_Scale.setFillAfter(true);  
	        batteryView.startAnimation(myAnimation_Scale);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // Called outside the try, so contributions are requested even when some labels failed to
        // parse.
        refresh();
	}
	
	private void refresh(){
		list = null;
		list = new ArrayList<JSONObject>();
		// A null target or one without an id makes getString throw; the broad catch swallows that
		// and targetId keeps its initial value.
		String targetId="";
		try {
			targetId = target.getString("id");
		} catch (Exception e1) {
		}
		if(targetId!=null){
			LoveModel.getInstance().getTargetService().getFriendcashinList(targetId, new CallbackListener() {
				
				@Override
				public void onError(String error) {
					// This screen has no refresh header, so a toast is the only failure report.
					Toast.makeText(TargetDetailActivity.this, error, Toast.LENGTH_SHORT).show();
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
						// The placeholder is hidden once at least one row arrives and is shown
						// otherwise.
						if(list!=null && list.size()>0){
							minHeightView.setVisibility(View.GONE);
						}else{
							minHeightView.setVisibility(View.VISIBLE);
						}
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Each call inflates a fresh popup from speed_up_alert and anchors it to the bottom of
	 * backView. From onCreate the parameter is the same object as the target field.
	 */
	private void showSpeed(final JSONObject target) {

		photoPopupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.speed_up_alert, null);
		llPopupWindow = (LinearLayout) view.findViewById(R.id.popLayout);
		if (photoPopupWindow != null && llPopupWindow != null) {
			photoPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			photoPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			photoPopupWindow.setFocusable(true);
			photoPopupWindow.setContentView(view);
			// Translucent black fill: alpha 0xb0 is 176 of 255, about 69% opacity.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			photoPopupWindow.setBackgroundDrawable(dw);
			photoPopupWindow.setAnimationStyle(R.style.AnimBottom);
			btnPickPhoto = (LinearLayout) view.findViewById(R.id.btnPickPhoto);
			btnTakePhoto = (LinearLayout) view.findViewById(R.id.btnTakePhoto);
			popBtnCancle = (LinearLayout) view.findViewById(R.id.popBtnCancle);

			popBtnCancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					photoPopupWindow.dismiss();
					llPopupWindow.clearAnimation();
				}
			});
			btnTakePhoto.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// This button opens the share sheet first, then closes the popup.
					goToShare(target);
					photoPopupWindow.dismiss();
					llPopupWindow.clearAnimation();
				}
			});
			btnPickPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the target on under the same "json" key and in the same string form
					// that this screen reads on start.
					Intent intentDetail = new Intent(
							TargetDetailActivity.this,
							ManagerActivity.class);
					Bundle detailBundle = new Bundle();
					detailBundle.putString("json", target.toString());
					intentDetail.putExtras(detailBundle);
					startActivity(intentDetail);
					photoPopupWindow.dismiss();
					llPopupWindow.clearAnimation();
				}
			});
			// 显示生成的PopupWindow  
			photoPopupWindow.showAtLocation(
					(View) findViewById(R.id.backView), 
					Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, 0);
		}

	}
	
	private void goToShare(JSONObject target){
		// Initialises ShareSDK with this activity before building the share; a fresh OnekeyShare
		// replaces any earlier one held in oks.
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();
		
		try {
			Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
	        if(map!=null && map.containsKey("id")){
	        	userId = map.get("id")+"";
	        }
			// The share link carries the target id and the current user id as query parameters. A
			// missing key makes getString throw and skips every setter below, but the callback is
			// still set and show still runs.
			final String url = "http://www.app-host.example:8080/lover-server/htdocs/shareWishes.jsp?targetId="+target.getString("id")+"&userId="+userId;
			final String content = "我们每天都在为一个愿望努力，预计还需要"+target.getString("needday")+"天能够实现愿望";
			oks.setTitle(content);
			oks.setText(content);
			oks.setUrl(url);
			oks.setSiteUrl(url);
			oks.setTitleUrl(url);
			oks.setImageUrl("http://www.app-host.example:8080/lover-server/htdocs/iconround.png");
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					// For Sina Weibo only, the link is also appended to the title and the text, so
					// it appears in the posted message.
					if (SinaWeibo.NAME.equals(platform.getName())) {
                        paramsToShare.setTitle(content + "  " + url);
                        paramsToShare.setText(content + "  " + url);
                    }
					
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 设置分享事件回调
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});

		oks.show(this);
	}
	
	private void deleteTarget(){
		// The builder uses a themed context so the dialog takes the holoDialog style.
		ContextThemeWrapper theme= new ContextThemeWrapper(this, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);  
		builder.setTitle("恋爱基金");  
		builder.setMessage("确认删除这个愿望吗？"); 
		builder.setPositiveButton("确定删除", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog is stopped in both service callbacks, and the screen closes
				// only on success.
				ProgressDialogManager.getInstance().startProgressDialog(TargetDetailActivity.this, "");
				try {
					LoveModel.getInstance().getTargetService().deleteTarget(target.getString("id"), new CallbackListener() {
						@Override
						public void onError(String error) {
							ProgressDialogManager.getInstance().stopProgressDialog();
							CustomToast.makeText(TargetDetailActivity.this, error, 3000).show();
						}
						
						@Override
						public void onCallback(Object result) {
							ProgressDialogManager.getInstance().stopProgressDialog();
							CustomToast.makeText(TargetDetailActivity.this, "删除成功", 3000).show();
							finish();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Dismisses the confirmation right away; the delete result arrives later through
				// the callback.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("先留着吧", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();  
		dialog.show();
	}
	
	/**
	 * Handles back and delete by view id and ignores any other id.
	 */
	public void click(View view){
		if(view!=null){
			switch (view.getId()) {
			case R.id.login_back:
				finish();
				break;
			case R.id.deleteTarget:
				deleteTarget();
				break;
			default:
				break;
			}
		}
	}
}
