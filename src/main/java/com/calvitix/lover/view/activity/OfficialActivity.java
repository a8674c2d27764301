/*
 * Shows a web page described by a JSON string passed in the launching intent, together with that
 * item's comment count, like count and a like icon, and lets the user like or unlike it, open its
 * comments, or share it. onCreate parses the "json" extra into the json field, and click(), nice()
 * and share() all read it afterwards. nice() updates the icon and count at once, calls the diary
 * service, and then either restores them on error or rebuilds them from the server's "niceid" list
 * and broadcasts a "niceAction" intent. URLs on the official host get "inapp" and "userId" query
 * parameters before loading.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialActivity extends MyActivity {
	/**
	 * Parsed intent extra shared by every handler; stays null if parsing the extra fails, and the
	 * like callbacks overwrite its "niceid" entry with the server's list.
	 */
	private JSONObject json;
	private TextView sure;
	private TextView aboutDoshr;
	private TextView back;
	 TextView commentCount;
	 TextView niceCount;
	 TextView niceIcon;
	 OnekeyShare oks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official);
		sure = (TextView)findViewById(R.id.tvRegister);
		aboutDoshr = (TextView)findViewById(R.id.tvTitle);
		commentCount = (TextView)findViewById(R.id.commentCount);
		niceCount = (TextView)findViewById(R.id.niceCount);
		niceIcon = (TextView)findViewById(R.id.niceIcon);
		
		// The register button and the title are hidden here; the festival name set later goes into
		// the hidden title view.
		sure.setVisibility(View.GONE);
		aboutDoshr.setText("");
		aboutDoshr.setVisibility(View.GONE);
		
		
		WebView webView = (WebView)findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are switched on so script-driven pages can run inside the
		// view.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient(){  
			// 重载此方法使得WebView处理URL而非浏览器  
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}  
     	});  
    		
		try {
			// Every getString below throws JSONException for a missing key, so one absent field
			// skips every step after it up to the catch at the end.
			json = new JSONObject(getIntent().getExtras().getString("json"));
			String loadUrl = json.getString("url");
			//官网链接附加inapp和userId参数，标记为在app内打开
			if(isOfficialHost(loadUrl)){
				Map<String, Object> userInfo = LoginInfoManage.getInstance().getUserInfo();
				String userId = "";
				if(userInfo != null){
					userId = userInfo.get("id")+"";
				}
				if(loadUrl.contains("?")){
					loadUrl = json.getString("url")+"&inapp=1&userId="+userId;
				}else{
					loadUrl = json.getString("url")+"?inapp=1&userId="+userId;
				}
			}
			
			webView.loadUrl(loadUrl);
			// The festival name is applied only when the value is present and is neither the text
			// "null" nor empty.
			if(json.has("festivalname") && !json.getString("festivalname").equals("null") && !json.getString("festivalname").equals(""))
			aboutDoshr.setText(json.getString("festivalname"));
			
			if(json.getString("commentcount") != null)
			commentCount.setText(json.getString("commentcount"));
			else
			commentCount.setText("0");
			
			// "niceid" is a semicolon-separated list of user ids, so the like count is its number
			// of parts: "3;7;12" shows 3.
			if(json.getString("niceid") != null && !json.getString("niceid").equals("null") && !json.getString("niceid").equals("")){
				String[] niceArr = json.getString("niceid").split(";");
				niceCount.setText(niceArr.length+"");
			}else{
				niceCount.setText("0");
			}
			
			if(json.getString("niceid") != null && !json.getString("niceid").equals("null") && !json.getString("niceid").equals("")){
				String[] niceId = json.getString("niceid").split(";");
				Boolean niced = false;
				for(int i=0;i<niceId.length;i++){
					// String.equals matches only when the stored user id is itself a String with
					// the same text.
					if(niceId[i].equals(LoginInfoManage.getInstance().getUserInfo().get("id"))){
						niced = true;
						break;
					}
				}
				if(niced){
					niceIcon.setBackgroundResource(R.drawable.nicedetailred);
				}else{
					niceIcon.setBackgroundResource(R.drawable.nicedetail);
				}
			}else{
				niceIcon.setBackgroundResource(R.drawable.nicedetail);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static boolean isOfficialHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null)
			return false;
		host = host.toLowerCase(Locale.US);
		return host.equals("heartfund.example") || host.endsWith(".heartfund.example");
	}

	public void click(View view) {
		if (view == null)
			return;
		// Dispatches on the clicked view's id; ids not listed here do nothing.
		switch (view.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.share:
			share();
			break;
		case R.id.nice:
			nice();
			break;
		case R.id.comment:
			Intent intent = new Intent(this,DiaryCommentActivity.class);
			// Without parsed JSON the comment screen opens with no "diaryId" extra.
			if(json != null){
				Bundle bundle = new Bundle();
				try {
					bundle.putString("diaryId", json.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
			}
			startActivity(intent);
			break;
		}
	}
	
	private void nice() {
		// Only a user who is logged in can like.
		if (LoginInfoManage.getInstance().getUserInfo().get("id") == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Works out whether the current user is already in the "niceid" list, which decides
			// between removing and adding a like.
			Boolean niced = false;
			if(json.getString("niceid") != null && !json.getString("niceid").equals("null") && !json.getString("niceid").equals("")){
				String[] niceId = json.getString("niceid").split(";");
				for(int i=0;i<niceId.length;i++){
					if(niceId[i].equals(LoginInfoManage.getInstance().getUserInfo().get("id"))){
						niced = true;
						break;
					}
				}
			}
			if(niced){
				// Icon and count change before the request so the tap shows at once; the callbacks
				// below either undo or replace this.
				niceIcon.setBackgroundResource(R.drawable.nicedetail);
				
				// The count is read back from the displayed text, so that text must parse as an
				// integer.
				int count = Integer.valueOf(niceCount.getText().toString());
				niceCount.setText(count-1+"");
				
				LoveModel.getInstance().getDiaryService().removeNiceWithDiaryId(LoginInfoManage.getInstance().getUserInfo().get("id").toString(), json.getString("id"), new CallbackListener() {
					
					@Override
					public void onError(String message) {
						// The like stays: the icon and count go back.
						niceIcon.setBackgroundResource(R.drawable.nicedetailred);
						niceCount.setText(Integer.valueOf(niceCount.getText().toString())+1+"");
						Toast.makeText(OfficialActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onCallback(Object data) {
						// On success the server's "result" object carries the new "niceid" list
						// and the item id, which replace the local list and go out in a
						// "niceAction" broadcast for any registered receiver.
						JSONObject json = (JSONObject)data;
						try {
							OfficialActivity.this.json.put("niceid",json.getJSONObject("result").getString("niceid"));
							Intent mIntent = new Intent("niceAction");
							mIntent.putExtra("niceid", json.getJSONObject("result").getString("niceid"));
							mIntent.putExtra("diaryid", json.getJSONObject("result").getString("id"));
							sendBroadcast(mIntent);
							
							// Count and icon are rebuilt from the server's list, overriding the
							// guessed values set before the request.
							if(OfficialActivity.this.json.getString("niceid") != null && !OfficialActivity.this.json.getString("niceid").equals("null") && !OfficialActivity.this.json.getString("niceid").equals("")){
								String[] niceArr = OfficialActivity.this.json.getString("niceid").split(";");
								niceCount.setText(niceArr.length+"");
							}else{
								niceCount.setText("0");
							}
							if(OfficialActivity.this.json.getString("niceid") != null && !OfficialActivity.this.json.getString("niceid").equals("null") && !OfficialActivity.this.json.getString("niceid").equals("")){
								String[] niceId = OfficialActivity.this.json.getString("niceid").split(";");
								Boolean niced = false;
								for(int i=0;i<niceId.length;i++){
									if(niceId[i].equals(LoginInfoManage.getInstance().getUserInfo().get("id"))){
										niced = true;
										break;
									}
								}
								if(niced){
									niceIcon.setBackgroundResource(R.drawable.nicedetailred);
								}else{
									niceIcon.setBackgroundResource(R.drawable.nicedetail);
								}
							}else{
								niceIcon.setBackgroundResource(R.drawable.nicedetail);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				
			}else{
				// Adding a like mirrors the removal path: show the red icon and raise the count
				// first, then confirm with the service.
				niceIcon.setBackgroundResource(R.drawable.nicedetailred);
				int count = Integer.valueOf(niceCount.getText().toString());
				niceCount.setText(count+1+"");
				
				LoveModel.getInstance().getDiaryService().niceWithDiaryId(LoginInfoManage.getInstance().getUserInfo().get("id").toString(), json.getString("id"), new CallbackListener() {
					
					@Override
					public void onError(String message) {
						// No like was stored: the icon and count go back.
						niceIcon.setBackgroundResource(R.drawable.nicedetail);
						niceCount.setText(Integer.valueOf(niceCount.getText().toString())-1+"");
						Toast.makeText(OfficialActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onCallback(Object data) {
						JSONObject json = (JSONObject)data;
						try {
							// Same success handling as removal: store the server's list, broadcast
							// it, then redraw the count and icon from it.
							OfficialActivity.this.json.put("niceid",json.getJSONObject("result").getString("niceid"));
							Intent mIntent = new Intent("niceAction");
							mIntent.putExtra("niceid", json.getJSONObject("result").getString("niceid"));
							mIntent.putExtra("diaryid", json.getJSONObject("result").getString("id"));
							sendBroadcast(mIntent);
							if(OfficialActivity.this.json.getString("niceid") != null && !OfficialActivity.this.json.getString("niceid").equals("null") && !OfficialActivity.this.json.getString("niceid").equals("")){
								String[] niceArr = OfficialActivity.this.json.getString("niceid").split(";");
								niceCount.setText(niceArr.length+"");
							}else{
								niceCount.setText("0");
							}
							if(OfficialActivity.this.json.getString("niceid") != null && !OfficialActivity.this.json.getString("niceid").equals("null") && !OfficialActivity.this.json.getString("niceid").equals("")){
								String[] niceId = OfficialActivity.this.json.getString("niceid").split(";");
								Boolean niced = false;
								for(int i=0;i<niceId.length;i++){
									if(niceId[i].equals(LoginInfoManage.getInstance().getUserInfo().get("id"))){
										niced = true;
										break;
									}
								}
								if(niced){
									niceIcon.setBackgroundResource(R.drawable.nicedetailred);
								}else{
									niceIcon.setBackgroundResource(R.drawable.nicedetail);
								}
							}else{
								niceIcon.setBackgroundResource(R.drawable.nicedetail);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	private void share() {
		// ShareSDK is initialised before each share, and a fresh OnekeyShare is built every time,
		// replacing the previous one in the oks field.
		ShareSDK.initSDK(this);
				oks = new OnekeyShare();
				
				try {
					oks.setTitle(json.getString("content"));
					oks.setText("恋爱基金，为爱而生");
					oks.setUrl(json.getString("url"));
					
					
					// Only the first id of the semicolon-separated "sourceImage" list is used to
					// build the share image URL.
					String [] sourceImg = json.getString("sourceImage").split(";");
					String shareImg = "http://www.heartfund.example:8080/api/getBigData.action?id="+sourceImg[0]+"&quality=0.5";
					oks.setImageUrl(shareImg);
					
					// 新浪微博的分享文本附加链接
					oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
						
						@Override
						public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
							// Only Sina Weibo gets its text replaced with the slogan plus the page
							// URL; other platforms keep the text set above.
							if(platform.getName().equals(SinaWeibo.NAME)) {
								try {
									paramsToShare.setText("恋爱基金，为爱而生 "+  json.getString("url"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				} catch (JSONException e1) {
					// After a JSON failure the share panel still opens, with only the settings
					// made before the missing field.
					e1.printStackTrace();
				}

		 		// 启动分享GUI
		 		oks.show(this);
	}

}
