/*
 * Fills a grid for picking photos to publish. Position 0 is always a camera tile, and every later
 * position is a photo from the list whose "tag" key is 0 (unselected) or 1 (selected). Tapping a
 * photo calls change, which counts current selections with getCounts against a limit of 9 minus
 * the value given to setSelectSize, records the pick order in "flag" and redraws the grid. Tapping
 * the camera tile saves a timestamp file name to shared preferences and starts the camera with
 * request code 370 on the hosting PublishGoodsActivity. The constructor computes one square cell
 * size that every cell shares.
 */
package com.calvitix.lover.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.view.activity.PublishGoodsActivity;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布商品适配器
 * */
public class PublishGoodsAdapter extends BaseAdapter {
	
	private static final String TAG = "PublishGoodsAdapter";
	private List<JSONObject> list;
	private FrameLayout.LayoutParams params;
	private LayoutInflater inflater;
	/**
	 * Next order number written to a photo's "flag" when it is selected. It only increases, so a
	 * photo that is deselected and picked again gets a higher number than before.
	 */
	private int sortImage = 0;
	/**
	 * Number of photos already chosen elsewhere, set by setSelectSize; the selection limit in
	 * change is 9 minus this value.
	 */
	private int size = 0;
	private Context context;
	private static String dirCache = "imageLoader/cache/";
	
	public PublishGoodsAdapter(List<JSONObject> list, Context context) {
		this.list = list;
		this.context = context;
		if(context != null){
			inflater = LayoutInflater.from(context);
			// Cell size is the screen width minus 56 density-independent pixels, split into three
			// columns. With a 1080-pixel width and density 3, 56*3+0.5 truncates to 168, leaving
			// 912, so each cell is 304 by 304 pixels.
			float d = context.getResources().getDisplayMetrics().density;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int x = wm.getDefaultDisplay().getWidth();
			int y = x - (int)(56 * d + 0.5);
			x = y / 3;
			params = new FrameLayout.LayoutParams(x, x);
			params.gravity = Gravity.CENTER;
		}
	}
	
	/**
	 * Swaps the list reference without notifying; the grid shows the new data only after
	 * notifyDataSetChanged or another redraw.
	 */
	public void setData(List<JSONObject> list){
		this.list = list;
	}
	
	public void setSelectSize(int selectSize){
		this.size = selectSize;
	}

