/*
 * Binds a list of JSON records to rows of R.layout.adapter_get_agree. Each row shows an avatar and
 * a name, chosen by comparing the record's editid with the logged-in user's id, plus a timestamp
 * and text built from manprice, womanprice and content. Login info from LoginInfoManage is read
 * again on every bind rather than cached. The nested OnClickCrotrol listener sends an agreeCashout
 * request for a record's id; on success it refreshes the public activity field and shows a
 * confirmation dialog.
 */
package com.calvitix.lover.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CircleImageView;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.TreatyListActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TreatyListAdapter extends BaseAdapter {
    /**
     * Backing records, held by reference. setData swaps the list, and getCount, getItem and
     * getView read whichever list is current; a null list makes the adapter report zero rows.
     */
    private List<JSONObject> list;
    private Context context;
    private LayoutInflater inflater;
    private String userId;
    private boolean isLoading = false;
    DisplayMetrics dm = null;
    float scale;
    int width;

    public TreatyListActivity activity;

    /**
     * The context must be an Activity, because it is cast to one to read window metrics. The
     * inflater stays null only for a null context, and getView then returns null.
     */
    public TreatyListAdapter(List<JSONObject> dataList, Context context) {
        this.list = dataList;
        this.context = context;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        Map<String, Object> mapUserInfo = LoginInfoManage.getInstance().getUserInfo();
        if (mapUserInfo != null) {
            // Concatenating with "" turns a missing id into the text "null" rather than a null
            // reference.
            userId = mapUserInfo.get("id") + "";
        }
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        scale = context.getResources().getDisplayMetrics().density;
        width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Only replaces the reference; it does not call notifyDataSetChanged, so the list redraws only
     * when notified separately.
     */
    public void setData(List<JSONObject> dataList) {
        this.list = dataList;
    }

    @Override
    public int getCount() {
        return this.list != null ? this.list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return this.list != null ? this.list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position itself, so ids shift when records are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (this.list == null || this.inflater == null) {
            return null;
        }
        ViewHolder viewHolder;
        // A new row inflates the layout once and keeps its child views in a ViewHolder tag, so
        // recycled rows reuse that holder without calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.adapter_get_agree, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.get_title);
            viewHolder.content=(TextView) convertView.findViewById(R.id.get_content);
            viewHolder.time=(TextView) convertView.findViewById(R.id.get_time);
            viewHolder.imageView=(CircleImageView) convertView.findViewById(R.id.get_head);
            viewHolder.status=(TextView) convertView.findViewById(R.id.get_status);
            viewHolder.button=(Button)convertView.findViewById(R.id.get_agree_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
           }
        try {
            //判断该订单是不是自己创建的
            if ((LoginInfoManage.getInstance().getUserInfo().get("id")+"").equals(list.get(position).optString("editid"))){
                ImageLoaderHelper.setImageWithBigDataId(LoginInfoManage.getInstance().getUserInfo().get("headpath") + "", viewHolder.imageView, context);
                viewHolder.title.setText(LoginInfoManage.getInstance().getUserInfo().get("username") + "");
            }else {
                ImageLoaderHelper.setImageWithBigDataId(LoginInfoManage.getInstance().getUserInfo().get("partnerHeadpath") + "", viewHolder.imageView, context);
                viewHolder.title.setText(LoginInfoManage.getInstance().getUserInfo().get("partnerUserName") + "");
           }


            // A timestamp with a 'T' between the date and the time is shown with a space in its
            // place; optString gives empty text for a missing key.
            viewHolder.time.setText(list.get(position).optString("timestamp").replace("T"," "));
            String dot="\u4e00"+".";
            // For example, manprice 10 and womanprice 5 place 10 and 5 into the fixed sentence,
            // followed by a blank line and the record's content.
            String conTent=dot+" 经双方协定，从今日起男方每日存"+list.get(position).optString("manprice")+"元，女方每日存"+list.get(position).optString("womanprice")+"元"+"\n"+"\n"+list.get(position).optString("content");
            viewHolder.content.setText(conTent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Holds a row's child views so that rebinding does not search the view tree again.
     */
    private final class ViewHolder{
        private TextView title;
        private TextView content;
        private TextView date;
        private TextView time;
        private TextView status;
        private Button button;
        private CircleImageView imageView;
    }

    /**
     * Click listener tied to one record; the position is stored alongside the JSON object.
     */
    private final class OnClickCrotrol implements View.OnClickListener{
        private JSONObject jsonObject;
        private int position;

        public OnClickCrotrol(int position,JSONObject jsonObject) {
            this.position=position;
            this.jsonObject=jsonObject;
        }
        @Override
        public void onClick(View view) {
            if(view==null){
                return;
            }
            // The switch has only a default branch, so a click on any view id sends the same agree
            // request.
            switch (view.getId()){


                default: {
                    try {
                        // The record's id is required: getString throws JSONException when it is
                        // absent, and that is caught below and shown with the same toast as a
                        // server error.
                        LoveModel.getInstance().getCashService().agreeCashout(jsonObject.getString("id"), new CallbackListener() {
                            @Override
                            public void onError(String msg) {
                                CustomToast.makeText(context, "服务器开小差了", 3000).show();
                            }

                            @Override
                            public void onCallback(Object data) {
                                // The refresh and the dialog happen only when a TreatyListActivity
                                // has been assigned to the public activity field.
                                if(activity!=null){
                                    activity.refresh();
                                    AlertDialog.Builder build = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.holoDialog))
                                            .setTitle("恋爱基金")
                                            .setMessage("您已同意本次取现，金额将在30分钟内从你们的恋爱基金转入对方银行卡中")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            });
                                    // Not cancelable, so the dialog closes only through its
                                    // positive button, whose handler adds nothing to the default
                                    // dismiss.
                                    build.setCancelable(false);
                                    build.show();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        CustomToast.makeText(context, "服务器开小差了", 3000).show();
                    }
                    break;
                }
            }

        }
    }

}
