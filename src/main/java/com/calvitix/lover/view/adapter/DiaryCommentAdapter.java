/*
 * Binds a list of diary comment JSON objects to rows of the adapter_get_agree layout, showing each
 * sender's avatar, name, text and time. When a row is clicked, it hands its JSON object to the
 * public activity field through setToUser, so that field must be assigned before the list can be
 * tapped. setData swaps the backing list without notifying, which leaves the call to
 * notifyDataSetChanged to the caller.
 */
package com.calvitix.lover.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CircleImageView;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.view.activity.DiaryCommentActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志评论
 */
public class DiaryCommentAdapter extends BaseAdapter {

    private List<JSONObject> list;

    private Context context;

    private String userId;

    private LayoutInflater inflater;

    private boolean isLoading = false;

    float scale;
    int width;

    DisplayMetrics dm = null;
    public DiaryCommentActivity activity;

    /**
     * The context must be an Activity: the cast and the resources lookup below run outside the
     * null check, so a null or non-Activity context throws here.
     */
    public DiaryCommentAdapter(List<JSONObject> list, Context context) {
        this.list = list;
        this.context = context;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null) {
            // Concatenating with "" means a map without an id gives the text "null" rather than a
            // null field.
            userId = "" + map.get("id");
        }
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        scale = context.getResources().getDisplayMetrics().density;
        width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 设置数据
     */
    public void setData(List<JSONObject> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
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
            // A fresh row looks up its views once and keeps them in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_get_agree, null);
                viewHolder.title = ((TextView) convertView.findViewById(R.id.get_title));
                viewHolder.content = ((TextView) convertView.findViewById(R.id.get_content));
                viewHolder.time = ((TextView) convertView.findViewById(R.id.get_time));
                viewHolder.imageView = ((CircleImageView) convertView.findViewById(R.id.get_head));
                viewHolder.status = (TextView) convertView.findViewById(R.id.get_status);
                viewHolder.button = (Button) convertView.findViewById(R.id.get_agree_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                ImageLoaderHelper.setImageWithBigDataId(list.get(position).getString("sendheadpath"), viewHolder.imageView, context);
                viewHolder.title.setText(list.get(position).getString("sendusername"));
                // getString on a JSON null yields the text "null", so this treats a null recipient
                // as no recipient. With a recipient the content reads as "回复 <name> <content>".
                if (list.get(position).get("reciveuserid") != null && !list.get(position).getString("reciveuserid").equals("null")) {
                    viewHolder.content.setText("回复 " + list.get(position).getString("reciveusername") + " " + list.get(position).getString("content"));
                } else {
                    viewHolder.content.setText(list.get(position).getString("content"));
                }

                // The T separator in the timestamp becomes a space, so a value shaped like
                // dateTtime is shown as "date time".
                viewHolder.time.setText(list.get(position).getString("timestamp").replace("T", " "));
                // A new listener is attached on every bind so that a recycled row passes on the
                // comment it shows now, not the one it was first created for.
                convertView.setOnClickListener(new OnClickCrotrol(position, list.get(position)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            view = convertView;

        }
        return view;
    }

    private final class ViewHolder {
        private TextView title;
        private TextView content;
        private TextView time;
        private CircleImageView imageView;
        private TextView date;
        private TextView status;
        private Button button;
    }

    /**
     * Carries the bound comment so a click can pass it to the activity; the stored position is not
     * read by onClick.
     */
    private final class OnClickCrotrol implements View.OnClickListener {
        private int position;
        private JSONObject jsonObject;

        public OnClickCrotrol(int position, JSONObject jsonObject) {
            this.position = position;
            this.jsonObject = jsonObject;
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                view.getId();
                activity.setToUser(jsonObject);
            }
        }
    }
}
