/*
 * Shows the couple's latest treaty, fetched for the logged-in user each time the screen resumes.
 * The fetched object is kept in treaty and handed to the editor as JSON text. With no treaty, the
 * editor opens without that extra.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;

import org.json.JSONObject;

/**
 * <p>title:恋爱条约</p>
 * 两人当前的条约，可去修改（EditTreatyActivity，extra "json"）。
 */
public class TreatyDetailActivity extends MyActivity {

	private TextView treatyContent;
	/** 当前条约，还没有条约时为 null */
	private JSONObject treaty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treaty_detail);
		findViewById(R.id.tvRegister).setVisibility(View.GONE);
		treatyContent = (TextView) findViewById(R.id.treatyContent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate reloads the treaty after the editor closes.
		LoveModel.getInstance().getTreatyService().getLastTreaty("" + LoginInfoManage.getInstance().getUserInfo().get("id"),
				new CallbackListener() {
					@Override
					public void onError(String error) {
						CustomToast.makeText(TreatyDetailActivity.this, error, 3000).show();
					}

					@Override
					public void onCallback(Object result) {
						// optJSONObject gives null when "result" is missing or not an object, and
						// that is shown as no treaty yet.
						treaty = ((JSONObject) result).optJSONObject("result");
						if (treaty == null) {
							treatyContent.setText("还没有恋爱条约，去写一份吧");
						} else {
							// With manprice 10 and womanprice 5, the first line shows 10元 for the
							// man and 5元 for the woman, followed by a blank line and the free-form
							// content.
							treatyContent.setText("一. 经双方协定，从今日起男方每日存" + treaty.optString("manprice") + "元，女方每日存"
									+ treaty.optString("womanprice") + "元\n\n" + treaty.optString("content"));
						}
					}
				});
	}

	public void click(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.edit_treaty:
			Intent intent = new Intent(this, EditTreatyActivity.class);
			if (treaty != null) {
				intent.putExtra("json", treaty.toString());
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