	@Override
	public int getCount() {
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(list != null && inflater != null){
			Log.i(TAG, "position = " + position);
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.publish_goods_adapter, null);
				viewHolder.imagePic = (ImageView) convertView.findViewById(R.id.publish_goods_adapter_image);
				viewHolder.linearTag = (LinearLayout) convertView.findViewById(R.id.publish_goods_adapter_linear_sel);
				viewHolder.imageTag = (ImageView) convertView.findViewById(R.id.publish_goods_adapter_image_tag);
				viewHolder.imageNative = (ImageView) convertView.findViewById(R.id.publish_goods_adapter_image_native);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The list entry at index 0 is never drawn, because that position shows the camera
			// tile; it is still counted by getCount and scanned by getCounts.
			switch(position){
				case 0:
					viewHolder.imagePic.setVisibility(View.GONE);
					viewHolder.linearTag.setVisibility(View.GONE);
					viewHolder.imageNative.setVisibility(View.VISIBLE);
					//参数
					viewHolder.imageNative.setLayoutParams(params);
					//设置图片
					viewHolder.imageNative.setImageResource(R.drawable.publish_image_ca);
					//启动相机
					viewHolder.imageNative.setOnClickListener(new OnClickImage(position));
					break;
				default:
					// Both branches set all three visibilities because a recycled row may last
					// have been the camera tile or a photo.
					viewHolder.imageNative.setVisibility(View.GONE);
					viewHolder.linearTag.setVisibility(View.VISIBLE);
					viewHolder.imagePic.setVisibility(View.VISIBLE);
					//参数
					viewHolder.imagePic.setLayoutParams(params);
					//设置标记
					int tag = 0;
					try {
						tag = list.get(position).getInt("tag");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A missing "tag" counts as 0 (unchecked); any value other than 0 or 1 leaves
					// whatever background the recycled row last had.
					if(tag == 0){
						viewHolder.imageTag.setBackgroundResource(R.drawable.check_no_image);
					}else if(tag == 1){
						viewHolder.imageTag.setBackgroundResource(R.drawable.check_true);
					}
					//设置图片
					String pathImage = null;
					try {
						pathImage = list.get(position).getString("path");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A missing "path" leaves pathImage null, and null is what the image loader
					// receives.
					ImageLoaderHelper.setImageWithImagePath(pathImage, viewHolder.imagePic);
					// A new listener per bind captures this row's position, which change uses as
					// the list index.
					viewHolder.imagePic.setOnClickListener(new OnClickImage(position));
					break;
			}
			view = convertView;
		}
		return view;
	}
	
	private final class OnClickImage implements View.OnClickListener{
		private int position;
		
		public OnClickImage(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View view) {
			if(view != null){
				int id = view.getId();
				// The action is chosen by the clicked view's id, not by the position: the photo id
				// toggles selection and the camera-tile id launches the camera.
				switch(id){
					case R.id.publish_goods_adapter_image:
						//修改选择状态
						try {
							change(position);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case R.id.publish_goods_adapter_image_native:
						if(context != null){
					    	Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					    	// The output Uri tells the camera app where to write the full-size
					    	// picture. The result returns to the activity's onActivityResult with
					    	// request code 370, so context must be a PublishGoodsActivity here.
					    	intent.putExtra(MediaStore.EXTRA_OUTPUT, filePath());
					    	((PublishGoodsActivity)context).startActivityForResult(intent, 370);
				    	}
						break;
				}
			}
		}
		
	}
	
	private void change(int position) throws JSONException{
		if(context != null && list != null){
			// getInt throws JSONException when "tag" is missing; OnClickImage catches it, and
			// nothing is changed or redrawn.
			int tag = list	.get(position).getInt("tag");
			if(tag == 0){
				int count = getCounts();
				// With size 3, at most 6 photos may be picked. When 6 are already tagged, tapping
				// another only shows a toast that includes the current count; deselecting is
				// always allowed.
				if(count == 9 - size){
					//提示已经超过最大限制（9张）
					Toast.makeText(context, context.getResources().getString(R.string.no_more_than) + count + 
							context.getResources().getString(R.string.picture_count), Toast.LENGTH_SHORT).show();
				}else{
					list.get(position).put("tag", 1);
					//记录被选中的顺序
					list.get(position).put("flag", sortImage);
					sortImage ++;
				}
			}else if(tag == 1){
				// Deselecting clears "tag" but leaves the photo's earlier "flag" value in place.
				list.get(position).put("tag", 0);
			}
			// Redraws so each cell rebinds its check mark from the updated tags.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取现在被选中图片的数量
	 * */
	private int getCounts(){
		// Scans every entry, including index 0 behind the camera tile; an entry without "tag"
		// counts as unselected.
		int count = 0;
		if(list != null){
			int size = list.size();
			for(int i = 0; i < size; i ++){
				int tag = 0;
				try {
					tag = list.get(i).getInt("tag");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(tag == 1){
					count ++;
				}
			}
		}
		return count;
	}
	
	
	/**
	 * 启动相机生成图片选择
	 * */
	private Uri filePath() {
		//目录
		String dir = null;
		//文件名
		String name = null;
		//得到SD卡目录
		boolean save = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().exists();
		// Uses external storage when it is mounted and its root exists, otherwise the app's
		// private files directory; both paths end in the imageLoader/cache/ subfolder.
		if (save) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + dirCache;
		} else {
			dir = context.getFilesDir().getAbsolutePath() + "/" + dirCache;
		}
		//文件存储
		SharedPreferences preferences = context.getSharedPreferences(
				"temp", Context.MODE_PRIVATE);
		// The current time in milliseconds becomes the file name, with no extension. It is saved
		// under "tempName" in the private "temp" preferences, and commit writes it synchronously
		// before the camera starts.
		name = String.valueOf(System.currentTimeMillis());
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("tempName", name);
		edit.commit();

		File fileDir = new File(dir);

		Uri imageUri = Uri.fromFile(new File(fileDir, name));
		return imageUri;
	}
	
	private static final class ViewHolder{
		private ImageView imagePic;
		private LinearLayout linearTag;
		private ImageView imageTag;
		private ImageView imageNative;
	}
}
