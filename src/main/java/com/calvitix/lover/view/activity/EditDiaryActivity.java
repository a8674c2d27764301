/*
 * Lets the user write a diary entry and publish it. The entry has attached photos, a cost, an
 * anniversary name and a visibility choice. When an existing entry is edited, the fields are
 * prefilled from a "json" extra. The grid's image list is kept ending with one empty placeholder
 * entry, so the real image count is its size minus one. Publishing runs check, then
 * PathToBitmapAsy encodes the images to Base64 off the main thread, sendImage uploads them one
 * after another collecting the returned references, and sendContent sends the text fields with
 * those references and hands the server's result back to the caller.
 */
package com.calvitix.lover.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.BitmapUtils;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.ProgressDialogManager;
import com.calvitix.lover.common.util.StringUtils;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.adapter.EditProductAdapter;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDiaryActivity extends MyActivity {
	private static final String TAG = "EditProductActiviy";
	
	/**
	 * Typing is not stopped at this length; TextChangeListener only shows a warning once the text
	 * reaches it.
	 */
	private static final int MAX_LENGTH = 600;
	private static final int ACTIVITY_EDIT_PRODUCE = 961;
	private TextView textTitle;
	private TextView textPublish;
	private EditText editContent;
	
	private EditProductAdapter adapter;
	private GridView gridView;
	/**
	 * Grid data: the picked images, followed by one empty JSONObject placeholder; each real entry
	 * carries a "path" that is read when encoding.
	 */
	private List<JSONObject> list;
	private DiskCache diskCache;
	private BaseImageDownloader imageDownloader;
	
	private String pay = "";
	private String postId;
	private JSONObject postInfo;
	
	private int index = 0;
	
	private JSONObject jsonObject;
	
	/**
	 * Set while a publish is running, so a second tap on publish does nothing; the failure paths
	 * and the final server reply clear it.
	 */
	private boolean isLoading = false;
	
	private int type = 0;
	private String userId;
	private String pid = null;
	private int ERROR_COUNT = 0;
	private HanderImage handerImage = new HanderImage();
	
	private JSONObject diaryJsonObject;
	
	private RelativeLayout priceLayout;
	private RelativeLayout dateLayout;
	private RelativeLayout ispublicLayout;

	private TextView priceTextView;
	private TextView dateTextView;
	private TextView ispublicTextView;
	/**
	 * Visibility label picked in the dialog; it is only copied to ispublicTextView when the dialog
	 * is confirmed.
	 */
	private String ispublicString = "公开";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_produce);
		
		initCrotrol();

	}

	private void initCrotrol() {
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textPublish = (TextView) findViewById(R.id.tvRegister);
		gridView = (GridView) findViewById(R.id.edit_product_grid_view);
		editContent = (EditText) findViewById(R.id.publish_edit);
		
		priceLayout = (RelativeLayout) findViewById(R.id.price);
		dateLayout = (RelativeLayout) findViewById(R.id.date);
		ispublicLayout = (RelativeLayout) findViewById(R.id.ispublic);

		priceTextView = (TextView) findViewById(R.id.price_text);
		dateTextView = (TextView) findViewById(R.id.date_text);
		ispublicTextView = (TextView) findViewById(R.id.ispublic_text);
		
		adapter = new EditProductAdapter(this, null);
		gridView.setAdapter(adapter);
		
		// Must run after the adapter is attached, because it hands the initial placeholder list to
		// that adapter.
		setData();
		
		editContent.addTextChangedListener(new TextChangeListener());
		
		
		// The price and date dialogs below copy the typed text into the label as it is, with no
		// format check; cancelling leaves the label unchanged.
		final ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.holoDialog);
		
		priceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText inputServer = new EditText(theme);

				AlertDialog.Builder builder = new AlertDialog.Builder(theme);
				builder.setTitle("编辑花费").setView(inputServer).setNegativeButton("取消", null);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						priceTextView.setText(inputServer.getText().toString());
					}
				});
				builder.show();
			}
		});
		
		dateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText inputServer = new EditText(theme);

				AlertDialog.Builder builder = new AlertDialog.Builder(theme);
				builder.setTitle("编辑纪念日").setView(inputServer).setNegativeButton("取消", null);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dateTextView.setText(inputServer.getText().toString());
					}
				});
				builder.show();
			}
		});
		
		ispublicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset to the first option because the choice list always opens with index 0
				// selected; without this, a pick from an earlier cancelled dialog could be applied
				// on confirm.
				ispublicString = "公开";
				
				AlertDialog.Builder builder = new AlertDialog.Builder(theme);
				builder.setTitle("编辑谁可以看").setNegativeButton("取消", null);  

		        final String[] cities = {"公开","隐私"};  
		        builder.setSingleChoiceItems(cities, 0, new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) { 
		                if(which ==0 ) {
		                	 ispublicString = "公开";
		                }else {
		                	 ispublicString = "隐私";
		                }
		            }  
		        });  

		        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		            	ispublicTextView.setText( ispublicString);
		                dialog.dismiss();  
		            }  
		        });
		        builder.show();  
			}
		});
		
		
		// Editing mode: the caller passes the existing diary as a JSON string. org.json's get
		// throws when a key is absent, so one missing key jumps to the catch and leaves the later
		// fields unfilled. JSON nulls come back from getString as the text "null", hence the
		// comparisons.
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("json") != null) {
			try {
				diaryJsonObject = new JSONObject(getIntent().getExtras().getString("json"));

				if (diaryJsonObject.get("content") != null && !diaryJsonObject.getString("content").equals("null")) {
					editContent.setText(diaryJsonObject.getString("content"));
				}
				
				if (diaryJsonObject.get("price") != null && !diaryJsonObject.getString("price").equals("null")) {
					priceTextView.setText(diaryJsonObject.getString("price"));
				}
				
				if (diaryJsonObject.get("festivalname") != null && !diaryJsonObject.getString("festivalname").equals("null")) {
					dateTextView.setText(diaryJsonObject.getString("festivalname"));
				}
				
				if (diaryJsonObject.get("ispublic") != null && !diaryJsonObject.getString("ispublic").equals("null")) {
					// Only "1" switches the label to the second option; any other value keeps the
					// layout's default text.
					if(diaryJsonObject.getString("ispublic").equals("1")) {
						ispublicTextView.setText( "隐私");
					}
				}
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	private void setData() {
		textTitle.setText("写日记");
		textPublish.setText(R.string.publish);
		
		Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
		if (map != null) {
			// Concatenating with "" turns a missing map entry into the text "null" rather than a
			// null reference.
			userId = map.get("id") + "";
			pay = map.get("aliPay") + "";
		}
		
		imageDownloader = new BaseImageDownloader(this);
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageLoader/cache");
		diskCache = new UnlimitedDiskCache(cacheDir);
		
		list = new ArrayList<JSONObject>();
		// Trailing placeholder: with no images the list has size 1, which check treats as having
		// no images.
		list.add(new JSONObject());
		adapter.setData(list);
		adapter.notifyDataSetChanged();
	}
	
	public void click(View view) {
		if (view != null) {
			int key = view.getId();
			switch (key) {
			case R.id.login_back:
				showDialog();
				break;
			case R.id.tvRegister:
				check();
				break;
			default:
				break;
			}
		}
	}
	
	private void check() {
		// size > 1 means at least one real image besides the placeholder, so a diary with text
		// only is refused with the image toast.
		if (list != null && list.size() > 1) {
			String content = editContent.getText().toString();

			if (content == null || content.trim().length() == 0) {
				Toast.makeText(EditDiaryActivity.this, getResources().getString(
						R.string.words_not_empty), Toast.LENGTH_SHORT).show();
			} else {
				if (!isLoading) {
					isLoading = true;
					
					ProgressDialogManager.getInstance().startProgressDialog(EditDiaryActivity.this, "");
					jsonObject = new JSONObject();
					try {
						ERROR_COUNT = 0;

						jsonObject.put("publishContents", content);
						jsonObject.put("type", "0");

						// Resets the upload accumulator and cursor, so a retry after a failure
						// starts again from the first image.
						imageString = "";
						imageIndex = 0;
						new PathToBitmapAsy().execute();
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "JSONException check" + e);
					}
				}
			}
		} else {
			Toast.makeText(EditDiaryActivity.this, getResources().getString(
					R.string.image_not_empty), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showDialog() {
		ContextThemeWrapper theme = new ContextThemeWrapper(this,
				R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		String deleteMakeSure = getResources().getString(
				R.string.make_sure_give_up);
		String deleteOk = getResources().getString(R.string.delete_ok);
		String deleteExit = getResources().getString(R.string.delete_exit);
		builder.setMessage(deleteMakeSure);
		builder.setPositiveButton(deleteOk,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditDiaryActivity.this.finish();
					}
				});
		builder.setNegativeButton(deleteExit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.create().show();
	}
	
	/**
	 * Caps the list at nine entries. A list of nine or fewer is returned as the same instance; a
	 * longer one has its first nine copied into a new list.
	 */
	private List<JSONObject> getImageList(List<JSONObject> list) {
		List<JSONObject> listImage = new ArrayList<JSONObject>();
		if (list != null) {
			int size = list.size();
			if (size <= 9) {
				listImage = list;
			} else {
				for (int i = 0; i < 9; i++) {
					JSONObject postInfo = list.get(i);
					listImage.add(postInfo);
				}
			}
		}
		return listImage;
	}
	
	@Override
	public void onBackPressed() {
		showDialog();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Picker result. Example: three images plus the placeholder, and eight picked. The
		// placeholder is dropped, 3 + 8 = 11 entries are capped to nine, and the placeholder is
		// re-added for ten entries.
		if (requestCode == 371 && resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				try {
					JSONArray jsonArr = new JSONArray(bundle.getString("list"));
					List<JSONObject> listPost = new ArrayList<JSONObject>();
					for (int i = 0; i < jsonArr.length(); i++) {
						listPost.add(jsonArr.getJSONObject(i));
					}

					if (list != null) {
						int size = list.size();
						list.remove(size - 1);
						list.addAll(listPost);
						list = getImageList(list);
						list.add(new JSONObject());
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The list is replaced wholesale by the serialized list from the result; no placeholder is
		// appended on this path.
		if (requestCode == 372 && resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				list = new ArrayList<JSONObject>();
				list = (List<JSONObject>) bundle.getSerializable("list");
				adapter.setData(list);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void sendContent() {
		String userId = "" + LoginInfoManage.getInstance().getUserInfo().get("id");
		// Stays null when there is no editing data or it has no usable "id".
		String diaryId = null;
		try {
			if(diaryJsonObject != null && diaryJsonObject.get("id") != null && !diaryJsonObject.getString("id").equals("null")) {
				diaryId = diaryJsonObject.getString("id");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Visibility, price and date are sent as the text shown in their labels. imageString is
		// sent as the semicolon-terminated references collected by sendImage.
		LoveModel.getInstance().getDiaryService().publicDiary(diaryId, imageString,  editContent.getText().toString().trim(), priceTextView.getText().toString(), userId, ispublicTextView.getText().toString().trim(), dateTextView.getText().toString(), 
				new CallbackListener() {
					@Override
					public void onError(String error) {
						isLoading = false;
						
						ProgressDialogManager.getInstance().stopProgressDialog();
						Toast.makeText(EditDiaryActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onCallback(Object result) {
						isLoading = false;
						
						ProgressDialogManager.getInstance().stopProgressDialog();

						JSONObject jsonResult = (JSONObject) result;
						
						try {
							// On "200" the "result" object is passed back as the "json" extra with
							// RESULT_OK and the screen closes. Any other code, or a reply that
							// fails to parse, only shows the failure toast and keeps the screen
							// open.
							if (jsonResult.getString("code").equals("200")) {
								Toast.makeText(EditDiaryActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
								
								Intent intentReturn = new Intent();
								intentReturn.putExtra("json", jsonResult.getJSONObject("result").toString());
								EditDiaryActivity.this.setResult(RESULT_OK, intentReturn);
								EditDiaryActivity.this.finish();
							}else {
								Toast.makeText(EditDiaryActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
							}
						}catch (JSONException e) {
							Toast.makeText(EditDiaryActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
						}
					}
		});
	}
	
	/**
	 * Accumulator and cursor for the one-at-a-time upload; check resets both before each publish.
	 */
	private String imageString = "";
	private int imageIndex = 0;
	/**
	 * Uploads the image at imageIndex, then calls itself again from the success callback, so
	 * uploads never overlap and the references keep grid order. Example with two images: after the
	 * first reply imageString is "a;" and imageIndex is 1. After the second reply it is "a;b;"
	 * with index 2, which equals the array length, so sendContent runs.
	 */
	private void sendImage(final JSONArray jsonArray) {
		ProgressDialogManager.getInstance().startProgressDialog(EditDiaryActivity.this, "");
		try {
			LoveModel.getInstance().getDiaryService().saveBigData(jsonArray.getJSONObject(imageIndex).getString("url"), new CallbackListener() {
				@Override
				public void onError(String error) {
					isLoading = false;
					
					ProgressDialogManager.getInstance().stopProgressDialog();
					Toast.makeText(EditDiaryActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onCallback(Object result) {
					JSONObject resultObject = (JSONObject) result;
					try {
						// A reply without "result" makes get throw, which ends in the catch below
						// with the failure toast.
						if (resultObject.get("result") != null) {
							imageString += resultObject.getString("result") + ";";
							
							imageIndex++;
							
							// upload images one by one, then publish the diary
							if(jsonArray.length() <= imageIndex)  {
								sendContent();
							}else {
								sendImage(jsonArray);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isLoading = false;
						ProgressDialogManager.getInstance().stopProgressDialog();
						Toast.makeText(EditDiaryActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (JSONException e) {
			isLoading = false;
			
			ProgressDialogManager.getInstance().stopProgressDialog();
			Toast.makeText(EditDiaryActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressWarnings("unchecked")
	private JSONArray imagePathToString() {
		JSONArray jsonArray = null;
		if (list != null && list.size() > 1) {
			jsonArray = new JSONArray();	
			Bitmap bitmap;
			String str;
			List<String> listImage;
			String path;
			int size = list.size() - 1;
			for (int i = 0; i < size; i++) {
				path = null;
				try {
					// If "path" is missing, path stays null and is still passed to
					// revitionImageSize.
					path = list.get(i).getString("path");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				bitmap = BitmapUtils.revitionImageSize(path, this);
				str = StringUtils.bitmapToBase64(bitmap);
				// Each bitmap is recycled right after encoding, so only one decoded image is held
				// at a time.
				releaseBitmap(bitmap);
				listImage = null;
				try {
					listImage = (List<String>) list.get(i).get("listimage");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("url", str);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "imagePathToString JSONException:" + e);
				}
			}
		}
		return jsonArray;
	}
	
	/**
	 * doInBackground does the decoding off the main thread; onPostExecute runs on the main thread,
	 * so sendImage and its dialog and toast calls start from there.
	 */
	private final class PathToBitmapAsy extends AsyncTask<JSONArray, String, JSONArray> {
		@Override
		protected JSONArray doInBackground(JSONArray... params) {
			return imagePathToString();
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			sendImage(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}
	}
	
	private final class HanderImage extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Adopts a non-empty list from the message and appends the placeholder; the progress
			// dialog is stopped either way.
			List<JSONObject> listImage = (List<JSONObject>) msg.obj;
			if (listImage != null && listImage.size() > 0) {
				list = listImage;
				list.add(new JSONObject());
				
				adapter.setData(list);
				adapter.notifyDataSetChanged();
			}

			ProgressDialogManager.getInstance().stopProgressDialog();
		}
	}
	
	private void releaseBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			// System.gc only asks the runtime to collect; it does not force it.
			System.gc();
		}
	}
	
	private final class TextChangeListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every change once the text reaches the limit, so each further keystroke
			// shows the toast again.
			if (s != null && s.length() >= MAX_LENGTH) {
				Toast.makeText(EditDiaryActivity.this, getResources().getString(R.string.content_length_no_more_than), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
	
	@Override
	public void onResume() {
		if (adapter != null) {
			adapter.setIsLoading(false);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the image entries when the screen is destroyed.
		if (list != null) {
			list.clear();
			list = null;
		}
	}
}
