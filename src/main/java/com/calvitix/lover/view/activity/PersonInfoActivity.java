/*
 * Edits the logged-in user's nickname, sex and head image, starting from the cached user info.
 * Picking a head goes from the gallery to CropImageActivity, which uploads the image itself; when
 * it returns RESULT_OK, the head is reloaded from the updated cache. Saving is a chain of
 * callbacks: set the name, then the sex, then log in again with the stored credentials to refresh
 * the cache, and only then finish. When the screen was opened with a "mobile" extra, saving also
 * opens EditTreatyActivity marked as a registration.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.BitmapUtils;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;

import org.json.JSONObject;

import java.util.Map;

/**
 * <p>title:个人信息</p>
 * 设置昵称、性别和头像。注册后进入（extra "mobile"，保存后去写恋爱条约），或从"我"页进入（extra "isSetInfo"="1"）。
 */
public class PersonInfoActivity extends MyActivity {

	/**
	 * These request codes tell the two results in onActivityResult apart.
	 */
	private static final int PICK_IMAGE = 1;
	private static final int CROP_IMAGE = 0;

	private ImageView head;
	private EditText name;
	private RadioGroup sex;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		findViewById(R.id.tvRegister).setVisibility(View.GONE);
		head = (ImageView) findViewById(R.id.personHead);
		name = (EditText) findViewById(R.id.personName);
		sex = (RadioGroup) findViewById(R.id.personSex);
		Map<String, Object> userInfo = LoginInfoManage.getInstance().getUserInfo();
		userId = "" + userInfo.get("id");
		// The cache can hold the string "null" for an unset name, so both null and "null" leave
		// the field empty.
		if (userInfo.get("username") != null && !userInfo.get("username").equals("null")) {
			name.setText((String) userInfo.get("username"));
		}
		// Any other value leaves no button checked, and save then refuses until the user picks
		// one.
		if ("女".equals(userInfo.get("sex"))) {
			sex.check(R.id.sexWoman);
		} else if ("男".equals(userInfo.get("sex"))) {
			sex.check(R.id.sexMan);
		}
		showHead();
	}

	private void showHead() {
		Object headpath = LoginInfoManage.getInstance().getUserInfo().get("headpath");
		// The head is loaded only when a real path is cached; otherwise the view is left as it is.
		if (headpath != null && !headpath.equals("null")) {
			ImageLoaderHelper.setImageWithBigDataId((String) headpath, head, this);
		}
	}

	public void click(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.personHeadRow:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			break;
		case R.id.personSave:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		final String userName = name.getText().toString().trim();
		if (userName.equals("")) {
			CustomToast.makeText(this, "请输入昵称", 3000).show();
			return;
		}
		// -1 is the RadioGroup's value when no button is checked.
		if (sex.getCheckedRadioButtonId() == -1) {
			CustomToast.makeText(this, "请选择性别", 3000).show();
			return;
		}
		// Anything but the sexWoman button maps to 男.
		final String sexText = sex.getCheckedRadioButtonId() == R.id.sexWoman ? "女" : "男";
		LoveModel.getInstance().getUserService().setUserName(userName, userId, new CallbackListener() {
			@Override
			public void onError(String error) {
				CustomToast.makeText(PersonInfoActivity.this, error, 3000).show();
			}

			@Override
			public void onCallback(Object result) {
				// Runs only after the name call has answered without error, so the two updates are
				// never in flight together.
				LoveModel.getInstance().getUserService().setSex(sexText, userId, new CallbackListener() {
					@Override
					public void onError(String error) {
						CustomToast.makeText(PersonInfoActivity.this, error, 3000).show();
					}

					@Override
					public void onCallback(Object result) {
						// Only the sex reply's code decides whether the reload runs.
						if (!"200".equals(((JSONObject) result).optString("code"))) {
							CustomToast.makeText(PersonInfoActivity.this, ((JSONObject) result).optString("errMessage"), 3000).show();
							return;
						}
						reloadUser();
					}
				});
			}
		});
	}

	/** 用保存的账号重新登录以刷新用户信息，再进入下一步 */
	private void reloadUser() {
		// Sends the credentials kept under "name" and "password", or empty strings when none are
		// stored, and lets the login answer decide.
		SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
		LoveModel.getInstance().getUserService().login(prefs.getString("name", ""), prefs.getString("password", ""),
				new CallbackListener() {
					@Override
					public void onError(String error) {
						CustomToast.makeText(PersonInfoActivity.this, error, 3000).show();
					}

					@Override
					public void onCallback(Object result) {
						// Any login reply that reaches this callback counts as a successful save.
						CustomToast.makeText(PersonInfoActivity.this, "保存成功", 3000).show();
						Bundle extras = getIntent().getExtras();
						// Only the registration path passes "mobile"; when opened from the profile
						// page, the screen just closes.
						if (extras != null && extras.getString("mobile") != null) {
							Intent intent = new Intent(PersonInfoActivity.this, EditTreatyActivity.class);
							intent.putExtra("isRegister", "1");
							startActivity(intent);
						}
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery's content uri is turned into a file path, because the crop screen reads
		// uri.getPath().
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = BitmapUtils.uri2filePath(data.getData(), this);
			if (path == null) {
				CustomToast.makeText(this, "图片不可用", 3000).show();
				return;
			}
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("url", Uri.parse(path));
			intent.putExtra("key", 0);
			intent.putExtra("status", -1);
			startActivityForResult(intent, CROP_IMAGE);
		} else if (requestCode == CROP_IMAGE && resultCode == RESULT_OK) {
			showHead();
		}
	}
}
