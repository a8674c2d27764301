/*
 * Shows one figure for the item passed as JSON text in the "json" extra: an hour count derived
 * from its "banlance" and "needday" fields, rounded to two decimals. The back view closes the
 * screen.
 */
package com.calvitix.lover.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calvitix.lover.R;
import com.calvitix.lover.common.ChildListView;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.view.adapter.FriendSpeedAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerActivity extends MyActivity {

    OnekeyShare oks;
    PopupWindow photoPopupWindow;
    LinearLayout btnTakePhoto, btnPickPhoto, popBtnCancle,llPopupWindow;
    View minHeightView;
    ChildListView listView;
    FriendSpeedAdapter adapter;
    public List<JSONObject> list = new ArrayList<JSONObject>();
    JSONObject target;

    String userId ;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // userId stays null when there is no user info or no "id" key.
		 Map<String, Object> userInfo = LoginInfoManage.getInstance().getUserInfo();
		if (userInfo != null && userInfo.containsKey("id")) {
			 userId = userInfo.get("id")+"";
		}
		setContentView(R.layout.activity_manager);
		TextView targetTitle = (TextView)this.findViewById(R.id.speedDay);
		try {
			target = new JSONObject(this.getIntent().getExtras().getString("json"));
			// Balance times 10000 is truncated to a long, multiplied by 0.12 and by needday over
			// 365, divided by 10000 and multiplied by 24; e.g. banlance "1000" and needday "365"
			// give 120, then 2880, shown as "2880.0小时".
			float temp =  (float) ((long)(Float.valueOf(target.getString("banlance"))*10000)*0.12*Float.valueOf(target.getString("needday"))/365.0);
			temp = temp/10000;
			temp =temp *24.0f;
			java.math.BigDecimal bg = new java.math.BigDecimal(temp);

		    float hours = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			
			targetTitle.setText(""+hours+"小时");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public void click(View v) {
		if(v!= null) {
			switch(v.getId()) {
			case R.id.login_back:
				finish();
				break;
			}
		}
	}
	
}
