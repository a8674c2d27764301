/*
 * Binds a list of JSON objects to rows for the album chooser of the publish-goods screen. Each row
 * shows a thumbnail loaded from the "path" key, the "name" text and the "count" text in
 * parentheses. The adapter keeps the caller's list by reference, so changes to it appear once the
 * list view redraws. getView reuses recycled rows through a ViewHolder stored as each row's tag.
 * It returns null when the adapter has no inflater or no list.
 */
package com.calvitix.lover.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.ImageLoaderHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布商品弹出选择相册适配器
 * */
public class PopupWindowAdapter extends BaseAdapter {

	private List<JSONObject> list;
	private LayoutInflater inflater;

	public PopupWindowAdapter(Context context, List<JSONObject> list) {
		this.list = list;
		if(context != null){
			// A null context leaves inflater null, so getView then returns null for every
			// position.
			inflater = LayoutInflater.from(context);
		}
	}
	
	@Override
	public int getCount() {
		return list != null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list != null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(inflater != null && list != null){
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.publish_goods_popup_adapter, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.publish_goods_adapter_image);
				viewHolder.textName = (TextView) convertView.findViewById(R.id.publish_goods_adapter_name);
				viewHolder.textNumber = (TextView) convertView.findViewById(R.id.publish_goods_adapter_number);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// If any of the three keys is missing, getString throws before any view is set, so a
			// recycled row keeps the previous entry's image and texts.
			JSONObject object = list.get(position);
			try {
				String path = object.getString("path");
				String name = object.getString("name");
				String count = object.getString("count");
				ImageLoaderHelper.setImageWithImagePath(path, viewHolder.imageView);
				viewHolder.textName.setText(name);
				viewHolder.textNumber.setText("(" + count + ")");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			view = convertView;
		}
		return view;
	}

	private static final class ViewHolder {
		private ImageView imageView;
		private TextView textName;
		private TextView textNumber;
	}

}
