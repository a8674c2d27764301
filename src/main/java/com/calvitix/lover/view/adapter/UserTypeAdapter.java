/*
 * Shows a list of JSON records as rows of R.layout.adapter_user_type, each with the record's
 * posterContent text and an icon that is visible only when its tag is 1. The first row uses a
 * larger text size than the others. Rows are recycled through a ViewHolder stored as the view's
 * tag.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTypeAdapter extends BaseAdapter{

    private List<JSONObject> list;
    private LayoutInflater inflater;

    public UserTypeAdapter(List<JSONObject> list,Context context){
        this.list = list;
        if(context!=null){
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list!=null?list.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null list, or a null context at construction, makes getView return null instead of a
        // row.
        if(list==null || inflater==null ){
            return  null;
        }
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder=new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_user_type, null);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.adapter_user_type_content);
            viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.adapter_user_type_image);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The defaults survive a failed read. If posterContent is missing, getString throws before
        // tag is read, so the row shows empty text and no icon. If only tag is missing, the text
        // still shows and the icon is hidden.
        String content = "";
        int  tag=0;
        try {
            content=list.get(position).getString("posterContent");
            tag=list.get(position).getInt("tag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewHolder.textContent.setText(content);
        // Both sizes are set explicitly so that a view recycled from the first row does not keep
        // size 15 when reused further down.
        if (position==0){
            viewHolder.textContent.setTextSize(15);
        }else {
            viewHolder.textContent.setTextSize(12);
        }
        // Any tag other than 1, including the default 0, hides the icon with GONE, which also
        // removes its layout space; the visible branch restores the icon on recycled rows.
        if(tag==1){
            viewHolder.imageIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.imageIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private final static class ViewHolder{
         private TextView textContent;
         private ImageView imageIcon;
    }
}
