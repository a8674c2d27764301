/*
 * Runs the app's main screen: a bottom bar of four tabs that swaps fragments into one frame, a
 * first-run guide overlay, two pie charts of the user's saving rank, and an app update check.
 * onCreate calls initCrotrol, which finds the views, creates the fragments, wires the tab clicks,
 * builds the popup and registers the refresh receiver. It then either shows the guide or goes
 * straight to showYouWin and autoUpdate. The tab handler and the guide's later steps share
 * currentItem, the tab icons and texts, and the fragment manager, so both repaint the bar the same
 * way.
 */
package com.calvitix.lover.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;

import com.calvitix.lover.R;
import com.calvitix.lover.common.entity.AppVersion;
import com.calvitix.lover.common.util.AutoUpdate;
import com.calvitix.lover.common.util.CakeSurfaceView;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.Log;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.WelcomeActivityInstance;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.Fragment.CashFragment;
import com.calvitix.lover.view.Fragment.CommendFragment;
import com.calvitix.lover.view.Fragment.DiaryFragment;
import com.calvitix.lover.view.Fragment.SettingFragment;
import com.calvitix.lover.view.adapter.SimpleFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends FragmentActivity{  
	private static final int REQUEST_CONDE_PUBLISH_POST = 34;
	
	private final static String TAG="MainTabActivity";
	private static final int REQUEST_CONDE_PUBLISH = 33; 
	IntentFilter filter;
    /**
     * number and attentionNumber are written only by refreshReceiver, from the extras of a
     * "com.push.refresh" broadcast.
     */
    private Boolean isForMessage = false;
    private int number;
    private int attentionNumber;
   
	public int style=0;
	
	private LinearLayout configLayout;//统计
	private LinearLayout rank;
	CakeSurfaceView cakeSurfaceView;
	CakeSurfaceView cakeSurfaceView1;
	/**
	 * 页面显示
	 */
	public  SimpleFragmentPagerAdapter pageViewAdapter;//页面显示适配器
	/**
	 * 底部按钮
	 */
	private LinearLayout layoutMain;//首页布局
	private LinearLayout layoutMessage;//消息布局
	private LinearLayout layoutSearch;//搜索布局
	private LinearLayout layoutShopping;//购物布局
	
	private ImageView imageMain;//首页图片
	private ImageView imageMessage;//消息图片
	private ImageView imageShopping;//购物图片
	private ImageView imageSearch;//搜索图片
	
	private TextView textMain;//首页字体
	private TextView textMessage;//消息字体
	private TextView textSearch;//搜索字体
	private TextView textShopping;//购物字体
	
	private FragmentManager fragmentManager;//FragmentManage对象
	private FragmentTransaction fragmentTransaction;
	public CashFragment cashFragment;//广场的对象
	private DiaryFragment  diaryFragment;//在广场页面上滑动的  对象
	private CommendFragment commendFragment;
	public SettingFragment settingFragment;
	private RelativeLayout frameParent=null;
	private PopupWindow popupWindow;
	private int userId;
	/**
	 * Back presses since the last onResume; onKeyUp treats only the second one as a request to
	 * leave.
	 */
	int count = 0;
	private String comment;//用于接收国际化文本
	private String forward;
	private String right;
	private String get;
	private String systemMessage;
	
	/**
	 * Index of the selected tab: 0 main, 1 message, 2 search, 3 shopping. It is set both by tab
	 * clicks and by the guide's steps.
	 */
	private int currentItem = 0;
	
	private int tag;
	
	private ImageView directImage ;
	/**
	 * Step of the first-run guide, starting at 0. Each tap on the overlay advances it by one until
	 * the overlay hides at step 6.
	 */
	private int directIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpagerss);
		// Publishes this activity through the shared holder. onDestroy clears the holder only
		// while it still points here.
		WelcomeActivityInstance.getInstance().welcomeActivity = this;
		// Must follow setContentView, because initCrotrol looks up views in the inflated layout.
		initCrotrol();
		
		BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID"); // 初始化微信支付
	}

	/**
	 * 事件处理
	 */
	private class OnClicks implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if(view != null){
				switch(view.getId()){
				case R.id.main_layout://首页
					currentItem = 0;
					fragmentTransaction = fragmentManager.beginTransaction();
					imageMain.setBackgroundResource(R.drawable.main_pressed);
					imageMessage.setBackgroundResource(R.drawable.message_unpressed);
					
					textMain.setTextColor(getResources().getColor(R.color.white));
					textMessage.setTextColor(getResources().getColor(R.color.no_focuse_color));
					
					imageSearch.setBackgroundResource(R.drawable.search_unpressed);
					textSearch.setTextColor(getResources().getColor(R.color.no_focuse_color));
					
					imageShopping.setBackgroundResource(R.drawable.shopping_unpressed);
					textShopping.setTextColor(getResources().getColor(R.color.no_focuse_color));
					
					// The fragment is replaced only when it is not already attached, so tapping
					// the current tab again keeps the fragment and its state.
					if(!cashFragment.isAdded()){
						fragmentTransaction.replace(R.id.main_frame, cashFragment);
						// commitAllowingStateLoss lets the swap go through even after the activity
						// state has been saved; such a change can be lost if the activity is later
						// restored.
						fragmentTransaction.commitAllowingStateLoss();
					}
					
					break;
				case R.id.message_layout://消息
					currentItem = 1;
					fragmentTransaction = fragmentManager.beginTransaction();
					imageMain.setBackgroundResource(R.drawable.main_unpressed);
					imageMessage.setBackgroundResource(R.drawable.message_pressed);
					
					textMain.setTextColor(getResources().getColor(R.color.no_focuse_color));
					textMessage.setTextColor(getResources().getColor(R.color.white));
					
					imageSearch.setBackgroundResource(R.drawable.search_unpressed);
					textSearch.setTextColor(getResources().getColor(R.color.no_focuse_color));
					
					imageShopping.setBackgroundResource(R.drawable.shopping_unpressed);
					textShopping.setTextColor(getResources().getColor(R.color.no_focuse_color));
					if(!commendFragment.isAdded()){
						fragmentTransaction.replace(R.id.main_frame, commendFragment);
						fragmentTransaction.commitAllowingStateLoss();
					}
					break;
				case R.id.search_layout://心情
					currentItem = 2;
					fragmentTransaction = fragmentManager.beginTransaction();
					imageMain.setBackgroundResource(R.drawable.main_unpressed);
					imageMessage.setBackgroundResource(R.drawable.message_unpressed);
					
					textMain.setTextColor(getResources().getColor(R.color.no_focuse_color));
					textMessage.setTextColor(getResources().getColor(R.color.no_focuse_color));
					
					imageSearch.setBackgroundResource(R.drawable.search_pressed);
					textSearch.setTextColor(getResources().getColor(R.color.white));
					
					imageShopping.setBackgroundResource(R.drawable.shopping_unpressed);
					textShopping.setTextColor(getResources().getColor(R.color.no_focuse_color));
					
					if (!diaryFragment.isAdded()) {
						fragmentTransaction.replace(R.id.main_frame,
								diaryFragment);
						fragmentTransaction.commitAllowingStateLoss();
					}
					
					break;
				case R.id.shopping_layout://购物
					currentItem = 3;
					fragmentTransaction = fragmentManager.beginTransaction();
					imageMain.setBackgroundResource(R.drawable.main_unpressed);
					imageMessage.setBackgroundResource(R.drawable.message_unpressed);
					
					textMain.setTextColor(getResources().getColor(R.color.no_focuse_color));
					textMessage.setTextColor(getResources().getColor(R.color.no_focuse_color));
					
					imageSearch.setBackgroundResource(R.drawable.search_unpressed);
					textSearch.setTextColor(getResources().getColor(R.color.no_focuse_color));
					
					imageShopping.setBackgroundResource(R.drawable.shopping_pressed);
					textShopping.setTextColor(getResources().getColor(R.color.white));
					if (!settingFragment.isAdded()) {
						fragmentTransaction.replace(R.id.main_frame,
								settingFragment);
						fragmentTransaction.commitAllowingStateLoss();
					}
					// Runs on every tap of this tab, even when the fragment is already showing, so
					// its user data is refreshed each time.
					settingFragment.setUserData();
					break;
				default:
					break;
				}
			}
		}
		
	}
	
	/**
	 * Order matters here. Views are found first, then the fragments and the first transaction,
	 * then the listeners, the popup and setData (receiver and user id). Only after that does the
	 * guide or rank step run.
	 */
	private void initCrotrol(){
		configLayout=(LinearLayout)findViewById(R.id.configLayout);
		rank=(LinearLayout)findViewById(R.id.rank);
		//初始化底部按钮布局以及按钮颜色
		imageMain = (ImageView)findViewById(R.id.main);
		textMain = (TextView)findViewById(R.id.main_text);
		imageSearch = (ImageView)findViewById(R.id.main_search);
		textSearch = (TextView)findViewById(R.id.main_search_text);
		imageMessage = (ImageView)findViewById(R.id.main_message);
		textMessage = (TextView)findViewById(R.id.main_message_text);
		imageShopping = (ImageView)findViewById(R.id.main_shopping);
		textShopping = (TextView)findViewById(R.id.main_shopping_text);
		
		layoutMain = (LinearLayout)findViewById(R.id.main_layout);
		layoutSearch = (LinearLayout)findViewById(R.id.search_layout);
		layoutMessage =(LinearLayout)findViewById(R.id.message_layout);
		layoutShopping = (LinearLayout)findViewById(R.id.shopping_layout);
		
		frameParent=(RelativeLayout)findViewById(R.id.main_showpublish);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction ();
        cashFragment = new  CashFragment();
        // Only cashFragment gets a reference back to this activity; the other three fragments get
        // none.
        cashFragment.tabActivity = this;
        diaryFragment = new DiaryFragment();
        commendFragment = new CommendFragment();
        settingFragment = new SettingFragment();
        // The main tab's fragment is the first content shown, which matches currentItem starting
        // at 0.
        fragmentTransaction.replace(R.id.main_frame, cashFragment);
        fragmentTransaction.commitAllowingStateLoss();

		layoutMain.setOnClickListener(new OnClicks());
		layoutSearch.setOnClickListener(new OnClicks());
		layoutMessage.setOnClickListener(new OnClicks());
		layoutShopping.setOnClickListener(new OnClicks());
		initpopupWindow();//初始化popupWindow
        setData();
   
    	// 判断是否进入程序后第一次进入
    	if(getSharedPreferences("user", Context.MODE_PRIVATE).getString("direct", "").equals("")){
    		directImage =new ImageView(this);
    		// The overlay fills its parent at 0.8 alpha, so the screen underneath stays faintly
    		// visible, and its image is stretched with FIT_XY.
    		directImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    		directImage.setAlpha((float) 0.8);
    		directImage.setImageResource(R.drawable.direct1);
    		directImage.setScaleType(ImageView.ScaleType.FIT_XY);
    		directImage.layout(0, 0, 0, 0);
    		// Each tap shows the next guide picture, direct1 through direct7. Steps 2, 3 and 4
    		// also switch the real tab bar to search, message and shopping, so the screen behind
    		// the overlay changes with the pictures. Example: the third tap finds directIndex 2,
    		// shows the diary fragment and direct4, and leaves directIndex at 3.
    		directImage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					if(directIndex==0){
						directIndex++;
			    		directImage.setImageResource(R.drawable.direct2);
					}else if(directIndex==1){
						directIndex++;
			    		directImage.setImageResource(R.drawable.direct3);
					}else if(directIndex==2){
						// This branch repeats the search-tab case of OnClicks, so both paths leave
						// the bar and currentItem in the same state.
						currentItem = 2;
						fragmentTransaction = fragmentManager.beginTransaction();
						imageMain.setBackgroundResource(R.drawable.main_unpressed);
						imageMessage.setBackgroundResource(R.drawable.message_unpressed);
						
						textMain.setTextColor(getResources().getColor(R.color.no_focuse_color));
						textMessage.setTextColor(getResources().getColor(R.color.no_focuse_color));
						
						imageSearch.setBackgroundResource(R.drawable.search_pressed);
						textSearch.setTextColor(getResources().getColor(R.color.white));
						
						imageShopping.setBackgroundResource(R.drawable.shopping_unpressed);
						textShopping.setTextColor(getResources().getColor(R.color.no_focuse_color));
						
						if(!diaryFragment.isAdded()){
							fragmentTransaction.replace(R.id.main_frame, diaryFragment);
							fragmentTransaction.commitAllowingStateLoss();
						}
						directIndex++;
			    		directImage.setImageResource(R.drawable.direct4);
					}else if(directIndex==3){
						currentItem = 1;
						fragmentTransaction = fragmentManager.beginTransaction();
						imageMain.setBackgroundResource(R.drawable.main_unpressed);
						imageMessage.setBackgroundResource(R.drawable.message_pressed);
						
						textMain.setTextColor(getResources().getColor(R.color.no_focuse_color));
						textMessage.setTextColor(getResources().getColor(R.color.white));
						
						imageSearch.setBackgroundResource(R.drawable.search_unpressed);
						textSearch.setTextColor(getResources().getColor(R.color.no_focuse_color));
						
						imageShopping.setBackgroundResource(R.drawable.shopping_unpressed);
						textShopping.setTextColor(getResources().getColor(R.color.no_focuse_color));
						if(!commendFragment.isAdded()){
							fragmentTransaction.replace(R.id.main_frame, commendFragment);
							fragmentTransaction.commitAllowingStateLoss();
						}
						directIndex++;
			    		directImage.setImageResource(R.drawable.direct5);
					}else if(directIndex==4){
						// This branch mirrors the shopping-tab case, including the setUserData
						// call made even when the fragment is already attached.
						currentItem = 3;
						fragmentTransaction = fragmentManager.beginTransaction();
						imageMain.setBackgroundResource(R.drawable.main_unpressed);
						imageMessage.setBackgroundResource(R.drawable.message_unpressed);
						
						textMain.setTextColor(getResources().getColor(R.color.no_focuse_color));
						textMessage.setTextColor(getResources().getColor(R.color.no_focuse_color));
						
						imageSearch.setBackgroundResource(R.drawable.search_unpressed);
						textSearch.setTextColor(getResources().getColor(R.color.no_focuse_color));
						
						imageShopping.setBackgroundResource(R.drawable.shopping_pressed);
						textShopping.setTextColor(getResources().getColor(R.color.white));
						
						
						if(!settingFragment.isAdded()){
							fragmentTransaction.replace(R.id.main_frame, settingFragment);
							fragmentTransaction.commitAllowingStateLoss();
						}
						settingFragment.setUserData();
						directIndex++;
			    		directImage.setImageResource(R.drawable.direct6);
					}else if(directIndex==5){
						directIndex++;
			    		directImage.setImageResource(R.drawable.direct7);
					}else{
						directIndex++;
			    		directImage.setVisibility(View.GONE);
						showYouWin();
						autoUpdate();
						
						// commit() writes the flag synchronously before the method returns, so the
						// guide is skipped from the next launch on.
						SharedPreferences sp = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("direct", "1");
						editor.commit();
					}
					
				}
    			
    		});
    		// The overlay is added last inside main_showpublish, so it draws above that layout's
    		// other children and receives the taps.
    		frameParent.addView(directImage);
    	}else{
    		showYouWin();
    		autoUpdate();
    	}

	}
	/**
	 * Asks the user service for the logged-in user's rank, passing the "id" from the login info as
	 * a string. On success it fills and shows the two charts; onError does nothing, so a failed
	 * request shows no charts.
	 */
	public void  showYouWin(){
		//统计功能打开
		LoveModel.getInstance().getUserService().getRank((LoginInfoManage.getInstance().getUserInfo().get("id")+""), new CallbackListener(){

			@Override
			public void onError(String error) {
			}

			@Override
			public void onCallback(Object response) {
    			JSONObject dataJson= (JSONObject)response;
    			float allCashin=0;
    			long myCashin=0;
                float allUser=0;
                float smallThanMeBalance=0;
                float balance=0;
				try {
					// The values arrive as strings and are parsed one by one. A JSONException
					// stops at the first missing key, so that value and any later ones stay 0.
					allCashin = Float.valueOf(dataJson.getString("allCashin"));
					allUser=Float.valueOf(dataJson.getString("allUser"));
	                smallThanMeBalance=Float.valueOf(dataJson.getString("smallThanMeBalance"));
	                balance=Float.valueOf(dataJson.getString("balance"));
	     			 myCashin=Long.valueOf(dataJson.getString("myCashin"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			//储蓄天数
    			float dayP =(myCashin*100/allCashin);
    			float smallch=(float)Math.round(dayP*100)/100;
    			//存钱值
    			float priceP=((smallThanMeBalance*100)/allUser);
    			float mcash=(float)Math.round(priceP*100)/100;
    			
    			cakeSurfaceView = (CakeSurfaceView) configLayout.findViewById(R.id.cake);
    			List<CakeSurfaceView.CakeValue> list= new ArrayList<CakeSurfaceView.CakeValue>();
    			// The first chart's label carries the raw day count, and its slice size is the day
    			// percentage.
    			list.add(new CakeSurfaceView.CakeValue("存钱"+myCashin+"天", smallch,""));
    			cakeSurfaceView.setData(list);
    			cakeSurfaceView.setGravity(CakeSurfaceView.Gravity.bottom);
    			cakeSurfaceView.setDetailTopSpacing(10);
    			
    			cakeSurfaceView1 =(CakeSurfaceView) configLayout.findViewById(R.id.cake1);
    			List<CakeSurfaceView.CakeValue> list1= new ArrayList<CakeSurfaceView.CakeValue>();
    			// The balance is rounded to two decimals for the label. Example: 12.3456 becomes
    			// round(1234.56)/100 = 12.35.
    			float moneyf1=(float)Math.round(balance*100)/100;
    			list1.add(new CakeSurfaceView.CakeValue("存下\u00a5"+moneyf1+"元", mcash,""));
    			cakeSurfaceView1.setData(list1);
    			cakeSurfaceView1.setGravity(CakeSurfaceView.Gravity.bottom);
    			cakeSurfaceView1.setDetailTopSpacing(10);

    			cakeSurfaceView.setVisibility(View.VISIBLE);
    			cakeSurfaceView1.setVisibility(View.VISIBLE);
    			rank.setVisibility(View.VISIBLE);
    			// Tapping the rank layout hides it and both charts with INVISIBLE, so they keep
    			// their space in configLayout.
    			rank.setOnClickListener(new View.OnClickListener(){

    				@Override
    				public void onClick(View v) {
    					rank.setVisibility(View.INVISIBLE);
    					cakeSurfaceView.setVisibility(View.INVISIBLE);
    					cakeSurfaceView1.setVisibility(View.INVISIBLE);
    				}
    			});
			}
			
		});
	}
	
	/**
	 * Registers refreshReceiver for both refresh actions; onDestroy unregisters it, so this must
	 * run exactly once per creation. It also caches the localized strings and the user id.
	 */
	private void setData(){
		//注册广播信息
		filter = new IntentFilter();
		if(filter!=null){
			filter.addAction("com.push.refresh");
			filter.addAction("com.main.refresh");
		}
		this.registerReceiver(refreshReceiver, filter);
        
		comment=getResources().getString(R.string.ping);
		forward=getResources().getString(R.string.zhuan);
		right=getResources().getString(R.string.right);
		get=getResources().getString(R.string.shoule);
		systemMessage =getResources().getString(R.string.system_message);
		
		Map<String,Object> map=LoginInfoManage.getInstance().getUserInfo();
		if(map!=null){
			Object object=map.get("id");
			// userId is set only when the stored id is an Integer; otherwise it keeps its default
			// of 0.
			if(object!=null && object instanceof Integer){
				userId=(Integer)object;
			}
		}
		
	}
	
	/**
	 * Builds a full-screen, focusable popup from popup_image over a translucent black background
	 * (alpha 0xB0 of 0xFF). Tapping its content dismisses it.
	 */
	private void initpopupWindow(){
		View contentView=getLayoutInflater().inflate(R.layout.popup_image, null);
		popupWindow=new PopupWindow(contentView);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable drawable=new ColorDrawable(0xB0000000);
		popupWindow.setBackgroundDrawable(drawable);
		contentView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 13 is handled, and only when the result is RESULT_OK; all other
		// results are ignored.
		switch(requestCode){
		case 13:if(resultCode==RESULT_OK){
			try {
				// The result must carry a "json" extra holding an object with an "id". That id is
				// used to fetch the full diary entry.
				JSONObject jsonuser = new JSONObject(data.getStringExtra("json"));
				LoveModel.getInstance().getDiaryService().getDiaryByDiaryId(jsonuser.getString("id")+"", new CallbackListener() {
					@Override
					public void onError(String error) {
					}
					
					@Override
					public void onCallback(Object response) {
						JSONObject object = (JSONObject) response;
						JSONObject userjson;
						try {
							userjson = object.getJSONObject("result");
							// Opens the diary detail screen with the entry's "result" object as
							// JSON text and showDir set to true.
							Intent intent=new Intent(MainTabActivity.this, DiaryDetailActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("json", userjson.toString());
							bundle.putBoolean("showDir", true);
							intent.putExtras(bundle);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		}
		}
	}
	
	/**
	 * 当resume的时候 需要进行数据初始化
	 */
    @Override
	protected void onResume() {
    	// Returning to this screen resets the back-press counter, so leaving again needs a fresh
    	// pair of presses.
    	count = 0;
    	// Refreshes the settings fragment's user data only when it is attached.
    	if(settingFragment.isAdded()) settingFragment.setUserData();
		super.onResume();
	}
    
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(refreshReceiver);
		// The shared holder lets go of this screen, so nothing shows a dialog on it once it is gone.
		if (WelcomeActivityInstance.getInstance().welcomeActivity == this) {
			WelcomeActivityInstance.getInstance().welcomeActivity = null;
		}
		super.onDestroy();
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The first back press shows a toast and is consumed. The second press (count == 2) reads
		// "status" from the "status" preferences, which is -1 when unset.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			count++;
			if(count != 2){
				Toast.makeText(this, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
				return true;
			}
			// 进入后台
			int status = this.getSharedPreferences("status", Context.MODE_PRIVATE)
					.getInt("status", -1);
			// Unless status is 1, the task is moved to the background instead of the activity
			// finishing.
			if (status != 1) {
				this.moveTaskToBack(true);
			}
		}

		// The second back press and all other keys fall through to the default key handling.
		return super.onKeyUp(keyCode, event);
	}
    
    BroadcastReceiver refreshReceiver=new BroadcastReceiver(){

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(intent!=null){
    		    // A push refresh stores the message and attention counts from the broadcast
    		    // extras.
    		    if (intent.getAction().equals("com.push.refresh")) {
    				// A count that is absent reads as 0, so a broadcast without these extras clears
    				// both counters.
    				number=intent.getIntExtra("messageNumber", 0);
    				attentionNumber=intent.getIntExtra("attentionNumber", 0);
    			}
    			if (intent.getAction().equals("com.main.refresh")) {
    			}
    		}
    	}

    };

   /**
    * 自动检查更新
    */
	private void autoUpdate() {
		 try {
			 PackageManager manager = this.getPackageManager();
			 final PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			 AutoUpdate.getAppVersion(getApplicationContext(), new CallbackListener() {
				
				@Override
				public void onError(String error) {
				}
				
				@Override
				public void onCallback(Object response) {
					AppVersion appVersion = (AppVersion) response;
					long nowVersion = info.versionCode;
					String newVersion = appVersion.getVersionCode();
					// The server's version code is a string parsed as a long. Example: a server
					// value of "15" against an installed 14 starts the update prompt; "14" or
					// lower does nothing.
					if (Long.parseLong(newVersion)> nowVersion) {
						//有新版本
						AutoUpdate autoUpdate = new AutoUpdate(MainTabActivity.this);
						autoUpdate.setAppVersion(appVersion);
						autoUpdate.checkUpdateInfo();
					}
					
				}
			});
		
	                 
		 } catch (Exception e) {
	                 Log.e(TAG,"Exception autoUpdate: "+e);
	                 e.printStackTrace();
		 }
	}
	
}
