/*
 * Shows one diary entry that the starting Intent hands over as a JSON string under "json", with
 * "showDelete" and "showDir" flags that add a delete button and a timed overlay picture. onCreate
 * fills the header, text, one framed picture per ";"-separated image entry, the comment count and
 * the like count and icon, and keeps the parsed object in the json field. Button taps reach click,
 * which goes back, opens the comments screen, toggles the like through nice, or builds a share
 * card through showShare. nice updates the screen before the server answers, then rebuilds it from
 * the server's like list and broadcasts that list. showShare draws a card with a grey copy of the
 * first picture and the text into a bitmap and passes it to the share dialog, whose every outcome
 * closes the screen.
 */
package com.calvitix.lover.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CircleImageView;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.ProgressDialogManager;
import com.calvitix.lover.model.LoveModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryDetailActivity extends MyActivity {

	ImageView directImage;
	private Handler handler;
	RelativeLayout delete;
	ScrollView main_scroll_view;
	LinearLayout scrollView;
	LinearLayout newspaper;
	private TextView sure;
	FrameLayout shareView;
	OnekeyShare oks;
	/**
	 * Read from the Intent extras; a missing key reads as false, so the delete button stays
	 * hidden.
	 */
	public Boolean showDelete = false;
	Boolean showDir = false;
	/**
	 * Set in onCreate; click, delete, nice and showShare all read the diary's "id", "niceid",
	 * "sourceImage" and "content" from it, and nice replaces "niceid" after each server answer.
	 */
	private JSONObject json;
	private TextView aboutDoshr;
	/**
	 * Screen density, used to turn dp into pixels as (int)(dp * scale + 0.5f), which rounds to the
	 * nearest pixel: with scale 3, 20 dp gives 60.5 and so 60 px.
	 */
	float scale ;
	private RelativeLayout frameParent;
	 TextView commentCount;
	 TextView niceCount;
	 TextView niceIcon;
	 int width;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made on the main thread, so handleMessage runs there; the timer task below runs on the
		// Timer's own thread and must not touch views, so it sends a message here instead. Only
		// that task sends messages, and each one adds the overlay picture to the page.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				frameParent.addView(directImage);
			}
			
		};
		setContentView(R.layout.activity_diary_detail);

		sure = (TextView)findViewById(R.id.tvRegister);
		delete = (RelativeLayout)findViewById(R.id.deleteDiary);
		commentCount = (TextView)findViewById(R.id.commentCount);
		niceCount = (TextView)findViewById(R.id.niceCount);
		niceIcon = (TextView)findViewById(R.id.niceIcon);
		scrollView = (LinearLayout)findViewById(R.id.scrollView);
		newspaper = (LinearLayout)findViewById(R.id.newspaper);
		main_scroll_view = (ScrollView)findViewById(R.id.main_scroll_view);
		sure.setVisibility(View.GONE);
		scale = this.getResources().getDisplayMetrics().density; 
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		frameParent = (RelativeLayout)findViewById(R.id.main_showpublish);
		TextView price = (TextView) findViewById(R.id.price);
		TextView content = (TextView) findViewById(R.id.content);
		TextView time = (TextView) findViewById(R.id.time);
		CircleImageView userHead = (CircleImageView)findViewById(R.id.userHead);
		CircleImageView userPartnerHead = (CircleImageView)findViewById(R.id.userPartnerHead);
		TextView userName = (TextView)findViewById(R.id.userName);
		LinearLayout imageLine = (LinearLayout)findViewById(R.id.imageLine);
		// getExtras() must be non-null, so this screen can only be started with extras.
		this.showDelete = getIntent().getExtras().getBoolean("showDelete");
		this.showDir = getIntent().getExtras().getBoolean("showDir");
		if(showDelete){
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					delete();
				}
				
			});
		}
		// The overlay is built now but added to the page only after the 1500 ms delay below; one
		// tap hides it.
		if(showDir){
			directImage = new ImageView(this);
			directImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			directImage.setAlpha(0.8f);
			directImage.setImageResource(R.drawable.sharedir);
			directImage.setScaleType(ScaleType.FIT_XY);
			directImage.layout(0, 0, 0, 0);
			directImage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					directImage.setVisibility(View.GONE);
				}
				
			});
			final Timer timer = new Timer();
			TimerTask task = new TimerTask(){

				@Override
				public void run() {
					Message message = new Message();      
			        message.what = 1;      
			        handler.sendMessage(message);   
					// The one task has run: the timer's thread ends.
					timer.cancel();
				}
				
			};

			timer.schedule(task, 1500);
		}
		try {
			// getString throws JSONException when a key is absent, which skips every later step of
			// filling the page (the catch below only logs it); a key present with the text "null"
			// is treated as no value.
			json = new JSONObject(getIntent().getExtras().getString("json"));
			if(!json.getString("headpath").equals("null")){
				ImageLoaderHelper.setImageWithBigDataId(json.getString("headpath"), userHead, this);
			}
			if(!json.getString("partnerheadpath").equals("null")){
				ImageLoaderHelper.setImageWithBigDataId(json.getString("partnerheadpath"), userPartnerHead, this);
			}
			// Gives "A&B" when both names are set, "A&" with no partner name, and just "B" with no
			// user name.
			String userNameStr = "";
			if(!json.getString("username").equals("null")){
				userNameStr += json.getString("username")+ "&";
			}
			if(!json.getString("partnername").equals("null")){
				userNameStr += json.getString("partnername");
			}
			userName.setText(userNameStr);
			price.setText("开销¥："+json.getString("price"));
			content.setText(json.getString("content"));
			time.setText(json.getString("timestamp").replace("T", " "));
			String images = json.getString("sourceImage");
			// One framed picture per ";"-separated entry; an empty string still splits into one
			// empty entry, so one empty frame is added.
			String[] sourceImage = images.split(";");
			int i = 0;
			for(i = 0;i<sourceImage.length;i++){
				LinearLayout layout = new LinearLayout(this);
				ImageView image = new ImageView(this);
				ImageLoaderHelper.setImageWithBigDataId(sourceImage[i], image, this);
				// Square frame of screen width minus 20 dp with 10 dp side margins, so it spans
				// the screen: width 1080 and scale 3 give a side of 1020 plus 30 px on each side.
				LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(width-(int) (20 * scale + 0.5f),width-(int) (20 * scale + 0.5f));
				mParams.leftMargin = (int) (10 * scale + 0.5f);
				mParams.rightMargin = (int) (10 * scale + 0.5f);
				mParams.bottomMargin = (int) (10 * scale + 0.5f);
				layout.setLayoutParams(mParams);
				layout.setBackgroundResource(R.drawable.my_shape);
				// The picture is 20 dp smaller again and gets 10 dp margins on all four sides, so
				// it exactly fills its frame: 1080 - 2*60 = 960, and 30 + 960 + 30 = 1020.
				LinearLayout.LayoutParams mParams1=new LinearLayout.LayoutParams(width-(int) (20 * scale + 0.5f)*2,width-(int) (20 * scale + 0.5f)*2);
				mParams1.leftMargin = (int) (10 * scale + 0.5f);
				mParams1.rightMargin = (int) (10 * scale + 0.5f);
				mParams1.bottomMargin = (int) (10 * scale + 0.5f);
				mParams1.topMargin = (int) (10 * scale + 0.5f);;
				image.setLayoutParams(mParams1);
				image.setScaleType(ScaleType.CENTER_CROP);
				layout.addView(image);
				imageLine.addView(layout);
			}
			if(!json.getString("commentcount").equals("null")){
				commentCount.setText(json.getString("commentcount"));
			}else{
				commentCount.setText("0");
			}
			// "niceid" lists the ids of the users who liked the diary; the count is the number of
			// entries, so "3;7;12" shows 3.
			if(json.getString("niceid")!=null && !json.getString("niceid").equals("null") && !json.getString("niceid").equals("")){
				String[] niceArr = json.getString("niceid").split(";");
				niceCount.setText(niceArr.length+"");
			}else{
				niceCount.setText("0");
			}
			// The red icon means the logged-in user's "id" value equals one of the listed entries.
			if(json.getString("niceid")!=null && !json.getString("niceid").equals("null") && !json.getString("niceid").equals("")){
				String[] niceId = json.getString("niceid").split(";");
				Boolean niced = false;
				for(i = 0;i<niceId.length;i++){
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

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Dispatches on the tapped view's id; a null view or any other id does nothing.
	 */
	public void click(View view) {
		if (null != view) {
			int key = view.getId();
			Intent intent = null;
			switch (key) {
			case R.id.login_back:
				finish();
				break;
			case R.id.share:
				showShare();
				break;
			case R.id.nice:
				nice();
				break;
			// "diaryId" is added only when json is set; otherwise the comment screen starts
			// without it.
			case R.id.comment:
				intent = new Intent(this, DiaryCommentActivity.class);
				if(json!=null){
					Bundle bundle = new Bundle();
					try {
						bundle.putString("diaryId", json.getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}    
					intent.putExtras(bundle);
					
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Asks for confirmation first; only the positive button sends the delete request, and only its
	 * success callback closes this screen.
	 */
	private void delete(){
		ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		builder.setTitle("恋爱基金");
		builder.setMessage("确认删除当前日记吗？");
		builder.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog stays until one of the two callbacks below stops it.
				ProgressDialogManager.getInstance().startProgressDialog(DiaryDetailActivity.this, "");

				try {
					LoveModel.getInstance().getDiaryService().deleteDiary(json.getString("id"), new CallbackListener(){

						@Override
						public void onError(String error) {
							ProgressDialogManager.getInstance().stopProgressDialog();
							CustomToast.makeText(DiaryDetailActivity.this, error, 3000).show();
						}

						@Override
						public void onCallback(Object result) {
							ProgressDialogManager.getInstance().stopProgressDialog();
							CustomToast.makeText(DiaryDetailActivity.this, "删除成功", 3000).show();
							finish();
						}
						
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Closes the confirmation right after the request is sent; the result arrives
				// later through the callback.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("先留着吧", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Works out the current like state from json, then flips the icon and counter at once, before
	 * the request; an error puts both back and a success rebuilds them from the server's list.
	 */
	private void nice(){
		try {
			Boolean niced = false;
			if(json.getString("niceid")!=null && !json.getString("niceid").equals("null") && !json.getString("niceid").equals("")){
				String[] niceId = json.getString("niceid").split(";");
				int i = 0;
				for(i = 0;i<niceId.length;i++){
					if(niceId[i].equals(LoginInfoManage.getInstance().getUserInfo().get("id"))){
						niced = true;
						break;
					}
				}
			}
			if(niced){
				niceIcon.setBackgroundResource(R.drawable.nicedetail);
				// The new count is computed from the displayed text, so "3" becomes "2".
				niceCount.setText((Integer.valueOf(niceCount.getText().toString())-1)+"");
				LoveModel.getInstance().getDiaryService().removeNiceWithDiaryId(LoginInfoManage.getInstance().getUserInfo().get("id").toString(), json.getString("id"), new CallbackListener(){

					@Override
					public void onError(String error) {
						// The like stays: the icon and counter go back.
						niceIcon.setBackgroundResource(R.drawable.nicedetailred);
						niceCount.setText((Integer.valueOf(niceCount.getText().toString())+1)+"");
						CustomToast.makeText(DiaryDetailActivity.this, error, 3000).show();
					}

					@Override
					public void onCallback(Object result) {
						// The answer must be a JSONObject whose "result" object holds the new
						// "niceid" list and the diary "id".
						JSONObject resultJson = (JSONObject)result;
						try {
							json.put("niceid", resultJson.getJSONObject("result").getString("niceid"));
							// Sends the new like list and diary id as a "niceAction" broadcast, so
							// receivers can update their own copy of this diary.
							Intent mIntent = new Intent("niceAction"); 
							mIntent.putExtra("niceid", resultJson.getJSONObject("result").getString("niceid")); 
							mIntent.putExtra("diaryid", resultJson.getJSONObject("result").getString("id"));
							sendBroadcast(mIntent);
							// The count and icon are rebuilt from the server's list, replacing the
							// guess made before the request.
							if(json.getString("niceid")!=null && !json.getString("niceid").equals("null") && !json.getString("niceid").equals("")){
								String[] niceArr = json.getString("niceid").split(";");
								niceCount.setText(niceArr.length+"");
							}else{
								niceCount.setText("0");
							}
							if(json.getString("niceid")!=null && !json.getString("niceid").equals("null") && !json.getString("niceid").equals("")){
								String[] niceId = json.getString("niceid").split(";");
								Boolean niced = false;
								int i = 0;
								for(i = 0;i<niceId.length;i++){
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
				// Not liked yet: the icon turns red and the count goes up by one before the like
				// request is sent.
				niceIcon.setBackgroundResource(R.drawable.nicedetailred);
				niceCount.setText((Integer.valueOf(niceCount.getText().toString())+1)+"");
				LoveModel.getInstance().getDiaryService().niceWithDiaryId(LoginInfoManage.getInstance().getUserInfo().get("id").toString(), json.getString("id"), new CallbackListener(){

					@Override
					public void onError(String error) {
						// No like was stored: the icon and counter go back.
						niceIcon.setBackgroundResource(R.drawable.nicedetail);
						niceCount.setText((Integer.valueOf(niceCount.getText().toString())-1)+"");
						CustomToast.makeText(DiaryDetailActivity.this, error, 3000).show();
					}

					@Override
					public void onCallback(Object result) {
						JSONObject resultJson = (JSONObject)result;
						try {
							json.put("niceid", resultJson.getJSONObject("result").getString("niceid"));
							Intent mIntent = new Intent("niceAction"); 
							mIntent.putExtra("niceid", resultJson.getJSONObject("result").getString("niceid")); 
							mIntent.putExtra("diaryid", resultJson.getJSONObject("result").getString("id"));
							sendBroadcast(mIntent);
							if(json.getString("niceid")!=null && !json.getString("niceid").equals("null") && !json.getString("niceid").equals("")){
								String[] niceArr = json.getString("niceid").split(";");
								niceCount.setText(niceArr.length+"");
							}else{
								niceCount.setText("0");
							}
							if(json.getString("niceid")!=null && !json.getString("niceid").equals("null") && !json.getString("niceid").equals("")){
								String[] niceId = json.getString("niceid").split(";");
								Boolean niced = false;
								int i = 0;
								for(i = 0;i<niceId.length;i++){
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
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a share card on the page, then, 2000 ms later, draws it into a bitmap and opens the
	 * share dialog with that bitmap, a link and at most 100 characters of text.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();
		oks.setTitle("恋爱基金");
		// The card of an earlier share goes, so only this one is kept.
		if (shareView != null) {
			newspaper.removeView(shareView);
		}
		shareView = new FrameLayout(this);
		// The card and its children use fixed pixel sizes not scaled by density: a 264 x 324
		// picture at (296, 120) and a 266 x 60 text box at (24, 170).
		FrameLayout.LayoutParams paramsF = new FrameLayout.LayoutParams(1163, 805);
		shareView.setLayoutParams(paramsF);
		shareView.setBackgroundResource(R.drawable.newspaper);
		ImageView imageView = new ImageView(this);
		imageView.setLeft(296);
		imageView.setTop(120);
		String images = null;
		String contentText = null;
		try {
			images = json.getString("sourceImage");
			contentText = json.getString("content");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String[] sourceImage = images.split(";");
		// An entry holding "http" is used as the full address; any other entry is sent as an id in
		// the query.
		String url = "http://www.app-host.example:8080/lover-server/getBigData.action?id=" + sourceImage[0];
		if(sourceImage[0]!=null && sourceImage[0].contains("http")){
			url = sourceImage[0];
		}
		FrameLayout.LayoutParams mParams=new FrameLayout.LayoutParams(264,324);
		mParams.leftMargin = 296;
		mParams.topMargin = 120;
		imageView.setLayoutParams(mParams);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		// loadImageSync returns only after the bitmap has been loaded, or null when it cannot be:
		// the card is then shared without the picture.
		Bitmap firstImage = ImageLoader.getInstance().loadImageSync(url);
		if (firstImage != null) {
			imageView.setImageBitmap(convertToBlackWhite(firstImage));
		}
		shareView.addView(imageView);
		TextView textView = new TextView(this);
		textView.setTextColor(Color.BLACK);
		if(contentText!=null){
			textView.setText(contentText);
		}
		FrameLayout.LayoutParams textParams=new FrameLayout.LayoutParams(266,60);
		textParams.leftMargin = 24;
		textParams.topMargin = 170;
		textView.setLayoutParams(textParams);
		// setTextSize counts in sp, so dividing by the density gives about 16 physical pixels at
		// normal font scale, matching the card's fixed pixel layout: with scale 3, 5.33 sp is 16
		// px.
		textView.setTextSize(16/scale);
		shareView.addView(textView);
		newspaper.setDrawingCacheEnabled(true);  
		newspaper.buildDrawingCache();  
		// The card is attached to the page, then measured with unbounded specs so that its size
		// comes from its own content and not from the parent's limits.
		newspaper.addView(shareView);
		int w = View.MeasureSpec.makeMeasureSpec(0,  
		                View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,  
		                View.MeasureSpec.UNSPECIFIED);  
		      
		shareView.measure(w, h);  
		// The Handler is made on the main thread, so the drawing and the share dialog below run
		// there after the 2000 ms delay.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				// The snapshot has the card's measured size in pixels.
				Bitmap b = Bitmap.createBitmap(  
						shareView.getMeasuredWidth(), shareView.getMeasuredHeight(), Config.ARGB_8888);  
						  
				         // 利用bitmap生成画布  
						Canvas cvs = new Canvas(b);  
						      
				        // 把view中的内容绘制在画布上  
						shareView.draw(cvs);  
						oks.setBitmapToShare(b);
						oks.setUrl("http://d.app-host.example");
						try {
							String contentStr = json.getString("content");
							// The share text always ends in "...": short content is used whole,
							// and a 150-character text is cut to its first 100 characters.
							if(contentStr != null && contentStr.length()<=100){
								oks.setText(contentStr+"...");
							}else{
								contentStr = contentStr.substring(0, 100);
								oks.setText(contentStr+"...");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Whether the share fails, completes or is cancelled, the screen closes.
						oks.setCallback(new PlatformActionListener(){

							@Override
							public void onError(Platform arg0, int arg1,
									Throwable arg2) {
								finish();
							}

							@Override
							public void onComplete(Platform arg0, int arg1,
									HashMap<String, Object> arg2) {
								finish();
							}

							@Override
							public void onCancel(Platform arg0, int arg1) {
								finish();
							}
							
						});
				oks.show(DiaryDetailActivity.this);
			}
			
		}, 2000);
		
	}
	/**
	 * Turns the bitmap grey by weighted luminance, then scales and crops the result to 380 x 460
	 * pixels.
	 */
	public Bitmap convertToBlackWhite(Bitmap bmp)
	{
	    int width = bmp.getWidth();         // 获取位图的宽 
	    int height = bmp.getHeight();   // 获取位图的高 
	        
	    // Pixels are read row by row, so the pixel in row i, column j is at index width * i + j.
	    int []pixels = new int[width * height]; // 通过位图的大小创建像素点数组  
	           
	    bmp.getPixels(pixels, 0, width, 0, 0, width, height);
	    // Every output pixel is fully opaque; the source alpha is dropped.
	    int alpha = 0xFF << 24; 
	    for(int i = 0; i < height; i++) {
	        for(int j = 0; j < width; j++) {
	            int grey = pixels[width * i + j];

	            int red = ((grey  & 0x00FF0000 ) >> 16);
	            int green = ((grey & 0x0000FF00) >> 8);
	            int blue = (grey & 0x000000FF);

	            // Weights 0.3, 0.59 and 0.11 for red, green and blue: pure red 255 gives 76.5,
	            // truncated to 76, which goes into all three channels.
	            grey = (int)(red * 0.3 + green * 0.59 + blue * 0.11);
	            grey = alpha | (grey << 16) | (grey << 8) | grey;
	            pixels[width * i + j] = grey;
	        }
	    }
	    // RGB_565 keeps no alpha channel and stores colours with fewer bits than the source.
	    Bitmap newBmp = Bitmap.createBitmap(width, height, Config.RGB_565);
	    newBmp.setPixels(pixels, 0, width, 0, 0, width, height);

	    // extractThumbnail scales the image to cover 380 x 460, keeping its proportions, and crops
	    // the excess from the centre.
	    Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(newBmp, 380, 460);

	    return resizeBmp;
	}

}
