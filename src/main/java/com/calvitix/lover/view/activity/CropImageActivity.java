/*
 * Loads the image named by the "url" extra, crops it to a centred square and scales it to a fixed
 * size for preview. On the confirm button it uploads the square as Base64 for the logged-in user.
 * A successful reply is stored as the cached user's headpath and RESULT_OK is returned, which lets
 * the caller reload the head image. Errors and non-200 codes only show a toast and keep the screen
 * open.
 */
package com.calvitix.lover.view.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.BitmapUtils;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.ProgressDialogManager;
import com.calvitix.lover.common.util.StringUtils;
import com.calvitix.lover.model.LoveModel;

import org.json.JSONObject;

/**
 * <p>title:裁剪头像</p>
 * 把选中的照片（extra "url"）裁成正方形，上传为头像（key 0），更新用户的 headpath 并返回 RESULT_OK。
 */
public class CropImageActivity extends MyActivity {

	/** 头像边长（像素） */
	private static final int HEAD_SIZE = 300;

	/**
	 * Set in onCreate before any click can reach upload; it stays null only when onCreate ended
	 * early.
	 */
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		Uri uri = getIntent().getParcelableExtra("url");
		Bitmap bitmap = uri == null ? null : BitmapUtils.revitionImageSize(uri.getPath(), this);
		// A missing uri and an image the helper cannot read both end the screen with a toast.
		if (bitmap == null) {
			CustomToast.makeText(this, "图片不可用", 3000).show();
			finish();
			return;
		}
		// For a 400x300 image, side is 300, the x offset is (400-300)/2 = 50 and the y offset is
		// 0, so the middle 300x300 is kept and then scaled to HEAD_SIZE on each side.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		cropped = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
		((ImageView) findViewById(R.id.cropImage)).setImageBitmap(cropped);
	}

	public void click(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.tvRegister:
			upload();
			break;
		default:
			break;
		}
	}

	private void upload() {
		// The dialog is stopped in both callbacks, so every reply ends it.
		ProgressDialogManager.getInstance().startProgressDialog(this, "");
		LoveModel.getInstance().getUserService().setHeadPath(StringUtils.bitmapToBase64(cropped),
				"" + LoginInfoManage.getInstance().getUserInfo().get("id"), new CallbackListener() {
					@Override
					public void onError(String error) {
						ProgressDialogManager.getInstance().stopProgressDialog();
						CustomToast.makeText(CropImageActivity.this, error, 3000).show();
					}

					@Override
					public void onCallback(Object result) {
						ProgressDialogManager.getInstance().stopProgressDialog();
						JSONObject json = (JSONObject) result;
						// The server's own code field decides success, even when the call itself
						// did not fail.
						if (!"200".equals(json.optString("code"))) {
							CustomToast.makeText(CropImageActivity.this, json.optString("errMessage"), 3000).show();
							return;
						}
						LoginInfoManage.getInstance().getUserInfo().put("headpath", json.optString("result"));
						setResult(RESULT_OK);
						finish();
					}
				});
	}
}
