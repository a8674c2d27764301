/*
 * Lets the user pick images from the device. getImages starts ThreadImage, which queries
 * MediaStore for JPEG and PNG images, newest first, and groups them by parent directory into
 * folder JSON objects in mImageFloders; all of these share one directory-to-images map. The thread
 * then signals mHandler, which on the main thread shows the first folder in the grid and builds
 * the folder popup. Choosing a folder in the popup swaps the grid contents. Pressing OK collects
 * the items whose "tag" is 1, orders them by "flag", and for types 1 and 2 returns them as a JSON
 * array string under "list"; a result for request 370 returns a single photo instead.
 */
package com.calvitix.lover.view.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.view.adapter.PopupWindowAdapter;
import com.calvitix.lover.view.adapter.PublishGoodsAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布货物、添加货物页面：显示本机图片列表，以及相册列表
 */
public class PublishGoodsActivity extends MyActivity {
	
	/**
	 * 日志输出常量
	 */
	public static final String TAG = "PublishGoodsActivity" ;
	
	/**
	 * 照相结束SD卡中临时位置
	 */
	private static String dirCache = "imageLoader/cache/" ;
	
	/**
	 * 相册显示文本
	 */
	private TextView textTitle ;
	
	/**
	 * 显示当前标志图片
	 */
	private ImageView imageTag ;
	
	/**
	 * 图片列表的适配器
	 */
	private PublishGoodsAdapter adapter ;

	/**
	 * 显示图片列表
	 */
	private GridView gridView ;
	
	/**
	 * 显示图片的集合
	 */
	private List<JSONObject> list ;
	
	/**
	 * 根据图片而来的图片文件夹
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	
	/**
	 * 图片文件夹的集合
	 */
	private List<JSONObject> mImageFloders = new ArrayList<JSONObject>();
	
	/**
	 * popupWindow使用的适配器
	 */
	private PopupWindowAdapter adapterPopup ;
	
	/**
	 * Stays null until initPopup runs after the scan finishes, so taps on the header before then
	 * are ignored by click.
	 */
	private PopupWindow popupWindow ;
	
	/**
	 * 处理控件的缝隙视图
	 */
	private View viewLine ;
	
	/**
	 * 屏幕高度的一半
	 */
	private int screeHeight ;
	
	/**
	 * 进度条
	 */
	private ProgressDialog mProgressDialog ;
	
