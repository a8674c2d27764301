/*
 * Shows image tiles in a grid for editing a diary, capped at nine rows. The entry at index count -
 * 1 is drawn as an add-picture tile, and every other entry is a removable photo loaded from its
 * "path". Tile size is worked out once in the constructor from the screen width and reused for
 * each bound image. The count field is written only by setData, so the add tile can be recognised
 * only after setData has run. delete removes an entry and runs setData again before notifying the
 * grid.
 */
package com.calvitix.lover.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.view.activity.EditDiaryActivity;
import com.calvitix.lover.view.activity.PublishGoodsActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志详情界面-产品
 */
public class EditProductAdapter extends BaseAdapter {

    private static final String TAG = "EditProductAdapter";
    private List<JSONObject> list;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Guards the photo-tap branch in OnClickCrotrol: a tap sets it, and only setIsLoading can
     * clear it again.
     */
    private boolean isLoading = false;

    /**
     * Cached list size used to find the add tile; it does not follow list.size() until setData
     * runs again.
     */
    private int count;

    private FrameLayout.LayoutParams params;
    private FrameLayout.LayoutParams paramsImage;

    public EditProductAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
        if (context != null) {
            inflater = LayoutInflater.from(context);
            float scale = context.getResources().getDisplayMetrics().density;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // Subtracts 56dp of margin, rounded to pixels, and splits the rest into three square
            // tiles. For example, width 1080 at density 3 gives 56*3+0.5 = 168.5 → 168, then
            // 1080-168 = 912, then 912/3 = 304, so each tile is 304×304.
            int size = width - ( (int) (56* scale + 0.5));
            int screeWidth = size/3;
            int screeHeight = screeWidth;
            params = new FrameLayout.LayoutParams(screeWidth, screeHeight);
            params.gravity = Gravity.CENTER;

            // A 25dp strip as wide as one tile, for example 25*3+0.5 → 75 pixels at density 3.
            int imageHeight = (int) (25* scale + 0.5);
            paramsImage = new FrameLayout.LayoutParams(screeWidth, imageHeight);
            paramsImage.gravity = Gravity.CENTER;
        }
    }

    /**
     * 设置数据
     */
    public void setData(List<JSONObject> list) {
        this.list = list;
        if (list != null) {
            count = list.size();
        }
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public int getCount() {
        if(list == null){
            return 0;
        }else {
            int count = list.size();
            // Lists of ten or more are cut to nine rows: 12 entries show 9, and 9 entries show all
            // 9. count is not capped the same way, so with ten or more entries no shown row
            // matches count - 1.
            if(count >= 10){
                count = 9;
            }
            return count;
        }
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        if (list != null && inflater != null) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.publish_goods_adapter, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.publish_goods_adapter_image);
                viewHolder.linearSelect = (LinearLayout) convertView.findViewById(R.id.publish_goods_adapter_linear_sel);
                viewHolder.linearDelete = (LinearLayout) convertView.findViewById(R.id.publish_goods_adapter_linear_del);
                viewHolder.imageNative = (ImageView) convertView.findViewById(R.id.publish_goods_adapter_image_native);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The selection overlay is hidden on every bind, whatever a recycled view showed
            // before.
            viewHolder.linearSelect.setVisibility(View.GONE);

            /** 本地 */
            if (position == count - 1) {
                // For the add tile the photo and delete views are hidden and the native image
                // shows the add-picture icon; its clicks reach the image_native case in
                // OnClickCrotrol.
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.linearDelete.setVisibility(View.GONE);
                viewHolder.imageNative.setVisibility(View.VISIBLE);

                viewHolder.imageNative.setLayoutParams(params);
                viewHolder.imageNative.setImageResource(R.drawable.icon_addpic_unfocused);

                viewHolder.imageNative.setOnClickListener(new OnClickCrotrol(position));
            } else {
                viewHolder.linearDelete.setVisibility(View.VISIBLE);
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.imageNative.setVisibility(View.GONE);

                viewHolder.imageView.setLayoutParams(params);
                // An empty path goes to the loader when the entry has no "path" key.
                String path = "";
                try {
                    path = list.get(position).getString("path");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ImageLoaderHelper.setImageWithImagePath(path, viewHolder.imageView);

                // The delete strip and the photo use the same listener class; onClick tells them
                // apart by view id.
                viewHolder.linearDelete.setOnClickListener(new OnClickCrotrol(position));
                viewHolder.imageView.setOnClickListener(new OnClickCrotrol(position));
            }
            // The tag is set on every bind, which covers fresh and recycled rows alike.
            convertView.setTag(viewHolder);
            view = convertView;

        }
        return view;
    }

    private static final class ViewHolder {
        private ImageView imageView;
        private LinearLayout linearSelect;
        private LinearLayout linearDelete;
        private ImageView imageNative;
    }

    /**
     * Routes clicks by view id: the add tile starts the picture screen and the delete strip
     * removes its entry.
     */
    private final class OnClickCrotrol implements View.OnClickListener {
        private int position;

        public OnClickCrotrol(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                int id = view.getId();
                switch (id){
                    case R.id.publish_goods_adapter_image:
                    {
                        if(!isLoading){
                            isLoading = true;
                            if(context != null && context instanceof EditDiaryActivity){
                                if(position != count - 1){
                                }
                            }
                        }
                    }
                    break;
                    case R.id.publish_goods_adapter_image_native:
                    {
                        if(context != null && context instanceof EditDiaryActivity){
                            // The request is sent only from an EditDiaryActivity and only for the
                            // add tile's position.
                            if(position == count - 1){
                                Intent intent = new Intent(context, PublishGoodsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                // size is list.size() - 1, the number of entries ahead of the add
                                // tile; for example, three photos plus the add tile give 3.
                                bundle.putInt("size", list.size() - 1);
                                intent.putExtras(bundle);
                                ((EditDiaryActivity) context).startActivityForResult(intent, 371);
                            }
                        }
                    }
                    break;
                    case R.id.publish_goods_adapter_linear_del:
                        delete(position);
                        break;
                }
            }
        }
    }

    /**
     * Removes the entry at position from the caller's list, refreshes count through setData, then
     * redraws the grid.
     */
    private void delete(int position){
        if(list != null && list.size() >= position){
            list.remove(position);
            setData(list);
            notifyDataSetChanged();
        }
    }
}
