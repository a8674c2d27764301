/*
 * A Robolectric test that walks through writing a diary: open the editor from the diary tab, pick
 * photos from a content provider answering media queries, publish, and confirm that the server
 * holds both uploaded images and that the new diary opens and heads the user's list. Photos
 * answers every query with the paths in its static list, and takePhotos must run before the picker
 * opens, because it writes the image files, fills that list and registers the provider under the
 * media authority. tapInRow clicks a child of a freshly bound row, so grids can be driven through
 * their adapters.
 */
package com.calvitix.lover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvitix.lover.App;
import com.calvitix.lover.Await;
import com.calvitix.lover.R;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.DiaryDetailActivity;
import com.calvitix.lover.view.activity.EditDiaryActivity;
import com.calvitix.lover.view.activity.MainTabActivity;
import com.calvitix.lover.view.activity.PublishGoodsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest extends App {

	/** The device's photos: a media store with two pictures in one album. */
	public static class Photos extends ContentProvider {
		/**
		 * Filled by takePhotos and read by query; because it is static it is cleared first, so
		 * rows do not pile up across tests.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void takePhotos() throws Exception {
		// The files go under the app's files directory in a DCIM/Camera folder, created if
		// missing.
		File album = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
		album.mkdirs();
		Photos.paths.clear();
		for (int i = 0; i < 2; i++) {
			File photo = new File(album, "photo" + i + ".jpg");
			// Two 64 by 48 JPEGs of different colours, written at quality 90, so the two files
			// differ.
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(i == 0 ? Color.BLUE : Color.GREEN);
			try (FileOutputStream out = new FileOutputStream(photo)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			Photos.paths.add(photo.getPath());
		}
		// The provider is registered under media, the authority of MediaStore URIs, and external
		// storage is reported as mounted.
		Robolectric.setupContentProvider(Photos.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Taps a view inside one row of a list or grid, as bound by its adapter. */
	static void tapInRow(AdapterView<?> list, int position, int id) {
		// Binds a new row view with no convertView and clicks its child with the given id, then
		// waits on an always-true condition before returning.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		adapter.getView(position, null, list).findViewById(id).performClick();
		Await.until(() -> true);
	}

	@Test
	public void writingADiaryUploadsItsPhotosAndOpensItsDetail() throws Exception {
		signIn("13500000001", "secret1");
		takePhotos();
		MainTabActivity main = start(MainTabActivity.class);
		click(main, R.id.search_layout);
		click(main, R.id.newDiaryRl);
		Intent write = shadowOf(main).getNextStartedActivityForResult().intent;
		EditDiaryActivity edit = start(EditDiaryActivity.class, write);
		type(edit, R.id.publish_edit, "今天一起去看海");
		AdapterView<?> grid = (AdapterView<?>) edit.findViewById(R.id.edit_product_grid_view);
		// The last cell of the editor's grid is the one that starts the photo picker for a result.
		tapInRow(grid, grid.getAdapter().getCount() - 1, R.id.publish_goods_adapter_image_native);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		PublishGoodsActivity picker = start(PublishGoodsActivity.class, pick);
		AdapterView<?> photos = (AdapterView<?>) picker.findViewById(R.id.publish_goods_grid);
		// Three cells for two photos, so the picker's grid holds one cell beyond the photos.
		Await.until(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3);
		click(picker, R.id.publish_goods_ok);
		// Confirming with nothing chosen shows the please-select toast and does not finish the
		// picker.
		assertEquals(picker.getString(R.string.please_one_picture_select), ShadowToast.getTextOfLatestToast());
		// Cells 1 and 2 are the two photos; selecting both and confirming finishes the picker with
		// a result.
		tapInRow(photos, 1, R.id.publish_goods_adapter_image);
		tapInRow(photos, 2, R.id.publish_goods_adapter_image);
		click(picker, R.id.publish_goods_ok);
		assertTrue(picker.isFinishing());
		// The picker's result is handed back to the editor by hand, and its grid grows to 3: the
		// two photos plus the adding cell.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(3, grid.getAdapter().getCount());
		click(edit, R.id.tvRegister);
		Await.until(edit::isFinishing);
		Intent written = shadowOf(edit).getResultIntent();
		JSONObject diary = new JSONObject(written.getStringExtra("json"));
		// sourceImage lists the uploaded image references joined by semicolons, so splitting gives
		// 2 entries, each of which the server must hold.
		String[] images = diary.getString("sourceImage").split(";");
		assertEquals(2, images.length);
		assertTrue(server.hasImage(images[0]) && server.hasImage(images[1]));
		// Returning the written diary to the main screen opens its detail.
		shadowOf(main).receiveResult(write, Activity.RESULT_OK, written);
		DiaryDetailActivity detail = next(main, DiaryDetailActivity.class);
		assertEquals("今天一起去看海", text(detail, R.id.content));

		// Back on the main screen the list's count reaches 2, with the new diary at position 1.
		comeBack(main);
		ListView mine = (ListView) main.findViewById(R.id.listview);
		Await.until(() -> mine.getAdapter().getCount() == 2);
		assertEquals(diary.getString("id"), ((JSONObject) mine.getItemAtPosition(1)).getString("id"));
	}
}