	/**
	 * 页面类型，决定选取完成后的处理方式
	 */
	private int type = 0 ;
	/**
	 * 消息机制控制获取图片完成后用以处理消息
	 */
	private Handler mHandler = new Handler() {

		// Runs on the main thread once ThreadImage has finished filling mImageFloders, so the list
		// is only read here after all background writes are done; any message closes the progress
		// dialog opened in getImages.
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss() ;
			// When no folder had a positive file count, only the dialog is closed; the grid stays
			// empty and no popup is created.
			if(mImageFloders == null || mImageFloders.size() == 0) {
				
			} else {
				JSONObject postInfo = mImageFloders.get(0) ;
				String dirPath = null ;
				try {
					dirPath = postInfo.getString("dir") ;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				HashMap<String , List<JSONObject>> map = null ;
				try {
					// Every folder object holds the same shared map, so the lookup by this
					// folder's dirPath is what selects its own images.
					map = (HashMap<String, List<JSONObject>>) postInfo.get("map") ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String name = null ;
				
				try {
					name = postInfo.getString("name") ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				textTitle.setText(name) ;

				if(map != null) {
					if(map.containsKey(dirPath)) {
						List<JSONObject> listPost = map.get(dirPath) ;
						dataToView(listPost) ;
					}
				}
				initPopup(mImageFloders) ;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_goods);
		initCrotrol() ;
	}

	/**
	 * 方法描述：控件的初始化工作
	 */
	private void initCrotrol() {
		textTitle = (TextView) findViewById(R.id.publish_goods_titile) ;
		
		imageTag = (ImageView) findViewById(R.id.publish_goods_tag) ;
		
		gridView = (GridView) findViewById(R.id.publish_goods_grid) ;
		
		viewLine = findViewById(R.id.publish_goods_view) ;
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE) ;
		Display display = windowManager.getDefaultDisplay() ;
		// Integer division: a display 1920 pixels high gives 960.
		screeHeight = display.getHeight() / 2 ;
		// setData must run before getImages because the handler later calls dataToView, which
		// needs the adapter.
		setData() ;
		getImages() ;
	}
	
	/**
	 * 方法描述：初始化适配器并读取传入参数
	 */
	private void setData() {
		// The adapter starts with no data; dataToView supplies the list later.
		adapter = new PublishGoodsAdapter(null, PublishGoodsActivity.this) ;
		gridView.setAdapter(adapter) ;
		
		Intent intent= getIntent() ;
		if(intent != null) {
			Bundle bundle = intent.getExtras() ;
			if(bundle != null) {
				type = bundle.getInt("type", 0) ;
				// type defaults to 0 when the extra is absent; only types 1 and 2 pass the "size"
				// extra on to the adapter.
				if(type == 1 || type == 2) {
					int size = bundle.getInt("size", 0) ;
					adapter.setSelectSize(size);
				}
			}
		}
		// The flags pause image loading while the user drags the grid but not during a fling.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
	}
	
	/**
	 * 方法描述：初始化相册
	 * @param list
	 */
	private void initPopup(List<JSONObject> list) {
		// A new popup is built each time this is called, with one row per folder object in the
		// given list.
		if(list != null) {
			popupWindow = new PopupWindow(PublishGoodsActivity.this) ;
			popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT) ;
			popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT) ;
			ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.linearLaout_background_startActivity)) ;
			popupWindow.setBackgroundDrawable(dw) ;
			popupWindow.setFocusable(true) ;
			// Focusable plus outside-touchable means a tap outside closes the popup, which fires
			// OnPopupDismiss and resets the header tag.
			popupWindow.setOutsideTouchable(true) ;
			View view = LayoutInflater.from(this).inflate(R.layout.publish_goods_poupu, null) ;
			ListView listView = (ListView) view.findViewById(R.id.publish_goods_list) ;
			adapterPopup = new PopupWindowAdapter(PublishGoodsActivity.this, list) ;
			listView.setAdapter(adapterPopup) ;
			popupWindow.setContentView(view) ;
			popupWindow.setOnDismissListener(new OnPopupDismiss()) ;
			listView.setOnItemClickListener(new OnItemClickListView(listView)) ;
		}
	}
	
	/**
	 * 方法描述：获取图片列表
	 */
	private void getImages() {
		// 如果不存在SD卡
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, getResources().getString(R.string.external_storarge_not), Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Closed by mHandler when ThreadImage finishes.
			mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.publish_goods_loading));
			mProgressDialog.show(); 

			new ThreadImage().start() ;
		}
	}
	
	/**
	 * 方法描述：数据转换至显示视图上
	 * @param listPost 图片列表信息
	 */
	private void dataToView(List<JSONObject> listPost) {
		// Index 0 holds an empty placeholder object that selectPhone skips; a folder of 3 images
		// gives a list of 4 entries.
		list = new ArrayList<JSONObject>() ;
		JSONObject postInfo = new JSONObject() ;
		list.add(postInfo) ;
		list.addAll(listPost) ;
		
		adapter.setData(list) ;
		adapter.notifyDataSetChanged() ;
	}
	
	/**
	 * 方法描述：onClick（点击事件的总入口点）
	 * @param view 点击事件的View对象
	 */
	public void click(View view) {
		if(view != null) {
			int key = view.getId() ;
			switch (key) {
			case R.id.login_back:
				finish() ;
				break;
			case R.id.publish_goods_ok:
				try {
					selectPhone(0) ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break ;
			case R.id.pubish_goods_linear:
				// The tag on imageTag records whether the popup is open: "0" opens it below
				// viewLine, "1" closes it, and any other value, including null, does nothing.
				if(popupWindow != null && imageTag != null) {
					Object tag = imageTag.getTag() ;
					if(tag != null && tag.equals("0")) {
						imageTag.setTag("1") ;
						imageTag.setBackgroundResource(R.drawable.publish_tag_image) ;
						popupWindow.showAsDropDown(viewLine) ;
					} else if(tag != null && tag.equals("1")) {
						popupWindow.dismiss() ;
					}
				}
				break ;
			default:
				break;
			} 
		}
	}
	
	/**
	 * 方法描述：获取选中的图片
	 * @param type 0:返回上级页面或上传 其他：不处理
	 */
	private void selectPhone(int type) throws JSONException {
		// list is null until a folder has been shown, in which case OK does nothing.
		if(list != null && list.size() != 0) {
			List<JSONObject> listSelect = new ArrayList<JSONObject>() ;
			int size = list.size() ;
			// Starts at 1 to skip the placeholder added by dataToView; an item whose "tag" is 1 is
			// taken as selected, and one without a "tag" key throws JSONException, which click
			// catches.
			for(int i = 1 ; i < size ; i ++) {
				if(list.get(i).getInt("tag") == 1) {
					listSelect.add(list.get(i)) ;
				}
			}
			// Puts the selected items in ascending "flag" order before they are returned.
			listSelect = sortImage(listSelect) ;
			if(type == 0) {
				backOrJump(listSelect) ;
			}
		}
	}
	
	/**
	 * 方法描述：返回上级页面或进行上传操作
	 * @param listSelect 选择的图片信息
	 */
	private void backOrJump(List<JSONObject> listSelect) {
		// For type 0, the only visible effect is the prompt shown when nothing is selected.
		switch (this.type) {
		case 0: 
			if(listSelect == null || listSelect.size() == 0) {
				Toast.makeText(PublishGoodsActivity.this, getResources().getString(R.string.please_one_picture_select), Toast.LENGTH_SHORT).show() ;
			} else {
				
			}
			break ;
		case 1 : 
		case 2 :
			if(listSelect == null || listSelect.size() == 0) {
				Toast.makeText(PublishGoodsActivity.this, getResources().getString(R.string.please_one_picture_select), Toast.LENGTH_SHORT).show() ;
			} else {
				Intent intentBack = new Intent() ;
				Bundle bundleBack = new Bundle() ;
				// Each selected JSON object, with whatever keys the adapter set on it, becomes one
				// array element; the caller receives the array as a string extra.
				JSONArray jsonArr = new JSONArray() ;
				for(int i = 0 ; i < listSelect.size() ; i ++) {
					jsonArr.put(listSelect.get(i)) ;
				}
				bundleBack.putString("list", jsonArr.toString()) ;
				intentBack.putExtras(bundleBack) ;
				setResult(RESULT_OK, intentBack) ;
				finish() ;
			}
			break ;
		}
	}
	
	/**
	 * 方法描述：对选取数据进行排序
	 * @param listImage 选取数据
	 * @return List<JSONObject>
	 */
	private List<JSONObject> sortImage(List<JSONObject> listImage) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>() ;
		if(listImage == null || listImage.size() == 0) {
			return list ;
		} else {
			// Maps each "flag" to its item, bubble-sorts the flags ascending, then rebuilds the
			// list through the map; flags 3, 1, 2 come back in the order of the items flagged 1,
			// 2, 3.
			HashMap<Integer, JSONObject> map = new HashMap<Integer, JSONObject>() ;
			int size = listImage.size() ;
			int[] array = new int[size] ; 
			for(int i = 0 ; i < size ; i++) {
				array[i] = listImage.get(i).getInt("flag") ;
				map.put(array[i], listImage.get(i)) ;
			}
			
			for(int i = 0 ; i < size ; i++) {
				for(int j = 0 ; j < size - i - 1 ; j++) {
					if(array[j] >array[j + 1]) {
						int temp = array[j] ;
						array[j] = array[j + 1] ;
						array[j + 1] = temp ;
					}
				}
			}
			
			for(int i = 0 ; i < size ; i++) {
				JSONObject postInfo = map.get(array[i]) ;
				list.add(postInfo) ;
			}
		}
		return list ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request 370 that is OK and has no data intent is handled as an image file
		// whose name was stored earlier under "tempName" in the "temp" preferences.
		if(requestCode == 370) {
			if(resultCode == RESULT_OK && data == null) {
				SharedPreferences preferences = getSharedPreferences("temp", MODE_PRIVATE) ;
				String fileName = preferences.getString("tempName", "") ;
				String TEST_IMAGE ;
				// Picks the same base directory as the file location: external storage plus
				// dirCache when mounted, otherwise the app's internal files directory plus
				// dirCache.
				if ("mounted".equals(android.os.Environment.getExternalStorageState()) && android.os.Environment.getExternalStorageDirectory().exists()) {
					TEST_IMAGE = android.os.Environment.getExternalStorageDirectory() + "/" + dirCache;
				} else {
					TEST_IMAGE = getFilesDir() + "/" + dirCache;
				}
				File file = new File(TEST_IMAGE) ;
				Uri uri = Uri.fromFile(new File(file, fileName));
				if(uri != null) {
					JSONObject postInfo = new JSONObject() ;
					try {
						postInfo.put("tag", 0) ;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					try {
						postInfo.put("path", uri.getPath()) ;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					List<JSONObject> list = new ArrayList<JSONObject>() ;
					list.add(postInfo) ;
					// Only types 1 and 2 return the photo to the caller, as a one-element array in
					// the same "list" format that backOrJump uses; type 0 ignores it.
					switch (type) {
					case 1:
					case 2:
						Intent intentBack = new Intent() ;
						Bundle bundleBack = new Bundle() ;
						JSONArray jsonArr = new JSONArray() ;
						for(int i = 0 ; i < list.size() ; i ++) {
							jsonArr.put(list.get(i)) ;
						}
						bundleBack.putString("list", jsonArr.toString()) ;
						intentBack.putExtras(bundleBack) ;
						setResult(RESULT_OK, intentBack) ;
						finish() ;
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 获取本机图片的线程：读取存放在本地的图片信息，并按文件夹分组
	 */
	private final class ThreadImage extends Thread {
		

		/**
		 * Builds folder objects with keys "path" (the first image seen in that directory, which is
		 * also the newest), "dir", "name", "map" and "count", and appends them to mImageFloders.
		 */
		@Override
		public void run() {
			super.run();
			String firstImage = null ;
			
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI ;
			ContentResolver mContentResolver = PublishGoodsActivity.this.getContentResolver() ;
			
			// Accepts only two MIME types and sorts by DATE_ADDED descending, so each folder's
			// cover and list start with its newest image.
			Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " + MediaStore.Images.ImageColumns.MIME_TYPE + "=?", new String[]{"image/jpeg","image/png"}, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
			if(mCursor==null){
				return;
			}else{
				HashMap<String, List<JSONObject>> map = new HashMap<String, List<JSONObject>>() ;
				while(mCursor.moveToNext()) {
					//获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					
					if(firstImage == null) {
						firstImage = path ;
					}
					
					File parentFile = new File(path).getParentFile();
					if(parentFile == null) {
						continue ;
					} else {
						JSONObject postInfo = new JSONObject() ;
						try {
							postInfo.put("tag", 0) ;
							postInfo.put("path", path) ;
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						String dirPath = parentFile.getAbsolutePath() ;
						// For a directory already seen, the image is only appended to that
						// directory's list in the shared map.
						if(mDirPaths.contains(dirPath)) {
							if(map != null) {
								if(map.containsKey(dirPath)) {
									if(map.get(dirPath) != null) {
										map.get(dirPath).add(postInfo) ;
									}
								}
							}
							continue;
						} else {
							// On the first image from a new directory, a folder object is created
							// and that directory's list is started with this image.
							mDirPaths.add(dirPath) ;
							JSONObject imageFolder = new JSONObject() ;
							
							try {
								imageFolder.put("path", path) ;
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							/**
							 * 初始化imageFloder
							 */
							try {
								imageFolder.put("dir", dirPath) ;
								// The name is the text after the last slash, so
								// "/storage/emulated/0/DCIM/Camera" gives "Camera".
								int lastIndexOf = dirPath.lastIndexOf("/");
								String name = dirPath.substring(lastIndexOf + 1) ;
								imageFolder.put("name", name) ;
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							List<JSONObject> listImagePath = new ArrayList<JSONObject>() ;
							listImagePath.add(postInfo) ;
							
							// The same map instance is stored in every folder object, so each one
							// sees the directories added after it.
							map.put(dirPath, listImagePath) ;
							try {
								imageFolder.put("map", map) ;
							} catch (JSONException e1) {
								e1.printStackTrace();
							}			
							
							int picSize = 0;
							// The count comes from listing the directory on disk through
							// FileNameFilter, not from the cursor rows, so it can differ from the
							// number of images in the map.
							String[] array = parentFile.list(new FileNameFilter());
							if(array != null) {
								picSize = array.length ;
							}
							
							// Directories whose disk listing finds no matching file are left out
							// of the popup, although their images stay in the map.
							if(picSize > 0) {
								try {
									imageFolder.put("count", picSize) ;
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mImageFloders.add(imageFolder) ;
							}
						}
					}
				}
				
				mCursor.close() ;
				mDirPaths = null ;
				// The message tells mHandler that mImageFloders is complete; the handler does not
				// check the message code.
				mHandler.sendEmptyMessage(0x110);
			}
		}
	}
	
	/**
	 * 图片文件过滤器：只接受可见的png、jpeg、jpg文件
	 */
	private final class FileNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			boolean flag = false ;
			if(filename == null || dir == null) {
				return flag ;
			} else {
				File file = new File(dir, filename) ;
				if(file == null) {
					return flag ;
				} else {
					// Only existing, visible, non-directory entries whose lowercased name ends in
					// .png, .jpeg or .jpg pass, so "IMG.JPG" is accepted.
					if(!file.isDirectory() && !file.isHidden() && file.exists()) {
						String imageName = filename.toLowerCase() ;
						if(imageName.endsWith(".png") || imageName.endsWith(".jpeg") || imageName.endsWith(".jpg")) {
							flag = true ;
						}
					}
				}
			}
			
			return flag ;
		}
		
	}

	/**
	 * 相册列表的点击事件：切换显示所选相册的图片
	 */
	private final class OnItemClickListView implements AdapterView.OnItemClickListener {

		private ListView listView ;
		
		public OnItemClickListView(ListView listView) {
			this.listView = listView ;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(listView != null) {
				// Each row item is one folder object from mImageFloders, read the same way the
				// handler reads the first folder.
				JSONObject postInfo = (JSONObject) listView.getItemAtPosition(position) ;
				String dirPath = null ;
				try {
					dirPath = postInfo.getString("dir") ;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				HashMap<String , List<JSONObject>> map = null ;
				try {
					map = (HashMap<String, List<JSONObject>>) postInfo.get("map") ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String name = null ;
				
				try {
					name = postInfo.getString("name") ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				textTitle.setText(name) ;
				if(map != null) {
					if(map.containsKey(dirPath)) {
						List<JSONObject> list = map.get(dirPath) ;
						dataToView(list) ;
					}
				}
			}
			// The popup is closed on every click, and that triggers OnPopupDismiss.
			popupWindow.dismiss() ;
		}
		
	}

	/**
	 * PopupWindow的消失事件：恢复标志图片
	 */
	private final class OnPopupDismiss implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Setting the tag back to "0" lets the next header click open the popup again.
			imageTag.setTag("0") ;
			imageTag.setBackgroundResource(R.drawable.iosss) ;
		}
		
	}
	
}
